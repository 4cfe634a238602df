package com.zalreza.denti_endo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose image fits the view, zooms with a pinch and pans with a drag. The zoom and
 * pan are kept in view coordinates on top of the fit, so two views of the same size can mirror
 * each other through setZoom even when their images differ in size.
 */
public class TouchImageView extends ImageView {

	public interface OnTouchImageViewListener {
		// Called after each zoom or pan made by touch
		void onMove();
	}

	private final Matrix zoom = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private OnTouchImageViewListener touchImageViewListener;
	private float lastX, lastY;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoom.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
								detector.getFocusX(), detector.getFocusY());
						moved();
						return true;
					}
				});
	}

	public void setOnTouchImageViewListener(OnTouchImageViewListener listener) {
		touchImageViewListener = listener;
	}

	/**
	 * Gives this view the zoom and pan of the other one. The listener is not called, so two views
	 * that mirror each other do not call back and forth.
	 */
	public void setZoom(TouchImageView other) {
		zoom.set(other.zoom);
		fit();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// A drag moves the image with the centre of the fingers that stay down
		int action = event.getActionMasked();
		int up = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		float x = 0, y = 0;
		int count = 0;
		for (int p = 0; p < event.getPointerCount(); p++) {
			if (p != up) {
				x += event.getX(p);
				y += event.getY(p);
				count++;
			}
		}
		x /= count;
		y /= count;
		if (action == MotionEvent.ACTION_MOVE) {
			zoom.postTranslate(x - lastX, y - lastY);
			moved();
		}
		lastX = x;
		lastY = y;
		return true;
	}

	private void moved() {
		fit();
		if (touchImageViewListener != null) {
			touchImageViewListener.onMove();
		}
	}

	// The image matrix is the fit of the image in the view, then the zoom and pan
	private void fit() {
		Matrix matrix = new Matrix();
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(),
					(float) getHeight() / d.getIntrinsicHeight());
			matrix.setScale(scale, scale);
			matrix.postTranslate((getWidth() - scale * d.getIntrinsicWidth()) / 2,
					(getHeight() - scale * d.getIntrinsicHeight()) / 2);
		}
		matrix.postConcat(zoom);
		setImageMatrix(matrix);
	}
}
