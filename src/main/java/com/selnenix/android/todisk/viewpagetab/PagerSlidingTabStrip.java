/*
 * A horizontally scrolling row of text tabs built from a ViewPager adapter's page titles, with an
 * underline under the current tab. setViewPager installs its own PageListener on the pager. That
 * listener moves the selection and passes each callback on to the listener set through
 * setOnPageChangeListener. select marks one tab as selected, scrolls it into view and requests a
 * redraw. onDraw then paints the underline under the tab at mCurrentPosition.
 */
package com.selnenix.android.todisk.viewpagetab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 위의 페이지 제목 탭. 제목을 누르면 그 페이지로 넘어가고 현재 페이지 탭은 선택 표시와 밑줄로 표시된다.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabsContainer;
	private final Paint mIndicatorPaint = new Paint();
	private final int mIndicatorHeight;
	private final int mTabPadding;

	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegatePageListener;
	private int mCurrentPosition;
	private int mTextColor = 0xFF666666;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab row to at least the strip's width when the tabs together are narrower.
		setFillViewport(true);
		// HorizontalScrollView skips onDraw by default; without this the underline would never be
		// painted.
		setWillNotDraw(false);
		mIndicatorHeight = dp(3);
		mTabPadding = dp(14);
		mIndicatorPaint.setColor(0xFFFF6600);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// This replaces any listener already on the pager, so callers must register theirs through
		// this class's setOnPageChangeListener.
		pager.setOnPageChangeListener(new PageListener());
		// Tabs are rebuilt from scratch, so calling again after the adapter's count or titles
		// change refreshes them.
		mTabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			// A final copy per iteration gives each click listener its own index.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setTextColor(mTextColor);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// No page-selected callback fires for the page already shown, so it is marked here.
		select(pager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegatePageListener = listener;
	}

	public void setIndicatorColor(int color) {
		mIndicatorPaint.setColor(color);
		invalidate();
	}

	public void setTextColor(int color) {
		// Stored so tabs created by a later setViewPager also get this color.
		mTextColor = color;
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			((TextView) mTabsContainer.getChildAt(i)).setTextColor(color);
		}
	}

	/** 현재 페이지 탭 표시 */
	private void select(int position) {
		mCurrentPosition = position;
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			// Only the tab at position is marked selected; an out-of-range position leaves none
			// selected and nothing scrolls.
			mTabsContainer.getChildAt(i).setSelected(i == position);
		}
		View tab = mTabsContainer.getChildAt(position);
		if (tab != null) {
			// Scrolls so the selected tab sits two paddings from the left edge; for example, left
			// 300 px with padding 28 px scrolls to 244, and early tabs clamp to 0.
			smoothScrollTo(Math.max(0, tab.getLeft() - mTabPadding * 2), 0);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Before setViewPager, or with no tab at mCurrentPosition, no underline is drawn.
		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		if (tab != null) {
			int height = getHeight();
			// The underline spans the tab's own left and right edges along the bottom
			// mIndicatorHeight pixels of the strip.
			canvas.drawRect(tab.getLeft(), height - mIndicatorHeight, tab.getRight(), height, mIndicatorPaint);
		}
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// The strip updates its selection before the delegate hears of the change.
			select(position);
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
