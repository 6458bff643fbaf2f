/*
 * Exposes three SQLite tables (constants, history, matrices) through a ContentProvider addressed
 * by URI. A static UriMatcher maps each table path to a collection code and each path plus a
 * numeric id to a single-row code. Every CRUD method switches on that code to pick the table and,
 * for single rows, adds an _ID filter. DbHelper owns the database file and its schema. Writes call
 * notifyChange on the URI they touched, and query registers its URI on the cursor it returns, so
 * open cursors can refresh after changes.
 */
package pro.selnemex;

import static pro.selnemex.CalculProviderMetaData.AUTHORITY;
import static pro.selnemex.CalculProviderMetaData.DATABASE_NAME;
import static pro.selnemex.CalculProviderMetaData.DATABASE_VERSION;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

import pro.selnemex.CalculProviderMetaData.ConstTableMetaData;
import pro.selnemex.CalculProviderMetaData.HistoryTableMetaData;
import pro.selnemex.CalculProviderMetaData.MatrixTableMetaData;

/**
 * Unknown URIs end in IllegalArgumentException in delete, getType, insert, query and update alike,
 * and insert accepts only the three collection URIs.
 */
public class CalculProvider extends ContentProvider
{
    // UriMatcher stuff
    private static final int COLLECTION_INDICATOR = 1;
    /**
     * Codes 1, 3 and 5 address a whole table, and 2, 4 and 6 address one row of it, in the order
     * const, history, matrix.
     */
    private static final int SINGLE_INDICATOR = 2;
	private static final int HIST_COLLECT_INDIC = 3;
    private static final int HIST_SINGLE_INDIC = 4;
	private static final int MATR_COLLECT_INDIC = 5;
    private static final int MATR_SINGLE_INDIC = 6;

    // матчим ИО Uri
    private static final UriMatcher uriMatcher;

	/**
	 * Identity projection maps for SQLiteQueryBuilder: it rejects requested columns that are not
	 * keys here and, when the projection is null, selects all of the map's values. A column added
	 * to a table must also be put into its map, or queries naming it fail.
	 */
	public static HashMap<String, String> CalculMap = new HashMap<String, String>();
	public static HashMap<String, String> HistoryMap;
	public static HashMap<String, String> MatrixMap;

    static
    {
    	CalculMap.put(ConstTableMetaData._ID, ConstTableMetaData._ID);
    	CalculMap.put(ConstTableMetaData.CONST_NAME, ConstTableMetaData.CONST_NAME);
    	CalculMap.put(ConstTableMetaData.CONST_COMMENT, ConstTableMetaData.CONST_COMMENT);
    	CalculMap.put(ConstTableMetaData.CONST_ZNACH, ConstTableMetaData.CONST_ZNACH);
    }

    static
    {
        // offer the ability to expose multiple paths
        // for the URI
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, ConstTableMetaData.TABLE_NAME, COLLECTION_INDICATOR);
        uriMatcher.addURI(AUTHORITY, ConstTableMetaData.TABLE_NAME + "/#", SINGLE_INDICATOR);
		uriMatcher.addURI(AUTHORITY, HistoryTableMetaData.TABLE_NAME, HIST_COLLECT_INDIC);
        uriMatcher.addURI(AUTHORITY, HistoryTableMetaData.TABLE_NAME + "/#", HIST_SINGLE_INDIC);
		uriMatcher.addURI(AUTHORITY, MatrixTableMetaData.TABLE_NAME, MATR_COLLECT_INDIC);
        uriMatcher.addURI(AUTHORITY, MatrixTableMetaData.TABLE_NAME + "/#", MATR_SINGLE_INDIC);
    }

    static
    {
        HistoryMap = new HashMap<String, String>();
    	HistoryMap.put(HistoryTableMetaData._ID, HistoryTableMetaData._ID);
    	HistoryMap.put(HistoryTableMetaData.ITEM_NAME, HistoryTableMetaData.ITEM_NAME);
        HistoryMap.put(HistoryTableMetaData.ITEM_VIRAJ, HistoryTableMetaData.ITEM_VIRAJ);
	    HistoryMap.put(HistoryTableMetaData.ITEM_DATE, HistoryTableMetaData.ITEM_DATE);
	    HistoryMap.put(HistoryTableMetaData.ITEM_OTVET, HistoryTableMetaData.ITEM_OTVET);
    }

	static
	{
		MatrixMap = new HashMap<String, String>();
		MatrixMap.put(MatrixTableMetaData._ID, MatrixTableMetaData._ID);
		MatrixMap.put(MatrixTableMetaData.MATRIX_NAME, MatrixTableMetaData.MATRIX_NAME);
		MatrixMap.put(MatrixTableMetaData.MATRIX_ZNACH, MatrixTableMetaData.MATRIX_ZNACH);
	}

    // an open helper (SDK)
    private DbHelper openHelper;

    /**
     * Only builds the helper; SQLiteOpenHelper opens or creates the database on the first
     * getReadableDatabase or getWritableDatabase call inside a CRUD method.
     */
    @Override
    public boolean onCreate()
    {
        // create the db open helper
        openHelper = new DbHelper(getContext());
        return true;
    }

    /**
     * Returns the number of rows removed. Single-row URIs join the id from path segment 1 with the
     * caller's where wrapped in parentheses, so an OR cannot widen the match: id 5 with "name=? OR
     * name=?" becomes _id=5 AND (name=? OR name=?).
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs)
    {
	    // access to the database (SDK)
        SQLiteDatabase db = openHelper.getWritableDatabase();
	    // количество удалённых записей
	    int count;
        switch (uriMatcher.match(uri))
        {
            // если вернулся unmatched
            default: throw new IllegalArgumentException("Unknown URI " + uri);
            case COLLECTION_INDICATOR:
            case HIST_COLLECT_INDIC:
            case MATR_COLLECT_INDIC:
                // The three collection codes share one case and are told apart by matching the URI
                // again. where and whereArgs go straight to SQLiteDatabase.delete, where a null
                // where removes every row of the table.
                if (uriMatcher.match(uri) == COLLECTION_INDICATOR)
                    count = db.delete(ConstTableMetaData.TABLE_NAME, where, whereArgs);
	            else if (uriMatcher.match(uri) == HIST_COLLECT_INDIC)
		            count = db.delete(HistoryTableMetaData.TABLE_NAME, where, whereArgs);
	            else
		            count = db.delete(MatrixTableMetaData.TABLE_NAME, where, whereArgs);
                break;
            case SINGLE_INDICATOR:
                // получаем 2-ой элемент uri
                String rowId = uri.getPathSegments().get(1);
	            // дополнительный sql if not null
                String extraWhere = (!TextUtils.isEmpty(where))
                        ? " AND (" + where + ")"
                        : "";
	            // Only digits reach this point, since '#' matched them; whereArgs still bind only
	            // the placeholders in the caller's where.
	            String rowWhere = ConstTableMetaData._ID + "=" + rowId + extraWhere;
                count = db.delete(ConstTableMetaData.TABLE_NAME, rowWhere, whereArgs);
                break;
	        // Same row filter as the const case, on the history table; rowId, extraWhere and
	        // rowWhere were declared in the const case and stay in scope for the rest of the
	        // switch, so they are reused here.
	        case HIST_SINGLE_INDIC:
		        rowId = uri.getPathSegments().get(1);
		        extraWhere = (!TextUtils.isEmpty(where))
		                ? " AND (" + where + ")"
		                : "";
		        rowWhere = HistoryTableMetaData._ID + "=" + rowId + extraWhere;
		        count = db.delete(HistoryTableMetaData.TABLE_NAME, rowWhere, whereArgs);
		        break;
	        case MATR_SINGLE_INDIC:
		        rowId = uri.getPathSegments().get(1);
		        extraWhere = (!TextUtils.isEmpty(where))
		                ? " AND (" + where + ")"
		                : "";
		        rowWhere = MatrixTableMetaData._ID + "=" + rowId + extraWhere;
		        count = db.delete(MatrixTableMetaData.TABLE_NAME, rowWhere, whereArgs);
		        // Every matched case reaches the notifyChange below, even when no row was removed.
		        break;
        }
	    // обновляем отображение с данными (данные изменились)
	    getContext().getContentResolver().notifyChange(uri, null);
	    // возвращаем количество удалённых записей
        return count;
    }

    /**
     * Maps each URI code to a vnd.android.cursor.dir type for a table or a vnd.android.cursor.item
     * type for one row, as defined in CalculProviderMetaData.
     */
    @Override
    public String getType(Uri uri)
    {
        String type;
        switch (uriMatcher.match(uri))
        {
            default: throw new IllegalArgumentException("Unknown URI " + uri);
            case COLLECTION_INDICATOR: type = ConstTableMetaData.CONTENT_TYPE;
	            break;
            case SINGLE_INDICATOR: type = ConstTableMetaData.CONTENT_ITEM_TYPE;
	            break;
	        case HIST_COLLECT_INDIC: type = HistoryTableMetaData.CONTENT_TYPE;
		        break;
	        case HIST_SINGLE_INDIC: type = HistoryTableMetaData.CONTENT_ITEM_TYPE;
		        break;
	        case MATR_COLLECT_INDIC: type = MatrixTableMetaData.CONTENT_TYPE;
		        break;
	        case MATR_SINGLE_INDIC: type = MatrixTableMetaData.CONTENT_ITEM_TYPE;
		        break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // недействительный uri
        if (uriMatcher.match(uri) == COLLECTION_INDICATOR ||
		        uriMatcher.match(uri) == HIST_COLLECT_INDIC ||
		        uriMatcher.match(uri) == MATR_COLLECT_INDIC)
        {
            long rowId;
            Uri url;
	        // The outer if has already excluded single-row and unmatched URIs, so this switch
	        // needs no default.
	        switch (uriMatcher.match(uri))
	        {
	            case COLLECTION_INDICATOR:
		            // существуют ли комментариии
		            if (!values.containsKey(ConstTableMetaData.CONST_COMMENT))
			            values.put(ConstTableMetaData.CONST_COMMENT, "");
		            // Получить доступ к базе данных
		            SQLiteDatabase db = openHelper.getWritableDatabase();
		            // The second argument is SQLite's null-column hack: an empty values set
		            // inserts NULL into that column instead of failing. Const inserts are never
		            // empty, because a comment is always present by now.
		            rowId = db.insert(ConstTableMetaData.TABLE_NAME, ConstTableMetaData.CONST_NAME, values);
		            // db.insert returns -1 on failure; the case then breaks out, and the method
		            // ends in the IllegalArgumentException below.
		            if (rowId > 0)
		            {
			            // The notification goes to the new row's URI, not to the table URI the
			            // caller passed in.
			            url = ContentUris.withAppendedId(ConstTableMetaData.CONTENT_URI, rowId);
			            // уведомляем подключённых клиентов
			            getContext().getContentResolver().notifyChange(url, null);
			            return url;
		            }
		            break;
	            case HIST_COLLECT_INDIC:
		            // ITEM_DATE drives the history sort order, newest first, so every history row
		            // gets a timestamp.
		            if (!values.containsKey(HistoryTableMetaData.ITEM_DATE))
			            values.put(HistoryTableMetaData.ITEM_DATE, System.currentTimeMillis());
		            if (!values.containsKey(HistoryTableMetaData.ITEM_NAME))
			            values.put(HistoryTableMetaData.ITEM_NAME, "");
		            db = openHelper.getWritableDatabase();
		            rowId = db.insert(HistoryTableMetaData.TABLE_NAME, HistoryTableMetaData.ITEM_NAME, values);
		            if (rowId > 0)
		            {
			            url = ContentUris.withAppendedId(HistoryTableMetaData.CONTENT_URI, rowId);
			            // уведомляем подключённых клиентов
			            getContext().getContentResolver().notifyChange(url, null);
			            return url;
		            }
		            break;
		        case MATR_COLLECT_INDIC:
			        db = openHelper.getWritableDatabase();
			        // No defaults are added for matrices, so empty values fall back to the
			        // null-column hack on MATRIX_NAME.
			        rowId = db.insert(MatrixTableMetaData.TABLE_NAME, MatrixTableMetaData.MATRIX_NAME, values);
			        if (rowId > 0)
			        {
				        url = ContentUris.withAppendedId(MatrixTableMetaData.CONTENT_URI, rowId);
				        // уведомляем подключённых клиентов
				        getContext().getContentResolver().notifyChange(url, null);
				        return url;
			        }
			        break;
	        }
        }
        // ловим ошибку
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /**
     * Builds the query from the URI code: the table, its projection map and, for single rows, an
     * _ID condition through appendWhere, which SQLiteQueryBuilder ANDs with the caller's where.
     * The sortOrder argument is not read. Each case sets orderBy to its table's
     * DEFAULT_SORT_ORDER, so history rows come back by createItem descending.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs,
                        String sortOrder)
    {
        // строим запрос
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
	    // Every case assigns orderBy, and the default case throws before the database is opened.
	    String orderBy;
        switch (uriMatcher.match(uri))
        {
            // если вернулся unmatched
            default: throw new IllegalArgumentException("Unknown URI " + uri);
            // For a single row, path segment 1 is the id, so .../const/7 adds _id=7 to the WHERE
            // clause.
            case SINGLE_INDICATOR:
                // используем имя таблицы
                qb.setTables(ConstTableMetaData.TABLE_NAME);
	            // используем заранее созданную отобр.проекции
	            qb.setProjectionMap(CalculMap);
                // фильтруем по id из второго сегмента uri
                qb.appendWhere(ConstTableMetaData._ID + "="+
                	uri.getPathSegments().get(1));
                // сортировка по умолчанию
                orderBy = ConstTableMetaData.DEFAULT_SORT_ORDER;
	            break;
            case COLLECTION_INDICATOR:
                qb.setTables(ConstTableMetaData.TABLE_NAME);
	            qb.setProjectionMap(CalculMap);
	            orderBy = ConstTableMetaData.DEFAULT_SORT_ORDER;
                break;
	        case HIST_COLLECT_INDIC:
		        qb.setTables(HistoryTableMetaData.TABLE_NAME);
		        qb.setProjectionMap(HistoryMap);
		        orderBy = HistoryTableMetaData.DEFAULT_SORT_ORDER;
		        break;
	        case HIST_SINGLE_INDIC:
		        qb.setTables(HistoryTableMetaData.TABLE_NAME);
		        qb.setProjectionMap(HistoryMap);
		        qb.appendWhere(HistoryTableMetaData._ID + "="+
				        uri.getPathSegments().get(1));
		        orderBy = HistoryTableMetaData.DEFAULT_SORT_ORDER;
		        break;
	        case MATR_COLLECT_INDIC:
		        qb.setTables(MatrixTableMetaData.TABLE_NAME);
		        qb.setProjectionMap(MatrixMap);
		        orderBy = MatrixTableMetaData.DEFAULT_SORT_ORDER;
		        break;
	        case MATR_SINGLE_INDIC:
		        qb.setTables(MatrixTableMetaData.TABLE_NAME);
		        qb.setProjectionMap(MatrixMap);
		        qb.appendWhere(MatrixTableMetaData._ID + "="+
				        uri.getPathSegments().get(1));
		        orderBy = MatrixTableMetaData.DEFAULT_SORT_ORDER;
		        break;
        }
        // использование Android class Cursor
        SQLiteDatabase db = openHelper.getReadableDatabase();
        // запрос курсора
        Cursor c = qb.query(
                db,
                projection,
                where,
                whereArgs,
                null,
                null,
                orderBy
        );
        // уведомление подключённых клиентов
        c.setNotificationUri(
                getContext().getContentResolver(),
                uri
        );
        // The cursor carries the request URI as its notification URI, so later notifyChange calls
        // on that URI reach it.
        return c;
    }

    /**
     * Mirrors delete. Collection URIs pass where and whereArgs straight through, and a null where
     * updates every row. Single-row URIs AND the numeric id with the caller's where in
     * parentheses. Returns the updated-row count and notifies the URI even when that count is 0.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs)
    {
	    // access to the database (SDK)
	    SQLiteDatabase db = openHelper.getWritableDatabase();
	    // количество обновлённых записей
	    int count;
        switch (uriMatcher.match(uri))
        {
            // если вернулся unmatched
            default: throw new IllegalArgumentException("Unknown URI " + uri);
            // The collection codes share a case and are matched again to pick the table.
            case COLLECTION_INDICATOR: case HIST_COLLECT_INDIC: case MATR_COLLECT_INDIC:
	            if (uriMatcher.match(uri) == COLLECTION_INDICATOR)
		            count = db.update(ConstTableMetaData.TABLE_NAME, values, where, whereArgs);
	            else if (uriMatcher.match(uri) == HIST_COLLECT_INDIC)
		            count = db.update(HistoryTableMetaData.TABLE_NAME, values, where, whereArgs);
	            else
		            count = db.update(MatrixTableMetaData.TABLE_NAME, values, where, whereArgs);
                break;
            case SINGLE_INDICATOR:
                // получаем 2-ой элемент uri
                String rowId = uri.getPathSegments().get(1);
	            // дополнительный sql if not null
                String extraWhere = (!TextUtils.isEmpty(where))
                        ? " AND (" + where + ")"
                        : "";
	            String rowWhere = ConstTableMetaData._ID + "=" + rowId + extraWhere;
                count = db.update(ConstTableMetaData.TABLE_NAME, values, rowWhere, whereArgs);
                break;
	        case HIST_SINGLE_INDIC:
		        rowId = uri.getPathSegments().get(1);
		        extraWhere = (!TextUtils.isEmpty(where))
				        ? " AND (" + where + ")"
				        : "";
		        rowWhere = HistoryTableMetaData._ID + "=" + rowId + extraWhere;
		        count = db.update(HistoryTableMetaData.TABLE_NAME, values, rowWhere, whereArgs);
		        break;
	        case MATR_SINGLE_INDIC:
		        rowId = uri.getPathSegments().get(1);
		        extraWhere = (!TextUtils.isEmpty(where))
				        ? " AND (" + where + ")"
				        : "";
		        rowWhere = MatrixTableMetaData._ID + "=" + rowId + extraWhere;
		        count = db.update(MatrixTableMetaData.TABLE_NAME, values, rowWhere, whereArgs);
		        break;
        }
	    // обновляем отображение с данными (данные изменились)
	    getContext().getContentResolver().notifyChange(uri, null);
	    // возвращаем количество обновлённых записей
	    return count;
    }

    /**
     * Opens calculDb.db at DATABASE_VERSION. SQLiteOpenHelper calls onCreate when the file does
     * not exist yet, and onUpgrade when the stored version is lower.
     */
    private static class DbHelper extends SQLiteOpenHelper
    {
        public DbHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
	        // A fresh database gets all three tables at once; AUTOINCREMENT keeps the ids of
	        // deleted rows from being handed out again.
	        db.execSQL("CREATE TABLE " + ConstTableMetaData.TABLE_NAME +
			        " (" + ConstTableMetaData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			        ConstTableMetaData.CONST_NAME + " TEXT," +
			        ConstTableMetaData.CONST_COMMENT + " TEXT," +
			        ConstTableMetaData.CONST_ZNACH + " REAL" +
			        ");");

	        // ITEM_DATE is an INTEGER column because insert stores System.currentTimeMillis()
	        // there.
	        db.execSQL("CREATE TABLE " + HistoryTableMetaData.TABLE_NAME +
			        " (" + HistoryTableMetaData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			        HistoryTableMetaData.ITEM_NAME + " TEXT," +
			        HistoryTableMetaData.ITEM_OTVET + " TEXT," +
			        HistoryTableMetaData.ITEM_VIRAJ + " TEXT," +
			        HistoryTableMetaData.ITEM_DATE + " INTEGER" +
			        ");");
	        // This statement must stay identical to the one in onUpgrade, or upgraded and fresh
	        // databases end up with different matrix schemas.
	        db.execSQL("CREATE TABLE " + MatrixTableMetaData.TABLE_NAME +
	                " (" + MatrixTableMetaData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
	                MatrixTableMetaData.MATRIX_NAME + " TEXT," +
			        MatrixTableMetaData.MATRIX_ZNACH + " TEXT" +
	                ");");
        }

        /**
         * Only a move from version 7 to exactly 8 changes the schema: it adds the matrix table and
         * keeps the existing tables and rows. Any other version pair only logs; no table is
         * created or dropped.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.w("CalculProvider", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");

	        // в версии 8 добавлена таблица матриц
	        if (oldVersion == 7 && newVersion == 8)
	        {
		        db.execSQL("CREATE TABLE " + MatrixTableMetaData.TABLE_NAME +
		                " (" + MatrixTableMetaData._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
		                MatrixTableMetaData.MATRIX_NAME + " TEXT," +
		                MatrixTableMetaData.MATRIX_ZNACH + " TEXT" +
		                ");");
	        }
        }
    }
}
