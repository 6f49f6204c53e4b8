/*
 * Shows the stored login ID and logs the user out when the button is pressed: it clears the stored
 * id and pw, calls Common.excuteTasKCancel, opens LoginActivity and finishes itself. If Common
 * reports a download task, the logout runs only from the confirmation dialog's listener, which
 * also empties Common.downitemList and resets Common.storageCnt. The title bar's left button
 * returns to SettingActivity.
 */
package com.selnenix.android.todisk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.base.BaseActivity;
import com.selnenix.android.todisk.common.Common;
import com.selnenix.android.todisk.common.Prefs;
import com.selnenix.android.todisk.todisk.DownLoadTask;

public class LogoutActivity extends BaseActivity implements View.OnClickListener {
    private TextView logout_id;
    private Button logout_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logout);
        bindTitleBar(R.id.logout_titlebar);
        localResource();
    }

    public void localResource() {
        titlebar.setLeftText(getResources().getString(R.string.setting));
        titlebar.setRightVisibility(View.INVISIBLE);
        titlebar.setTitle(getResources().getString(R.string.login_title));
        titlebar.setOnClickListener(this);

        logout_id = (TextView) findViewById(R.id.logout_id);
        // Prefs "id" is the value LoginActivity saves after a successful login.
        logout_id.setText(Prefs.getString("id"));

        logout_btn = (Button) findViewById(R.id.logout_btn);
        logout_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_left_btn: {
                Intent intent = new Intent(this, SettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                break;
            }

            case R.id.logout_btn:
                // A non-null task from Common decides whether the user must confirm before logging
                // out.
                DownLoadTask task = Common.getDownLodingTask();
                if (task != null) {
                    // The logout steps sit in the listener handed to getAlertDialog, so nothing is
                    // cleared until the dialog calls it.
                    getAlertDialog(getResources().getString(R.string.logout_msg), getResources().getString(R.string.logout), null, true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Common.excuteTasKCancel();
                                    Prefs.put("id","");
                                    Prefs.put("pw","");
                                    Common.excuteTasKCancel();
                                    Common.downitemList.clear();
                                    Common.storageCnt = 0;
                                    Intent intent = new Intent(LogoutActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                    ).show();
                } else {
                    // With no download task, the logout runs at once; here the download list and
                    // storageCnt are left as they are.
                    Prefs.put("id","");
                    Prefs.put("pw","");
                    Common.excuteTasKCancel();
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }
}
