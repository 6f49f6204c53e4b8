/*
 * Base for the app's fragments: it binds the hosting BaseActivity in onCreate, takes that
 * activity's title bar in each onResume, and forwards title bar clicks to an optional listener.
 * initTitleBar sets up the left button from the low four bits of a type built from the TYPE_TITLE
 * constants, so it can only run after onResume has set titleBar. replace and back act on the
 * parent's support fragment manager, while clearStack uses the manager this fragment is attached
 * to.
 */
package com.selnenix.android.todisk.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.listener.onTitleBarButtonClickListener;
import com.selnenix.android.todisk.titlebar.ToDiskTitlebar;

public class BaseFragment extends Fragment implements View.OnClickListener {

	/**
	 * Left button types use bits 0 to 3 and right button types bits 4 and 5; RIGHT_HIDDEN sets
	 * both right bits, 0x30.
	 */
	public static final int TYPE_TITLE_LEFT_DEFAULT = 1;
	public static final int TYPE_TITLE_LEFT_HIDDEN = 1 << 1;
	
	public static final int TYPE_TITLE_RIGHT_DEFAULT = 1 << 4;
	public static final int TYPE_TITLE_RIGHT_SETTING = 1 << 5;
	public static final int TYPE_TITLE_RIGHT_HIDDEN = 1 << 5 | 1 << 4;
	private onTitleBarButtonClickListener onTitleBarButtonClickListener;
	
	protected ToDiskTitlebar titleBar;
	
	/**
	 * activity 
	 */
	protected BaseActivity mParent = null;
	/**
	 * 백스택 초기화전 마지막 View Position
	 */
	public int mPrevPosition;
	
	/**
	 * 부모 activity를 바인딩함
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws if the host is not a BaseActivity.
		mParent = (BaseActivity) getActivity();
	}


	public ToDiskTitlebar getTitleBar(){
		return this.titleBar;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Taken again on each resume, so it follows whatever bindTitleBar last set on the parent;
		// null if the parent never bound one.
		titleBar = mParent.getTitleBar();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	protected void replace(int resource, Fragment fragment, boolean forward) {

		
		FragmentTransaction ft = mParent.getSupportFragmentManager()
					.beginTransaction();
		ft.replace(resource, fragment);
		if (forward) {
			ft.addToBackStack(null);
		}
		
		ft.commit();
	
	}
	
	protected void replace(int resource, Fragment fragment, String tag) {

		FragmentManager fm = mParent.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(resource, fragment, tag);
		// This overload always adds to the back stack, so back pops it.
		ft.addToBackStack(null);
		ft.commit();
	}

	protected void back() {

		mParent.getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onClick(View view) {
		
		if ( onTitleBarButtonClickListener != null ){
			onTitleBarButtonClickListener.onTitleBarButtonClick(view);
		}
	}
	
	public void initTitleBar(int type, String title){
		Button leftButton = titleBar.getLeftButton();
		if ( !TextUtils.isEmpty(title) )
		 titleBar.setTitle(title);
		// The fragment itself is the click listener, so title bar clicks reach onClick and then
		// the registered listener.
		titleBar.setOnClickListener(this);
		
		// Only the left bits are read: TYPE_TITLE_LEFT_HIDDEN | TYPE_TITLE_RIGHT_SETTING is 2 | 32
		// = 34, and 34 & 0x0f = 2 hides the left button; right flags have no effect here, and a
		// value of 3 matches no case and leaves the button as it is.
		switch ( type & 0x0f ) {
		case TYPE_TITLE_LEFT_DEFAULT:
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setBackgroundResource(R.drawable.bg_btn);
			break;
		case TYPE_TITLE_LEFT_HIDDEN:
			leftButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}

	
	public void setOnTitleBarButtonClickListener(
			onTitleBarButtonClickListener onTitleBarButtonClickListener) {
		this.onTitleBarButtonClickListener = onTitleBarButtonClickListener;
	}
	
	/*
	 * 백스택 초기화
	 */
	protected void clearStack() {
		//Pop off everything up to and including the current tab
		FragmentManager fm = getFragmentManager();
		fm.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
	
	}

	public AlertDialog getAlertDialog(String message,String title,boolean cancel,DialogInterface.OnClickListener ok){
    	AlertDialog.Builder builder = new AlertDialog.Builder(mParent);
        
    	builder.setMessage(message);
   		builder.setTitle(title);
   	    // ok is attached directly, so a null ok only closes the dialog.
   	    builder.setNeutralButton("확인", ok);
   	    if(cancel)
   	    	 builder.setNegativeButton("취소", null);
   	    return builder.create();

    }
	
}
