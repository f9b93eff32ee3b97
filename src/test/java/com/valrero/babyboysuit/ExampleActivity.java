/*
 * Hosts a full-screen PaintView for the tests. onCreate builds the view with this activity as its
 * Context, loads the photo from the file path carried in the Intent extra, and counts every draw
 * callback in drawCount.
 */
package com.valrero.babyboysuit;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.valrero.babyboysuit.Listeners.OnDrawChangedListener;
import com.valrero.babyboysuit.widget.PaintView;

/**
 * 
 * Example host of PaintView: shows the photo whose file path the launching Intent carries
 *
 */
public class ExampleActivity extends Activity implements OnDrawChangedListener {
	
	public static final String EXTRA_PHOTO_PATH = "photo_path";
	
	public PaintView paintView;
	/**
	 * Tests read this before and after a render to check that each draw brings exactly one
	 * callback.
	 */
	public int drawCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// PaintView casts its Context to OnDrawChangedListener
		paintView = new PaintView(this, null);
		// The photo must be set before the view is laid out
		paintView.setBackgroundBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra(EXTRA_PHOTO_PATH)));
		setContentView(paintView);
	}
	
	@Override
	public void onDrawChanged() {
		drawCount++;
	}
}
