/*
 * Lets the user change their nickname. The field is prefilled from the stored user. Submitting
 * trims the text and skips empty or unchanged values, then sends the update from a worker thread.
 * The handler reacts to the returned status: on success it saves the nickname locally and closes
 * the screen; otherwise it shows a message.
 */
package com.ixrevex;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.User;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.UserLocal;
import com.ixrevex.widget.UserLoadDialog;

public class NicknameActivity extends BaseActivity {

    private Dialog dialog;
    private EditText etContent;
    private User user;
    /**
     * Holds the last submitted trimmed text. The worker thread sends it, and the handler stores it
     * locally on success.
     */
    private String nickname;

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The dialog is dismissed before the finishing check, so it never stays up after a
            // late result.
            if(dialog != null){
                dialog.dismiss();
            }
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    ZheStatus status = (ZheStatus) msg.obj;
                    // A null status is reported as a network error; any code other than success or
                    // 9 gets the generic unknown-error toast.
                    if(status != null) {
                        switch (status.getErrStatus()) {
                            case StatusCodeConstant.CODE_SUCCESS://成功
                                UserLocal.getInstance().setNickname(nickname);
                                NicknameActivity.this.showToast(R.string.success);
                                NicknameActivity.this.finish();
                                break;
                            case 9://该昵称已存在
                                showToast("该昵称已存在");
                                break;
                            default:
                                NicknameActivity.this.showToast(R.string.error_unknown);
                                break;
                        }
                    }else{
                        showToast(R.string.error_not_network);
                    }
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nickname);
        this.setSwipeAnyWhere(true);
    }

    @Override
    protected void initActivityViews() {
        super.initActivityViews();
        dialog = new UserLoadDialog(this, R.style.loading_dialog);
        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NicknameActivity.this.finish();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.nickname));

        etContent = (EditText) findViewById(R.id.etContent);
        user = UserLocal.getInstance().getUser();
        nickname = user.getNickname();
        if(!TextUtils.isEmpty(nickname)){
            etContent.setText(nickname);
        }
    }

    public void btnSubmit(View view){
        // For example, "  Ann " becomes "Ann". Blank input sends nothing, and so does a value
        // equal to the current non-empty stored nickname.
        nickname = etContent.getText().toString().trim();
        if(TextUtils.isEmpty(nickname)){
            return;
        }
        if(!TextUtils.isEmpty(user.getNickname()) && nickname.equals(user.getNickname())){
            return;
        }
        uploadData();
    }

    private void uploadData(){
        // Shown before the thread starts and dismissed only by the handler when the result
        // arrives.
        dialog.show();
        new Thread(new Runnable(){

            @Override
            public void run() {
                ZheStatus data = UserUtils.updateNickname(UserLocal.getInstance().getUser().getId(), nickname);
                handler.sendMessage(handler.obtainMessage(1, data));
            }

        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 读取日夜间状态
        ReadSettingEntity settings = new ReadSettingEntity(this);
        RelativeLayout night = (RelativeLayout) this.findViewById(R.id.dayNightCover);
        // Re-read on every resume, so a night-mode change made elsewhere is applied when this
        // screen returns.
        if (settings.GetNightStatus()) {
            night.setVisibility(View.VISIBLE);
        } else {
            night.setVisibility(View.GONE);
        }
    }
}
