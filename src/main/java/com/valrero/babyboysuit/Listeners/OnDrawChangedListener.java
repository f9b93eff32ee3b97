package com.valrero.babyboysuit.Listeners;

/**
 * 
 * Implemented by the Context hosting a PaintView; told each time the view draws
 *
 */
public interface OnDrawChangedListener {
	
	/**
	 * Called at the end of every PaintView.onDraw()
	 */
	void onDrawChanged();
}
