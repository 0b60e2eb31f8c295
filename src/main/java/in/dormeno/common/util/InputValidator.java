/*
 * Static checks for login form input, plus helpers that read the default display's pixel size
 * through WindowManager.
 */
package in.dormeno.common.util;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.WindowManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {

    public static boolean isMobileValid(String mobile) {
        return true;
    }

    public static boolean isCodeValid(String code) {
        if (TextUtils.isEmpty(code)) return false;
        // Accepts any six characters, not just digits, so "12ab34" passes.
        if (code.length() != 6) return false;
        return true;
    }

    public static boolean isPasswordValid(String password) {
        boolean bRet = false;
        if (TextUtils.isEmpty(password)) return false;
        // Lengths from 2 to 24 inclusive pass this check.
        if (password.length() < 2 || password.length() > 24) return false;
        try {
            Pattern p = Pattern
                    .compile("^[-a-z0-9A-Z\\x21-\\x7E]+$");
            Matcher m = p.matcher(password);
            bRet = m.matches();
        } catch (Exception e) {

        }

        return bRet;
    }

    /**
     * 获取屏幕的宽
     */
    public static synchronized int getScreenWidth(Context c) {
        Point p = new Point();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        // getSize fills p with the display's usable width and height in pixels.
        wm.getDefaultDisplay().getSize(p);
        return p.x;
    }

    /**
     * 获取屏幕的高
     */
    public static synchronized int getScreenHeight(Context c) {
        Point p = new Point();
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(p);
        return p.y;
    }
}
