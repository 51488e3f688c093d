/*
 * Account-cancellation screen. During setup, getStatus queries the server through
 * UserUtils.UserDestory with an empty reason; status 51 shows the note panel, and any other status
 * shows the request panel. The user picks a preset reason or types one for the fourth option, and
 * accountLogout submits it. btnCancel withdraws a request using the object code from the last
 * response. Each request runs on its own thread, stores its response in returnStatus and posts a
 * code to the GlobalHandler, whose handleMsg callback updates the UI.
 */
package com.ixrevex;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.User;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.entities.constant.StatusCodeConstant;
import com.ixrevex.local.UserLocal;
import com.ixrevex.utils.GlobalHandler;
import com.ixrevex.widget.LoadDialog;
import com.umeng.analytics.MobclickAgent;

public class UserDestory extends BaseActivity implements GlobalHandler.HandleMsgListener {

    private Dialog dialog;
    private GlobalHandler mHandler;

    /**
     * Shared by the worker threads and handleMsg. Each request overwrites it, so handleMsg always
     * reads the most recent response.
     */
    ZheStatus returnStatus;

    User user;

    private EditText etReason;

    LinearLayout showPost;
    LinearLayout showNote;

    private RadioGroup reasonGroup;

    private Button btnDestory;
    private Button btnCancel;

    /**
     * These three codes tell handleMsg which request has just finished: status query, reason
     * submission or withdrawal.
     */
    private final static int DESTORY_STATUS = 100;
    private final static int DESTORY_BACKUP = 200;
    private final static int DESTORY_DELETE = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_destory);

        setSwipeAnyWhere(true);
    }

    @Override
    protected void initActivityViews() {
        super.initActivityViews();

        mHandler = new GlobalHandler().getInstance();
        // Registering this activity routes the handler's messages to handleMsg below.
        mHandler.setHandleMsgListener(this);

        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.change_distroy));

        btnDestory = (Button) findViewById(R.id.btnDestory);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        etReason = (EditText) findViewById(R.id.destoryDefin);
        reasonGroup = (RadioGroup) findViewById(R.id.reasonGroup);
        reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int checkedId) {

                // The fourth option asks for free text. Clearing the field disables the submit
                // button until the user types something.
                if (checkedId == R.id.destory04) {
                    etReason.setText("");
                    etReason.setVisibility(View.VISIBLE);
                    btnDestory.setEnabled(false);
                } else {
                    // reason1 is the default for any other checked id, including the first option.
                    String reason = getResources().getString(R.string.destory_reason1);
                    if (checkedId == R.id.destory02) {
                        reason = getResources().getString(R.string.destory_reason2);
                    } else if (checkedId == R.id.destory03) {
                        reason = getResources().getString(R.string.destory_reason3);
                    }
                    etReason.setVisibility(View.GONE);
                    // The preset reason is written into the hidden field because accountLogout
                    // reads its reason from etReason.
                    etReason.setText(reason);
                    btnDestory.setEnabled(true);
                }
            }
        });
        etReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Fires for typed input and for the setText calls in the radio listener alike, so
                // the button's state follows whether the field is empty.
                if (etReason.getText().toString().length() > 0) {
                    btnDestory.setEnabled(true);
                } else {
                    btnDestory.setEnabled(false);
                }
            }

        });
        dialog = new LoadDialog(this, R.style.dialog);
        user = UserLocal.getInstance().getUser();
        showPost = (LinearLayout) findViewById(R.id.panelShowPost);
        showNote = (LinearLayout) findViewById(R.id.panelShowNote);
        // getStatus uses dialog, user and the handler, so it must run after those are assigned
        // above.
        getStatus();
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing unless the last response carried a positive object code.
                if (returnStatus != null && returnStatus.getObjCode() > 0) {
                    dialog.show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // The object code is read from the previous response before
                            // returnStatus is replaced by the withdrawal result.
                            returnStatus = UserUtils.UserDestoryDel(user.getId(), returnStatus.getObjCode());
                            mHandler.sendMessage(mHandler.obtainMessage(DESTORY_DELETE));

                        }
                    }).start();
                }
            }
        });
    }

    private void getStatus() {
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {

                returnStatus = UserUtils.UserDestory(user.getId(), "");
                mHandler.sendMessage(mHandler.obtainMessage(DESTORY_STATUS));

            }
        }).start();
    }

    public void accountLogout(View view) {
        final String reason = etReason.getText().toString();
        // An empty reason only shows a prompt. This happens when the fourth option is chosen but
        // left blank, or before any option has set the field.
        if (reason == null || reason.isEmpty()) {
            showToast(R.string.destory_note);
        } else {
            dialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    returnStatus = UserUtils.UserDestory(user.getId(), reason);
                    mHandler.sendMessage(mHandler.obtainMessage(DESTORY_BACKUP));

                }
            }).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are called as a pair to track the page session.
        MobclickAgent.onResume(this);
        ReadSettingEntity readSettingEntity = new ReadSettingEntity(this);
        boolean isNight = readSettingEntity.GetNightStatus();
        RelativeLayout bg = (RelativeLayout) findViewById(R.id.dayNightCover);
        if (isNight) {
            bg.setVisibility(View.VISIBLE);
        } else {
            bg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handleMsg(Message msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (isFinishing()) {
            return;
        }
        switch (msg.what) {
            case DESTORY_STATUS:
                if (returnStatus != null) {
                    // Any response other than status 51, including success, shows the request
                    // panel.
                    if (returnStatus.getErrStatus() == 51) {
                        showPost.setVisibility(View.GONE);
                        showNote.setVisibility(View.VISIBLE);
                    } else {
                        showPost.setVisibility(View.VISIBLE);
                        showNote.setVisibility(View.GONE);
                    }
                } else {
                    showToast(R.string.error_not_network);
                }
                break;
            case DESTORY_BACKUP:
                if (returnStatus != null) {
                    if (returnStatus.getErrStatus() == StatusCodeConstant.CODE_SUCCESS) {
                        showToast(returnStatus.getErrRemark());
                        // Finishing one second after the toast gives the success message time to
                        // appear. A successful withdrawal finishes after 500 ms and shows no
                        // toast.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                finish();
                            }
                        }, 1 * 1000);

                    } else {
                        showToast(returnStatus.getErrorMessage());

                    }
                } else {
                    showToast(R.string.error_not_network);
                }
                break;
            case DESTORY_DELETE:
                if (returnStatus != null) {
                    if (returnStatus.getErrStatus() == StatusCodeConstant.CODE_SUCCESS) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                finish();
                            }
                        }, 500);

                    } else {
                        showToast(returnStatus.getErrorMessage());

                    }
                } else {
                    showToast(R.string.error_not_network);
                }
                break;
        }

    }

}
