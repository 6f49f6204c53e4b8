/*
 * Provides a title bar view that inflates its layout into itself, keeps handles to the left
 * button, the title text and a marker image, and relays taps on the left button. Each constructor
 * stores the context and then calls initResource, so the child views exist before any setter runs.
 * A tap on the left button reaches onClick, which calls the plain click listener first and then
 * the title-bar button listener, each only when it is set.
 */
package com.selnenix.android.todisk.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.listener.onTitleBarButtonClickListener;

public class ToDiskTitlebar extends RelativeLayout implements View.OnClickListener {

	private TextView title_tv = null;
	private Button left_btn = null;
	private Button right_btn = null;
	private RelativeLayout right_btn_layout = null;
	private ImageView new_top_mark = null;
	private View mview = null;

	private onTitleBarButtonClickListener onTitleBarButtonClickListener;
	private OnClickListener onClickListener;

	public View GetTitleBarView() {
		return mview;
	}

	private Context mContext;

	public ToDiskTitlebar(Context context) {
		super(context);
		this.mContext = context;
		initResource();
	}

	public ToDiskTitlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initResource();
	}

	public ToDiskTitlebar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initResource();
	}

	public void initResource() {
		// With this as the root, the layout is attached to the bar and inflate returns the bar
		// itself, so mview, GetTitleBarView and setTitleVisibility all act on the whole bar.
		mview = View.inflate(mContext, R.layout.custom_title_bar, this);

		left_btn = (Button) findViewById(R.id.title_left_btn);
		title_tv = (TextView) findViewById(R.id.title_text);
		new_top_mark = (ImageView) findViewById(R.id.new_top_mark);
		// Only the left button is wired to onClick here, so it is the only child view whose taps
		// reach the listeners.
		left_btn.setOnClickListener(this);
	}

	public void setLeftBackground(int id) {
		left_btn.setBackgroundResource(id);
	}

	public void setRightBackground(int id) {
		// 타이틀바 레이아웃에 오른쪽 버튼이 없으면 setRightText 처럼 아무것도 하지 않는다
		if (right_btn != null) right_btn.setBackgroundResource(id);
	}

	public void setLeftVisibility(int Visibility) {
		left_btn.setVisibility(Visibility);
	}
	
	public void setTitleVisibility(int Visibility){
		mview.setVisibility(Visibility);
	}
	
	public void setNew_top_mark(int Visibility) {
		new_top_mark.setVisibility(Visibility);
	}
	
	public void setRightVisibility(int Visibility) {
	}
	

	@Override
	public void setOnClickListener(OnClickListener l) {
		this.onClickListener = l;
	}

	public void setTitle(String title) {
		title_tv.setText(title);
	}

	public void setLeftText(String left_text) {
		left_btn.setText(left_text);
	}

	public void setRightText(String right_text) {
	}

	public void setTitleBarButtonClickListener(
			onTitleBarButtonClickListener onTitleBarButtonClickListener) {
		this.onTitleBarButtonClickListener = onTitleBarButtonClickListener;
	}

	public Button getLeftButton() {
		return left_btn;
	}

	public Button getRightButton() {
		return right_btn;
	}

	@Override
	public void onClick(View v) {

		if (this.onClickListener != null) {
			this.onClickListener.onClick(v);
		}
		if (this.onTitleBarButtonClickListener != null) {
			this.onTitleBarButtonClickListener.onTitleBarButtonClick(v);
		}

	}

}
