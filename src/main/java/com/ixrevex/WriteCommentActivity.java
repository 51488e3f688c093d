/*
 * Posts a comment on a book. The book id comes from the "bookId" intent extra. btnSubmit requires
 * at least 5 characters after trimming, then uploadData calls UserUtils.saveComment on a worker
 * thread with the stored user's id and posts the result as message 1. The handler maps status
 * codes to toasts, opens the login screen for code 2, and closes this screen on success.
 */
package com.ixrevex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.UserLoadDialog;
import com.umeng.analytics.MobclickAgent;

import org.jsoup.internal.StringUtil;

/**
 * 写评论
 */
public class WriteCommentActivity extends BaseActivity {
    private EditText etContent;
    private Dialog dialog;
    private int bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_comment);
        setSwipeAnyWhere(true);
    }

    @Override
    protected void initActivityViews() {
        super.initActivityViews();
        // Defaults to 0 when the extra is missing, and 0 is then sent as the book id.
        bookId = getIntent().getIntExtra("bookId", 0);
        dialog = new UserLoadDialog(this, R.style.loading_dialog);
        Button btnBack = (Button) findViewById(R.id.btnLeft);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.write_comment));
        etContent = (EditText) findViewById(R.id.etContent);
    }

    public void btnSubmit(View view) {
        final String content = etContent.getText().toString().trim();
        // Length is counted after trimming. For example, "  abcd  " trims to 4 characters and is
        // rejected, while "abcde" passes.
        if (StringUtil.isBlank(content) || content.length() < 5) {
            showToast(R.string.write_comment_hint);
        } else {
            uploadData(content);
        }
    }

    private void uploadData(final String content) {
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when UserLocal holds no user, and 0 is then sent as the user id.
                int userId = 0;
                if (UserLocal.getInstance().getUser()!=null){
                    userId = UserLocal.getInstance().getUser().getId();
                }
                // Called on the worker thread. Whatever it returns, including null, is handed to
                // the handler on the main thread.
                ZheStatus zheStatus = UserUtils.saveComment(content, userId, bookId);
                handler.sendMessage(handler.obtainMessage(1, zheStatus));
            }
        }).start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the finishing check, so the dialog is closed even when the activity
            // is already finishing.
            if (dialog != null)
                dialog.dismiss();
            // A result that arrives after finish() has no screen left to update.
            if (isFinishing())
                return;
            if (msg.what == 1) {
                ZheStatus zheStatus = (ZheStatus) msg.obj;
                if (zheStatus != null) {
                    switch (zheStatus.getErrStatus()) {
                        case 1:
                            showToast(R.string.error_sources);
                            break;
                        case 2:
                            showToast("登录后即可评论");
                            // This screen stays open under the login screen, so the typed comment
                            // can be submitted again after logging in.
                            startActivity(new Intent(context,LoginActivityOther.class));
                            break;
                        case 8:
                            showToast(R.string.username_not_existing);
                            break;
                        case 19:
                            showToast(R.string.error_code_19);
                            break;
                        // Used as a case label, so it must be a compile-time constant distinct
                        // from 1, 2, 8 and 19.
                        case StatusCodeConstant.CODE_SUCCESS:
                            showToast(R.string.commendSuccess);
                            finish();
                            break;
                        // Any other status shows the message carried by the result.
                        default:
                            showToast(zheStatus.getErrorMessage());
                            break;
                    }
                } else {
                    showToast(R.string.error_unknown);
                }
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending result message so handleMessage does not run after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
        ReadSettingEntity myReadSetting=new ReadSettingEntity(this);
        RelativeLayout mRelativeLayout = (RelativeLayout) this.findViewById(R.id.dayNightCover);
        if(myReadSetting.GetNightStatus()){
            mRelativeLayout.setVisibility(View.VISIBLE);
        }else{
            mRelativeLayout.setVisibility(View.GONE);
        }
    }
}
