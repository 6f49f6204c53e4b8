/*
 * A vertical LinearLayout with a header TextView above a content view supplied by a subclass; a
 * downward drag that starts at the top becomes a refresh. The two touch handlers share mInitialY
 * and mBeingDragged. Once the drag passes the touch slop while isReadyForPull holds, the header
 * height follows the pull distance divided by FRICTION. Releasing at or beyond mRefreshHeight
 * calls setRefreshing, which keeps the header shown until onRefreshComplete. The last-update line
 * comes from Prefs under a key the caller gives.
 */
package com.selnenix.android.todisk.pulltorefresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnenix.android.todisk.common.Prefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 맨 위에서 아래로 당겼다 놓으면 새로고침하는 뷰의 공통 부분.
 * 헤더에 마지막 업데이트 시간을 보여주며, 시간은 라벨 키(Constants 의 *_UPDATE_TIME)별로 Prefs 에 저장한다.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		public void onRefresh(PullToRefreshBase refreshView);
	}

	/** 당긴 거리 대비 헤더가 늘어나는 비율 */
	private static final float FRICTION = 2.0f;
	/** 새로고침이 시작되는 헤더 높이 (dp) */
	private static final int REFRESH_HEIGHT_DP = 60;

	private final TextView mHeader;
	private final T mRefreshableView;
	private final int mTouchSlop;
	/**
	 * REFRESH_HEIGHT_DP in pixels; for example, at density 2.0 this is 120 px, which with FRICTION
	 * 2 needs a 240 px finger pull.
	 */
	private final int mRefreshHeight;

	private OnRefreshListener mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mBeingDragged;
	private float mInitialY;
	private int mPullHeight;
	/**
	 * Holds the formatted last-update line, or an empty string when none is stored; showHeader
	 * puts it under the state text.
	 */
	private String mUpdatedText = "";

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setVisibility(View.GONE);
		// The header starts GONE at height 0 and is resized only through showHeader.
		addView(mHeader, LayoutParams.MATCH_PARENT, 0);

		// This is called from the superclass constructor before subclass field initializers run,
		// so implementations must not rely on their own instance fields.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 맨 위까지 올라가 있어 당길 수 있는 상태인지 */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/**
	 * 새로고침 시작 (헤더를 보이고 리스너 호출)
	 */
	public void setRefreshing() {
		// The flag is set before the listener runs, so drags are ignored for the whole refresh
		// until onRefreshComplete clears it.
		mRefreshing = true;
		showHeader(mRefreshHeight, "업데이트 중...");
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		showHeader(0, null);
	}

	/**
	 * 새로고침이 끝난 지금 시간을 key 로 저장하고 보여준다.
	 */
	public void setLastUpdatedLabel(String key) {
		// Saves the current time under key, then rereads it through setUpdatedLabel so both paths
		// build the label the same way.
		Prefs.put(key, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.KOREA).format(new Date()));
		setUpdatedLabel(key);
	}

	/**
	 * key 로 저장된 마지막 업데이트 시간을 보여준다.
	 */
	public void setUpdatedLabel(String key) {
		// A null or empty key, or a key with no stored time, leaves mUpdatedText empty, and the
		// header then shows only the state text.
		String time = TextUtils.isEmpty(key) ? "" : Prefs.getString(key);
		mUpdatedText = TextUtils.isEmpty(time) ? "" : "마지막 업데이트 : " + time;
		mHeader.setText(mUpdatedText);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move beyond the slop, at the top and outside a refresh, is stolen
			// from the child, so taps and upward scrolls still reach the content.
			if (!mRefreshing && isReadyForPull() && ev.getY() - mInitialY > mTouchSlop) {
				mBeingDragged = true;
			}
			break;
		default:
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 빈 곳을 눌러도 당길 수 있게 이어지는 이벤트를 받는다
			mInitialY = ev.getY();
			// Claiming ACTION_DOWN when ready keeps the following MOVE and UP events coming here
			// when no child consumed the touch.
			return !mRefreshing && isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged && !mRefreshing && isReadyForPull() && ev.getY() - mInitialY > mTouchSlop) {
				mBeingDragged = true;
			}
			if (mBeingDragged) {
				// Dragging back above the start point clamps to 0, which hides the header.
				mPullHeight = (int) Math.max(0, (ev.getY() - mInitialY) / FRICTION);
				showHeader(mPullHeight, mPullHeight >= mRefreshHeight ? "놓으면 새로고침" : "당겨서 새로고침");
			}
			return mBeingDragged;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mBeingDragged) {
				return false;
			}
			mBeingDragged = false;
			// Uses the last height reached, so pulling past the threshold and then back under it
			// cancels the refresh.
			if (mPullHeight >= mRefreshHeight) {
				setRefreshing();
			} else {
				showHeader(0, null);
			}
			mPullHeight = 0;
			return true;
		default:
			return mBeingDragged;
		}
	}

	private void showHeader(int height, String state) {
		mHeader.getLayoutParams().height = height;
		mHeader.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		// A null state, used when hiding, clears the text; otherwise the update line is added on a
		// second line when present.
		mHeader.setText(TextUtils.isEmpty(mUpdatedText) || state == null ? state : state + "\n" + mUpdatedText);
		mHeader.requestLayout();
	}
}
