/*
 * Wraps one database connection with a LineMsgDao and a SearchHistoryDao, each built on its own
 * copy of the settings DaoMaster registered. DaoMaster.newSession passes in the database, the
 * identity scope type and that config map. Callers then take the DAOs through the getters, or use
 * the base session's entity-class methods, which find the right DAO through registerDao.
 */
package com.symetia.passenger.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.symetia.passenger.history.entity.LineMsg;
import com.symetia.passenger.history.entity.SearchHistory;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig lineMsgDaoConfig;
    private final DaoConfig searchHistoryDaoConfig;

    private final LineMsgDao lineMsgDao;
    private final SearchHistoryDao searchHistoryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config and so its own identity scope. The map must
        // hold an entry for each DAO class, as DaoMaster's constructor registers them.
        lineMsgDaoConfig = daoConfigMap.get(LineMsgDao.class).clone();
        lineMsgDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        lineMsgDao = new LineMsgDao(lineMsgDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);

        registerDao(LineMsg.class, lineMsgDao);
        registerDao(SearchHistory.class, searchHistoryDao);
    }

    public LineMsgDao getLineMsgDao() {
        return lineMsgDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

}
