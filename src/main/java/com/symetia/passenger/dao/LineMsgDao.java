/*
 * Maps LineMsg objects to rows of the LINE_MSG table for greenDAO. DaoMaster calls createTable and
 * dropTable, bindValues fills insert and update statements, and readEntity and readKey turn cursor
 * rows back into objects. All of these share one column order: the Property ordinal, the cursor
 * offset added to it and the SQL parameter index minus one all name the same column. So the
 * Properties list, the CREATE statement and every bind and read must keep that order.
 */
package com.symetia.passenger.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.symetia.passenger.history.entity.LineMsg;

/** 
 * DAO for table "LINE_MSG". Written in the form greenDAO's generator gives; keep it in step with
 * LineMsg.
*/
public class LineMsgDao extends AbstractDao<LineMsg, Long> {

    public static final String TABLENAME = "LINE_MSG";

    /**
     * Properties of entity LineMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the primary key, mapped to the _id column; the last argument of each Property is
         * the column name that queries use.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LineNum = new Property(1, int.class, "lineNum", false, "LINE_NUM");
        public final static Property WaitStation = new Property(2, String.class, "waitStation", false, "WAIT_STATION");
        public final static Property StationNo = new Property(3, int.class, "stationNo", false, "STATION_NO");
        public final static Property CityId = new Property(4, int.class, "cityId", false, "CITY_ID");
        public final static Property BizType = new Property(5, int.class, "bizType", false, "BIZ_TYPE");
        public final static Property LineName = new Property(6, String.class, "lineName", false, "LINE_NAME");
    }


    public LineMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of the statement
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id autoincrements, the int fields are NOT NULL and the two strings may be NULL, which
        // matches the fields that bindValues checks for null.
        db.execSQL("CREATE TABLE " + constraint + "\"LINE_MSG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"LINE_NUM\" INTEGER NOT NULL ," + // 1: lineNum
                "\"WAIT_STATION\" TEXT," + // 2: waitStation
                "\"STATION_NO\" INTEGER NOT NULL ," + // 3: stationNo
                "\"CITY_ID\" INTEGER NOT NULL ," + // 4: cityId
                "\"BIZ_TYPE\" INTEGER NOT NULL ," + // 5: bizType
                "\"LINE_NAME\" TEXT);"); // 6: lineName
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LINE_MSG\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LineMsg entity) {
        // Resets all parameters to NULL, so a null id or string skipped below is stored as NULL
        // rather than a value bound earlier on the same statement; a NULL id lets SQLite choose
        // the row id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getLineNum());
 
        String waitStation = entity.getWaitStation();
        if (waitStation != null) {
            stmt.bindString(3, waitStation);
        }
        stmt.bindLong(4, entity.getStationNo());
        stmt.bindLong(5, entity.getCityId());
        stmt.bindLong(6, entity.getBizType());
 
        String lineName = entity.getLineName();
        if (lineName != null) {
            stmt.bindString(7, lineName);
        }
    }

    /**
     * Same bindings for the platform SQLiteStatement; both overloads must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LineMsg entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getLineNum());
 
        String waitStation = entity.getWaitStation();
        if (waitStation != null) {
            stmt.bindString(3, waitStation);
        }
        stmt.bindLong(4, entity.getStationNo());
        stmt.bindLong(5, entity.getCityId());
        stmt.bindLong(6, entity.getBizType());
 
        String lineName = entity.getLineName();
        if (lineName != null) {
            stmt.bindString(7, lineName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the key is its first
        // column.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LineMsg readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches the column order. Only
        // id and the two strings are checked for NULL, since the int columns are NOT NULL.
        LineMsg entity = new LineMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // lineNum
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // waitStation
            cursor.getInt(offset + 3), // stationNo
            cursor.getInt(offset + 4), // cityId
            cursor.getInt(offset + 5), // bizType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // lineName
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LineMsg entity, int offset) {
        // Refills an existing instance in place from the same columns as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLineNum(cursor.getInt(offset + 1));
        entity.setWaitStation(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStationNo(cursor.getInt(offset + 3));
        entity.setCityId(cursor.getInt(offset + 4));
        entity.setBizType(cursor.getInt(offset + 5));
        entity.setLineName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LineMsg entity, long rowId) {
        // Copies the new row id into the entity, so getId returns it after an insert; for example,
        // the first row in an empty table gets 1.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LineMsg entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LineMsg entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
