/*
 * Keeps a list of media file records (path, duration, video flag) in a SQLite table named
 * my_mades. The database file lives under the app's external files directory, falling back to the
 * external cache and then the internal cache. The singleton opens the database once at
 * construction through DBHelper.getWritableDatabase, which builds the file path, opens it directly
 * and creates the table when missing. Queries take the read lock and writes take the write lock of
 * one ReentrantReadWriteLock. Rows are matched by the path's String.hashCode, so adding a path
 * again replaces its earlier row. Errors are printed and swallowed; without a database, lists come
 * back null and writes are ignored.
 */
package com.brimevex.water.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garsatro.photomaster.base.RootApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MyMadesDBManager {
    /**
     * isSelected is neither written by addMedia nor read by getMediaDataList; only path, duration
     * and isVideo reach the table.
     */
    public static class MediaData {
        public boolean isVideo;
        public boolean isSelected;
        public String filePath;
        public long duration;
    }

    private static class DBHelper extends SQLiteOpenHelper {

        /**
         * 数据库版本
         */
        private static final int KDBVersion = 2;
        /**
         * 数据库文件名
         */
        private static final String KDBNameStr = "my_mades.db";

        /**
         * KMediaID's column stores the path's hashCode, which is what addMedia and deleteDownload
         * match on.
         */
        public static final String KTableMyMades = "my_mades";
        public static final String KMediaPath = "path";
        public static final String KMediaID = "path_code";
        public static final String KMediaVideo = "isvideo";
        public static final String KMediaDuration = "duration";

        /**
         * {@link DBHelper}单例类的数据库文件所在路径
         */
        private String mDBFilePath;

        /**
         * map params Factory参数填null 保持默认
         */
        public DBHelper(Context context,
                        String name,
                        SQLiteDatabase.CursorFactory factory,
                        int version) {
            super(context, name, factory, version);
        }

        /**
         * 构造函数
         */
        public DBHelper(Context context) {
            // The version passed here goes to SQLiteOpenHelper, but this class opens the file
            // itself with SQLiteDatabase.openDatabase, which does not run the helper's onCreate or
            // onUpgrade callbacks.
            super(context, KDBNameStr, null, KDBVersion);
        }

        @Override
        public synchronized SQLiteDatabase getWritableDatabase() {
            SQLiteDatabase mDataBase = null;

            // The path is rebuilt on every call; without an application context no path exists and
            // null is returned.
            if (!checkDBFileExistence() || mDBFilePath == null) {
                return null;
            }

            // CREATE_IF_NECESSARY creates the file on first use, and NO_LOCALIZED_COLLATORS skips
            // the locale metadata setup.
            mDataBase = SQLiteDatabase.openDatabase(mDBFilePath, null,
                    SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

            // The table is checked, and created if missing, on every open.
            checkDBTable(mDataBase);
            return mDataBase;
        }

        /**
         * 检查DB文件是否存在如果不存在创建DB文件
         *
         * @return 检查结果
         */
        public boolean checkDBFileExistence() {
            // This is the outer class's static context, not the one given to the constructor.
            if (mApplicationContext == null) {
                return false;
            }

            // 创建DB文件夹
            mDBFilePath = getCachePath();
            // A base directory P yields P/db_folder/my_mades.db.
            mDBFilePath += "/db_folder";

            File mDBFileFloder = new File(mDBFilePath);
            if (!mDBFileFloder.exists()) {
                // openDatabase needs the parent directory to exist before it can create the file.
                mDBFileFloder.mkdirs();
            }
            mDBFilePath += "/" + KDBNameStr;
            return true;
        }

        public static String getCachePath() {
            RootApp rootApp = RootApp.getInstance();
            File cachePath;
            // Fallback order: external files dir, then external cache dir, then internal cache
            // dir, each tried only if the previous is null or missing.
            cachePath = rootApp.getExternalFilesDir(null);
            if (cachePath == null || !cachePath.exists()) {
                cachePath = rootApp.getExternalCacheDir();
                if (cachePath == null || !cachePath.exists()) {
                    cachePath = rootApp.getCacheDir();
                }
            }
            return cachePath.getPath();
        }

        private void checkDBTable(SQLiteDatabase mDataBase) {
            if (mDataBase == null) {
                return;
            }

            Cursor mDBCursor = null;
            String mSQLStr;
            boolean mIsExistence = false;

            try {
                // 查询已有表,不存在时创建表
                mSQLStr = "SELECT name FROM sqlite_master WHERE type='table';";
                mDBCursor = mDataBase.rawQuery(mSQLStr, null);

                if (mDBCursor != null) {
                    while (mDBCursor.moveToNext()) {
                        String name = mDBCursor.getString(0);
                        if ("my_mades".compareTo(name) == 0) {
                            mIsExistence = true;
                        }
                        if (mIsExistence) {
                            break;
                        }
                    }
                }

                if (!mIsExistence) {
                    // The autoincrement _id reflects insertion order, which getMediaDataList sorts
                    // on, newest first.
                    mSQLStr = "CREATE TABLE IF NOT EXISTS " + KTableMyMades + "("
                            + "[_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "[" + KMediaPath + "] TEXT,"
                            + "[" + KMediaID + "] INTEGER,"
                            + "[" + KMediaDuration + "] LONG,"
                            + "[" + KMediaVideo + "] INTEGER);";
                    mDataBase.execSQL(mSQLStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mDBCursor != null) {
                    try {
                        mDBCursor.close();
                    } catch (Exception de) {
                        de.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 删除旧版本表格
            if (oldVersion != newVersion) {
                try {
                    String mSQLStr = "DROP TABLE IF EXISTS " + KTableMyMades;
                    db.execSQL(mSQLStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * {@link MyMadesDBManager}的实例化生成类
     */
    private static class InstanceCreator {
        /**
         * The manager is built on first access with the static application context, not the
         * context given to getInstance.
         */
        private static MyMadesDBManager mInstance = new MyMadesDBManager(mApplicationContext);
    }

    /**
     * 内部使用的统一文件数据库管理类
     */
    private DBHelper mDBHelper;

    /**
     * {@link DBHelper}单例类的DataBase对象
     */
    private SQLiteDatabase mDataBase;

    /**
     * 用于管理 {@link #mDataBase}对象的读写锁
     */
    private ReentrantReadWriteLock mDataBaseLock;

    /**
     * Read once when this class is initialized, from RootApp's base context.
     */
    private static Context mApplicationContext = RootApp.getInstance().getBaseContext();

    /**
     * 构造函数
     */
    private MyMadesDBManager(Context context) {
        // A null context leaves the lock and database null, which every public method treats as a
        // reason to return without work.
        if (context == null) {
            return;
        }

        // 创建读写锁对象
        mDataBaseLock = new ReentrantReadWriteLock();

        mDBHelper = new DBHelper(context);

        try {
            // The database is opened once and held for the singleton's lifetime; a failure leaves
            // it null for good.
            mDataBase = mDBHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取 {@link MyMadesDBManager}单例对象
     */
    public static MyMadesDBManager getInstance(Context context) {
        // The argument is only null-checked; the instance always uses the static context.
        if (context == null) {
            return null;
        }
        return InstanceCreator.mInstance;
    }

    public List<MediaData> getMediaDataList(boolean isVideo) {
        String mSQLStr;
        List<MediaData> mResult = null;
        Cursor mDBCursor = null;

        if (mDataBase == null || mDataBaseLock == null) {
            return null;
        }

        // The read lock lets queries run together while excluding addMedia and deleteDownload.
        mDataBaseLock.readLock().lock();

        try {
            // 查询指定类型数据
            mSQLStr = "SELECT * FROM " + DBHelper.KTableMyMades
                    + " WHERE " + DBHelper.KMediaVideo + (isVideo ? " > 0" : " <= 0 ")
                    + " ORDER BY _id DESC";

            mDBCursor = mDataBase.rawQuery(mSQLStr, null);
            if (mDBCursor != null) {
                MediaData mediaData;

                while (mDBCursor.moveToNext()) {
                    mediaData = new MediaData();
                    mediaData.filePath = mDBCursor.getString(mDBCursor.getColumnIndex(DBHelper.KMediaPath));
                    mediaData.duration = mDBCursor.getLong(mDBCursor.getColumnIndex(DBHelper.KMediaDuration));
                    mediaData.isVideo = mDBCursor.getInt(mDBCursor.getColumnIndex(DBHelper.KMediaVideo)) > 0;
                    // The list is created on the first row, so a query with no rows returns null
                    // rather than an empty list, as does any exception.
                    if (mResult == null) {
                        mResult = new ArrayList<>();
                    }
                    mResult.add(mediaData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mResult = null;
        } finally {
            if (mDBCursor != null) {
                try {
                    mDBCursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Unlocking in finally keeps an exception from leaving the read lock held.
            mDataBaseLock.readLock().unlock();
        }

        return mResult;
    }

    public void addMedia(MediaData urlPath) {
        String sqlStr;

        if (urlPath == null || urlPath.filePath == null || mDataBase == null || mDataBaseLock == null) {
            return;
        }

        mDataBaseLock.writeLock().lock();

        try {
            // 删除同路径的旧数据后写入
            ContentValues mContentValues;
            // Deleting first removes any earlier row for this path. The replace carries no _id, so
            // it inserts a fresh row; adding "a.mp4" twice leaves one row, now at the top of the
            // list.
            sqlStr = "DELETE FROM " + DBHelper.KTableMyMades + " WHERE "
                    + DBHelper.KMediaID + " = " + urlPath.filePath.hashCode();
            mDataBase.execSQL(sqlStr);

            mContentValues = new ContentValues();
            mContentValues.put(DBHelper.KMediaPath, urlPath.filePath);
            // Rows are matched only on this integer hash, not on the path text.
            mContentValues.put(DBHelper.KMediaID, urlPath.filePath.hashCode());
            mContentValues.put(DBHelper.KMediaDuration, urlPath.duration);
            mContentValues.put(DBHelper.KMediaVideo, (urlPath.isVideo ? 1 : 0));
            mDataBase.replace(DBHelper.KTableMyMades, null, mContentValues);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDataBaseLock.writeLock().unlock();
        }
    }

    public void deleteDownload(MediaData urlPath) {
        String sqlStr;

        if (urlPath == null || urlPath.filePath == null || mDataBase == null || mDataBaseLock == null) {
            return;
        }

        mDataBaseLock.writeLock().lock();

        try {
            // 删除指定路径数据
            sqlStr = "DELETE FROM " + DBHelper.KTableMyMades + " WHERE "
                    + DBHelper.KMediaID + " = " + urlPath.filePath.hashCode();
            // Only the path's hash is used for the match; the other fields of the argument are
            // ignored.
            mDataBase.execSQL(sqlStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mDataBaseLock.writeLock().unlock();
        }
    }
}
