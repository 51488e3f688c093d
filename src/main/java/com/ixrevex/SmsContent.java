/*
 * Watches the SMS inbox and, on each change, reads only the newest message. If that message's body
 * contains the app's name string, it takes the first run of five digits and sends it to the
 * caller's handler, tagged with the caller-chosen what value. Only the three-argument constructor
 * sets the resolver, context and inbox URI that onChange queries, so an observer built with the
 * one-argument constructor cannot be used.
 */
package com.ixrevex;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.ixrevex.utils.MyUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsContent extends ContentObserver {

    private ContentResolver contentResolver;
    private Context context;
    /**
     * Message code chosen by the caller; it is passed back unchanged as Message.what with each
     * extracted code.
     */
    private int what;
    private Uri uri;
    private Handler handler;

    public SmsContent(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    public SmsContent(Handler handler, Context context, int what) {
        this(handler);
        this.what = what;
        this.context = context;
        contentResolver = this.context.getContentResolver();
        uri = Uri.parse("content://sms/inbox");
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        String[] projection = new String[]{"_id", "address", "body", "read"};
        // Sorting by _id descending puts the most recent message first, so the single moveToFirst
        // row is the latest SMS.
        Cursor cursor = contentResolver.query(uri, projection, null, null, "_id desc");
        if (cursor == null) {
            return;
        }
        if (cursor.moveToFirst()) {
            String body = cursor.getString(cursor.getColumnIndex("body"));
            // The body string has already been copied out, so the cursor is closed before parsing.
            // The else branch closes it when the inbox is empty.
            cursor.close();
            MyUtil.log(body);
            // Messages that do not mention the app's name string are skipped, so codes from other
            // senders are not forwarded.
            if (body.indexOf(context.getString(R.string.app_name)) == -1) {
                return;
            }
            // There is no word boundary, so a body such as "code 123456" matches "12345", the
            // first five consecutive digits.
            Pattern p = Pattern.compile("[0-9]{5}");
            Matcher m = p.matcher(body);
            if (m.find()) {
                String code = m.group();
                code = code.substring(0, 5);
                if (code == null || code.length() != 5) {
                    return;
                }
                // The code string travels as Message.obj and is handled on whatever thread owns
                // the handler's looper.
                handler.sendMessage(handler.obtainMessage(what, code));
            }
        } else {
            cursor.close();
        }
    }
}
