/*
 * Builds the Uri that a camera or crop intent writes an image into. On Android 10 and later it is
 * a MediaStore entry; below that it is a file under the app's external pictures directory.
 * isAndroidQ lets callers choose which method to call.
 */
package com.ixrevex.comp;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

//拍照、裁剪用的图片 Uri
public class CameraUtils {

    //android 10 起图片放进 MediaStore
    public static boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    /**
     * 在 Pictures/dirName 下新建图片，返回其 content Uri；建不了时返回 null。
     */
    public static Uri createImageUriAboveAndroidQ(Context context, String fileName, String dirName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + dirName);
        // ContentResolver.insert returns null when the entry cannot be created.
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * android 10 以下：应用图片目录下 dirName/fileName 的文件 Uri；目录建不了时返回 null。
     */
    public static Uri createImageCropUriBelowAndroidQ(Context context, String fileName, String dirName) {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), dirName);
        // Creates missing parent directories too; an existing directory is used as it is.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return Uri.fromFile(new File(dir, fileName));
    }
}
