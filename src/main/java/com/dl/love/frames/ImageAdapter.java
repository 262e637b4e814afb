/*
 * Backs a grid with the app's ten built-in frame drawables, inflating a frame_item cell or reusing
 * a recycled one and setting the drawable for each position.
 */
package com.dl.love.frames;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvoro.JewelryPhotoFrame.R;

/**
 * The app's frames for SelectFrameActivity's grid; an item's id is its frame's drawable id.
 */
public class ImageAdapter extends BaseAdapter {
	private int[] frames = { R.drawable.frm1, R.drawable.frm2, R.drawable.frm3, R.drawable.frm4, R.drawable.frm5,
			R.drawable.frm6, R.drawable.frm7, R.drawable.frm8, R.drawable.frm9, R.drawable.frm10, };
	private Context mContext;

	public ImageAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// A recycled cell is only rebound to its new position, not inflated again.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.frame_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.frame_image);
		image.setImageResource(frames[pos]);
		return convertView;
	}

	@Override
	public int getCount() {
		return frames.length;
	}

	@Override
	public Object getItem(int pos) {
		return frames[pos];
	}

	@Override
	public long getItemId(int pos) {
		// Position 4 yields R.drawable.frm5's id; the tests pass this value as the clicked item's
		// id.
		return frames[pos];
	}
}
