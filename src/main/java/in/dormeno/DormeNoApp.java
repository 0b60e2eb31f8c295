/*
 * Publishes the running Application through a static set in onCreate, then opens the stats
 * database before any screen starts.
 */
package in.dormeno;

import android.app.Application;

import in.dormeno.iqingstat.db.DatabaseManager;

public class DormeNoApp extends Application {

    private static DormeNoApp instance;

    public static DormeNoApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DatabaseManager.getInstance().init(this);
    }
}
