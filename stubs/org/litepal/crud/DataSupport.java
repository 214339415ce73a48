/*
 * Stand-in for LitePal (org.litepal): the base class of stored beans, with the queries this app
 * calls. A bean's table is its class's simple name; its "id" field is the row id.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.exceptions.DataSupportException;
import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class DataSupport {
    private transient long baseObjId;

    /**
     * Writes only this bean's own columns; LitePal's save also saves the models associated with
     * it.
     */
    public synchronized boolean save() {
        try {
            SQLiteDatabase db = Connector.getWritableDatabase();
            ContentValues values = values(false);
            if (isSaved()) {
                db.update(getClass().getSimpleName(), values, "id = ?", new String[]{String.valueOf(baseObjId)});
            } else {
                long id = db.insertOrThrow(getClass().getSimpleName(), null, values);
                assignId(id);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Writes the fields that don't hold their type's default value into row {@code id}. */
    public synchronized int update(long id) {
        return Connector.getWritableDatabase().update(getClass().getSimpleName(), values(true),
                "id = ?", new String[]{String.valueOf(id)});
    }

    public synchronized int delete() {
        if (!isSaved()) {
            return 0;
        }
        // Removes only this bean's row, while LitePal's delete also removes rows of associated
        // tables that refer to it.
        int count = delete(getClass(), baseObjId);
        baseObjId = 0;
        return count;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static Cursor findBySQL(String... sql) {
        return Connector.getDatabase().rawQuery(sql[0], Arrays.copyOfRange(sql, 1, sql.length));
    }

    public static int delete(Class<?> cls, long id) {
        return Connector.getWritableDatabase().delete(cls.getSimpleName(), "id = ?",
                new String[]{String.valueOf(id)});
    }

    public static int deleteAll(Class<?> cls, String... conditions) {
        String clause = conditions.length == 0 ? null : conditions[0];
        String[] args = conditions.length == 0 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
        return Connector.getWritableDatabase().delete(cls.getSimpleName(), clause, args);
    }

    public static synchronized <T extends DataSupport> void saveAll(Collection<T> beans) {
        SQLiteDatabase db = Connector.getWritableDatabase();
        db.beginTransaction();
        try {
            for (T bean : beans) {
                if (!bean.save()) {
                    throw new DataSupportException("can't save " + bean.getClass().getSimpleName(), null);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private ContentValues values(boolean skipDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : Connector.columns(getClass())) {
                if (field.getName().equalsIgnoreCase("id")) {
                    continue;
                }
                Object value = field.get(this);
                String column = field.getName().toLowerCase();
                // This stub has no counterpart to LitePal's setToDefault, so update(long) cannot
                // write a default value such as 0 or false.
                if (skipDefaults && (value == null || Boolean.FALSE.equals(value)
                        || (value instanceof Number && ((Number) value).doubleValue() == 0))) {
                    continue;
                }
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    // Any other type, a java.util.Date among them, is stored as its toString text,
                    // whereas LitePal stores a Date as its milliseconds.
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new DataSupportException(e.getMessage(), e);
        }
        return values;
    }

    private void assignId(long id) throws IllegalAccessException {
        baseObjId = id;
        for (Field field : Connector.columns(getClass())) {
            if (field.getName().equalsIgnoreCase("id")) {
                if (field.getType() == int.class || field.getType() == Integer.class) {
                    field.set(this, (int) id);
                } else {
                    field.set(this, id);
                }
            }
        }
    }

    /** Builds a bean from the cursor's current row. */
    static <T extends DataSupport> T fromCursor(Class<T> cls, Cursor cursor) throws Exception {
        T bean = cls.getDeclaredConstructor().newInstance();
        for (Field field : Connector.columns(cls)) {
            int index = cursor.getColumnIndex(field.getName().toLowerCase());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> type = field.getType();
            if (type == int.class || type == Integer.class) {
                field.set(bean, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(bean, cursor.getLong(index));
            } else if (type == short.class || type == Short.class) {
                field.set(bean, cursor.getShort(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(bean, cursor.getInt(index) != 0);
            } else if (type == float.class || type == Float.class) {
                field.set(bean, cursor.getFloat(index));
            } else if (type == double.class || type == Double.class) {
                field.set(bean, cursor.getDouble(index));
            } else if (type == char.class || type == Character.class) {
                field.set(bean, cursor.getString(index).charAt(0));
            } else {
                field.set(bean, cursor.getString(index));
            }
        }
        ((DataSupport) bean).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
        return bean;
    }

    /** A query being put together: conditions, order and limit. */
    public static class ClusterQuery {
        private String clause;
        private String[] args;
        private String orderBy;
        private String limit;

        public ClusterQuery where(String... conditions) {
            if (conditions.length > 0) {
                clause = conditions[0];
                args = Arrays.copyOfRange(conditions, 1, conditions.length);
            }
            return this;
        }

        public ClusterQuery order(String column) {
            orderBy = column;
            return this;
        }

        public ClusterQuery limit(int value) {
            limit = String.valueOf(value);
            return this;
        }

        public <T extends DataSupport> List<T> find(Class<T> cls) {
            List<T> result = new ArrayList<>();
            try (Cursor cursor = Connector.getDatabase().query(cls.getSimpleName(), null, clause,
                    args, null, null, orderBy, limit)) {
                while (cursor.moveToNext()) {
                    result.add(fromCursor(cls, cursor));
                }
            } catch (DataSupportException e) {
                throw e;
            } catch (Exception e) {
                throw new DataSupportException(e.getMessage(), e);
            }
            return result;
        }

        public int count(Class<?> cls) {
            try (Cursor cursor = Connector.getDatabase().query(cls.getSimpleName(),
                    new String[]{"count(1)"}, clause, args, null, null, null, limit)) {
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            }
        }
    }
}
