/*
 * Collects a four-digit PIN from an on-screen keypad and uses it in one of three modes chosen by
 * intent extras. When main_start is set it unlocks the app, when password_off is set it turns the
 * lock off, and otherwise it sets a new PIN that must be entered twice. Digit and delete buttons
 * edit the password buffer and mirror it into four single-character fields. When the fourth field
 * gets a character, onTextChanged schedules a check 300 ms later on the handler. A successful
 * unlock forwards board_idx, push_msg and link_url to MainTabActivity, and results are saved
 * through the Prefs keys "password" and "password_use".
 */
package com.selnenix.android.todisk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnenix.android.todisk.R;
import com.selnenix.android.todisk.base.BaseActivity;
import com.selnenix.android.todisk.common.LogUtils;
import com.selnenix.android.todisk.common.Prefs;

public class PassWordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Fields in order of entry, where index i shows the i-th digit of password, so the buffer
     * length also tells onClick which field to blank on delete.
     */
    private EditText[] edits = new EditText[4];
    private TextView password_input_txt;
    private EditText edit1, edit2, edit3, edit4;
    private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn_del;
    /**
     * The stored PIN, read once in localResource, so it stays the same for the life of this
     * screen.
     */
    private String save_password;
    /**
     * Digits typed so far, at most four; it is emptied or replaced after each check.
     */
    private StringBuffer password;
    /**
     * First entry while setting a new PIN; null or empty means the next full entry counts as the
     * first one.
     */
    private String passwordTemp;
    /**
     * main_start selects unlock mode and password_off selects turn-off mode; when both are false
     * the screen sets a new PIN.
     */
    private boolean main_start, password_off;

    /**
     * Payload from the launching intent, passed on to MainTabActivity after a successful unlock; a
     * board_idx of -1 means absent and is not forwarded.
     */
    private int board_idx;
    private String push_msg;
    private String link_url;

    /**
     * Runs the delayed check on the main thread, so the fourth digit is drawn before the fields
     * are cleared or the screen closes.
     */
    public Handler hand = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        bindTitleBar(R.id.password_titlebar);

        localResource();

        // onNewIntent refreshes the same three values when this activity is reused.
        board_idx = getIntent().getIntExtra("board_idx", -1);
        push_msg = getIntent().getStringExtra("push_msg");
        link_url = getIntent().getStringExtra("link_url");
    }

    public void localResource() {

        titlebar.setLeftText(getResources().getString(R.string.close));
        titlebar.setRightVisibility(View.INVISIBLE);
        titlebar.setTitle(getResources().getString(R.string.password_title));
        titlebar.setOnClickListener(this);

        main_start = getIntent().getBooleanExtra("main_start", false);
        save_password = Prefs.getString("password");

        password_off = getIntent().getBooleanExtra("password_off", false);

        password = new StringBuffer();

        password_input_txt = (TextView) findViewById(R.id.password_input_txt);
        edit1 = (EditText) findViewById(R.id.edit1);
        edit2 = (EditText) findViewById(R.id.edit2);
        edit3 = (EditText) findViewById(R.id.edit3);
        edit4 = (EditText) findViewById(R.id.edit4);

        // The check runs once the last digit field is filled
        edit4.addTextChangedListener(this);

        edits[0] = edit1;
        edits[1] = edit2;
        edits[2] = edit3;
        edits[3] = edit4;

        btn1 = (Button) findViewById(R.id.button1);
        btn2 = (Button) findViewById(R.id.button2);
        btn3 = (Button) findViewById(R.id.button3);
        btn4 = (Button) findViewById(R.id.button4);
        btn5 = (Button) findViewById(R.id.button5);
        btn6 = (Button) findViewById(R.id.button6);
        btn7 = (Button) findViewById(R.id.button7);
        btn8 = (Button) findViewById(R.id.button8);
        btn9 = (Button) findViewById(R.id.button9);
        btn0 = (Button) findViewById(R.id.button0);
        btn_del = (Button) findViewById(R.id.button_del);

        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        btn7.setOnClickListener(this);
        btn8.setOnClickListener(this);
        btn9.setOnClickListener(this);
        btn0.setOnClickListener(this);
        btn_del.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.title_left_btn) {

            finish();

        } else {
            // Once four digits are in, every press, delete included, is ignored until the delayed
            // check empties or replaces the buffer.
            if (password.length() == 4)
                return;

            LogUtils.vv("DEBUG12", "password length : " + password.length());

            if (v.getId() == R.id.button_del) {
                if (password.length() > 0) {
                    password.deleteCharAt(password.length() - 1);
                    // After the delete, the new length equals the index of the removed digit:
                    // going from length 3 to 2 clears edits[2].
                    edits[password.length()].setText("");
                }
            } else {

                // Each digit button carries its digit as the view tag
                password.append(v.getTag().toString());

                // Rewrites every filled field from the buffer; when the append fills edits[3], the
                // text listener fires.
                for (int i = 0; i < password.length(); i++) {
                    edits[i].setText(password.substring(i, i + 1));
                }
            }

        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only a character landing in the fourth field triggers the check; blanking that field
        // gives length 0 and schedules nothing.
        if (s.length() == 1) {

            hand.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (main_start) {
                        // In unlock mode with no stored PIN, nothing happens and the fields stay
                        // full.
                        if (!TextUtils.isEmpty(save_password)) {

                            // Example: with stored "1234", typing "1234" opens the main tabs,
                            // while typing "1235" clears the fields and buffer and shows the
                            // wrong-password text.
                            if (save_password.equals(password.toString())) {
                                passwordTemp = null;
                                password = null;
                                Intent intent = new Intent(PassWordActivity.this, MainTabActivity.class);
                                // CLEAR_TOP together with SINGLE_TOP reuses an existing
                                // MainTabActivity instance instead of stacking a new one.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                if (board_idx != -1) {
                                    intent.putExtra("board_idx", board_idx);
                                }
                                if (!TextUtils.isEmpty(push_msg)) {
                                    intent.putExtra("push_msg", push_msg);
                                }
                                if (!TextUtils.isEmpty(link_url)) {
                                    intent.putExtra("link_url", link_url);
                                }
                                startActivity(intent);
                                finish();
                            } else {
                                clearEditText();
                                password_input_txt.setText(getResources().getString(R.string.password_wrong));
                            }
                        }
                    } else {
                        if (password_off) {
                            if (!TextUtils.isEmpty(save_password)) {
                                if (save_password.equals(password.toString())) {
                                    // A correct PIN in turn-off mode clears both the flag and the
                                    // stored value before closing.
                                    Prefs.put("password_use", false);
                                    Prefs.put("password", "");
                                    finish();
                                } else {
                                    clearEditText();
                                    password_input_txt.setText(getResources().getString(R.string.password_wrong));
                                }
                            }
                        } else {
                            if (!TextUtils.isEmpty(passwordTemp)) {
                                // The second entry must equal the first; only then are the flag
                                // and the PIN saved.
                                if (passwordTemp.equals(password.toString())) {
                                    Prefs.put("password_use", true);
                                    Prefs.put("password", passwordTemp);
                                    passwordTemp = null;
                                    password = null;
                                    finish();
                                } else {
                                    // A mismatch keeps passwordTemp, so the next full entry is
                                    // compared against the same first entry again.
                                    clearEditText();
                                    password_input_txt.setText(getResources().getString(R.string.password_wrong));
                                }
                            } else {
                                // First entry of a new password: ask for confirmation
                                password_input_txt.setText(getResources().getString(R.string.password_check));
                                resetEditText();
                            }
                        }
                    }
                }
            }, 300);
        }
    }

    /**
     * Blanks all fields, moves the current buffer into passwordTemp and empties the buffer in
     * place, so the keypad can take the confirmation entry.
     */
    public void resetEditText() {
        int cnt = edits.length;
        for (int i = 0; i < cnt; i++) {
            edits[i].setText("");
        }
        passwordTemp = password.toString();
        password.delete(0, password.length());
    }

    /**
     * Blanks all fields and starts a fresh buffer; passwordTemp is left as it is.
     */
    public void clearEditText() {
        int cnt = edits.length;
        for (int i = 0; i < cnt; i++) {
            edits[i].setText("");
        }
        password = null;
        password = new StringBuffer();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; main_start and password_off
        // are not reread here, so the mode chosen at creation stays.
        setIntent(intent);

        board_idx = getIntent().getIntExtra("board_idx", -1);
        push_msg = getIntent().getStringExtra("push_msg");
        link_url = getIntent().getStringExtra("link_url");
    }
}
