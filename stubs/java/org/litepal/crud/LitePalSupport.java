// A working replacement for LitePal's LitePalSupport (org.litepal.crud): save and delete of one model row.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;

/**
 * Base of the stored models. A model that was saved or loaded knows its row id; saving it again
 * writes that row, saving a new one inserts a row and sets its id (and its own "id" field, if it
 * has one).
 */
public class LitePalSupport {

    private long baseObjId;

    /**
     * Whether this model has a row (it was saved or loaded, and not deleted since).
     */
    public boolean isSaved() {
        return baseObjId > 0;
    }

    public boolean save() {
        Class<?> modelClass = getClass();
        ContentValues values = LitePal.toValues(this);
        long rowId;
        synchronized (LitePal.class) {
            SQLiteDatabase db = LitePal.database(modelClass);
            String table = LitePal.quote(LitePal.tableName(modelClass));
            if (baseObjId > 0) {
                // the row may have been deleted meanwhile: write it back under the same id
                values.put("id", baseObjId);
                rowId = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            } else {
                rowId = db.insert(table, null, values);
            }
        }
        if (rowId == -1) {
            return false;
        }
        assignBaseObjId(rowId);
        return true;
    }

    /**
     * Deletes this model's row; returns the number of rows deleted (0 for a model never saved).
     */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int count;
        synchronized (LitePal.class) {
            SQLiteDatabase db = LitePal.database(getClass());
            count = db.delete(LitePal.quote(LitePal.tableName(getClass())), "id = ?",
                    new String[]{String.valueOf(baseObjId)});
        }
        baseObjId = 0;
        return count;
    }

    /**
     * Records the row id, in this object and in its "id" field if it has one.
     */
    public void assignBaseObjId(long id) {
        baseObjId = id;
        try {
            for (Field field : LitePal.columns(getClass())) {
                if (LitePal.isIdField(field)) {
                    Class<?> t = field.getType();
                    field.set(this, t == long.class || t == Long.class ? (Object) id : (Object) (int) id);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
