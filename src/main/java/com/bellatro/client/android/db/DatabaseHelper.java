/*
 * Stores and reads rows in SQLite database files in the app's database directory through one
 * shared instance that initialize creates. The static helpers point that instance at a file with
 * withDatabase, run one statement, then call closeResources, so each call opens and closes its own
 * connection. Table layout comes from a class by reflection: each public, non-static, non-final
 * declared field becomes a TEXT column, plus an autoincrement _id. ensureTable creates the table
 * and then adds any missing columns. fillFromCursor maps columns back onto fields by name.
 * initialize must run before any static helper, because they dereference instance and use
 * dbDirectory.
 */
package com.bellatro.client.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;

public class DatabaseHelper {

	/**
	 * Guards the instance write methods (insert, update, delete, execSql); the static helpers are
	 * separately synchronized on the class.
	 */
	private Object lock = new Object();
	private String path;
	private SQLiteDatabase database;
	private Cursor cursor;
	
	/**
	 * Set only by initialize; every static helper goes through it, so calling one earlier throws
	 * NullPointerException.
	 */
	private static DatabaseHelper instance;
	private static String dbDirectory;
	
	public static final void initialize(Context context) {
		// The "temp" path is used only to find the app's database directory through its parent.
		// mkdirs creates that directory so openDatabase with CREATE_IF_NECESSARY can create files
		// in it.
		File directory = context.getDatabasePath("temp").getParentFile();
		directory.mkdirs();
		
		dbDirectory = directory.getPath();
		instance = new DatabaseHelper("bellatro.db");
	}
	
	/**
	 * Joins the stored directory and the name, e.g. directory "dir" and "bellatro.db" give
	 * "dir/bellatro.db"; before initialize, dbDirectory is null and the result starts with
	 * "null/".
	 */
	public final static String resolvePath(String dbName) {
		return dbDirectory + "/" + dbName;
	}
	
	/**
	 * Leaves path null, so withDatabase must be called before any query or write.
	 */
	public DatabaseHelper() {}
	
	public DatabaseHelper(String dbName) {
		path = resolvePath(dbName);
	}
	
	/**
	 * Changes the shared path and returns this for chaining. A null name selects bellatro.db.
	 * getDatabase opens only when database is null, so a new path takes effect only after
	 * closeResources.
	 */
	public DatabaseHelper withDatabase(String dbName) {
		path = resolvePath((dbName == null ? "bellatro.db" : dbName));
		
		return this;
	}
	
	/**
	 * Opens lazily and caches the handle until closeResources, creating the file if it does not
	 * exist.
	 */
	public final SQLiteDatabase getDatabase() {
		if (database == null) {
			database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.CREATE_IF_NECESSARY);
		}
		
		return database;
	}

	/**
	 * Closes the cursor before its database and nulls both fields, so the next getDatabase reopens
	 * the file at the current path.
	 */
	public final void closeResources() {
		if (cursor != null && cursor.isClosed() == false) {
			cursor.close();
		}
		cursor = null;

		if (database != null && database.isOpen()) {
			database.close();
		}
		database = null;
	}

	/**
	 * Returns the new row id, or -1 if the insert throws. The database is closed in every case, so
	 * each write is a full open, run and close.
	 */
	public long insert(String table, ContentValues values) {
		long id = -1;
		synchronized (lock) {
			try {
				id = getDatabase().insert(table, "", values);
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			} finally {
				closeResources();
			}
		}
		return id;
	}

	/**
	 * Returns the number of rows changed, or -1 on an exception, so a failure can be told apart
	 * from zero matches.
	 */
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		int rows = -1;
		synchronized (lock) {
			try {
				rows = getDatabase().update(table, values, whereClause, whereArgs);
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			} finally {
				closeResources();
			}
		}
		return rows;
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		int rows = -1;
		synchronized (lock) {
			try {
				rows = getDatabase().delete(table, whereClause, whereArgs);
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			} finally {
				closeResources();
			}
		}
		return rows;
	}

	public void execSql(String sql) {
		synchronized (lock) {
			try {
				getDatabase().execSQL(sql);
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			} finally {
				closeResources();
			}
		}
	}

	/**
	 * Keeps the cursor in the field so closeResources can close it. Unlike the write methods, this
	 * neither locks nor closes anything, so the caller must read the cursor and then call
	 * closeResources.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		cursor = getDatabase().rawQuery(sql, selectionArgs);
		return cursor;
	}

	public Cursor query(String sql) {
		return rawQuery(sql, null);
	}
	
	public static final String getTableName(Class<?> clazz) {
		return clazz.getSimpleName();
	}
	
	public static final String getTableNameWithSuffix(Class<?> clazz, long suffix) {
		// Example: suffix 3 gives "Variable_3"; 0 or -1 gives "Variable".
		return getTableName(clazz) + (suffix > 0 ? "_" + suffix : "");
	}
	
	/**
	 * A non-empty tableName overrides the name derived from the class. For Variable this yields
	 * "CREATE TABLE IF NOT EXISTS Variable(name TEXT default '', value TEXT default '', _id
	 * INTEGER PRIMARY KEY autoincrement )".
	 */
	public static final String createTableSql(Class<?> clazz, long suffix, String tableName) {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		if (StringUtils.isNotEmpty(tableName)) {
			sql.append(tableName);
		} else {
			sql.append(getTableNameWithSuffix(clazz, suffix));
		}
		sql.append("(");
		
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			int modifiers = field.getModifiers();
			// This filter is repeated in every reflective method, so the columns, ContentValues
			// keys and filled fields all come from the same set of fields.
			if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers)) continue;
			
			sql.append(field.getName());
			sql.append(" TEXT default '', ");
		}
		// Appending _id last closes the trailing ", " left by the last field clause; a class with
		// no matching fields gets a table with only _id.
		sql.append("_id INTEGER PRIMARY KEY autoincrement )");
		
		return sql.toString();
	}
	
	/**
	 * Deal table's change, eg. add new field
	 */
	public static final synchronized String alterTableSql(String dbName, Class<?> clazz, long suffix, String tableName) {
		StringBuffer sql = new StringBuffer();
		if (StringUtils.isEmpty(tableName)) {
			tableName = getTableNameWithSuffix(clazz, suffix);
		}
		
		HashSet<String> existedDbFields = new HashSet<String>();
		try {
			// WHERE 1=0 returns no rows, but the cursor still carries the table's column names. If
			// the query throws (for example, when the table is missing), the set stays empty and
			// every field gets an ALTER statement.
			Cursor cursor = DatabaseHelper.instance.withDatabase(dbName).query("SELECT * FROM " + tableName + " WHERE 1=0");
			String[] columns = cursor.getColumnNames();
			for (String column : columns) {
				existedDbFields.add(column);
			}
		} catch (Exception e) {
		} finally {
			DatabaseHelper.instance.closeResources();
		}
		
		final Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			int modifiers = field.getModifiers();
			if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers)) continue;
			
			String fieldName = field.getName();
			boolean exists = existedDbFields.contains(fieldName);
			if (!exists) {
				// Each statement ends with a newline so ensureTable can split them and run them
				// one at a time, because execSQL runs a single statement.
				sql.append("ALTER TABLE " + tableName + " ADD COLUMN " + fieldName + " TEXT default '';  \n");
			}
		}
		
		return sql.toString();
	}
	
	public static final Object fromCursor(Class<?> clazz, Cursor cursor) throws IllegalAccessException, InstantiationException {
		// newInstance needs an accessible no-argument constructor on the class, such as
		// Variable().
		Object o = fillFromCursor(clazz.newInstance(), cursor);
		return o;
	}
	
	public static final Object fillFromCursor(Object o, Cursor cursor) {
		Class<?> clazz = o.getClass();
		Field[] fields = clazz.getDeclaredFields();

		for (Field field : fields) {
			try {
				int modifiers = field.getModifiers();
				if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers)) continue;
				
				int columnIndex = cursor.getColumnIndex(field.getName());
				// Columns missing from the cursor are skipped, so a partial projection leaves the
				// other fields at their constructor values.
				if (columnIndex == -1) continue;

				Class<?> fieldType = field.getType();
				if (fieldType == String.class) {
					field.set(o, cursor.getString(columnIndex));
				} else if (fieldType == int.class || fieldType == Integer.class) {
					field.set(o, cursor.getInt(columnIndex));
				} else if (fieldType == float.class || fieldType == Float.class) {
					field.set(o, cursor.getFloat(columnIndex));
				} else if (fieldType == long.class || fieldType == Long.class) {
					field.set(o, cursor.getLong(columnIndex));
				} else if (fieldType == double.class || fieldType == Double.class) {
					field.set(o, cursor.getDouble(columnIndex));
				} else if (fieldType == short.class || fieldType == Short.class) {
					field.set(o, cursor.getShort(columnIndex));
				} else if (fieldType == new byte[0].getClass()) {
					field.set(o, cursor.getBlob(columnIndex));
				} else if (fieldType == boolean.class || fieldType == Boolean.class) {
					// Booleans are read back as text; Boolean.valueOf gives true only for "true",
					// ignoring case, which matches how DbEntity writes them with toString.
					field.set(o, Boolean.valueOf(cursor.getString(columnIndex)));
				}
			} catch (Exception ignore) {
			}
		}
		
		return o;
	}
	
	public static final synchronized void dropTable(String dbName, String tableName) {
		String sql = "DROP TABLE IF EXISTS " + tableName;
		DatabaseHelper.instance.withDatabase(dbName).execSql(sql);
	}

	public static final synchronized void recreateTable(String dbName, Class<?> clazz) {
		// A suffix of -1 means no suffix.
		recreateTable(dbName, clazz, -1);
	}
	
	public static final synchronized void recreateTable(String dbName, Class<?> clazz, long suffix) {
		// This only delegates to ensureTable, so an existing table and its rows are kept.
		ensureTable(dbName, clazz, suffix, null);
	}
	
	/**
	 * Creates the table if it is absent, then adds any columns the class gained. Columns are never
	 * removed or changed.
	 */
	public static final synchronized void ensureTable(String dbName, Class<?> clazz, long suffix, String tableName) {
		String sql = createTableSql(clazz, suffix, tableName);
		DatabaseHelper.instance.withDatabase(dbName).execSql(sql);
		
		sql = alterTableSql(dbName, clazz, suffix, tableName);
		if (StringUtils.isNotEmpty(sql)) {
			// Runs each ALTER separately; after the split, each piece still carries its trailing
			// semicolon and spaces.
			for (String statement : sql.split("\n")) {
				DatabaseHelper.instance.withDatabase(dbName).execSql(statement);
			}
		}
	}

	public static final synchronized long insertRow(String dbName, Class<?> clazz, ContentValues values) {
		String tableName = getTableName(clazz);
		return DatabaseHelper.instance.withDatabase(dbName).insert(tableName, values);
	}

	public static final synchronized long insertRow(String dbName, String tableName, ContentValues values) {
		return DatabaseHelper.instance.withDatabase(dbName).insert(tableName, values);
	}

	public static final synchronized int deleteRows(String dbName, String tableName, String whereClause, String[] whereArgs) {
		return DatabaseHelper.instance.withDatabase(dbName).delete(tableName, whereClause, whereArgs);
	}

	public static final synchronized int updateRows(String dbName, Class<?> clazz, ContentValues values, String whereClause, String[] whereArgs) {
		String tableName = getTableName(clazz);
		return DatabaseHelper.instance.withDatabase(dbName).update(tableName, values, whereClause, whereArgs);
	}

	public static final synchronized int updateRows(String dbName, String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		return DatabaseHelper.instance.withDatabase(dbName).update(tableName, values, whereClause, whereArgs);
	}
	
	/**
	 * Reads only the first row. Returns null when there are no rows or when anything throws, and
	 * always closes the cursor and database.
	 */
	public static final synchronized Object findFirst(String dbName, Class<?> clazz, String sql, String[] bindArgs) {
		Object o = null;
		
		try {
			Cursor cursor = DatabaseHelper.instance.withDatabase(dbName).rawQuery(sql, bindArgs);
			if (cursor.moveToFirst()) {
				o = fromCursor(clazz, cursor);
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		} finally {
			DatabaseHelper.instance.closeResources();
		}
		
		return o;
	}
	
	public static final synchronized Object findFirst(String dbName, Class<?> clazz, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		String tableName = getTableName(clazz);
		
		Object object =  findFirst(dbName, tableName, clazz, columns, selection, selectionArgs, groupBy, having, orderBy);
		
		return object;
	}
	
	public static final synchronized Object findFirst(String dbName, String tableName, Class<?> clazz, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		// A limit of "1" makes SQLite fetch at most one row.
		String query = SQLiteQueryBuilder.buildQueryString(false, tableName, columns, selection, groupBy, having, orderBy, "1");
		Object object =  findFirst(dbName, clazz, query, selectionArgs);
		
		return object;
	}
	
	/**
	 * Returns an empty list when there are no rows. If an exception occurs partway through, the
	 * rows already read stay in the list.
	 */
	public static final synchronized ArrayList findAll(String dbName, Class<?> clazz, String sql, String[] bindArgs) {
		ArrayList vector = new ArrayList();

		try {
			Cursor cursor = DatabaseHelper.instance.withDatabase(dbName).rawQuery(sql, bindArgs);
			while (cursor.moveToNext()) {
				vector.add(fromCursor(clazz, cursor));
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		} finally {
			DatabaseHelper.instance.closeResources();
		}

		return vector;
	}

	public static final synchronized ArrayList findAll(String dbName, String tableName, Class<?> clazz, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		// A null limit returns all matching rows.
		String query = SQLiteQueryBuilder.buildQueryString(false, tableName, columns, selection, groupBy, having, orderBy, null);
		ArrayList vector = findAll(dbName, clazz, query, selectionArgs);
		
		return vector;
	}

	public static final synchronized ArrayList findAll(String dbName, Class<?> clazz, String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy) {
		String tableName = getTableName(clazz);
		ArrayList vector = findAll(dbName, tableName, clazz, columns, selection, selectionArgs, groupBy, having, orderBy);
		
		return vector;
	}
	
	/**
	 * Returns -1 on failure. whereArgs bind the ? placeholders in whereClause. COUNT(_id) counts
	 * every row, because _id is the integer primary key.
	 */
	public static final synchronized int countRows(String dbName, String tableName, String whereClause, String[] whereArgs) {
		int count = -1;
		
		StringBuilder qsql = new StringBuilder(120);
		qsql.append("SELECT COUNT(_id) FROM ").append(tableName);
		if(StringUtils.isNotEmpty(whereClause)) {
			qsql.append(" WHERE ").append(whereClause);
		}
		
		String sql = qsql.toString();
		try {
			Cursor cursor = DatabaseHelper.instance.withDatabase(dbName).rawQuery(sql, whereArgs);
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		} finally {
			DatabaseHelper.instance.closeResources();
		}
		
		return count;
	}
}
