package com.valrero.babyboysuit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.valrero.babyboysuit.Listeners.OnDrawChangedListener;

import java.util.ArrayList;

/**
 * 
 * Custom view for painting/erasing on images
 *
 */
public class PaintView extends View implements View.OnTouchListener {
	
	String TAG = "PaintView";

	public static final int STROKE = 0;
	public static final int ERASER = 1;
	
	public static final int DEFAULT_STROKE_SIZE = 7;
	public static final int DEFAULT_ERASER_SIZE = 50;
	
	private float strokeSize = DEFAULT_STROKE_SIZE;
	private int strokeColor = Color.BLACK;
	private float eraserSize = DEFAULT_ERASER_SIZE;
	private int background = Color.TRANSPARENT;
	
	private float mX = 0, mY = 0;
	private static final float TOUCH_TOLERANCE = 4;

	private int circleSpace = 0;
	
	private ArrayList<Pair<Path, Paint>> paths = new ArrayList<Pair<Path, Paint>>(); 
	private ArrayList<Pair<Path, Paint>> undonePaths = new ArrayList<Pair<Path, Paint>>(); 
	
	private Bitmap mBitmap = null;
	private Bitmap oBitmap;
	private Canvas mCanvas;
	private Path mPath;
	private Paint mPaint;
	private Paint circlePaint;
	private Paint circlePaintStroke;
	private Paint fillPaint;
	
	private int mode = STROKE;
	private int width, height;	
	private Context mContext;
	private OnDrawChangedListener onDrawChangedListener;
	
	private BitmapShader fillBMPshader;
        public boolean is_zoom = false;

	
	/**
	 * Constructs the view. Initializes Objects related to path and colors
	 * 
	 * @param context
	 * @param attrs
	 */
	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		// The hosting Context must implement OnDrawChangedListener or this cast throws, and
		// onDraw() calls the listener on every frame.
		onDrawChangedListener = (OnDrawChangedListener) context;
		
		// Set focus on this view
		setFocusable(true);
		setFocusableInTouchMode(true);

		// Touch listener
		setBackgroundColor(Color.TRANSPARENT);
		setOnTouchListener(this);
		
		// Set up a default Paint object
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);	
		mPaint.setFilterBitmap(true);
		mPaint.setDither(true);
		mPaint.setColor(strokeColor);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(strokeSize);

		// Init the path
		mPath = new Path();
		
		// Init the point of touching        
		circlePaint = new Paint();
		circlePaint.setAntiAlias(true);
		circlePaint.setColor(Color.TRANSPARENT);
		circlePaint.setStyle(Paint.Style.FILL);
		circlePaint.setStrokeJoin(Paint.Join.ROUND);
		circlePaint.setStrokeWidth(8);

		circlePaintStroke = new Paint();
		circlePaintStroke.setAntiAlias(true);
		circlePaintStroke.setColor(Color.BLACK);
		circlePaintStroke.setStyle(Paint.Style.STROKE);
		circlePaintStroke.setStrokeJoin(Paint.Join.ROUND);
		circlePaintStroke.setStrokeCap(Paint.Cap.ROUND);
		circlePaintStroke.setStrokeWidth(2);

		// Get metrics and init width and height
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
		
		// Set mX to the horizontal center and mY to a third of the screen height
		mX = width / 2;
		mY = height / 3;
		
		// A software layer gives this view its own bitmap, so the eraser's CLEAR mode clears
		// pixels only within that layer.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	/**
	 * Sets the drawing mode of the view to either stroke or eraser
	 * 
	 * @param modeChoosen Value indicating mode choosen
	 */
	public void setMode(int modeChoosen) {
		// Other values leave the mode unchanged.
		if( (modeChoosen == PaintView.STROKE) || (modeChoosen == PaintView.ERASER) )
			mode = modeChoosen;
		
		invalidate();
	}
	
	/**
	 * Get current drawing mode
	 * 
	 * @return Current drawingmode
	 */
	public int getMode() {
		return this.mode;
	}
	
	/**
	 * Sets the background image
	 * 
	 * @param backgroundImage Bitmap
	 */
        public void setBackgroundBitmap(Bitmap backgroundImage) {
		Log.e("setBackgroundBitmap", "Called");
		if(!backgroundImage.isMutable()) {
			Bitmap.Config bitmapConfig = backgroundImage.getConfig();
	        // set default bitmap config if none
	        if(bitmapConfig == null) {
	            bitmapConfig = Bitmap.Config.ARGB_8888;
	        }
	        // resource bitmaps are imutable, 
	        // so we need to convert it to mutable one
	        backgroundImage = backgroundImage.copy(bitmapConfig, true);
		}	
       
       // The longer side is fitted to the current width, which is the display width until
       // onSizeChanged() runs. fillPaint is created only here, so this must run before the first
       // onSizeChanged(); otherwise its setup throws and is skipped by the catch.
       oBitmap = scaleDown(backgroundImage, width, false);
       fillPaint = new Paint();
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// The drawing point is shifted up by circleSpace so it sits above the finger. The red dot
		// drawn at mY+circleSpace marks the finger itself.
		y = y-circleSpace;
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
	    	case MotionEvent.ACTION_DOWN:
	    		touch_start(x, y,event);
				invalidate();
	    		break;
	    	case MotionEvent.ACTION_MOVE:				
	    		touch_move(x, y);
	    		invalidate();
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		touch_up(event);
	    		invalidate();
	    		break;
		}
		return true;
	}
	
	public  static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
			boolean filter) {
Log.e("TAG", "scaleDown");
		// The ratio also scales up small images. For example, 1000x500 with maxImageSize 720 gives
		// 0.72, so 720x360; 360x180 gives 2.0, also 720x360.
		float ratio = Math.min(
				maxImageSize / realImage.getWidth(),
				maxImageSize / realImage.getHeight());
		int width = Math.round(ratio * realImage.getWidth());
		int height = Math.round(ratio * realImage.getHeight());

		return Bitmap.createScaledBitmap(realImage, width, height,
				filter);
	}
        
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
Log.e("TAG", "onSizeChanged");
		// Create Bitmap of the width and height of the view
		try {
		width = w;
		height = h;
		
		// The bitmap is created only once, at the first size; later size changes reuse it and
		// redraw the background over it.
		if(mBitmap == null)
			mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mCanvas.drawColor(Color.TRANSPARENT);
		
		// If the background image is not null, draw it centered
		if(oBitmap != null)
			mCanvas.drawBitmap(oBitmap, (width/2) - (oBitmap.getWidth()/2), (height/2) - (oBitmap.getHeight()/2), mPaint);

			fillBMPshader = new BitmapShader(mBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			
			fillPaint.setColor(Color.WHITE);
			
			fillPaint.setShader(fillBMPshader);
			fillPaint.setShadowLayer(10, strokeSize, strokeSize, Color.TRANSPARENT);
			fillPaint.setColor(Color.TRANSPARENT);
			fillPaint.setStyle(Paint.Style.STROKE);
			fillPaint.setShader(fillBMPshader);
			fillPaint.setStrokeJoin(Paint.Join.ROUND);
			fillPaint.setStrokeCap(Paint.Cap.ROUND);
			fillPaint.setStrokeWidth(strokeSize);
			fillPaint.setAntiAlias(true);	
			fillPaint.setFilterBitmap(true);
			fillPaint.setDither(true);

		}catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	protected void onDraw(final Canvas canvas) {
		Log.e("TAG", "onDraw");
		canvas.drawColor(Color.TRANSPARENT);
		if (mBitmap != null) {
			Log.e("TAG", "onDraw if");
			canvas.drawBitmap(mBitmap, new Matrix(), null);
		}

		for (Pair<Path, Paint> p : paths) {
			Log.e("TAG", "onDraw for");
			canvas.drawPath(p.first, p.second);
		}

		if(mode == PaintView.ERASER)
			canvas.drawPath(mPath, mPaint);
		else
			canvas.drawPath(mPath, fillPaint);//---means mode=paintView.STROKE
	           
		// While zooming, the cursor circles and the overlay are not drawn.
		if(!is_zoom){
			if(mode == PaintView.ERASER)
				canvas.drawCircle(mX, mY, eraserSize / 2, circlePaintStroke);
			else
				canvas.drawCircle(mX, mY, strokeSize / 2, circlePaintStroke);
				
			circlePaint.setColor(Color.RED);
	        canvas.drawCircle(mX, mY+circleSpace, 10, circlePaint);
		}
		// In STROKE mode a faint copy of mBitmap (alpha 100 of 255) is laid over the strokes
		// while a background image is set.
		if(oBitmap!=null && mode == PaintView.STROKE && !is_zoom)
		{
			Paint p = new Paint();
			p.setAlpha(100);
	        canvas.drawBitmap(mBitmap, new Matrix(), p);
		}
		onDrawChangedListener.onDrawChanged();
	}
	
	/**
	 * Start the touch event. X and Y values form the starting point
	 * 
	 * @param x X value of the starting point of the path
	 * @param y Y value of the starting point of the path
	 */
	private void touch_start(float x, float y, MotionEvent event) {
		
		// Undone actions can not be redone now
		undonePaths.clear();

		if (mode == PaintView.ERASER) {
			mPaint.setColor(strokeColor);
			// CLEAR removes pixels under the stroke, so strokeColor has no visible effect here.
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			mPaint.setStrokeWidth(eraserSize);
		} 
		else {
			// In stroke mode the brush samples mBitmap through a shader at the same coordinates it
			// is drawn at in onDraw(), so a stroke paints the background image's own pixels back
			// in. The tile mode only affects points outside the bitmap.
			fillBMPshader = new BitmapShader(mBitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);

			fillPaint = new Paint();
			fillPaint.setColor(Color.WHITE);
			fillPaint.setStyle(Paint.Style.STROKE);
			fillPaint.setShader(fillBMPshader);
			fillPaint.setStrokeJoin(Paint.Join.ROUND);
			fillPaint.setStrokeCap(Paint.Cap.ROUND);
			fillPaint.setStrokeWidth(strokeSize);
			fillPaint.setAntiAlias(true);	
			fillPaint.setFilterBitmap(true);
			fillPaint.setDither(true);
			
			Log.e("Repaire", "touch_start Repaire");
		}
			
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}
	
	/**
	 * Continue the touch event. Update path according to the new points
	 * 
	 * @param x X value of the new point for the path
	 * @param y Y value of the new point for the path
	 */
	private void touch_move(float x, float y) {
		// Midpoint smoothing: the previous point is the control and the midpoint is the end. From
		// (10,10) to (20,30) this gives quadTo(10,10,15,20).
		mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
		mX = x;
		mY = y;
	}
	
	/**
	 * End touch event. Connect the path's start and end point
	 * 
	 */
	private void touch_up(MotionEvent event) {
        mPath.lineTo(mX, mY);
                
        // Only a single-pointer release stores the stroke; with two pointers the path is dropped.
        if(event.getPointerCount()==2){
        	
        }else if(event.getPointerCount()==1){
        
            // A first eraser stroke with no stored paths and no background is discarded, as is an
            // empty path.
            if(!((paths.size() == 0) && (mode == ERASER) && (oBitmap == null)))
                    if(!mPath.isEmpty())
                            if(mode == PaintView.ERASER)
                                    paths.add(new Pair<Path, Paint>(mPath, new Paint(mPaint)));
                            else
                                    paths.add(new Pair<Path, Paint>(mPath, new Paint(fillPaint)));
        }
        // A fresh Path is needed because the stored Pair keeps the old one. The paints are copied
        // so later brush changes leave stored strokes unchanged.
        mPath = new Path();	// Init the path
	}
	
	public Bitmap getBitmapTransparent()
	{
		// Paths are never drawn into mBitmap itself; this copy has them burned in. It requires
		// that onSizeChanged() has already created mBitmap.
		Bitmap mBitmapBack = mBitmap.copy(mBitmap.getConfig(), true);
		Canvas canvas = new Canvas(mBitmapBack);
		canvas.drawColor(Color.TRANSPARENT);
		for (Pair<Path, Paint> p : paths) 
			canvas.drawPath(p.first, p.second);
		
		return mBitmapBack;
	}
	
	/**
	 * Undoes the most recent drawing action
	 */
	public void undo() {
		// paths and undonePaths work as stacks; undo and redo move the last element between them.
		if (paths.size() < 1)
			return;

		// Remove the path and move it to the undonePaths list
		undonePaths.add(paths.remove(paths.size() - 1));	
		invalidate();
	}
	
	/**
	 * Redo the last undone drawing action
	 */
	public void redo() {	
		if (undonePaths.size() <= 0)
			return;
		
		// Add the last undone path to path list
		paths.add(undonePaths.remove(undonePaths.size() - 1));
		invalidate();
	}
	
	/**
	 * Get how many actions have been undone
	 * 
	 * @return Number of undone actions
	 */
	public int getUndoCount() {
		// This is the count redo() can restore.
		return undonePaths.size();
	}
	
	/**
	 * Get how many paths are shown in the view
	 * 
	 * @return Number of shown paths
	 */
	public int getRedoCount() {
		// This is the count undo() can remove.
		return paths.size();
	}

	/**
	 * Get paths that are shown in the view
	 * 
	 * @return Arraylist of paths with their paint attributes
	 */
	public ArrayList<Pair<Path, Paint>> getPaths() {
		// Returns the live list, so changes by the caller alter what is drawn.
		return paths;
	}

	/**
	 * Set paths to show in the view
	 * 
	 * @param paths ArrayList of paths with their paint attributes
	 */
	public void setPaths(ArrayList<Pair<Path, Paint>> paths) {
		this.paths = paths;
	}

	/**
	 * Get undone paths
	 * 
	 * @return ArrayList of undone paths with their paint attributes
	 */
	public ArrayList<Pair<Path, Paint>> getUndonePaths() {
		return undonePaths;
	}

	/**
	 * Set undone paths
	 *  
	 * @param undonePaths ArrayList of undone paths with their paint attributes
	 */
	public void setUndonePaths(ArrayList<Pair<Path, Paint>> undonePaths) {
		this.undonePaths = undonePaths;
	}

	/**
	 * Get current size of the stroke
	 * 
	 * @return Size of the stroke
	 */
	public int getStrokeSize() {
		return Math.round(strokeSize);
	}
	
	/**
	 * Set size of the stroke or eraser
	 * 
	 * @param size Size of the stroke or eraser
	 * @param eraserOrStroke Stroke or eraser
	 */
	public void setSize(int size, int eraserOrStroke) {
		// A new stroke size takes effect on the next touch_start().
		switch(eraserOrStroke) {
			case PaintView.STROKE:
				this.strokeSize = size;
				setMode(PaintView.STROKE);
				break;
			case PaintView.ERASER:
				this.eraserSize = size;
				setMode(PaintView.ERASER);
				break;
			default:
				Log.e(TAG, "Wrong element choosen: " + eraserOrStroke);
		}
		
	}
	
	/**
	 * Get current stroke color
	 * 
	 * @return Color of the stroke
	 */
	public int getStrokeColor() {
		return strokeColor;
	}
	
	/**
	 * Set stroke color
	 * 
	 * @param color Color of the stroke
	 */
	public void setStrokeColor(int color) {
		strokeColor = color;
	}
	
	/**
	 * Clear the whole canvas
	 */
	public void erase() {		
		paths.clear();
		undonePaths.clear();
		invalidate();
	}
	
	/**
	 * Get top space around circle
	 * @return
	 */
	public int getCircleSpace() {
		return circleSpace;
	}

	
	/**
	 * Set space around circle. We are using it because the cirle is over finger
	 * press area
	 * @param circleSpace
	 */
	public void setCircleSpace(int circleSpace) {
		this.circleSpace = circleSpace;
		invalidate();
	}
	
	/**
	 * Set onDrawChangedListener
	 * @param onDrawChangedListener
	 */
	public void setOnDrawChangedListener(OnDrawChangedListener onDrawChangedListener) {
		this.onDrawChangedListener = onDrawChangedListener;
	}

public boolean is_zoom() {
			return is_zoom;
		}
 
		public void setIs_zoom(boolean is_zoom) {
			this.is_zoom = is_zoom;
		}

}
