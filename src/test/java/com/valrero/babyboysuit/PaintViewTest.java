/*
 * Each test starts a fresh ExampleActivity through Robolectric with native graphics, so PaintView
 * really lays out and rasterises. setUp keeps the view and a snapshot of its untouched export, and
 * assertPhoto compares later exports against that snapshot pixel by pixel. Strokes arrive as
 * synthetic MotionEvents through swipe. Results are read either from getBitmapTransparent or from
 * render, which draws the whole view with its cursor and overlay.
 */
package com.valrero.babyboysuit;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.valrero.babyboysuit.widget.PaintView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Drives PaintView through ExampleActivity. The 160x80 photo, a different colour at each pixel, is
 * scaled to the 320 pixel wide screen, so it covers x 0-319 and y 127-286 of the 320x414 view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintViewTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ExampleActivity host;
	private PaintView view;
	private Bitmap shown;

	@Before
	public void setUp() throws Exception {
		host = start();
		view = host.paintView;
		// This is taken before any stroke, so it is the reference for every assertPhoto call.
		shown = view.getBitmapTransparent();
	}

	private ExampleActivity start() throws Exception {
		Bitmap photo = Bitmap.createBitmap(160, 80, Bitmap.Config.ARGB_8888);
		// Green is x and blue is 100 + y, so every pixel differs and a colour read back names the
		// photo pixel it came from.
		for (int x = 0; x < 160; x++)
			for (int y = 0; y < 80; y++)
				photo.setPixel(x, y, Color.rgb(0, x, 100 + y));
		File file = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the decoded photo keeps the exact colours that the equality
			// checks rely on.
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent intent = new Intent().putExtra(ExampleActivity.EXTRA_PHOTO_PATH, file.getPath());
		// setup() runs the lifecycle through to a visible window, so the view is already laid out
		// when the tests read its size.
		return Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
	}

	private static void touch(View v, int action, float x, float y) {
		// obtain takes the event from a pool, so it is recycled once it has been dispatched.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A horizontal swipe with the finger at height y */
	private static void swipe(View v, float y) {
		// The swipe runs from x 40 to x 280, so x 20 lies beyond its start.
		touch(v, MotionEvent.ACTION_DOWN, 40, y);
		touch(v, MotionEvent.ACTION_MOVE, 160, y);
		touch(v, MotionEvent.ACTION_MOVE, 280, y);
		touch(v, MotionEvent.ACTION_UP, 280, y);
	}

	private Bitmap render() {
		// Drawing the whole view adds what onDraw puts over the export, such as the cursor dot and
		// the overlay, and fires onDrawChanged once.
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	/** Asserts that the export shows the photo unchanged at (x, y) */
	private void assertPhoto(Bitmap export, int x, int y) {
		assertEquals(shown.getPixel(x, y), export.getPixel(x, y));
	}

	private void eraseLine() {
		// With width 20 the cleared band reaches about 10 pixels either side of y 207, well inside
		// rows 127 to 286.
		view.setSize(20, PaintView.ERASER);
		swipe(view, 207);
	}

	@Test
	public void hostLaysOutViewAndIsToldOfEachDraw() {
		View content = host.findViewById(android.R.id.content);
		assertEquals(content.getWidth(), view.getWidth());
		assertEquals(content.getHeight(), view.getHeight());
		Bitmap export = view.getBitmapTransparent();
		assertEquals(view.getWidth(), export.getWidth());
		assertEquals(view.getHeight(), export.getHeight());

		int before = host.drawCount;
		render();
		assertEquals(before + 1, host.drawCount);
	}

	@Test
	public void photoIsScaledToWidthAndCentred() {
		assertEquals(Color.rgb(0, 0, 100), shown.getPixel(0, 127));
		// Photo pixel (159, 79), doubled and shifted down by 127, ends on view row 286 with colour
		// rgb(0, 159, 100 + 79).
		assertEquals(Color.rgb(0, 159, 179), shown.getPixel(319, 286));
		assertEquals(0, shown.getPixel(0, 126));
		assertEquals(0, shown.getPixel(319, 287));
	}

	@Test
	public void eraserClearsAlongSwipeOnly() {
		eraseLine();
		Bitmap export = view.getBitmapTransparent();
		assertEquals(0, Color.alpha(export.getPixel(100, 207)));
		assertEquals(0, Color.alpha(export.getPixel(220, 207)));
		// Rows 225 and 189 lie 18 pixels off the line, beyond half the 20 pixel width.
		assertPhoto(export, 20, 207);
		assertPhoto(export, 100, 225);
		assertPhoto(export, 220, 189);
	}

	@Test
	public void strokePaintsPhotoBack() {
		eraseLine();
		// A stroke over the erased line must restore the original pixels exactly.
		view.setSize(20, PaintView.STROKE);
		swipe(view, 207);
		Bitmap export = view.getBitmapTransparent();
		assertPhoto(export, 100, 207);
		assertPhoto(export, 220, 207);
	}

	@Test
	public void undoAndRedoFollowTheStrokes() {
		eraseLine();
		// These checks show that getRedoCount follows the number of drawn paths and getUndoCount
		// the number of undone ones.
		view.undo();
		assertEquals(1, view.getUndoCount());
		assertEquals(0, view.getRedoCount());
		assertPhoto(view.getBitmapTransparent(), 100, 207);

		view.redo();
		assertEquals(0, view.getUndoCount());
		assertEquals(1, view.getRedoCount());
		assertEquals(0, view.getBitmapTransparent().getPixel(100, 207));

		view.undo();
		// A new swipe after an undo empties the undone list, so the redo that follows has nothing
		// to restore.
		swipe(view, 160);
		assertEquals(0, view.getUndoCount());
		view.redo();
		assertEquals(1, view.getRedoCount());
	}

	@Test
	public void clearDropsAllPaths() {
		eraseLine();
		eraseLine();
		view.undo();
		// With one drawn path and one undone path, erase must empty both lists and leave the photo
		// whole.
		view.erase();
		assertEquals(0, view.getUndoCount());
		assertEquals(0, view.getRedoCount());
		assertPhoto(view.getBitmapTransparent(), 100, 207);
	}

	@Test
	public void strokeLandsCircleSpaceAboveFinger() {
		view.setCircleSpace(30);
		view.setSize(20, PaintView.ERASER);
		// With circle space 30, the finger at y 237 clears y 207, and y 237 itself stays intact
		// because it is 30 pixels from the band.
		swipe(view, 237);
		Bitmap export = view.getBitmapTransparent();
		assertEquals(0, export.getPixel(100, 207));
		assertPhoto(export, 100, 237);
	}

	@Test
	public void zoomHidesCursorAndOverlay() {
		eraseLine();
		view.setMode(PaintView.STROKE);
		// The red dot sits at the swipe's end; the faint overlay shows over the cleared line
		Bitmap drawn = render();
		assertTrue(Color.red(drawn.getPixel(280, 207)) > 0);
		assertTrue(Color.alpha(drawn.getPixel(100, 207)) > 0);

		// With zoom on, neither the cursor nor the overlay is drawn, so the cleared line reads as
		// fully transparent.
		view.setIs_zoom(true);
		Bitmap zoomed = render();
		assertEquals(0, Color.red(zoomed.getPixel(280, 207)));
		assertEquals(0, Color.alpha(zoomed.getPixel(100, 207)));
	}

	@Test
	public void pathsHandedToAnotherViewGiveSameExport() throws Exception {
		eraseLine();
		eraseLine();
		view.undo();
		// The second activity loads its own copy of the same photo, so only the copied path lists
		// can make the exports differ.
		PaintView other = start().paintView;
		other.setPaths(view.getPaths());
		other.setUndonePaths(view.getUndonePaths());
		assertTrue(view.getBitmapTransparent().sameAs(other.getBitmapTransparent()));
		// The undone path is carried over as well, so redo brings the drawn count back to 2.
		other.redo();
		assertEquals(2, other.getRedoCount());
	}

	@Test
	public void settingsAndSlips() {
		view.setSize(30, PaintView.ERASER);
		assertEquals(PaintView.ERASER, view.getMode());
		view.setSize(9, PaintView.STROKE);
		assertEquals(PaintView.STROKE, view.getMode());
		assertEquals(9, view.getStrokeSize());

		// 7 is neither mode, so both setMode and setSize leave the earlier mode and size in place.
		view.setMode(7);
		assertEquals(PaintView.STROKE, view.getMode());
		view.setSize(40, 7);
		assertEquals(PaintView.STROKE, view.getMode());
		assertEquals(9, view.getStrokeSize());

		// A release with two pointers drops the stroke
		touch(view, MotionEvent.ACTION_DOWN, 40, 207);
		touch(view, MotionEvent.ACTION_MOVE, 160, 207);
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 160;
		coords[0].y = 207;
		// The event has two pointers, ids 0 and 1, and only the first pointer's coordinates are
		// set.
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(up);
		// The drawn count would be 1 had the stroke been kept.
		assertEquals(0, view.getRedoCount());
	}
}
