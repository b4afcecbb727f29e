// Stand-in for LitePal's internals (org.litepal.guolindev:core 3.2.3, not served): maps LitePalSupport
// subclasses to tables of an Android SQLite database named in assets/litepal.xml. Table = class simple
// name, columns = the fields (String, primitives and their boxes, Date) in lower case, plus "id".
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class LitePalMapper {
    private static final String TAG = "LitePal";
    private static Context sContext;
    private static SQLiteDatabase sDb;

    private LitePalMapper() {
    }

    public static synchronized void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sDb != null) {
            sDb.close();
            sDb = null;
        }
    }

    private static synchronized SQLiteDatabase db() {
        if (sDb != null) {
            return sDb;
        }
        if (sContext == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        String name = "litepal";
        int version = 1;
        final List<String> classes = new ArrayList<>();
        try (InputStream in = sContext.getAssets().open("litepal.xml")) {
            XmlPullParser p = Xml.newPullParser();
            p.setInput(in, "UTF-8");
            for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
                if (e != XmlPullParser.START_TAG) continue;
                String v = p.getAttributeValue(null, "value");
                switch (p.getName()) {
                    case "dbname": name = v; break;
                    case "version": version = Integer.parseInt(v.trim()); break;
                    case "mapping": classes.add(p.getAttributeValue(null, "class")); break;
                    default: break;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
        if (!name.endsWith(".db")) name = name + ".db";
        // The version is handed to SQLiteOpenHelper, but onCreate and onUpgrade do nothing in this
        // stub. Instead, tables and columns are created or added on each first open, whatever the
        // version, whereas LitePal changes the schema only when the version in litepal.xml rises.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(sContext, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        SQLiteDatabase db = helper.getWritableDatabase();
        for (String c : classes) {
            try {
                createOrAlter(db, Class.forName(c));
            } catch (ClassNotFoundException e) {
                Log.w(TAG, "mapping class not found: " + c);
            }
        }
        sDb = db;
        return db;
    }

    /** Creates the table of a mapped class, or adds the columns that a newer version of the class has. */
    private static void createOrAlter(SQLiteDatabase db, Class<?> c) {
        // Missing columns are only ever added here: nothing is dropped or retyped, unlike LitePal,
        // which on a version increase also drops the columns of removed fields.
        String table = tableName(c);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
        Set<String> have = new HashSet<>();
        try (Cursor cur = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cur.moveToNext()) have.add(cur.getString(cur.getColumnIndexOrThrow("name")).toLowerCase(Locale.ROOT));
        }
        for (Field f : columns(c)) {
            String col = columnName(f);
            if (!have.contains(col)) {
                db.execSQL("ALTER TABLE " + table + " ADD COLUMN \"" + col + "\" " + sqlType(f.getType()));
            }
        }
    }

    static String tableName(Class<?> c) {
        return c.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static String columnName(Field f) {
        return f.getName().toLowerCase(Locale.ROOT);
    }

    private static boolean isIdField(Field f) {
        String n = f.getName().toLowerCase(Locale.ROOT);
        Class<?> t = f.getType();
        return ("id".equals(n) || "_id".equals(n)) && (t == int.class || t == long.class || t == Integer.class || t == Long.class);
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) return "TEXT";
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) return "REAL";
        return "INTEGER";
    }

    private static boolean supported(Class<?> t) {
        return t.isPrimitive() || t == String.class || t == Integer.class || t == Long.class || t == Short.class
                || t == Byte.class || t == Boolean.class || t == Float.class || t == Double.class
                || t == Character.class || t == Date.class;
    }

    /** Persisted fields of the class and its superclasses up to LitePalSupport, without the id field. */
    private static List<Field> columns(Class<?> c) {
        List<Field> out = new ArrayList<>();
        for (Class<?> k = c; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !supported(f.getType()) || isIdField(f)) {
                    continue;
                }
                f.setAccessible(true);
                out.add(f);
            }
        }
        return out;
    }

    private static Field idField(Class<?> c) {
        for (Class<?> k = c; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && isIdField(f)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static ContentValues values(Object model) throws IllegalAccessException {
        ContentValues v = new ContentValues();
        for (Field f : columns(model.getClass())) {
            String col = columnName(f);
            Object o = f.get(model);
            if (o == null) v.putNull(col);
            else if (o instanceof Boolean) v.put(col, (Boolean) o ? 1 : 0);
            else if (o instanceof Date) v.put(col, ((Date) o).getTime());
            else if (o instanceof Character) v.put(col, o.toString());
            else if (o instanceof Float || o instanceof Double) v.put(col, ((Number) o).doubleValue());
            else if (o instanceof Number) v.put(col, ((Number) o).longValue());
            else v.put(col, o.toString());
        }
        return v;
    }

    private static void setId(LitePalSupport model, long id) throws IllegalAccessException {
        model.baseObjId = id;
        Field f = idField(model.getClass());
        if (f != null) {
            Class<?> t = f.getType();
            f.set(model, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
        }
    }

    /** Updates the model's row when it has one, else inserts it. */
    public static synchronized boolean save(LitePalSupport model) {
        try {
            SQLiteDatabase db = db();
            ContentValues v = values(model);
            String table = tableName(model.getClass());
            if (model.baseObjId > 0
                    && db.update(table, v, "id = ?", new String[]{String.valueOf(model.baseObjId)}) > 0) {
                return true;
            }
            long id = db.insert(table, null, v);
            if (id < 0) return false;
            setId(model, id);
            return true;
        } catch (IllegalAccessException e) {
            Log.e(TAG, "save", e);
            return false;
        }
    }

    public static synchronized <T extends LitePalSupport> boolean saveAll(Collection<T> models) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (T m : models) {
                if (!save(m)) return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public static synchronized int delete(LitePalSupport model) {
        if (model.baseObjId <= 0) return 0;
        int n = db().delete(tableName(model.getClass()), "id = ?", new String[]{String.valueOf(model.baseObjId)});
        model.baseObjId = 0;
        return n;
    }

    /** conditions: a where clause followed by the values of its "?" placeholders (may be empty). */
    public static synchronized int deleteAll(Class<?> c, String... conditions) {
        return db().delete(tableName(c), clause(conditions), args(conditions));
    }

    public static synchronized int count(Class<?> c, String[] conditions) {
        String where = clause(conditions);
        try (Cursor cur = db().rawQuery("SELECT COUNT(*) FROM " + tableName(c)
                + (where == null ? "" : " WHERE " + where), args(conditions))) {
            return cur.moveToFirst() ? cur.getInt(0) : 0;
        }
    }

    public static synchronized <T> List<T> find(Class<T> c, String[] conditions, String order, String limit) {
        List<T> out = new ArrayList<>();
        try (Cursor cur = db().query(tableName(c), null, clause(conditions), args(conditions), null, null,
                order, limit)) {
            List<Field> fields = columns(c);
            Constructor<T> ctor = c.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (cur.moveToNext()) {
                T m = ctor.newInstance();
                for (Field f : fields) {
                    int i = cur.getColumnIndex(columnName(f));
                    if (i >= 0) f.set(m, read(cur, i, f.getType()));
                }
                setId((LitePalSupport) m, cur.getLong(cur.getColumnIndexOrThrow("id")));
                out.add(m);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + c.getName(), e);
        }
        return out;
    }

    private static Object read(Cursor cur, int i, Class<?> t) {
        if (cur.isNull(i)) {
            if (!t.isPrimitive()) return null;
            if (t == boolean.class) return false;
            if (t == char.class) return '\0';
        }
        if (t == String.class) return cur.getString(i);
        if (t == int.class || t == Integer.class) return cur.getInt(i);
        if (t == long.class || t == Long.class) return cur.getLong(i);
        if (t == short.class || t == Short.class) return cur.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) cur.getInt(i);
        if (t == boolean.class || t == Boolean.class) return cur.getInt(i) != 0;
        if (t == float.class || t == Float.class) return cur.getFloat(i);
        if (t == double.class || t == Double.class) return cur.getDouble(i);
        if (t == char.class || t == Character.class) {
            String s = cur.getString(i);
            return s == null || s.isEmpty() ? '\0' : s.charAt(0);
        }
        return new Date(cur.getLong(i));
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) return null;
        String[] a = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, a, 0, a.length);
        return a;
    }
}
