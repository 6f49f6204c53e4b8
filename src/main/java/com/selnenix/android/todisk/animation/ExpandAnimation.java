/*
 * Animates a view's layout height between zero and its measured wrap-content height. A visible
 * view shrinks and ends GONE, and a hidden view grows from 0. Because the constructor already
 * shows a hidden view at height 0, build the animation just before starting it.
 */
package com.selnenix.android.todisk.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 접힌(GONE) 뷰는 높이를 0에서 펼치고, 펼쳐진 뷰는 0까지 접어서 GONE 으로 만든다.
 */
public class ExpandAnimation extends Animation {

	private final View mView;
	private final boolean mIsFolding;
	private final int mHeight;

	public ExpandAnimation(View view, int duration) {
		setDuration(duration);
		mView = view;
		mIsFolding = view.getVisibility() == View.VISIBLE;
		View parent = (View) view.getParent();
		int width = parent != null ? parent.getWidth() : 0;
		// Width is limited to the parent's width so wrapped content measures its real height; with
		// no parent, or a parent of width 0, width is left unspecified.
		view.measure(View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		mHeight = view.getMeasuredHeight();
		if (!mIsFolding) {
			view.getLayoutParams().height = 0;
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (interpolatedTime < 1.0f) {
			float ratio = mIsFolding ? 1.0f - interpolatedTime : interpolatedTime;
			// For example, mHeight 200 at time 0.25 gives 50 when expanding and 150 when folding.
			mView.getLayoutParams().height = (int) (mHeight * ratio);
		} else {
			// 끝나면 원래 높이로 돌려놓고, 접은 경우 숨긴다
			mView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			// The final frame restores WRAP_CONTENT, so later content changes resize the view
			// normally.
			if (mIsFolding) {
				mView.setVisibility(View.GONE);
			}
		}
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
