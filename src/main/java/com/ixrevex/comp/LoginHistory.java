/*
 * Tells a first launch from a returning one by a stored install code, and reports each to the
 * server on a background thread. updateStatus returns true on first launch, after it generates and
 * saves the code and logs in a placeholder user.
 */
package com.ixrevex.comp;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.ixrevex.entities.User;
import com.ixrevex.local.MainPreferences;
import com.ixrevex.local.UserLocal;

import java.util.Random;

public class LoginHistory {
    public static boolean updateStatus() {
        String mCode = MainPreferences.getInstance().getMCode();
        if (TextUtils.isEmpty(mCode)) {
            //新用户
            Random random = new Random();
            // The code is the local time as 14 digits, a hyphen, and a random number from 0 to
            // 99998 with no padding.
            mCode = DateFormat.format("yyyyMMddHHmmss",
                    System.currentTimeMillis()).toString()
                    + "-" + random.nextInt(99999);
            // Saved before the background work starts, so a later call takes the returning-user
            // branch.
            MainPreferences.getInstance().setMCode(mCode);
            UpdateNewInstall(mCode);
            return true;
        } else {
            UpdateLoginHistory(mCode);
            return false;
        }
    }

    private static void UpdateNewInstall(final String newmCode) {
        new Thread() {
            @Override
            public void run() {
                AppTools.InstallLogo(newmCode);

                // Placeholder user: id 0, empty name and phone, uFrom 10.
                User user = new User();
                user.setId(0);
                user.setUsername("");
                user.setPhone("");
                user.setuFrom(10);
                UserLocal.getInstance().login(user);
            }
        }.start();

    }

    private static void UpdateLoginHistory(final String mCode) {
        new Thread() {
            @Override
            public void run() {
                AppTools.LoginLogo(mCode);
            }
        }.start();
    }

}
