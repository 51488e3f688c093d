/*
 * Screen for changing the signed-in user's password. initActivityViews validates the three input
 * fields on the UI thread and hashes the old and new passwords with CFun.MD5. UpdatePassword then
 * sends the hashes from a background thread through UserUtils.changePassWord and posts the
 * ZheStatus result as message 1. The handler closes the loading dialog and either finishes with a
 * success toast or shows the server's error text.
 */
package com.ixrevex;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CFun;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.MyConstant;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.DefaultLoadDialog;

import org.jsoup.internal.StringUtil;

public class UpdatePasswordActivity extends BaseActivity {

    private Dialog dialog;

    /**
     * Built with the no-argument constructor, this handler binds to the thread that creates the
     * activity, which is the main thread. handleMessage therefore runs on the UI thread, and
     * msg.obj for what 1 is a ZheStatus or null.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The dialog is dismissed before the isFinishing check so that it closes even when the
            // screen is already going away.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (isFinishing()) {
                return;
            }
            if (msg.what == 1) {
                ZheStatus zheStatus = (ZheStatus) msg.obj;
                if (zheStatus != null) {
                    if (zheStatus.getErrStatus() == StatusCodeConstant.CODE_SUCCESS) {
                        showToast(R.string.password_success);
                        finish();
                    } else {
                        showToast(zheStatus.getErrorMessage());
                    }
                } else {
                    // A null status means the call returned no result, so a generic unknown-error
                    // message is shown as a long toast instead.
                    Toast.makeText(UpdatePasswordActivity.this, getString(R.string.error_unknown), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);

        setSwipeAnyWhere(true);
    }

    @Override
    protected void initActivityViews() {
        super.initActivityViews();

        // The dialog is created here, so UpdatePassword can only run after initActivityViews has
        // been called.
        dialog = new DefaultLoadDialog(this, R.style.loading_dialog);

        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.update_password));

        final EditText etOldPassword = (EditText) findViewById(R.id.etOldPassword);
        final EditText etNewPassword = (EditText) findViewById(R.id.etNewPassword);
        final EditText etAffirmPassword = (EditText) findViewById(R.id.etAffirmPassword);

        Button btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each field is trimmed before checking and hashing, so " abc " is validated and
                // sent as "abc".
                String oldPassword = etOldPassword.getText().toString().trim();

                if (StringUtil.isBlank(oldPassword)) {
                    Toast.makeText(UpdatePasswordActivity.this, getString(R.string.please) + getString(R.string.input_old_password), Toast.LENGTH_SHORT).show();
                    return;
                } else if (oldPassword.length() < MyConstant.PASSWORD_MINIMUM || oldPassword.length() > MyConstant.PASSWORD_MAXIMUM) {
                    Toast.makeText(UpdatePasswordActivity.this, getString(R.string.check_password), Toast.LENGTH_SHORT).show();
                    return;
                }

                String newPassword = etNewPassword.getText().toString().trim();
                if (StringUtil.isBlank(newPassword)) {
                    Toast.makeText(UpdatePasswordActivity.this, getString(R.string.please) + getString(R.string.input_new_password), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!CFun.IsNewUPassword(newPassword)) {
                    Toast.makeText(UpdatePasswordActivity.this, getString(R.string.check_password), Toast.LENGTH_SHORT).show();
                    return;
                }

                String affirmPassword = etAffirmPassword.getText().toString().trim();
                if (StringUtil.isBlank(affirmPassword)) {
                    Toast.makeText(UpdatePasswordActivity.this, getString(R.string.please) + getString(R.string.input_affirm_password), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The confirmation is compared only after the new password has passed its rule
                // check, and both values are already trimmed.
                if (!affirmPassword.equals(newPassword)) {
                    Toast.makeText(UpdatePasswordActivity.this, getString(R.string.check_affirm_password), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only these hashes are passed to the network call, never the typed text.
                String oldPWD = CFun.MD5(oldPassword);
                String newPWD = CFun.MD5(newPassword);

                UpdatePassword(oldPWD, newPWD);
            }
        });
    }

    private void UpdatePassword(final String oldPWD, final String newPWD) {
        dialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the UI thread. The user id is read from UserLocal at the moment the
                // thread runs.
                ZheStatus zs = UserUtils.changePassWord(UserLocal.getInstance().getUser().getId(), oldPWD, newPWD);
                handler.sendMessage(handler.obtainMessage(1, zs));
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any messages still queued on the handler once the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The night setting is re-read on each resume, so a change made on another screen shows
        // when the user returns.
        ReadSettingEntity readSettingEntity = new ReadSettingEntity(this);
        boolean isNight = readSettingEntity.GetNightStatus();
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.dayNightCover);
        if (isNight) {
            bg.setVisibility(View.VISIBLE);
        } else {
            bg.setVisibility(View.GONE);
        }
    }

}
