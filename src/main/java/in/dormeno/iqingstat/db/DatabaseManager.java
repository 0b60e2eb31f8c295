/*
 * Process-wide access point to the greenDAO database named "iqingstat". init stores a Context. The
 * first getDaoMaster or getDaoSession call opens a writable database through DevOpenHelper, and
 * the master and a single session are then cached in static fields. init must run before either
 * getter, because the helper is built from that context.
 */
package in.dormeno.iqingstat.db;

import android.content.Context;

import in.dormeno.iqingstat.db.gen.DaoMaster;
import in.dormeno.iqingstat.db.gen.DaoSession;

public class DatabaseManager {
    private static volatile DatabaseManager instance = new DatabaseManager();

    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    private Context context;

    public static DatabaseManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "iqingstat", null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    public DaoSession getDaoSession() {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster();
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }
}
