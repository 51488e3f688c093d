/*
 * Static helpers for hex and MD5 conversion, device keys, date parsing and formatting, balance
 * storage, network checks, toasts and password checks. Most methods stand alone: CreateGUKey wraps
 * the native GetGUKey, CreateGUKeyOld wraps MD5, and saveMoney writes to the UserLocal singleton.
 */
package com.ixrevex.comp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.ixrevex.local.UserLocal;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import kotlin.text.Regex;

public class CFun {

    /**
     * Turns each pair of hex digits into one byte, high digit first, so "0aFF" gives {10, -1}. An
     * empty string returns null, an odd trailing digit is ignored, a non-hex character throws
     * NumberFormatException and null throws NullPointerException.
     */
    public static byte[] hexStr2Bytes(String hex) {

        if (hex.length() < 1)
            return null;
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; ; i++) {
            if (i >= hex.length() / 2)
                return bytes;
            int j = i * 2;
            bytes[i] = (byte) (16 * Integer.parseInt(
                    hex.substring(j, j + 1), 16)
                    + Integer.parseInt(hex.substring(j + 1, j + 2),
                    16));
        }

    }

    /**
     * Writes each byte as two lowercase hex digits, padding values below 16 with "0", so {10, -1}
     * gives "0aff"; null or empty input returns null.
     */
    public static String bytes2HexStr(byte[] bytes) {
        if ((bytes == null) || (bytes.length == 0))
            return null;
        StringBuffer hex = new StringBuffer();
        int i = 0;
        while (true) {
            if (i >= bytes.length)
                return hex.toString();
            if ((0xFF & bytes[i]) < 16)
                hex.append("0");
            hex.append(Long
                    .toHexString(0xFF & bytes[i]));

            i++;
        }
    }

    /**
     * Stores all three values in the UserLocal singleton.
     */
    public static void saveMoney(int moneyTotal,
                                 int giveMoneyTotal, String expireDate) {
        UserLocal.getInstance().setGiveMoneyTotal(giveMoneyTotal);
        UserLocal.getInstance().setMoneyTotal(moneyTotal);
        UserLocal.getInstance().setExpDate(expireDate);
    }

    /**
     * Updates only the balance, leaving the given amount and the expiry date untouched.
     */
    public static void saveMoney(int moneyTotal) {
        UserLocal.getInstance().setMoneyTotal(moneyTotal);
    }

    /**
     * MD5加密
     *
     */

    public static String MD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            md.update(str.getBytes());
            // Signum 1 keeps the digest positive; toString(16) then drops leading zero digits, so
            // the result can be shorter than 32 characters.
            BigInteger digest = new BigInteger(1, md.digest());
            return digest.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure the input is returned unchanged instead of a hash.
        return str;
    }

    public static String CreateGUKey(String t) {
        String GukStr = GetGUKey(t);
        // Removes at most one leading "0" from the native key.
        if (GukStr.indexOf("0") == 0) {
            GukStr = GukStr.substring(1);
        }
        return GukStr;
    }

    public static String CreateGUKeyOld(String t) {
        return MD5("B" + t);
    }

    public static native String GetGUKey(String id);

    /**
     * A null or empty imsi gives 2; a "46001" prefix gives 1, "46003" gives 0, and any other
     * prefix gives 2.
     */
    public static int GetQYTYPE(String imsi) {
        if (TextUtils.isEmpty(imsi))
            return 2;
        int qyType = 2;
        if (imsi.startsWith("46001"))
            qyType = 1;
        if (imsi.startsWith("46003"))
            qyType = 0;
        return qyType;
    }

    /**
     * Returns false for a null context or when no network is active.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * Parses a "yyyy-MM-dd" string and returns null when parsing fails.
     */
    public static Date GetParseDate(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
                Locale.SIMPLIFIED_CHINESE);
        Date myDate = null;
        try {
            myDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return myDate;
    }

    public static Date GetParseDateTime(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        Date myDate = null;
        try {
            myDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return myDate;
    }

    public static String GetCurrentDateTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        Date curDate = new Date();
        return formatter.format(curDate);
    }

    /**
     * Returns yesterday's date with the fixed time " 01:01:01", in the same pattern that
     * GetParseDateTime reads.
     */
    public static String GetPreDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
                Locale.SIMPLIFIED_CHINESE);
        Date curDate = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(curDate);
        calendar.add(Calendar.DATE, -1);
        Date date = calendar.getTime();
        String str = formatter.format(date);
        return str + " 01:01:01";
    }

    /**
     * Integer division truncates toward zero, so 36 hours gives 1, and a d1 earlier than d2 gives
     * a negative count.
     */
    public static long GetDay(Date d1, Date d2) {
        return (d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24);
    }

    public static long GetHour(Date d1, Date d2) {
        return (d1.getTime() - d2.getTime()) / (1000 * 60 * 60);
    }

    public static long GetMinite(Date d1, Date d2) {
        return (d1.getTime() - d2.getTime()) / (1000 * 60);
    }

    /**
     * Any parse failure, including null, returns 0, which looks the same as a real "0".
     */
    public static int ParseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Falls back to the telephony device id only when the Android ID is null or empty.
     */
    public static String getUUID(Context context) {
        String uuid = Settings.Secure
                .getString(context.getContentResolver(), "android_id");
        if (TextUtils.isEmpty(uuid))
            return ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE))
                    .getDeviceId();
        return uuid;
    }

    /**
     * Adds 50000000 to the id, so id 123 gives "sc50000123"; ids above 2097483647 overflow to
     * negative values.
     */
    public static String makeUserName(int id) {
        StringBuffer uNamebuf = new StringBuffer("sc");
        uNamebuf.append(50000000 + id);
        return uNamebuf.toString();
    }

    /**
     * Keeps the first four characters and everything from index 8, masking the four in between, so
     * "12345678901" gives "1234****901"; input shorter than 8 characters throws.
     */
    public static String handlerPhone(String phone) {
        StringBuffer temp = new StringBuffer();
        temp.append(phone.substring(0, 4)).append("****").append(phone.substring(8));
        return temp.toString();
    }

    public static String getCurrentDate() {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "MM-dd HH:mm", Locale.SIMPLIFIED_CHINESE);
        return formatter.format(new Date());
    }

    public static void showToast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Day of the month as two digits, such as "07", in the default locale.
     */
    public static String GetDateDays() {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "dd");
        Date curDate = new Date();
        return formatter.format(curDate);
    }

    public static boolean IsNewUPassword(String password)
    {
        // The whole input must match: 6 to 20 ASCII letters or digits, containing a letter and a
        // digit or both an upper and a lower case letter; "abc123" and "Abcdef" pass, while
        // "abcdef" and "123456" fail.
        Regex regex =new Regex("(((?=.*[A-Z])|(?=.*[a-z]))(?=.*[0-9])|((?=.*[A-Z])(?=.*[a-z])))[a-zA-Z0-9]{6,20}$");
        return regex.matches(password);

    }


}
