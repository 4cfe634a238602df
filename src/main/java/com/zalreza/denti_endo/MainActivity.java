package com.zalreza.denti_endo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The launcher: one patient's photos in a grid, from the extras PatientID and PatientName. Without
 * them it shows the Denti-Endo folder itself. With ComparePhoto ticked, two photos can be selected
 * and opened side by side with CompareImages.
 */
public class MainActivity extends Activity {

	GridViewImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Intent i = getIntent();
		final String PatientID = i.hasExtra("PatientID") ? i.getStringExtra("PatientID") : "";
		final String PatientName = i.hasExtra("PatientName") ? i.getStringExtra("PatientName") : "";

		Utils utils = new Utils(this);
		utils.FolderName = PatientName.trim() + PatientID;

		GridView gridView = findViewById(R.id.PhotoGridView);
		// The adapter keeps the count of selected photos in the grid's tag
		gridView.setTag(0);
		// Three columns, as in activity_main
		adapter = new GridViewImageAdapter(this, utils.getFilePaths(), utils.getScreenWidth() / 3);
		adapter.PatientID = PatientID;
		adapter.PatientName = PatientName;
		gridView.setAdapter(adapter);

		// The adapter sets a cell's listeners for the mode when it binds it, so rebind them all
		((CheckBox) findViewById(R.id.ComparePhoto))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						adapter.notifyDataSetChanged();
					}
				});

		findViewById(R.id.CompareImages).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ImgIds = ((TextView) findViewById(R.id.ImgIdTXT)).getText().toString();
				if (ImgIds.split(",").length < 2) {
					Toast.makeText(MainActivity.this, "Select two photos to compare",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent compare = new Intent(MainActivity.this, MirroringExampleActivity.class);
				compare.putExtra("ImgIds", ImgIds);
				compare.putExtra("PatientID", PatientID);
				compare.putExtra("PatientName", PatientName);
				startActivity(compare);
			}
		});
	}
}
