/*
 * Holds the iqingstat database for greenDAO; the schema has no entities, so it registers no DAOs
 * and only db reaches AbstractDaoSession.
 */
package in.dormeno.iqingstat.db.gen;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The iqingstat schema's session; it gets a DAO for each entity that the schema adds.
 */
public class DaoSession extends AbstractDaoSession {

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
    }
}
