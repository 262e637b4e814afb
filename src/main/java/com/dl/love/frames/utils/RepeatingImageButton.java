package com.dl.love.frames.utils;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * An ImageButton that, while held down, calls its RepeatListener every interval ms. A short tap
 * stays an ordinary click; a hold that has repeated gives no click on release.
 */
public class RepeatingImageButton extends ImageButton {
	private RepeatListener mListener;
	/**
	 * 500 ms until setRepeatListener sets another interval.
	 */
	private long mInterval = 500;
	private long mStartTime;
	private int mRepeatCount;

	public RepeatingImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRepeatListener(RepeatListener l, long interval) {
		mListener = l;
		mInterval = interval;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartTime = SystemClock.elapsedRealtime();
			mRepeatCount = 0;
			// The first repeat comes one interval after the press, so a tap shorter than that
			// never repeats.
			postDelayed(mRepeater, mInterval);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Stops the pending repeat however the press ends.
			removeCallbacks(mRepeater);
			// after repeats the release only ends the press, so it is not also a click
			if (mRepeatCount > 0) {
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private Runnable mRepeater = new Runnable() {
		public void run() {
			if (mListener != null) {
				// The post-increment passes the current count, so the first call gets 0.
				mListener.onRepeat(RepeatingImageButton.this, SystemClock.elapsedRealtime() - mStartTime,
						mRepeatCount++);
			}
			// Reschedules itself even with no listener, until UP or CANCEL removes it.
			postDelayed(this, mInterval);
		}
	};

	public interface RepeatListener {
		/**
		 * @param duration ms since the button went down
		 * @param repeatcount 0 for the first repeat
		 */
		void onRepeat(View v, long duration, int repeatcount);
	}
}
