/*
 * Runs a login screen: localResource binds the title bar, the ID and password fields, a login
 * button, a sign-up link and two rows that fold and unfold an image panel, and routes all their
 * clicks to onClick. The login button checks that both fields are filled, then getRequsetLogin
 * sends a LoginRequest built from the fields and the device id. Its callback either stores the
 * credentials and opens MainTabActivity, or shows the returned message and focuses the matching
 * field. The two panel rows share isAniRunning, isFoldOn and keyAniType with mFoldAniListener,
 * which flips the fold state and swaps images when each animation ends. onResume focuses the ID
 * field and shows the soft keyboard, and onDestroy hides it again.
 */
package com.selnenix.android.todisk.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.animation.ExpandAnimation;
import com.selnenix.android.todisk.base.BaseActivity;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.network.AbstractRequest;
import com.selnenix.android.todisk.network.IResource;
import com.selnenix.android.todisk.request.LoginRequest;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_login;
    private boolean isExit;
    private Handler mExitHandler;
    private LinearLayout layout_hangulkeyboard, layout_specialkeyboard;
    private LinearLayout keyborad_img_layout;
    private ImageView hangul_way_img, special_way_img, keyboard_img;
    /**
     * Set true by mFoldAniListener when an animation starts and false when it ends; both panel
     * rows ignore clicks while it is true, so a second animation cannot start over a running one.
     */
    private boolean isAniRunning = false;
    /**
     * Whether the image panel is currently unfolded; it changes only in onAnimationEnd, so it
     * describes the state reached after an animation, not the one requested.
     */
    private boolean isFoldOn = false;

    /**
     * -1 until a panel row is first tapped, then 1 after the layout_hangulkeyboard row and 2 after
     * the layout_specialkeyboard row; onAnimationEnd uses it to choose which images to change.
     */
    private int keyAniType = -1;

    private EditText edit_id, edit_pw;
    private TextView warning_text, signUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        bindTitleBar(R.id.login_titlebar);
        localResource();
    }

    /**
     * Reads views from the inflated layout and uses titlebar, so onCreate calls it only after
     * setContentView and bindTitleBar.
     */
    public void localResource() {

        titlebar.setLeftText(getResources().getString(R.string.setting));
        titlebar.setRightVisibility(View.INVISIBLE);
        titlebar.setTitle(getResources().getString(R.string.login_title));
        titlebar.setOnClickListener(this);

        edit_id = (EditText) findViewById(R.id.edit_id);
        edit_pw = (EditText) findViewById(R.id.edit_pw);
        btn_login = (Button) findViewById(R.id.login_btn);

        hangul_way_img = (ImageView) findViewById(R.id.hangul_way_img);
        special_way_img = (ImageView) findViewById(R.id.special_way_img);
        keyboard_img = (ImageView) findViewById(R.id.keyboard_img);

        layout_hangulkeyboard = (LinearLayout) findViewById(R.id.layout_hangulkeyboard);
        layout_specialkeyboard = (LinearLayout) findViewById(R.id.layout_specialkeyboard);
        keyborad_img_layout = (LinearLayout) findViewById(R.id.keyborad_img_layout);

        layout_hangulkeyboard.setOnClickListener(this);
        layout_specialkeyboard.setOnClickListener(this);

        btn_login.setOnClickListener(this);

        signUp = (TextView) findViewById(R.id.signup);
        signUp.setOnClickListener(this);
        warning_text = (TextView) findViewById(R.id.warning_text);
    }

    /**
     * The callback dismisses the progress dialog before anything else. A failed request shows a
     * toast, and a result code other than the three handled below leaves the screen as it was.
     */
    public void getRequsetLogin() {
        showMessageProgressDialog("네트워크요청중");
        LogUtils.vv("dw_debug2", "ID = " + edit_id.getText().toString());

        LoginRequest loginRequest = new LoginRequest(edit_id.getText().toString(), edit_pw.getText().toString(),
                Common.getDeviceUniqueId(getApplicationContext()));
        LogUtils.vv("dw_debug", " getRequestLogin");
        loginRequest.request(new AbstractRequest.Callback() {

            @Override
            public int onResult(IResource data) {
                dismissMessageProgressDialog();
                LogUtils.vv("dw_debug", "Result = " + data);
                if (data.isSuccessed()) {
                    /** 로그인  성공 */
                    LoginRequest request = (LoginRequest) data;
                    if (request.result.equals("0000")) {

                        // CLEAR_TOP with SINGLE_TOP reuses an existing MainTabActivity in the task
                        // and drops the activities above it, and finish() keeps the login screen
                        // off the back stack.
                        Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        Prefs.putString("id", edit_id.getText().toString());
                        // The stored password is taken from the request's mPw, not from the text
                        // in the password field.
                        Prefs.putString("pw", request.mPw);
                        Prefs.putString("id", edit_id.getText().toString());
                        Prefs.putString("CHANGE_LOGIN", "1");
                        startActivity(intent);
                        finish();
                    } else if (request.result.equals("0101")) {
                        warning_text.setText(request.msg);
                        edit_id.requestFocus();
                        // Moves the cursor to the end of the text, e.g. an ID of length 5 puts the
                        // cursor after its fifth character.
                        edit_id.setSelection(edit_id.getText().toString().length());
                    } else if (request.result.equals("0102")) {
                        warning_text.setText(request.msg);
                        edit_pw.requestFocus();
                        edit_pw.setSelection(edit_pw.getText().toString().length());
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "연결 실패", Toast.LENGTH_SHORT).show();
                }
                return 0;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                Intent intent = new Intent(this, SettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;

            case R.id.login_btn:
                // The ID is checked first, so when both fields are empty only the ID warning is
                // shown.
                if (TextUtils.isEmpty(edit_id.getText().toString())) {
                    warning_text.setText("아이디를 입력해주세요");
                } else if (TextUtils.isEmpty(edit_pw.getText().toString())) {
                    warning_text.setText("비밀번호를 입력해주세요");
                } else {
                    getRequsetLogin();
                }
                break;

            // Worked example with the panel folded: isFoldOn is false, so the expand animation
            // starts and keyAniType becomes 1, and onAnimationEnd then unfolds the panel with the
            // first keyboard image. If the special row is tapped next (isFoldOn true, keyAniType
            // 1), its branch swaps the images with no animation and the panel stays open. Tapping
            // the row that is already shown runs the animation again, which folds the panel.
            case R.id.layout_hangulkeyboard:
                if (!isAniRunning) {

                    LogUtils.vv("DEBUG12", "isFoldOn : " + isFoldOn + ", keyAniType : " + keyAniType);
                    if (isFoldOn) {
                        if (keyAniType == 2) {
                            special_way_img.setBackground(getResources().getDrawable(R.drawable.icon_keyboard_view));
                            keyboard_img.setBackground(getResources().getDrawable(R.drawable.icon_keyboard01));
                            hangul_way_img.setBackground(getResources().getDrawable(R.drawable.icon_keyboard_view2));
                        } else {
                            ExpandAnimation hangul_expandAni = new ExpandAnimation(keyborad_img_layout, 250);
                            hangul_expandAni.setAnimationListener(mFoldAniListener);
                            keyborad_img_layout.startAnimation(hangul_expandAni);
                        }
                    } else {
                        ExpandAnimation hangul_expandAni = new ExpandAnimation(keyborad_img_layout, 250);
                        hangul_expandAni.setAnimationListener(mFoldAniListener);
                        keyborad_img_layout.startAnimation(hangul_expandAni);
                    }
                    // Set right after the animation is started but long before it ends, so
                    // onAnimationEnd already sees the row just tapped.
                    keyAniType = 1;
                }
                break;

            case R.id.layout_specialkeyboard:
                if (!isAniRunning) {

                    LogUtils.vv("DEBUG12", "isFoldOn : " + isFoldOn + ", keyAniType : " + keyAniType);
                    if (isFoldOn) {
                        if (keyAniType == 1) {
                            hangul_way_img.setBackground(getResources().getDrawable(R.drawable.icon_keyboard_view));
                            keyboard_img.setBackground(getResources().getDrawable(R.drawable.icon_keyboard02));
                            special_way_img.setBackground(getResources().getDrawable(R.drawable.icon_keyboard_view2));
                        } else {

                            ExpandAnimation special_expandAni = new ExpandAnimation(keyborad_img_layout, 250);
                            special_expandAni.setAnimationListener(mFoldAniListener);
                            keyborad_img_layout.startAnimation(special_expandAni);
                        }
                    } else {

                        ExpandAnimation special_expandAni = new ExpandAnimation(keyborad_img_layout, 250);
                        special_expandAni.setAnimationListener(mFoldAniListener);
                        keyborad_img_layout.startAnimation(special_expandAni);
                    }
                    keyAniType = 2;
                }
                break;

            case R.id.signup:
                LogUtils.vv("dw_debug", " 간편 가입 click " + R.id.signup);
                // Opens a sign-up web page in whatever app handles ACTION_VIEW for the URI.
                Uri uri = Uri.parse("http://m.filestore.example/partner/?pid=android&mode=R");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen, with no exit confirmation.
        finish();
    }

    /**
     * Shared by every panel animation started from onClick; it holds the lock flag while an
     * animation runs and picks images from isFoldOn and keyAniType when it ends.
     */
    private Animation.AnimationListener mFoldAniListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            LoginActivity.this.isAniRunning = true;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            LoginActivity.this.isAniRunning = false;
            // Each finished animation toggles the fold state, so the same animation type both
            // opens and closes the panel.
            LoginActivity.this.isFoldOn = !LoginActivity.this.isFoldOn;
            LogUtils.vv("DEBUG12", "mFoldAniListener isFoldOn : " + isFoldOn);
            if (LoginActivity.this.isFoldOn) {

                if (keyAniType == 1) {
                    keyboard_img.setBackground(getResources().getDrawable(R.drawable.icon_keyboard01));
                    hangul_way_img.setBackground(getResources().getDrawable(R.drawable.icon_keyboard_view2));
                } else {
                    keyboard_img.setBackground(getResources().getDrawable(R.drawable.icon_keyboard02));
                    special_way_img.setBackground(getResources().getDrawable(R.drawable.icon_keyboard_view2));
                }
            } else {
                if (keyAniType == 1) {
                    keyboard_img.setBackground(getResources().getDrawable(R.drawable.icon_keyboard01));
                    hangul_way_img.setBackground(getResources().getDrawable(R.drawable.icon_keyboard_view));
                } else {
                    keyboard_img.setBackground(getResources().getDrawable(R.drawable.icon_keyboard02));
                    special_way_img.setBackground(getResources().getDrawable(R.drawable.icon_keyboard_view));
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (edit_id != null) {
            edit_id.requestFocus();
            // Waits 100 ms after requesting focus before asking the input method to show the
            // keyboard; SHOW_IMPLICIT marks the request as not made explicitly by the user.
            edit_id.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edit_id, InputMethodManager.SHOW_IMPLICIT);
                }
            }, 100L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (edit_id != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides any soft keyboard attached to the window that holds the ID field, so it does
            // not stay on screen after this activity is destroyed.
            imm.hideSoftInputFromWindow(edit_id.getWindowToken(), 0);
        }
    }
}
