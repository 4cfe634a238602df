package com.zalreza.denti_endo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Shows the photo at "position" in one patient's folder full screen; it zooms and pans as a
 * TouchImageView.
 */
public class FullScreenViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent i = getIntent();
		Utils utils = new Utils(this);
		// The same folder as MirroringExampleActivity: trimmed name, then the ID
		utils.FolderName = i.getExtras().getString("PatientName").trim()
				+ i.getExtras().getString("PatientID");

		String imgpath = utils.getFilePaths().get(i.getExtras().getInt("position"));

		TouchImageView image = new TouchImageView(this);
		image.setImageBitmap(BitmapFactory.decodeFile(imgpath));
		setContentView(image);
	}
}
