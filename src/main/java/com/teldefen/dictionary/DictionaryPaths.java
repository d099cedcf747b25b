/*
 * Supplies fixed storage paths for the city, category and filter-word data sets, each as a
 * constant string.
 */
package com.teldefen.dictionary;

public class DictionaryPaths {
	public static final String getCityDataPath(){
		return "/dictionary/city_data";
	}
	
	public static final String getCategoryDataPath(){
		return "/dictionary/category_data";
	}
	public static final String getFilterWordDataPath(){
		return "/sys/filter_word_data";
	}
}
