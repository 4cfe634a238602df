/*
 * Drives MainActivity's photo grid under Robolectric, with three generated PNGs in one patient's
 * folder. It checks the grid and each screen it leads to: compare mode, the mirrored comparison,
 * the full-screen view and the delete popup. Each photo is named after its width in pixels, so
 * widthAt turns a grid position into the width its bitmap must have, and waitForPhotos treats a
 * cell as loaded when the two match. The touch helpers dispatch synthesised MotionEvents and then
 * run the main looper, which delivers the posted clicks, long presses and loaded bitmaps.
 */
package com.zalreza.denti_endo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Jobs 8 to 13: the photo grid of MainActivity and the screens that it opens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private File folder;
	private MainActivity main;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		// Photos of widths 40, 60 and 80 in Ann's folder, "Ann " and "12" giving Denti-Endo/Ann12
		folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				"Denti-Endo/Ann12");
		folder.mkdirs();
		// Widths 40, 60 and 80 give 40.png, 60.png and 80.png. No test assumes their order in the
		// grid; widthAt reads it from the adapter.
		for (int w = 40; w <= 80; w += 20) {
			photo(folder, w);
		}
		Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("PatientID", "12").putExtra("PatientName", "Ann ");
		// setup() takes the activity through create, start and resume and makes it visible, so the
		// grid lays out its cells.
		main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
		grid = (GridView) main.findViewById(R.id.PhotoGridView);
		idle();
	}

	@After
	public void tearDown() {
		// The loader is one for the whole process; each test's app needs a fresh one
		ImageLoader.getInstance().destroy();
	}

	// A photo named after its width, which tells it apart on the screens
	private static File photo(File dir, int width) throws Exception {
		File f = new File(dir, width + ".png");
		ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	private static void idle() {
		// Runs the tasks already due on the main looper without moving its clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int widthAt(int position) {
		// For example "/…/Ann12/60.png" gives "60", and so 60. A name without a number before the
		// dot, such as big.png, would make parseInt throw.
		String name = new File((String) grid.getAdapter().getItem(position)).getName();
		return Integer.parseInt(name.substring(0, name.indexOf('.')));
	}

	private View cell(int position) {
		// A child index equals a position only while the grid shows from position 0. These tests
		// rely on every cell being laid out, which waitForPhotos checks.
		return grid.getChildAt(position);
	}

	private ImageView image(int position) {
		return (ImageView) cell(position).findViewById(R.id.imageG);
	}

	// Waits until every cell shows its photo, loaded in the background by Universal Image Loader
	private void waitForPhotos() throws InterruptedException {
		// Up to 200 rounds of 50 ms, about ten seconds, before failing.
		for (int tries = 0; tries < 200; tries++) {
			idle();
			boolean loaded = grid.getChildCount() == grid.getAdapter().getCount();
			for (int p = 0; loaded && p < grid.getChildCount(); p++) {
				// Any other drawable, or a bitmap of another width left in a reused cell, does not
				// count as loaded.
				loaded = image(p).getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) image(p).getDrawable()).getBitmap().getWidth() == widthAt(p);
			}
			if (loaded) {
				return;
			}
			// The sleep lets the loader's background threads decode; the next idle then delivers
			// the results.
			Thread.sleep(50);
		}
		throw new AssertionError("photos not loaded");
	}

	private static void touch(View v, int action) {
		long now = SystemClock.uptimeMillis();
		// One event at (5, 5) in the view's own coordinates, with no meta state.
		MotionEvent e = MotionEvent.obtain(now, now, action, 5, 5, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void tap(View v) {
		// Down then up with no time between stays well under the long-press timeout, so the view
		// takes it as a click.
		touch(v, MotionEvent.ACTION_DOWN);
		touch(v, MotionEvent.ACTION_UP);
		idle();
	}

	private static void longPress(View v) {
		touch(v, MotionEvent.ACTION_DOWN);
		// Moving the clock 100 ms past the long-press timeout runs the posted long-press check
		// while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		touch(v, MotionEvent.ACTION_UP);
		idle();
	}

	private static boolean dimmed(ImageView v) {
		// A selected photo's drawable carries a color filter and an unselected one has none; the
		// cell must already show a drawable.
		return v.getDrawable().getColorFilter() != null;
	}

	// The cells are bound again, and may wait for their photos once more
	private void setCompare(boolean on) throws InterruptedException {
		((CheckBox) main.findViewById(R.id.ComparePhoto)).setChecked(on);
		waitForPhotos();
	}

	private String selected() {
		// The selected positions, comma separated, in the order they were selected.
		return ((TextView) main.findViewById(R.id.ImgIdTXT)).getText().toString();
	}

	@Test
	public void gridShowsThePatientsPhotos() throws Exception {
		assertEquals(3, grid.getAdapter().getCount());
		waitForPhotos();
		for (int p = 0; p < 3; p++) {
			assertTrue(((String) grid.getAdapter().getItem(p)).startsWith(folder.getAbsolutePath()));
			// The progress view in each cell is hidden once its photo is shown.
			assertEquals(View.GONE, cell(p).findViewById(R.id.progressG).getVisibility());
		}
	}

	@Test
	public void launcherIconShowsTheDentiEndoFolder() throws Exception {
		// The new photo lies in Denti-Endo itself, beside the Ann12 folder.
		File added = photo(folder.getParentFile(), 100);
		// Without an intent there are no extras, so the folder name is empty and the grid lists
		// the Denti-Endo folder. The Ann12 folder in it is not a photo and is left out.
		MainActivity fromIcon = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListAdapter photos = ((GridView) fromIcon.findViewById(R.id.PhotoGridView)).getAdapter();
		assertEquals(1, photos.getCount());
		assertEquals(added.getAbsolutePath(), photos.getItem(0));
	}

	@Test
	public void compareModeSelectsAtMostTwoPhotos() throws Exception {
		waitForPhotos();
		setCompare(true);
		touch(image(0), MotionEvent.ACTION_DOWN);
		touch(image(2), MotionEvent.ACTION_DOWN);
		touch(image(1), MotionEvent.ACTION_DOWN);
		// The touch on position 1 was ignored, because two photos were already selected.
		assertEquals("0,2", selected());
		assertTrue(dimmed(image(0)));
		assertFalse(dimmed(image(1)));
		assertTrue(dimmed(image(2)));

		touch(image(0), MotionEvent.ACTION_DOWN);
		// A touch on a selected photo deselects it and undims it.
		assertEquals("2", selected());
		assertFalse(dimmed(image(0)));
		touch(image(1), MotionEvent.ACTION_DOWN);
		// A new selection is appended after the earlier one.
		assertEquals("2,1", selected());
	}

	@Test
	public void scrollingKeepsTheSelectionAndItsDimming() throws Exception {
		waitForPhotos();
		setCompare(true);
		// A scroll that starts on a photo selects it, and the grid then cancels the touch
		touch(image(0), MotionEvent.ACTION_DOWN);
		touch(image(0), MotionEvent.ACTION_CANCEL);
		assertEquals("0", selected());
		assertTrue(dimmed(image(0)));
		// Scrolling hands the selected cell's view to position 1, which is not selected
		grid.getAdapter().getView(1, cell(0), grid);
		assertFalse(dimmed(image(0)));
		touch(image(0), MotionEvent.ACTION_DOWN);
		// The touch on the reused view selects position 1. The touch handler follows the view's
		// current position, not the one it was first bound to.
		assertEquals("0,1", selected());
	}

	@Test
	public void onlyTheSelectedPositionsAreDimmed() throws Exception {
		waitForPhotos();
		// The first binding of a laid out cell loads its photo again, at the cell's size
		setCompare(true);
		TextView ids = (TextView) main.findViewById(R.id.ImgIdTXT);
		// Writing the text sets the selection directly. Rebinding with compare off still dims
		// position 1 from it.
		ids.setText("1");
		setCompare(false);
		assertFalse(dimmed(image(0)));
		assertTrue(dimmed(image(1)));
		// Position 12 is neither 1 nor 2
		ids.setText("12");
		setCompare(true);
		// No cell is dimmed, so the text is split into whole entries rather than searched for the
		// digits 1 and 2.
		for (int p = 0; p < 3; p++) {
			assertFalse(dimmed(image(p)));
		}
	}

	@Test
	public void compareImagesOpensTheTwoSelectedPhotosMirrored() throws Exception {
		waitForPhotos();
		setCompare(true);
		touch(image(2), MotionEvent.ACTION_DOWN);
		touch(image(0), MotionEvent.ACTION_DOWN);
		main.findViewById(R.id.CompareImages).performClick();

		Intent compare = shadowOf(main).getNextStartedActivity();
		assertEquals(MirroringExampleActivity.class.getName(), compare.getComponent().getClassName());
		// The selection order is kept, with position 2 first.
		assertEquals("2,0", compare.getStringExtra("ImgIds"));
		MirroringExampleActivity mirror = Robolectric.buildActivity(MirroringExampleActivity.class, compare).setup().get();
		idle();
		// The first id is shown in topImage and the second in bottomImage.
		TouchImageView top = mirror.topImage, bottom = mirror.bottomImage;
		assertEquals(widthAt(2), ((BitmapDrawable) top.getDrawable()).getBitmap().getWidth());
		assertEquals(widthAt(0), ((BitmapDrawable) bottom.getDrawable()).getBitmap().getWidth());

		// Dragging the top photo by (30, 20) moves the bottom one the same way
		float[] before = values(bottom);
		// One ACTION_MOVE from (100, 100) to (130, 120) pans the top view by (30, 20), and setZoom
		// copies that pan to the bottom view.
		drag(top, 100, 100, 130, 120);
		float[] after = values(bottom);
		assertEquals(before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.001);
		// The pan is applied after the fit, in view coordinates, so the bottom view's translation
		// grows by exactly 30 and 20 even though its photo has another width.
		assertEquals(before[Matrix.MTRANS_X] + 30, after[Matrix.MTRANS_X], 0.001);
		assertEquals(before[Matrix.MTRANS_Y] + 20, after[Matrix.MTRANS_Y], 0.001);

		// Spreading two fingers on the bottom photo from 300 to 600 px apart zooms both twice
		before = values(top);
		float[] bottomBefore = values(bottom);
		// The move from 250 to 300 px starts the gesture. Only the move from 300 to 600 is scaled,
		// 600 / 300 = 2, and the other view copies that zoom.
		pinch(bottom, 250, 300, 600);
		assertEquals(2 * bottomBefore[Matrix.MSCALE_X], values(bottom)[Matrix.MSCALE_X], 0.01);
		assertEquals(2 * before[Matrix.MSCALE_X], values(top)[Matrix.MSCALE_X], 0.01);
	}

	@Test
	public void compareImagesNeedsTwoPhotos() throws Exception {
		waitForPhotos();
		setCompare(true);
		touch(image(1), MotionEvent.ACTION_DOWN);
		main.findViewById(R.id.CompareImages).performClick();
		// With one selected position the text splits into one entry, so a toast is shown and no
		// activity starts.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("Select two photos to compare", ShadowToast.getTextOfLatestToast());
	}

	private static float[] values(ImageView v) {
		// The nine values in Matrix order, read with the MSCALE_X, MTRANS_X and MTRANS_Y indices.
		float[] values = new float[9];
		v.getImageMatrix().getValues(values);
		return values;
	}

	/**
	 * TouchImageView records the point on the down, so the single move pans by (x1 − x0, y1 − y0).
	 */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	// Two fingers on a horizontal line around x = 160, y = 100, spans as given
	private static void pinch(View v, float... spans) {
		long now = SystemClock.uptimeMillis();
		// The two pointers get ids 0 and 1.
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		// The step runs to spans.length inclusive, repeating the last span. For 250, 300, 600: the
		// second finger goes down at 250, moves to 300 and then to 600, and lifts at 600.
		for (int step = 0; step <= spans.length; step++) {
			float span = spans[Math.min(step, spans.length - 1)];
			MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			coords[0].x = 160 - span / 2;
			coords[1].x = 160 + span / 2;
			coords[0].y = coords[1].y = 100;
			// Pointer index 1 is shifted into the action, so the second finger is the one that
			// goes down or lifts.
			int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: step == spans.length ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
					: MotionEvent.ACTION_MOVE;
			if (step == 0) {
				// A one-pointer ACTION_DOWN comes first, as it does when two fingers touch in
				// turn.
				v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
			}
			v.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * (step + 1), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	@Test
	public void tapOpensThePhotoFullScreen() throws Exception {
		waitForPhotos();
		tap(image(1));
		Intent full = shadowOf(main).getNextStartedActivity();
		assertEquals(FullScreenViewActivity.class.getName(), full.getComponent().getClassName());
		assertEquals(1, full.getIntExtra("position", -1));
		FullScreenViewActivity screen = Robolectric.buildActivity(FullScreenViewActivity.class, full).setup().get();
		// The full-screen activity's content view is the TouchImageView itself.
		View content = screen.findViewById(android.R.id.content);
		TouchImageView photo = (TouchImageView) ((android.view.ViewGroup) content).getChildAt(0);
		assertEquals(widthAt(1), ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void tapAndLongPressWorkAgainAfterCompareMode() throws Exception {
		waitForPhotos();
		setCompare(true);
		setCompare(false);
		// Leaving compare mode rebinds the cells for normal mode. A tap opens the photo again and
		// selects nothing.
		tap(image(2));
		Intent full = shadowOf(main).getNextStartedActivity();
		assertNotNull(full);
		assertEquals(2, full.getIntExtra("position", -1));
		assertEquals("", selected());

		longPress(image(0));
		// The long press shows the delete popup again.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void deleteRemovesThePhotoAndDismissKeepsIt() throws Exception {
		waitForPhotos();
		String first = (String) grid.getAdapter().getItem(0);
		longPress(image(1));
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// A device adds the popup only over a window that exists: the grid's
		assertEquals(grid.getWindowToken(),
				((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).token);
		popup.getContentView().findViewById(R.id.DeleteImageDismissBtn).performClick();
		assertFalse(popup.isShowing());
		// Dismiss leaves all three photos in the grid.
		assertEquals(3, grid.getAdapter().getCount());

		// The path is kept before the delete, so the test can check the file afterwards.
		String doomed = (String) grid.getAdapter().getItem(1);
		longPress(image(1));
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ImageView preview = (ImageView) popup.getContentView().findViewById(R.id.DeletedImageImg);
		// The popup previews the photo that was long pressed.
		assertEquals(widthAt(1), ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
		popup.getContentView().findViewById(R.id.DeleteImageBtn).performClick();
		idle();
		assertFalse(popup.isShowing());
		// Delete removes the file from disk and its entry from the adapter, and the grid lays out
		// two cells. Position 0 is untouched.
		assertFalse(new File(doomed).exists());
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(2, grid.getChildCount());
		assertEquals(first, grid.getAdapter().getItem(0));

		// A camera-sized photo is previewed sampled down to about a cell, not decoded whole
		File big = new File(folder, "big.png");
		ImageIO.write(new BufferedImage(4000, 3000, BufferedImage.TYPE_INT_RGB), "png", big);
		// Two photos are left after the delete, so the new one takes position 2.
		main.adapter.AddImage(big.getAbsolutePath());
		idle();
		longPress(image(2));
		preview = (ImageView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.DeletedImageImg);
		// A cell is a third of the screen width; the 3000 px high photo must come out shorter than
		// two cells.
		assertTrue(((BitmapDrawable) preview.getDrawable()).getBitmap().getHeight() < 2 * new Utils(main).getScreenWidth() / 3);
	}

	@Test
	public void addImageAppendsToTheGrid() throws Exception {
		File added = photo(folder.getParentFile(), 100);
		// AddImage takes any path; this photo lies outside the patient folder and is appended at
		// position 3.
		main.adapter.AddImage(added.getAbsolutePath());
		idle();
		assertEquals(4, grid.getChildCount());
		assertEquals(added.getAbsolutePath(), grid.getAdapter().getItem(3));
		// The new cell must also show its 100 px wide bitmap.
		waitForPhotos();
	}
}
