/*
 * Settings screen whose rows and checkboxes toggle the auto-login, telecom, push and main-page
 * options. Each option is mirrored in a boolean field and written to Prefs under its own key.
 * Values are read from Prefs in localResource and pushed into the checkboxes in onResume. onResume
 * also refreshes the password on/off label, the free storage size and, through
 * EventNewCountRequest, the new-event mark. Row clicks first pass through eventClick and then
 * either flip an option or open the login/logout, event or PIN screen. The request callback posts
 * to uiHan instead of touching the mark view directly.
 */
package com.selnenix.android.todisk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.base.BaseActivity;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.common.SDMemoryCheck;
import com.selnenix.android.todisk.network.AbstractRequest;
import com.selnenix.android.todisk.network.IResource;
import com.selnenix.android.todisk.request.EventNewCountRequest;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private RelativeLayout notice_golayout, logout_golayout, login_keep_layout, telecom_layout, pw_option_layout, push_layout,
            eventgo_layout;
    private CheckBox login_keep_check, telecom_check, push_option_check, mainpage_option_check;
    private TextView version_option_text, storage_option_text, pw_option_on_off;
    private ImageView notice_newmark;

    /**
     * In-memory copies of the Prefs options; each toggle path writes the field and Prefs together
     * so the two agree.
     */
    private boolean isLoginKeepCheck;
    private boolean isTelecomCheck;
    private boolean isPushCheck;
    private boolean isMainPage;
    /**
     * Reread from Prefs on every resume, so a change made on the PIN screen shows when the user
     * returns.
     */
    private boolean password_use;
    private boolean isEventclick;
    private boolean isNoticeclick;

    private boolean isNewMark = false;

    // what == 0 shows the new-event mark, anything else hides it
    public Handler uiHan = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    notice_newmark.setVisibility(View.VISIBLE);
                    break;
                default:
                    notice_newmark.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        bindTitleBar(R.id.titlebar);

        localResource();
    }

    public void localResource() {

        titlebar.setLeftText(getResources().getString(R.string.close));
        titlebar.setRightVisibility(View.INVISIBLE);
        titlebar.setTitle(getResources().getString(R.string.setting));
        titlebar.setOnClickListener(this);

        notice_golayout = (RelativeLayout) findViewById(R.id.notice_golayout);
        notice_golayout.setOnClickListener(this);
        logout_golayout = (RelativeLayout) findViewById(R.id.logout_golayout);
        logout_golayout.setOnClickListener(this);
        login_keep_layout = (RelativeLayout) findViewById(R.id.login_keep_layout);
        login_keep_layout.setOnClickListener(this);
        login_keep_check = (CheckBox) findViewById(R.id.login_keep_check);

        telecom_layout = (RelativeLayout) findViewById(R.id.telecom_layout);
        telecom_layout.setOnClickListener(this);
        telecom_check = (CheckBox) findViewById(R.id.telecom_check);
        telecom_check.setOnCheckedChangeListener(this);

        login_keep_check.setOnCheckedChangeListener(this);

        pw_option_layout = (RelativeLayout) findViewById(R.id.pw_option_layout);
        pw_option_layout.setOnClickListener(this);

        push_layout = (RelativeLayout) findViewById(R.id.push_layout);
        push_layout.setOnClickListener(this);
        push_option_check = (CheckBox) findViewById(R.id.push_option_check);
        push_option_check.setOnCheckedChangeListener(this);

        mainpage_option_check = (CheckBox) findViewById(R.id.mainpage_option_check);
        mainpage_option_check.setOnCheckedChangeListener(this);

        storage_option_text = (TextView) findViewById(R.id.storage_option_text);
        pw_option_on_off = (TextView) findViewById(R.id.pw_option_on_off);
        notice_newmark = (ImageView) findViewById(R.id.notice_newmark);
        version_option_text = (TextView) findViewById(R.id.version_option_text);
        version_option_text.setText("v" + Common.VERSION);

        isNewMark = Prefs.getBoolean("event_new_mark");
        // When nothing is saved yet, auto-login, telecom and push default to on and the main page
        // defaults to off.
        isLoginKeepCheck = Prefs.getBoolean("autologin", true);
        isTelecomCheck = Prefs.getBoolean("telecom_check", true);
        // The push option key is "puch_check", spelled the same way in onClick and
        // onCheckedChanged, so all three places must change together.
        isPushCheck = Prefs.getBoolean("puch_check", true);
        isMainPage = Prefs.getBoolean("mainpage_check", false);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Called on every resume, so the new-event mark follows the server count each time the
        // screen returns to the front.
        getNewCount();

        // setChecked calls onCheckedChanged only when the state differs, and that handler writes
        // the same value back to Prefs.
        login_keep_check.setChecked(isLoginKeepCheck);
        telecom_check.setChecked(isTelecomCheck);
        push_option_check.setChecked(isPushCheck);
        mainpage_option_check.setChecked(isMainPage);

        password_use = Prefs.getBoolean("password_use");
        pw_option_on_off.setText(password_use ? getResources().getString(R.string.on) : getResources().getString(
                R.string.off));

        // onResume already runs on the main thread, so runOnUiThread runs this block at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Shows the free space under Common.ROOT_PATH, formatted by SDMemoryCheck.
                storage_option_text.setText(SDMemoryCheck.FormatSize(SDMemoryCheck
                        .GetAvailableExternalMemorySize(Common.ROOT_PATH)));
            }
        });

    }

    @Override
    public void onClick(View v) {

        // Runs before the switch, so a tap on the notice row updates the flags before
        // EventActivity starts.
        eventClick(v.getId());

        switch (v.getId()) {
            case R.id.login_keep_layout:
                // Flips the option; the later setChecked triggers onCheckedChanged, which stores
                // the same value again.
                isLoginKeepCheck = isLoginKeepCheck ? false : true;
                Prefs.put("autologin", isLoginKeepCheck);
                login_keep_check.setChecked(isLoginKeepCheck);
                break;

            case R.id.telecom_layout:

                isTelecomCheck = isTelecomCheck ? false : true;
                Prefs.put("telecom_check", isTelecomCheck);
                telecom_check.setChecked(isTelecomCheck);

                break;

            case R.id.push_layout:
                isPushCheck = isPushCheck ? false : true;
                Prefs.put("puch_check", isPushCheck);
                push_option_check.setChecked(isPushCheck);

                break;

            case R.id.mainpage_layout:
                isMainPage = isMainPage ? false : true;
                Prefs.put("mainpage_check", isMainPage);
                mainpage_option_check.setChecked(isMainPage);

                break;

            case R.id.logout_golayout:
                Intent go_login;
                // If either the saved id or the saved pw is empty, the user goes to login;
                // otherwise to logout.
                if (TextUtils.isEmpty(Prefs.getString("id")) || TextUtils.isEmpty(Prefs.getString("pw"))) {
                    go_login = new Intent(this, LoginActivity.class);
                } else {
                    go_login = new Intent(this, LogoutActivity.class);
                }
                go_login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(go_login);
                break;
            case R.id.notice_golayout:
                Intent toNoticeitent = new Intent(this, EventActivity.class);
                toNoticeitent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(toNoticeitent);
                break;

            case R.id.pw_option_layout:
                Intent intent = new Intent(this, PassWordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // With a PIN active, PassWordActivity opens in turn-off mode; otherwise it opens
                // in set-new-PIN mode.
                if (password_use) {
                    intent.putExtra("password_off", true);
                }
                startActivity(intent);

                break;

            case R.id.title_left_btn:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Only the notice row changes anything here; it clears the saved mark only when isEventclick
     * is already true.
     */
    public void eventClick(int id) {

        switch (id) {
            case R.id.notice_golayout:
                isNoticeclick = true;
                if (isEventclick) {
                    Prefs.put("event_new_mark", false);
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // A direct tap on a checkbox lands here; calling setChecked with the current value causes
        // no further callback, so this does not loop.
        switch (buttonView.getId()) {
            case R.id.login_keep_check:
                isLoginKeepCheck = isChecked;
                Prefs.put("autologin", isLoginKeepCheck);
                login_keep_check.setChecked(isChecked);
                break;

            case R.id.telecom_check:
                isTelecomCheck = isChecked;
                Prefs.put("telecom_check", isTelecomCheck);
                telecom_check.setChecked(isChecked);
                break;

            case R.id.push_option_check:
                isPushCheck = isChecked;
                Prefs.put("puch_check", isPushCheck);
                push_option_check.setChecked(isChecked);
                break;

            case R.id.mainpage_option_check:
                isMainPage = isChecked;
                Prefs.put("mainpage_check", isMainPage);
                mainpage_option_check.setChecked(isChecked);
                break;

            default:
                break;
        }
    }

    public void getNewCount() {

        // The server is asked only when both id and pw are saved; otherwise the mark is cleared in
        // Prefs and hidden.
        if (!TextUtils.isEmpty(Prefs.getString("id")) && !TextUtils.isEmpty(Prefs.getString("pw"))) {
            EventNewCountRequest req = new EventNewCountRequest(Prefs.getString("id"));
            req.request(new AbstractRequest.Callback() {
                @Override
                public int onResult(IResource data) {
                    if (data.isSuccessed()) {
                        EventNewCountRequest req = (EventNewCountRequest) data;
                        // Only result code "0000" updates the mark; any other code, or a failed
                        // request, leaves Prefs and the view unchanged.
                        if (req.result_code.equals("0000")) {
                            // Example: an event_count of 3 saves true and sends message 0 to show
                            // the mark, while 0 saves false and sends 1 to hide it.
                            if (req.event_count > 0) {
                                Prefs.put("event_new_mark", true);
                                isNewMark = true;
                                uiHan.sendEmptyMessage(0);
                            } else {
                                Prefs.put("event_new_mark", false);
                                isNewMark = false;
                                uiHan.sendEmptyMessage(1);
                            }
                        }
                    }
                    return 0;
                }
            });
        } else {
            Prefs.put("event_new_mark", false);
            uiHan.sendEmptyMessage(1);
        }

    }

}
