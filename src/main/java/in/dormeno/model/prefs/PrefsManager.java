/*
 * Reads and writes strings in a private preferences file. getInstance lazily builds a shared
 * instance over the file named after the package, and the public constructor can open any other
 * file name. One Editor is created up front and reused for every put.
 */
package in.dormeno.model.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import in.dormeno.DormeNoApp;

public class PrefsManager {
    private final SharedPreferences preferences;

    private final SharedPreferences.Editor editor;

    private static PrefsManager instance;

    public static PrefsManager getInstance() {
        if (instance == null) {
            instance = new PrefsManager(DormeNoApp.getInstance(), DormeNoApp.getInstance().getPackageName());
        }
        return instance;
    }


    public PrefsManager(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public PrefsManager putString(String key, String value) {
        // commit writes synchronously on the calling thread. Returning this lets calls be chained.
        editor.putString(key, value).commit();
        return this;
    }
}
