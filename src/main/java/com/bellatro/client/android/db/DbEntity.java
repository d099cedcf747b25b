/*
 * Gives entity subclasses a way to turn their public fields into ContentValues for DatabaseHelper
 * inserts and updates, and static helpers that copy an object's public fields to and from
 * SharedPreferences. All three methods skip static, final and non-public fields, which matches
 * DatabaseHelper. toContentValues reads the runtime class with getFields, so inherited public
 * fields are included. The SharedPreferences helpers read only the declared fields of the class
 * the caller passes in.
 */
package com.bellatro.client.android.db;

import android.content.ContentValues;
import android.content.SharedPreferences;

import com.bellatro.android.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public abstract class DbEntity {

	public ContentValues toContentValues() {
		ContentValues map = new ContentValues();
		Class<?> clazz = this.getClass();

		try {
			Field[] fields = clazz.getFields();
			for (Field field : fields) {
				int modifiers = field.getModifiers();
				if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers)) continue;

				Class<?> fieldType = field.getType();
				Object object = field.get(this);

				// Every supported type except byte[] is written as text via toString, and a null reference
				// becomes ''. Fields of any other type are left out of the map.
				if (fieldType == String.class) {
					map.put(field.getName(), object != null ? object.toString() : "");
				} else if (fieldType == int.class || fieldType == Integer.class) {
					map.put(field.getName(), object != null ? object.toString() : "");
				} else if (fieldType == float.class || fieldType == Float.class) {
					map.put(field.getName(), object != null ? object.toString() : "");
				} else if (fieldType == long.class || fieldType == Long.class) {
					map.put(field.getName(), object != null ? object.toString() : "");
				} else if (fieldType == double.class || fieldType == Double.class) {
					map.put(field.getName(), object != null ? object.toString() : "");
				} else if (fieldType == short.class || fieldType == Short.class) {
					map.put(field.getName(), object != null ? object.toString() : "");
				} else if (fieldType == new byte[0].getClass()) {
					// byte[] fields are stored as blobs, while a null array becomes an empty
					// string.
					if (object != null) map.put(field.getName(), (byte[]) object); else map.put(field.getName(), "");
				} else if (fieldType == boolean.class || fieldType == Boolean.class) {
					map.put(field.getName(), object != null ? object.toString() : "");
				}
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}

		return map;
	}
	
	/**
	 * Missing keys give defaults: "" for strings, -1 for numbers and false for booleans. Fields of
	 * any other type are left untouched.
	 */
	public static final void readLocalPropertiesFromSharedPreferences(SharedPreferences sp, Object o, Class<?> clazz) {
		if (sp ==  null || o == null) return;
		
		Field[] localFields = clazz.getDeclaredFields();
		for (Field field : localFields) {
			int modifiers = field.getModifiers();
			if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers)) continue;
					
			try {
				Class<?> fieldType = field.getType();
				
				// A key stored under a different type makes the getter throw ClassCastException,
				// which is caught per field so the other fields are still read.
				if (fieldType == String.class) {
					field.set(o, sp.getString(field.getName(), ""));
				} else if (fieldType == int.class || fieldType == Integer.class) {
					field.set(o, sp.getInt(field.getName(), -1));
				} else if (fieldType == float.class || fieldType == Float.class) {
					field.set(o, sp.getFloat(field.getName(), -1));
				} else if (fieldType == long.class || fieldType == Long.class) {
					field.set(o, sp.getLong(field.getName(), -1));
				} else if (fieldType == boolean.class || fieldType == Boolean.class) {
					field.set(o, sp.getBoolean(field.getName(), false));
				}
					
			} catch (Exception e) {
				LogUtils.printStackTrace(e);
			}
		}
	}
	
	/**
	 *  Save member as Preferences
	 */
	public static final void saveInstanceToSharedPreferences(SharedPreferences.Editor editor, Object o, Class<?> c) {
		if (editor == null || o == null) return;
		
		try {
			Field[] fields = c.getDeclaredFields();
			for (Field field : fields) {
				int modifiers = field.getModifiers();
				if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers)) continue;

				Class<?> fieldType = field.getType();
				if (fieldType == String.class) {
					String value = String.valueOf(field.get(o));
					// String.valueOf turns a null field into "null", which is stored as "", so a
					// field that really holds the text "null" is also saved as "".
					if ("null".equals(value) || value == null) {
						value = "";
					}
					editor.putString(field.getName(), value);
				} else if (fieldType == int.class) {
					// Only primitive int, float, long and boolean are written; their boxed types
					// are skipped here, although the reader accepts them.
					editor.putInt(field.getName(), Integer.valueOf(field.get(o).toString()));
				} else if (fieldType == float.class) {
					editor.putFloat(field.getName(), Float.valueOf(field.get(o).toString()));
				} else if (fieldType == long.class) {
					editor.putLong(field.getName(), Long.valueOf(field.get(o).toString()));
				} else if (fieldType == boolean.class) {
					editor.putBoolean(field.getName(), Boolean.valueOf(field.get(o).toString()));
				}
			}
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}

		// commit writes to storage synchronously before returning.
		editor.commit();
	}
}
