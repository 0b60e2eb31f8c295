/*
 * Writes Android warning logs tagged "warn：" plus the class name, only when DebugConfig had
 * logging enabled at class load.
 */
package in.dormeno.common.util;

import android.util.Log;

import in.dormeno.model.prefs.DebugConfig;

public class WarnLog {

    /**
     * Read once when the class loads; later changes are not seen.
     */
    private static boolean debug = DebugConfig.getInstance().isLogEnabled();

    public static void warn(Class className, String msg){
        if (debug) {
            // Concatenating a Class gives "class " plus its full name.
            Log.w("warn：" + className, msg);
        }
    }

    public static void warn(String className, String msg){
        if (debug) {
            Log.w("warn：" + className, msg);
        }
    }
}
