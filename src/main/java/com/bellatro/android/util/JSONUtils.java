/*
 * Lenient accessors and factories over org.json. Each typed getter looks the key up as given and,
 * when it is missing or JSON null, retries once with the first letter's case flipped by
 * oneWordUpperOrLowerCase. If both miss, or any exception is thrown along the way, the caller's
 * default comes back. The array, object and object-valued getters also require a non-empty
 * JSONObject and name before looking. The other helpers turn an array of objects into string maps,
 * build arrays and objects from text or lists, and test emptiness, counting the two shared
 * sentinels as always empty.
 */
package com.bellatro.android.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON工具类
 */
public final class JSONUtils {

    /**
     * Shared sentinel whose length() is fixed at 0, so isEmpty reports it empty even after
     * something is put into it.
     */
    public static final JSONArray EMPTY_JSONARRAY = new JSONArray()
    {
        @Override
        public int length()
        {
            return 0;
        }
    };
    public static final JSONObject EMPTY_JSONOBJECT = new JSONObject()
    {
        @Override
        public int length()
        {
            return 0;
        }
    };

    /**
     * Only elements that are JSON objects are kept, so the list can be shorter than the array.
     * Each value becomes its optString text, and key order inside each HashMap is not kept.
     */
    public static List<Map<String, String>> convertJSON(JSONArray array) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>(array.length());
        JSONObject object = null;
        for (int i = 0, s = array.length(); i < s; i++) {
            object = array.optJSONObject(i);
            if (object != null) {
                Map<String, String> map = new HashMap<String, String>();
                Iterator<String> keys = object.keys();
                String key = null;
                while (keys.hasNext()) {
                    key = keys.next();
                    map.put(key, object.optString(key));
                }
                list.add(map);
            }
        }
        return list;
    }

    /**
     * A value that is not a boolean, or null arguments, throw inside the try and leave def in
     * place; {"Active":true} read with name active misses, then finds Active and returns true.
     */
    public static boolean getBoolean(JSONObject json, String name, boolean def) {
        boolean result = def;
        try {
            if (name != null || json != null) {
                if (!json.isNull(name)) {
                    result = json.getBoolean(name);
                } else {
                    name = oneWordUpperOrLowerCase(name);
                    if (!json.isNull(name)) {
                        result = json.getBoolean(name);
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static double getDouble(JSONObject json, String name, double def) {
        double result = def;
        try {
            if (name != null || json != null) {
                if (!json.isNull(name)) {
                    result = json.getDouble(name);
                } else {
                    name = oneWordUpperOrLowerCase(name);
                    if (!json.isNull(name)) {
                        result = json.getDouble(name);
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static int getInt(JSONObject json, String name, int def) {
        int result = def;
        try {
            if (name != null || json != null) {
                if (!json.isNull(name)) {
                    result = json.getInt(name);
                } else {
                    name = oneWordUpperOrLowerCase(name);
                    if (!json.isNull(name)) {
                        result = json.getInt(name);
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Reads the value as text and parses it with Float.valueOf, so "1.5" gives 1.5f; text that is
     * not a number throws NumberFormatException, which is swallowed and returns def.
     */
    public static float getFloat(JSONObject json, String name, float def) {
        float result = def;
        try {
            if (name != null || json != null) {
                if (!json.isNull(name)) {
                    result = Float.valueOf(json.getString(name));
                } else {
                    name = oneWordUpperOrLowerCase(name);
                    if (!json.isNull(name)) {
                        result = Float.valueOf(json.getString(name));
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * A value at the key that is not an array throws and leaves def.
     */
    public static JSONArray getJSONArray(JSONObject json, String name, JSONArray def) {
        if (isNotEmpty(json) && StringUtils.isNotEmpty(name)) {
            try {
                if (!json.isNull(name)) {
                    def = json.getJSONArray(name);
                } else {
                    name = oneWordUpperOrLowerCase(name);
                    if (!json.isNull(name)) {
                        def = json.getJSONArray(name);
                    }
                }
            } catch (Exception e) {
            }
        }
        return def;
    }

    public static JSONObject getJSONObject(JSONObject json, String name, JSONObject def) {
        if (isNotEmpty(json) && StringUtils.isNotEmpty(name)) {
            try {
                if (!json.isNull(name)) {
                    def = json.getJSONObject(name);
                } else {
                    name = oneWordUpperOrLowerCase(name);
                    if (!json.isNull(name)) {
                        def = json.getJSONObject(name);
                    }
                }
            } catch (Exception e) {
            }
        }
        return def;
    }

    public static long getLong(JSONObject json, String name, long def) {
        long result = def;
        try {
            if (name != null && json != null) {
                if (!json.isNull(name)) {
                    result = json.getLong(name);
                } else {
                    name = oneWordUpperOrLowerCase(name);
                    if (!json.isNull(name)) {
                        result = json.getLong(name);
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * JSON null counts as absent, so def survives it; otherwise the raw value is returned.
     */
    public static Object getObject(JSONObject json, String name, Object def) {
        try {
            Object obj = null;
            if(isNotEmpty(json) && StringUtils.isNotEmpty(name)) {
                obj = !json.isNull(name) ? json.get(name) : null;
                if (obj == null) {
                    String key = oneWordUpperOrLowerCase(name);
                    obj = !json.isNull(key) ? json.get(key) : null;
                }
                if (obj != null) {
                    def = obj;
                }
            }
        } catch (Exception e) {
        }
        return def;
    }

    /**
     * Text equal to null, whether read from JSON or passed in as def, comes back as an empty
     * string, so {"a":"null"} gives "".
     */
    public static String getString(JSONObject json, String name, String def) {
        if (name != null || json != null) {
            try {
                if (!json.isNull(name)) {
                    def = json.getString(name);
                } else {
                    name = oneWordUpperOrLowerCase(name);
                    if (!json.isNull(name)) {
                        def = json.getString(name);
                    }
                }
            } catch (Exception e) {
            }
        }
        return "null".equals(def) ? "" : def;
    }

    /**
     * Takes the first character of the value's string form: 12 gives '1', "xyz" gives 'x', and an
     * empty string falls back to defaultValue.
     */
    public static char getCharacter(JSONObject json, String name, char defaultValue) {
        Object object = getObject(json, name, defaultValue);
        String text = object != null ? String.valueOf(object) : "";
        return text.length() > 0 ? text.charAt(0) : defaultValue;
    }

    public static boolean isEmpty(JSONArray json) {
        return json == null || json.length() == 0;
    }

    public static boolean isEmpty(JSONObject json) {
        return json == null || json.length() == 0;
    }

    public static boolean isNotEmpty(JSONArray json) {
        return !isEmpty(json);
    }

    public static boolean isNotEmpty(JSONObject json) {
        return !isEmpty(json);
    }

    /**
     * Flips the case of the first character: Name becomes name and name becomes Name; a first
     * character with no case, such as 1, leaves the name as it was. An empty or null name throws,
     * and each getter catches that.
     */
    private static String oneWordUpperOrLowerCase(String name) {
        char oneKey = name.charAt(0);
        char oneKeyUpper = Character.toUpperCase(oneKey);
        if (oneKey == oneKeyUpper) {
            char oneKeyLower = Character.toLowerCase(oneKey);
            name = name.replaceFirst(String.valueOf(oneKey), String.valueOf(oneKeyLower));
        } else {
            name = name.replaceFirst(String.valueOf(oneKey), String.valueOf(oneKeyUpper));
        }
        return name;
    }

    /**
     * Returns null, not an empty array, for empty or unparsable text; a parse failure is logged.
     */
    public static JSONArray newJSONArray(String text) {
        if (StringUtils.isNotEmpty(text)) {
            try {
                return new JSONArray(text);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
        return null;
    }

    /**
     * Always returns a new array, empty for a null or empty list; elements are put in as they are.
     */
    public static JSONArray newJSONArray(List<?> list) {
        JSONArray json = new JSONArray();
        if (list != null && !list.isEmpty()) {
            for (Object object : list) {
                json.put(object);
            }
        }
        return json;
    }

    /**
     * Null for empty or unparsable text, as with the text overload of newJSONArray.
     */
    public static JSONObject newJSONObject(String text) {
        if (StringUtils.isNotEmpty(text)) {
            try {
                return new JSONObject(text);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
        return null;
    }
}
