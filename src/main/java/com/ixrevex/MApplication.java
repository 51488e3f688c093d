/*
 * Holds process-wide state in static fields: server addresses, SDK app identifiers, the build
 * version, and lists and flags shared between screens. onCreate reads the addresses from string
 * resources and loads a native library. It also records which runtime permissions are not yet
 * granted, so screens can request just those.
 */
package com.ixrevex;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;

import com.ixrevex.entities.AppBatchNo;
import com.ixrevex.entities.HotImgFav;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局配置与进程内共享的状态
 */
public class MApplication extends Application {

    // 服务器地址，取自设置（res/values/config.xml）
    public static String WebUrl;
    public static String WebMUrl;
    public static String WebImgUrl;

    /**
     * The version name and code come from the generated build configuration.
     */
    public static String appId = "1";
    public static String currentVesion = BuildConfig.VERSION_NAME;
    public static int currentVesionNumber = BuildConfig.VERSION_CODE;

    public static String WXAppId = "YOUR_WX_APP_ID";
    public static String WXAppSect = "YOUR_WX_APP_SECRET";
    public static String QQAppKey = "YOUR_QQ_APP_KEY";

    public static List<AppBatchNo> CommendBatch;
    public static List<HotImgFav> maleList;
    public static List<HotImgFav> femaleList;
    public static boolean isBookshelfChange = false;
    public static int mainShowWidth;
    public static int mainShowHeight;

    // 尚未授予的权限
    public static List<String> mPermissionList = new ArrayList<>();
    /**
     * Permissions still needed before using the camera; filled in onCreate.
     */
    public static List<String> mPermissionListCam = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        WebUrl = getString(R.string.web_url);
        WebMUrl = getString(R.string.web_m_url);
        WebImgUrl = getString(R.string.web_img_url);
        // Loads the native library ixrevexkey; System.loadLibrary throws UnsatisfiedLinkError if
        // the library cannot be found.
        System.loadLibrary("ixrevexkey");

        // Each list is cleared before it is filled. WRITE_EXTERNAL_STORAGE can appear in both
        // lists.
        mPermissionList.clear();
        addDenied(mPermissionList, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mPermissionListCam.clear();
        addDenied(mPermissionListCam, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Appends each permission that is not currently granted, in argument order, and skips granted
     * ones.
     */
    private void addDenied(List<String> list, String... permissions) {
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                list.add(permission);
            }
        }
    }
}
