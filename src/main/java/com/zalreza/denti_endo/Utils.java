/*
 * Builds and reads file paths under the public Pictures/Denti-Endo folder. Paths can use an
 * optional per-patient subfolder named by FolderName and a profile picture named from Pid, and
 * callers set those public fields before calling the path methods. getFilePaths lists the
 * subfolder's images, filtered by AppConstant.FILE_EXTN, and shows a toast when the folder is
 * empty or not a directory. The profile picture methods return an absolute path or null, and
 * getScreenWidth reads the default display's width.
 */
package com.zalreza.denti_endo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class Utils {

	private Context _context;
	/**
	 * Subfolder name below Denti-Endo. With the default empty string the paths collapse to
	 * Denti-Endo itself, since File drops the repeated separator.
	 */
	public String FolderName = "";
	/**
	 * Prefix of the profile picture file name, e.g. Pid "12" looks for "12ProfilePic.jpg".
	 */
	public String Pid = "";

	// constructor
	public Utils(Context context) {
		this._context = context;
	}

	/**
	 * Returns the path of Denti-Endo/ProfilePic.jpg, ignoring FolderName, and first writes that
	 * file from the launcher icon when it is missing. Returns null if the folder cannot be made,
	 * and throws IOException if the file cannot be written.
	 */
	public String getDefaltProfilePic() throws IOException {
		String PicPath = null;
		File mediaStorageDir = null;
		if (FolderName.equalsIgnoreCase(null)) {
			mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
							+ "/Denti-Endo" + "/");
		} else {
			mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
							+ "/Denti-Endo" + "/");
			
			
		}

		// mkdir creates only the last level, so if Pictures itself is missing the folder is not
		// made and the isDirectory check below leaves the result null.
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdir();
		}

		if (mediaStorageDir.isDirectory()) {
			File PicFile = new File(Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
					+ "/Denti-Endo" +   "/ProfilePic.jpg");
			if (PicFile.exists()) {
				PicPath = PicFile.getAbsolutePath();
			} else {
				// No profile picture yet: write the launcher icon as the default one
				Bitmap bm = BitmapFactory.decodeResource(this._context.getResources(), R.drawable.ic_launcher); 
				File file = new File(mediaStorageDir.getAbsolutePath(),
						"ProfilePic" + ".jpg");
				FileOutputStream outStream = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.flush();
				outStream.close();
				PicPath = PicFile.getAbsolutePath();
			}

		}
		return PicPath;
	}
	
	/**
	 * Only looks up Denti-Endo/FolderName/PidProfilePic.jpg and returns its path, or null when it
	 * is absent. It may create the folder but never the file.
	 */
	public String getProfilePic() {
		String PicPath = null;
		File mediaStorageDir = null;
		if (FolderName.equalsIgnoreCase(null)) {
			mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
							+ "/Denti-Endo" + "/");
		} else {
			mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
							+ "/Denti-Endo" + "/" + FolderName + "/");
		}

		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdir();
		}

		if (mediaStorageDir.isDirectory()) {
			File PicFile = new File(Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
					+ "/Denti-Endo" + "/" + FolderName + "/" + Pid + "ProfilePic.jpg");
			if (PicFile.exists()) {
				PicPath = PicFile.getAbsolutePath();
			}

		}
		return PicPath;
	}
	
	/**
	 * Reading file paths from SDCard
	 * */
	public ArrayList<String> getFilePaths() {
		ArrayList<String> filePaths = new ArrayList<String>();

		File directory = null;

		if (FolderName.equalsIgnoreCase(null)) {
			directory = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"/Denti-Endo/");
		} else {
			// equalsIgnoreCase(null) returns false, so this branch builds the path. Denti-Endo is
			// made first because the single-level mkdir below cannot create both levels.
			File directory1 = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					File.separator + "Denti-Endo" + File.separator);

			directory1.mkdir();
			directory = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"Denti-Endo" + File.separator + FolderName
							+ File.separator);
		}

		if (!directory.exists()) {

			directory.mkdir();

		}

		// check for directory
		if (directory.isDirectory()) {
			// getting list of file paths
			File[] listFiles = directory.listFiles();

			// Check for count
			if (listFiles.length > 0) {

				// loop through all files
				for (int i = 0; i < listFiles.length; i++) {

					// get file path
					String filePath = listFiles[i].getAbsolutePath();

					// check for supported file extension
					if (IsSupportedFile(filePath)) {
						// Add image path to array list
						filePaths.add(filePath);
					}
				}
			} else {
				// image directory is empty
				Toast.makeText(
						_context,
						"Pictures is empty. Please load some images in it !",
						Toast.LENGTH_LONG).show();
			}

		} else {
			Toast.makeText(
					_context,
					"Pictures directory path is not valid! "
							+ "Please set the image directory name AppConstant.java class !",
					Toast.LENGTH_LONG).show();
		}

		// The list is empty after either toast. Its order follows listFiles, and callers such as
		// MirroringExampleActivity index into it.
		return filePaths;
	}

	/**
	 * Check supported file extensions
	 */
	private boolean IsSupportedFile(String filePath) {
		// Takes the text after the last dot, e.g. "a/b.JPG" gives "JPG", which is matched
		// lowercased. With no dot, lastIndexOf gives -1 and the whole path is checked.
		String ext = filePath.substring((filePath.lastIndexOf(".") + 1),
				filePath.length());

		if (AppConstant.FILE_EXTN.contains(ext.toLowerCase(Locale.getDefault())))
			return true;
		else
			return false;

	}

	/**
	 * Getting screen width
	 */
	public int getScreenWidth() {
		WindowManager wm = (WindowManager) _context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		final Point point = new Point();
		// Display.getSize is missing on older platforms, where calling it throws NoSuchMethodError
		// and the width and height are read directly instead.
		try {
			display.getSize(point);
		} catch (NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		// Only the width is returned
		return point.x;
	}
}
