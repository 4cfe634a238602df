package com.zalreza.denti_endo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Not a test: the README's start command. Copies the photos of the folder -Dphotos into the
 * patient's folder for -DPatientID and -DPatientName (none: the Denti-Endo folder, as from the
 * launcher icon), starts MainActivity under Robolectric, prints what the grid shows and writes a
 * picture of the screen to -Dscreen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowGrid {

	@Test
	public void show() throws Exception {
		String id = System.getProperty("PatientID", ""), name = System.getProperty("PatientName", "");
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Denti-Endo/" + name.trim() + id);
		folder.mkdirs();
		for (File photo : new File(System.getProperty("photos")).listFiles()) {
			Files.copy(photo.toPath(), new File(folder, photo.getName()).toPath());
		}
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		if (!id.isEmpty() || !name.isEmpty()) {
			start.putExtra("PatientID", id).putExtra("PatientName", name);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.PhotoGridView);

		// Universal Image Loader loads in the background and shows each photo on the main thread
		for (int tries = 0; tries < 100 && loading(grid); tries++) {
			Thread.sleep(100);
		}
		System.out.println("Folder " + folder + ": " + grid.getAdapter().getCount() + " photos");
		for (int p = 0; p < grid.getChildCount(); p++) {
			ImageView image = (ImageView) grid.getChildAt(p).findViewById(R.id.imageG);
			Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
			System.out.println(p + ": " + new File((String) grid.getAdapter().getItem(p)).getName() + " shown at "
					+ shown.getWidth() + "x" + shown.getHeight());
		}

		View screen = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		PixelCopy.request(main.getWindow(), picture, result -> { }, new Handler(Looper.getMainLooper()));
		shadowOf(Looper.getMainLooper()).idle();
		File out = new File(System.getProperty("screen", "target/screen.png"));
		try (FileOutputStream stream = new FileOutputStream(out)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Screen: " + out.getAbsolutePath());
	}

	private static boolean loading(GridView grid) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int p = 0; p < grid.getChildCount(); p++) {
			if (ImageLoader.getInstance().getLoadingUriForView((ImageView) grid.getChildAt(p).findViewById(R.id.imageG)) != null) {
				return true;
			}
		}
		return false;
	}
}
