package com.dl.love.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CustomView extends SurfaceView implements SurfaceHolder.Callback {

	SurfaceHolder holder;
	private Paint mPaint = new Paint();
	private Bitmap mBitmap;
	private int mLastX;
	private int mLastY;
	private int mCurrX;
	private int mCurrY;

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStrokeWidth(6);
		mPaint.setColor(Color.WHITE);

		// The surface sits above other views and is transparent, so only the drawn strokes cover
		// what lies beneath.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public Bitmap getbmp() {
		return mBitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The previous point is kept before reading the new one, so each event draws one segment
		// from old to new.
		mLastX = mCurrX;
		mLastY = mCurrY;
		mCurrX = (int) event.getX();
		mCurrY = (int) event.getY();
		switch (event.getAction()) {
		// A new touch starts its segment at the touch point, so no line joins it to the end of the
		// last stroke.
		case MotionEvent.ACTION_DOWN:
			mLastX = mCurrX;
			mLastY = mCurrY;
			break;
		}
		// Every touch event starts its own thread to draw one segment onto the surface.
		Thread thread = new Thread(new MyThread());
		thread.start();

		return true;
	}

	class MyThread implements Runnable {
		// The segment is taken when its event arrives, before later events move the points.
		private final int lastX = mLastX, lastY = mLastY, currX = mCurrX, currY = mCurrY;

		public void run() {
			// One thread at a time draws into the shared bitmap.
			synchronized (holder) {
				Canvas canvas = holder.lockCanvas(null);
				int width = getWidth();
				int height = getHeight();
				// The bitmap is created once, at the view's size on the first draw, and keeps every
				// stroke after that.
				if (mBitmap == null) {
					mBitmap = Bitmap.createBitmap(width, height,
							Bitmap.Config.ARGB_4444);
					mBitmap.eraseColor(Color.TRANSPARENT);
				}
				Canvas tmpCanvas = new Canvas(mBitmap);
				tmpCanvas.drawLine(lastX, lastY, currX, currY, mPaint);
				// The whole accumulated bitmap is posted each time, not just the new segment; with
				// no surface yet or any more, there is nothing to post to.
				if (canvas != null) {
					canvas.drawBitmap(mBitmap, 0, 0, mPaint);
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
}
