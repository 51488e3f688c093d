/*
 * Turns a picked document Uri into a local file path. A file Uri's path is returned directly. For
 * other schemes the display name is looked up, the content is streamed into the app cache
 * directory under that name, and the copy's path is returned.
 */
package com.ixrevex.comp;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

//由选择文件返回的 Uri 得到文件路径
public class GetFilePathFromUri {

    /**
     * file Uri 直接取路径；content Uri 按原文件名复制到缓存目录，返回副本的路径。失败时返回 null。
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String name = null;
        // Asks only for the display name column; the provider may return no cursor or an empty
        // one.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        if (name == null) {
            // Falls back to the last path segment when the provider gives no name.
            name = uri.getLastPathSegment();
        }
        // getName() keeps only the final component, so a name like a/b.jpg is written as b.jpg in
        // the cache directory. A later file with the same name overwrites the earlier copy.
        File file = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // Copies in 8 KB chunks until read returns -1; try-with-resources closes both streams.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            // Any failure while opening or copying makes the method return null.
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
