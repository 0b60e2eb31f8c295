/*
 * Shows short toasts from text or a string resource.
 */
package in.dormeno.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import in.dormeno.game.R;

public class ToastUtil {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void showError(Context context, int code, String msg) {
        // With no server message, the code fills common_error's format argument, so an HTTP 500
        // failure shows common_error formatted with 500.
        show(context, TextUtils.isEmpty(msg) ? context.getString(R.string.common_error, code) : msg);
    }
}
