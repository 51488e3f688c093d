/*
 * Shows the signed-in user's account screen and lets them replace their avatar by picking or
 * shooting a photo, cropping it and uploading it. Each onResume refills the labels from UserLocal,
 * so edits made in the screens this one opens show on return. The avatar flow runs as a chain of
 * activity results: pick or capture, then a square crop, then a rescale and save, then an upload
 * on a worker thread whose outcome comes back through a main-thread Handler. The shared imageUri
 * field carries the image from step to step, so the order of these steps matters. Camera
 * permissions listed in MApplication.mPermissionListCam must be granted before the pick dialog
 * opens.
 */
package com.ixrevex;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixrevex.comp.BaseActivity;
import com.ixrevex.comp.CameraUtils;
import com.ixrevex.comp.MyImageUtil;
import com.ixrevex.comp.UserUtils;
import com.ixrevex.entities.ReadSettingEntity;
import com.ixrevex.entities.User;
import com.ixrevex.entities.ZheStatus;
import com.ixrevex.local.CommonLocal;
import com.ixrevex.local.UserLocal;
import com.ixrevex.utils.FileHelper;
import com.ixrevex.widget.CommonDialog;
import com.ixrevex.widget.LoadDialog;
import com.ixrevex.widget.SelectPickDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

public class UserInfoActivity extends BaseActivity implements SelectPickDialog.SelectPick {

    private TextView tvAccount, tvPhone, tvNickname, tvMoney;
    private RelativeLayout chgPassword, rAccount;
    /**
     * Created on first use in startSelect and reused after that, so the dialog is built at most
     * once per activity instance.
     */
    private Dialog selectPickDialog;

    /**
     * The three request codes let onActivityResult tell a gallery pick, a camera capture and a
     * finished crop apart.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 200;
    private static final int REQUEST_CODE_CAMERA = 300;
    private static final int REQUEST_CODE_CROP = 400;

    private ImageView ivHeadportrait;
    private View viewPass;
    private DisplayImageOptions options;
    private Dialog dialog;
    FileHelper fileHelper;

    /**
     * Holds the camera capture target, then the crop output, then the saved rescaled copy. Each
     * step overwrites it, and the next step reads it.
     */
    private Uri imageUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setSwipeAnyWhere(true);
    }

    @Override
    protected void initActivityViews() {

        super.initActivityViews();
        fileHelper = new FileHelper(this);

        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.my_account));

        viewPass = findViewById(R.id.viewPassword);
        chgPassword = (RelativeLayout) findViewById(R.id.rlPassword);
        rAccount = (RelativeLayout) findViewById(R.id.rAccount);
        tvMoney = (TextView) findViewById(R.id.tvMoneyShow);
        tvAccount = (TextView) findViewById(R.id.tvAccount);
        tvNickname = (TextView) findViewById(R.id.tvNickname);
        tvPhone = (TextView) findViewById(R.id.tvPhone);

        chgPassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(UserInfoActivity.this, UpdatePasswordActivity.class);
                startActivity(i);
            }
        });

        ivHeadportrait = (ImageView) findViewById(R.id.ivHeadportrait);
        // A sex value of 2 selects user_img_mm, and any other value selects user_img_gg. That
        // drawable is shown while the avatar loads, for an empty URL and on failure.
        int default_logo = CommonLocal.getInstance().getSex() == 2 ? R.drawable.user_img_mm
                : R.drawable.user_img_gg;
        // Half the square avatar size makes RoundedBitmapDisplayer draw a circle. For example, an
        // 80 px dimension gives a radius of 40.
        int radius = getResources().getDimensionPixelSize(
                R.dimen.userinfo_headportrait_width_height) / 2;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(default_logo)
                .showImageForEmptyUri(default_logo)
                .showImageOnFail(default_logo)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(radius)).build();

        dialog = new LoadDialog(this, R.style.dialog);
    }

    private void initBindInfo() {
        User user = UserLocal.getInstance().getUser();
        // When the username is empty, the whole account row is hidden rather than shown blank.
        if (user.getUsername().equals("")) {
            rAccount.setVisibility(View.GONE);
        } else {
            rAccount.setVisibility(View.VISIBLE);
            tvAccount.setText(Html.fromHtml(getString(R.string.account, user.getUsername())));
        }

        if (TextUtils.isEmpty(user.getPhone())) {
            // The label is still formatted with an empty value, so its caption stays visible when
            // no phone number is stored.
            tvPhone.setText(Html.fromHtml(getString(R.string.phone2, "")));
        } else {
            tvPhone.setText(Html.fromHtml(getString(R.string.phone2, user.getPhone())));
        }

        if (TextUtils.isEmpty(user.getNickname())) {
            tvNickname.setText(Html.fromHtml(getString(R.string.nickname2, "")));
        } else {
            tvNickname.setText(Html.fromHtml(getString(R.string.nickname2, user.getNickname())));
        }
        // The change-password row and its divider appear only when uFrom is 10 or 11, and are
        // hidden for every other value.
        if (user.getuFrom() == 10 || user.getuFrom() == 11) {
            chgPassword.setVisibility(View.VISIBLE);
            viewPass.setVisibility(View.VISIBLE);
        } else {
            chgPassword.setVisibility(View.GONE);
            viewPass.setVisibility(View.GONE);
        }

        String headMsg = getString(R.string.usercentericon);
        int money = UserLocal.getInstance().getMoneyTotal();
        int giveMoney = UserLocal.getInstance().getGiveMoneyTotal();

        // The template receives the money total, then the given-money total, as decimal strings.
        // For example, 120 and 30 become "120" and "30". Html.fromHtml then renders any markup the
        // template holds.
        tvMoney.setText(Html.fromHtml(String.format(headMsg,String.valueOf(money),String.valueOf(giveMoney))));

        ImageLoader.getInstance().displayImage(user.getHeadportraitUrl(), ivHeadportrait, options);
    }

    public void changeAccount(View view) {
        Intent intent = new Intent(this, LoginActivityOther.class);
        intent.putExtra("isLogin", true);
        startActivity(intent);
    }

    public void DestroyAccount(View view) {
        Intent intent=new Intent(this,UserDestory.class);
        startActivity(intent);
    }

    public void selectPick(View view) {
        startSelect();
    }


    private void startSelect() {
        // While the shared list still names permissions, they are requested first. The dialog
        // opens only once the list is empty, which onRequestPermissionsResult arranges after all
        // are granted.
        if(!MApplication.mPermissionListCam.isEmpty()){
            String[] permissions=MApplication.mPermissionListCam.toArray(new String[MApplication.mPermissionListCam.size()]);
            requestPermissions(permissions,REQUEST_PERMISSIONCODE);
        }else{
            if (selectPickDialog == null)
                selectPickDialog = new SelectPickDialog(this, R.style.dialog);
            selectPickDialog.show();
        }
    }

    public void GoPay(View view){
        Intent i = new Intent(this, RechargeActivity.class);
        startActivity(i);
    }

    public void updateNickname(View view) {
        startActivity(new Intent(this, NicknameActivity.class));
    }

    public void accountLogout(View view) {
        // After logout the activity closes and returns to the previous screen.
        UserLocal.getInstance()
                .logout();
        finish();
    }

    @Override
    public void onResume() {
        // Rebinding runs on every resume, not only at creation, so a new nickname, recharge or
        // password change made in the launched screens is shown on return.
        initBindInfo();
        super.onResume();
        MobclickAgent.onResume(this);
        ReadSettingEntity rsentity = new ReadSettingEntity(this);
        RelativeLayout dayNightCover = (RelativeLayout) findViewById(R.id.dayNightCover);
        // The night-mode overlay is re-evaluated on each resume, so a setting changed elsewhere
        // takes effect here too.
        if (rsentity.GetNightStatus()) {
            dayNightCover.setVisibility(View.VISIBLE);
        } else {
            dayNightCover.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Used by startSelect when requesting permissions; onRequestPermissionsResult handles only
     * this code.
     */
    public static final int REQUEST_PERMISSIONCODE=1001;
    /**
     * The app settings screen is opened with this code. onActivityResult has no case for it, and
     * the activity finishes right after launching it.
     */
    public static final int REQUEST_RECORD_PERMISSION_SETTING = 1100;
    /**
     * Built on the first permanent denial and reused for later ones.
     */
    private CommonDialog permissionNeedDialog;

    @Override
    public void selectPick() {
        //从相册中选择照片（并裁剪）
        Intent gallery_intent = new Intent(Intent.ACTION_PICK, null);
        gallery_intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(gallery_intent, REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    public void camera() {
        // The yyyyMMdd_HHmmss pattern gives a file name of date digits, an underscore, time digits
        // and ".jpg".
        String timeStamp = DateFormat.format("yyyyMMdd_HHmmss", new Date()).toString()+".jpg";
        if ( CameraUtils.isAndroidQ ) {
            // 适配android 10
            imageUri = CameraUtils.createImageUriAboveAndroidQ(this,timeStamp, "userlogo");
        } else {
            imageUri = CameraUtils.createImageCropUriBelowAndroidQ(this, timeStamp, "userlogo");
        }
        // When neither helper can create a target, the user gets a toast and no camera is
        // launched.
        if (imageUri == null) {
            showToast("创建文件失败，请检查SD卡空间是否足够");
            return;
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // EXTRA_OUTPUT makes the camera write the full photo to imageUri. The REQUEST_CODE_CAMERA
        // branch then reads that same field.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /**
     * 裁剪图片方法实现
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
        String timeStamp = DateFormat.format("yyyyMMdd_HHmmss", new Date()).toString()+".jpg";
        // A fresh output URI replaces imageUri here. The crop result is written there and read
        // back in the REQUEST_CODE_CROP branch, so the source uri passed in must be read by the
        // crop activity, not from the field.
        if ( CameraUtils.isAndroidQ ) {
            // 适配android 10
            imageUri = CameraUtils.createImageUriAboveAndroidQ(this,timeStamp, "userlogo");
        } else {
            imageUri = CameraUtils.createImageCropUriBelowAndroidQ(this, timeStamp, "userlogo");
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Aspect 1:1 together with outputX and outputY forces a square crop. Callers pass 100 and
        // 100.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("output", imageUri);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, capture or crop returns a non-OK result, and the whole chain stops
        // silently.
        if (RESULT_OK != resultCode) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE: {
                // 直接从相册获取
                cropImageUri(data.getData(), 100, 100, REQUEST_CODE_CROP);
                break;
            }
            case REQUEST_CODE_CAMERA: {
                if (null != imageUri) {
                    cropImageUri(imageUri, 100, 100, REQUEST_CODE_CROP);//拍照后裁剪
                }
                break;
            }
            case REQUEST_CODE_CROP: {
                try {
                    // 拿到剪切数据
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                    // Rescaling to 100 by 100 keeps the uploaded avatar at a fixed size whatever
                    // the crop activity produced.
                    bitmap = MyImageUtil.ZoomBitMap(bitmap,100,100);
                    String timeStamp = DateFormat.format("yyyyMMdd_HHmmss", new Date()).toString()+".jpg";
                    // The saved copy's URI replaces the crop output in imageUri. Its path, not the
                    // crop file, is what gets uploaded.
                    imageUri = fileHelper.saveBitmap(bitmap,"userlogoup",timeStamp);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
                // A failed read or save breaks out above, so only the saved copy is uploaded.
                if (null != imageUri) {
                    uploadImage(imageUri.getPath());
                }
                break;
            }
        }
    }

    private void uploadImage(String filePath){

        // The loading dialog stays up until the Handler receives the result, on success or
        // failure.
        dialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {

                // The network call runs off the main thread. Its ZheStatus, which may be null, is
                // posted as message 1 so the UI is updated on the main thread.
                ZheStatus status = UserUtils.uploadImg(UserLocal.getInstance().getUser().getId(), filePath);
                handler.sendMessage(handler.obtainMessage(1, status));
            }
        }).start();
    }

    /**
     * Created as a field during activity construction, so it is bound to the main thread's looper
     * and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed before the finishing check, so it never stays open even when
            // no toast is shown.
            if (dialog != null)
                dialog.dismiss();
            if (isFinishing())
                return;
            switch (msg.what) {
                case 1:// 上传图片结果
                    // A null status is reported with the network-error string; otherwise the
                    // server's remark is shown, whether the upload worked or not.
                    if (null == msg.obj)
                        showToast(R.string.error_not_network);
                    else
                        showToast(((ZheStatus) msg.obj).getErrRemark());
                    break;
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending messages means an upload that finishes after destruction produces no
        // toast and no dialog call.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode== REQUEST_PERMISSIONCODE) {
            boolean status = true;
            boolean needShowRationale = false;
            // A denied permission always sets needShowRationale. It also clears status when the
            // system will not show a rationale again, meaning the user has blocked the prompt.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (!shouldShowRequestPermissionRationale(permissions[i])) {
                        status = false;
                        needShowRationale = true;
                    } else {
                        needShowRationale = true;
                    }
                }
            }

            // A blocked permission leads to a dialog whose OK button opens this app's settings
            // page and closes the activity. Any other button just cancels the dialog.
            if (!status) {
                if(permissionNeedDialog == null){
                    permissionNeedDialog = new CommonDialog(this,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == R.id.btn_ok) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivityForResult(intent, REQUEST_RECORD_PERMISSION_SETTING);
                                        permissionNeedDialog.dismiss();
                                        finish();
                                    } else {
                                        permissionNeedDialog.cancel();
                                    }
                                }
                            });
                    permissionNeedDialog.setMessages(R.string.msg_showsetting);
                }
                permissionNeedDialog.show();
            } else if (needShowRationale) {
                Toast.makeText(this, "为了更好的体验，请先授权所需权限",
                        Toast.LENGTH_LONG).show();
            } else {
                // Clearing the shared list marks the camera permissions as granted app-wide, so
                // startSelect now goes straight to the pick dialog. An empty grantResults array
                // also reaches this branch.
                MApplication.mPermissionListCam.clear();
                startSelect();
            }
        }
    }

    public void showAgreement(View v){
        // Both this method and showPrivacy open browserActivity and differ only in the showinfo
        // extra, 1 here and 2 there.
        Intent intent=new Intent(context, browserActivity.class);
        intent.putExtra("showinfo",1);
        context.startActivity(intent);
    }
    public void showPrivacy(View v){
        Intent intent=new Intent(context, browserActivity.class);
        intent.putExtra("showinfo",2);
        context.startActivity(intent);
    }
}
