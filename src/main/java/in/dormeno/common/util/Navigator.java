/*
 * Starts an activity of the given class with an explicit intent; startForResult's requestCode
 * comes back to the caller's onActivityResult.
 */
package in.dormeno.common.util;

import android.app.Activity;
import android.content.Intent;

public class Navigator {

    public static void start(Activity activity, Class<? extends Activity> target) {
        activity.startActivity(new Intent(activity, target));
    }

    public static void startForResult(Activity activity, Class<? extends Activity> target, int requestCode) {
        activity.startActivityForResult(new Intent(activity, target), requestCode);
    }
}
