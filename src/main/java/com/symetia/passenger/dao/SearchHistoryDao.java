/*
 * Maps SearchHistory objects to rows of the SEARCH_HISTORY table for greenDAO, as LineMsgDao does
 * for its table. DaoMaster creates and drops the table through the static methods, bindValues
 * writes an entity into an insert or update statement, and readEntity and readKey read rows back.
 * Every method addresses columns by position: Property ordinal 0 to 8, cursor offset plus 0 to 8,
 * and bind index 1 to 9. Adding or moving a field therefore means changing the Properties, the
 * CREATE statement, both bindValues, both readEntity methods and SearchHistory's full constructor
 * together.
 */
package com.symetia.passenger.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.symetia.passenger.history.entity.SearchHistory;

/** 
 * DAO for table "SEARCH_HISTORY". Written in the form greenDAO's generator gives; keep it in step
 * with SearchHistory.
*/
public class SearchHistoryDao extends AbstractDao<SearchHistory, Long> {

    public static final String TABLENAME = "SEARCH_HISTORY";

    /**
     * Properties of entity SearchHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only id, name and detail can hold null; the int and double properties map to NOT NULL
         * columns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CityId = new Property(1, int.class, "cityId", false, "CITY_ID");
        public final static Property SearchType = new Property(2, int.class, "searchType", false, "SEARCH_TYPE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Detail = new Property(4, String.class, "detail", false, "DETAIL");
        public final static Property LineCode = new Property(5, int.class, "lineCode", false, "LINE_CODE");
        public final static Property LineDirection = new Property(6, int.class, "lineDirection", false, "LINE_DIRECTION");
        public final static Property Lat = new Property(7, double.class, "lat", false, "LAT");
        public final static Property Lng = new Property(8, double.class, "lng", false, "LNG");
    }


    public SearchHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // LAT and LNG are REAL columns, read back with getDouble; NAME and DETAIL are the only
        // nullable data columns.
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CITY_ID\" INTEGER NOT NULL ," + // 1: cityId
                "\"SEARCH_TYPE\" INTEGER NOT NULL ," + // 2: searchType
                "\"NAME\" TEXT," + // 3: name
                "\"DETAIL\" TEXT," + // 4: detail
                "\"LINE_CODE\" INTEGER NOT NULL ," + // 5: lineCode
                "\"LINE_DIRECTION\" INTEGER NOT NULL ," + // 6: lineDirection
                "\"LAT\" REAL NOT NULL ," + // 7: lat
                "\"LNG\" REAL NOT NULL );"); // 8: lng
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_HISTORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchHistory entity) {
        // Clearing first leaves every skipped parameter NULL, so a null name or detail is stored
        // as NULL and a null id lets SQLite assign the next row id.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCityId());
        stmt.bindLong(3, entity.getSearchType());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(5, detail);
        }
        stmt.bindLong(6, entity.getLineCode());
        stmt.bindLong(7, entity.getLineDirection());
        // Coordinates bind as doubles at positions 8 and 9, after the two int line fields.
        stmt.bindDouble(8, entity.getLat());
        stmt.bindDouble(9, entity.getLng());
    }

    /**
     * Overload for the platform SQLiteStatement with identical bindings; keep it equal to the one
     * above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchHistory entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getCityId());
        stmt.bindLong(3, entity.getSearchType());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String detail = entity.getDetail();
        if (detail != null) {
            stmt.bindString(5, detail);
        }
        stmt.bindLong(6, entity.getLineCode());
        stmt.bindLong(7, entity.getLineDirection());
        stmt.bindDouble(8, entity.getLat());
        stmt.bindDouble(9, entity.getLng());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset, the first of this entity's columns in the cursor; a NULL there
        // gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SearchHistory readEntity(Cursor cursor, int offset) {
        // Arguments follow the order of SearchHistory's nine-argument constructor and of the
        // columns; for example, with offset 0, name comes from column 3 and lat from column 7.
        SearchHistory entity = new SearchHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // cityId
            cursor.getInt(offset + 2), // searchType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // detail
            cursor.getInt(offset + 5), // lineCode
            cursor.getInt(offset + 6), // lineDirection
            cursor.getDouble(offset + 7), // lat
            cursor.getDouble(offset + 8) // lng
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SearchHistory entity, int offset) {
        // Overwrites every field of an existing instance from the same columns, including id.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCityId(cursor.getInt(offset + 1));
        entity.setSearchType(cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDetail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLineCode(cursor.getInt(offset + 5));
        entity.setLineDirection(cursor.getInt(offset + 6));
        entity.setLat(cursor.getDouble(offset + 7));
        entity.setLng(cursor.getDouble(offset + 8));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SearchHistory entity, long rowId) {
        // Stores the row id SQLite assigned, so the caller's entity holds its key after an insert
        // and later updates or deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SearchHistory entity) {
        // Returns null for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SearchHistory entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
