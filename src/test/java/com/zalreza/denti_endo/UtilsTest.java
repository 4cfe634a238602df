/*
 * Tests Utils on the Pictures/Denti-Endo folders of Robolectric's external storage. It covers
 * which files getFilePaths lists for one patient, the toast and new folder for an empty one, the
 * shared and per-patient profile pictures, and the screen width in pixels. setUp points a Utils at
 * the folder Ann12 and keeps a File for that same folder, so tests make files in it directly.
 */
package com.zalreza.denti_endo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 5 to 7: the photo folders and the screen width, through Utils. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private Utils utils;
	private File patient;

	@Before
	public void setUp() {
		utils = new Utils(RuntimeEnvironment.getApplication());
		// "Ann " and "12" give the folder Ann12, as the screens build it
		utils.FolderName = "Ann ".trim() + "12";
		patient = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Denti-Endo/Ann12");
	}

	private File touch(File folder, String name) throws Exception {
		folder.mkdirs();
		File f = new File(folder, name);
		// createNewFile returns false for a name that already exists, so a duplicate fails here.
		assertTrue(f.createNewFile());
		return f;
	}

	private static List<String> names(List<String> paths) {
		List<String> names = new ArrayList<String>();
		for (String p : paths) {
			names.add(new File(p).getName());
		}
		// Sorting keeps the check independent of the order the folder is listed in.
		Collections.sort(names);
		return names;
	}

	@Test
	public void getFilePathsListsOnlyImagesOfThePatientFolder() throws Exception {
		// Extensions match jpg, jpeg and png in any case. The bare name "jpg", the text file and
		// the GIF are left out.
		for (String name : new String[] { "a.jpg", "b.JPEG", "c.Png", "notes.txt", "jpg", "scan.gif" }) {
			touch(patient, name);
		}
		// A photo in the parent folder is not listed; only the patient's own folder is read.
		touch(patient.getParentFile(), "other.jpg");
		assertEquals(List.of("a.jpg", "b.JPEG", "c.Png"), names(utils.getFilePaths()));
		assertTrue(utils.getFilePaths().get(0).startsWith(patient.getAbsolutePath()));
	}

	@Test
	public void getFilePathsOfAnEmptyFolderIsEmptyAndToasts() {
		assertTrue(utils.getFilePaths().isEmpty());
		// The folder did not exist before the call; it exists after.
		assertTrue(patient.isDirectory());
		assertEquals("Pictures is empty. Please load some images in it !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void defaultProfilePicIsTheLauncherIconWrittenOnce() throws Exception {
		File pic = new File(patient.getParentFile(), "ProfilePic.jpg");
		assertEquals(pic.getAbsolutePath(), utils.getDefaltProfilePic());
		assertTrue(pic.length() > 0);
		// The picture is written into Denti-Endo, not the patient folder, as a 48 px wide image.
		assertEquals(48, BitmapFactory.decodeFile(pic.getPath()).getWidth());

		pic.setLastModified(1000);
		assertEquals(pic.getAbsolutePath(), utils.getDefaltProfilePic());
		// The time set on the file survives the second call, so a picture that exists is not
		// written again.
		assertEquals(1000, pic.lastModified());
	}

	@Test
	public void profilePicIsThePatientsOwnOnceItExists() throws Exception {
		// With Pid "7" the picture looked for is 7ProfilePic.jpg in the patient folder; until it
		// exists the result is null.
		utils.Pid = "7";
		assertNull(utils.getProfilePic());
		File pic = touch(patient, "7ProfilePic.jpg");
		assertEquals(pic.getAbsolutePath(), utils.getProfilePic());
	}

	@Test
	public void screenWidthIsTheDisplaysWidthInPixels() {
		RuntimeEnvironment.setQualifiers("w411dp-h800dp-xhdpi");
		// 411 dp at xhdpi, 2 px per dp, gives 822 px.
		assertEquals(822, new Utils(RuntimeEnvironment.getApplication()).getScreenWidth());
	}
}
