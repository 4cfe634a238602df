/*
 * Shows two pictures from one patient's image folder, one above the other, so they can be
 * compared. The folder and the two pictures come from the launching intent's PatientName,
 * PatientID and ImgIds extras. Utils lists the folder's images, and the ImgIds values are indexes
 * into that list. Each TouchImageView's move listener copies its zoom and pan onto the other view.
 */
package com.zalreza.denti_endo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;

import java.util.ArrayList;

public class MirroringExampleActivity extends Activity {
	TouchImageView topImage;
	TouchImageView bottomImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mirroring_example);

		topImage = findViewById(R.id.topImage);
		bottomImage = findViewById(R.id.bottomImage);

		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ABBE")));
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Utils utils = new Utils(this);
		
		Intent i = getIntent();
		
		String PatientID = i.getExtras().getString("PatientID");
		String PatientName = i.getExtras().getString("PatientName");
		// The folder name is the trimmed name followed by the ID, e.g. " Ann " and "7" give
		// "Ann7". getFilePaths reads this field to pick the folder.
		utils.FolderName = PatientName.trim() + PatientID;
		
		ArrayList<String> imagePaths = utils.getFilePaths();
		

		// ImgIds must hold at least two comma-separated integer indexes, e.g. "3,5" shows list
		// entries 3 and 5.
		String[] IIds = i.getExtras().getString("ImgIds").split(",");

		String imgpath = imagePaths.get(Integer.parseInt(IIds[0]));

		Bitmap bitmap = BitmapFactory.decodeFile(imgpath);
		topImage.setImageBitmap(bitmap);
		
		String imgpath1 = imagePaths.get(Integer.parseInt(IIds[1]));
		Bitmap bitmap2 = BitmapFactory.decodeFile(imgpath1);
		bottomImage.setImageBitmap(bitmap2);

		// Keep both images zoomed and panned in sync
		topImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
			@Override
			public void onMove() {
				bottomImage.setZoom(topImage);
			}
		});
		bottomImage.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {
			@Override
			public void onMove() {
				topImage.setZoom(bottomImage);
			}
		});
	}
}
