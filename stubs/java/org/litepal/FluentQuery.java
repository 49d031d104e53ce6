// A working replacement for LitePal's FluentQuery (org.litepal): chained where/order/limit queries.
package org.litepal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * A query being built by LitePal.where(...)/order(...), run by find or findFirst on a model class.
 */
public class FluentQuery {
    private String[] conditions;
    private String orderBy;
    private int limit = -1;

    FluentQuery() {
    }

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        this.limit = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String limitClause = limit >= 0 ? String.valueOf(limit) : null;
        List<T> result = new ArrayList<>();
        synchronized (LitePal.class) {
            SQLiteDatabase db = LitePal.database(modelClass);
            Cursor cursor = db.query(LitePal.quote(LitePal.tableName(modelClass)), null,
                    LitePal.selection(conditions), LitePal.selectionArgs(conditions),
                    null, null, orderBy, limitClause);
            try {
                while (cursor.moveToNext()) {
                    result.add(LitePal.fromCursor(modelClass, cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The first matching row in the query's order (by id without one), or null.
     */
    public <T> T findFirst(Class<T> modelClass) {
        if (orderBy == null) {
            orderBy = "id";
        }
        limit = 1;
        List<T> list = find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }
}
