/*
 * Stores name/value string pairs in the Variable table of bellatro.db. Reads find the first row
 * whose name matches. setValue updates the matching rows or inserts a new one.
 */
package com.bellatro.client.android.db;

public class Variable extends DbEntity {

	public String name;
	public String value;
	
	public Variable() {
	}
	
	public Variable(String name, String value) {
		this.name = name;
		this.value = value;
	}
	
	public static void resetTable() {
		// Creates the table if it is missing and adds missing columns, keeping the existing rows.
		DatabaseHelper.recreateTable("bellatro.db", Variable.class);
	}
	
	public static Variable findByName(String name) {
		Variable entity = (Variable) DatabaseHelper.findFirst("bellatro.db", Variable.class, null, "name = ?", new String[] { name }, null, null, null);
		return entity;
	}
	
	public static String getValue(String name, String defaultValue) {
		Variable entity = findByName(name);
		
		// A value saved as null was stored as "" by toContentValues, so it reads back as "" rather
		// than as defaultValue.
		return entity != null ? entity.value : defaultValue;
	}
	
	/**
	 * Returns the previous value, or null when no row existed. The update matches on name, so
	 * every row with that name gets the new value.
	 */
	public static String setValue(String name, String value) {
		String oldValue = null;
		Variable variable = (Variable) DatabaseHelper.findFirst("bellatro.db", Variable.class, null, "name = ?", new String[] { name }, null, null, null);
		if (variable != null) {
			oldValue = variable.value;
		}
		
		if (variable != null) {
			variable.value = value;
			
			DatabaseHelper.updateRows("bellatro.db", Variable.class, variable.toContentValues(), "name = ?", new String[]{ variable.name });
		} else {
			DatabaseHelper.insertRow("bellatro.db", Variable.class, new Variable(name, value).toContentValues());
		}
		
		return oldValue;
	}
}
