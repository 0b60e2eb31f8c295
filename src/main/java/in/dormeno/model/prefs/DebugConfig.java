/*
 * Wraps the private "settingsp" preferences. They hold a debug log flag and three danmu settings,
 * each stored as an int. The singleton is built on the first getInstance from DormeNoApp's
 * instance, so that instance must already exist. Setters use apply, which returns at once and
 * writes to disk in the background.
 */
package in.dormeno.model.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import in.dormeno.DormeNoApp;

public class DebugConfig {
    private SharedPreferences preferences;
    private static DebugConfig instance;

    private DebugConfig(Context ctx) {
        preferences = ctx.getSharedPreferences("settingsp", Context.MODE_PRIVATE);
    }

    public static synchronized DebugConfig getInstance() {
        if (instance == null) {
            instance = new DebugConfig(DormeNoApp.getInstance());
        }
        return instance;
    }

    public boolean isLogEnabled() {
        return preferences.getBoolean("enable_log", false);
    }

    public void setDanmuSpeed(int progress) {
        preferences.edit().putInt("danmu_speed", progress).apply();
    }

    public int getDanmuSpeed() {
        // Unset values read as 100 for speed and alpha and as 0 for density.
        return preferences.getInt("danmu_speed", 100);
    }

    public void setDanmuDensity(int progress) {
        preferences.edit().putInt("danmu_density", progress).apply();
    }

    public int getDanmuDensity() {
        return preferences.getInt("danmu_density",0);

    }

    public void setDanmuAlpha(int progress) {
        preferences.edit().putInt("danmu_alpha", progress).apply();
    }

    public int getDanmuAlpha() {
        return preferences.getInt("danmu_alpha",100);
    }
}
