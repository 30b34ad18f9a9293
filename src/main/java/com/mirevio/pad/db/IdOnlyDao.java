/*
 * Shared greenDAO mapping for tables whose only column is the '_id' key, so a subclass supplies
 * just its table name and an entity factory. bindValues and readKey handle that one column, both
 * readEntity forms go through readKey, and newEntity builds the subclass's object from the key.
 * The static createTable and dropTable take the table name as a parameter, and each subclass's own
 * static methods pass its TABLENAME.
 */
package com.mirevio.pad.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO base of the tables that hold only the key '_id'; a subclass names its table and entity.
 */
public abstract class IdOnlyDao<E extends IdOnlyEntity> extends AbstractDao<E, Long> {

    public IdOnlyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** The entity with the given key. */
    protected abstract E newEntity(Long id);

    /** Creates the table. */
    static void createTable(SQLiteDatabase db, boolean ifNotExists, String table) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'" + table + "' (" + //
                "'_id' INTEGER PRIMARY KEY);"); // 0: id
    }

    /** Drops the table. */
    static void dropTable(SQLiteDatabase db, boolean ifExists, String table) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + table + "'");
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, E entity) {
        // With a null id nothing is bound, so the insert leaves _id to SQLite, which picks the
        // next rowid.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public E readEntity(Cursor cursor, int offset) {
        // The row holds only the key, so the entity is built from it alone through the subclass
        // factory.
        return newEntity(readKey(cursor, offset));
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, E entity, int offset) {
        entity.setId(readKey(cursor, offset));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(E entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(E entity) {
        return entity != null ? entity.getId() : null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
}
