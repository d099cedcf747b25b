/*
 * Keeps one flat, static list of part categories read from the settings returned by the activity's
 * shared helper rather than from a network call. loadCategories takes the "allCategory" array
 * under "data", and parseCategories walks it depth first, adding each parent before its
 * "childCategory" descendants, so the tree is flattened in pre-order and parentId is the only link
 * left between levels. buildCategoryNames then maps ids back to names by scanning that list.
 */
package com.teldefen.constant;

import com.bellatro.android.util.JSONUtils;
import com.bellatro.client.android.app.AbstractBaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p/>
 * 分类缓存
 * <p/>
 */
public final class PartCategoryCache {

    /**
     * Acts as a CharSequence and a Comparable through its name, so text-taking code can use it
     * directly and sorting orders by name; compareTo casts its argument and throws
     * ClassCastException for any other type.
     */
    public static final class PartCategory implements Serializable, CharSequence, Comparable {

        private static final long serialVersionUID = -7247739314102877691L;
        public int id;
        public String name;
        public int parentId;
        public int storeId;

        @Override
        public int compareTo(Object another) {
            return compareByName((PartCategory) another);
        }

        public PartCategory(JSONObject object) {
            // Missing numeric keys become 0 and a missing name becomes an empty string via
            // optString, then trimmed.
            this(object.optInt("categoryID"), object.optInt("parentID"), object.optString("categoryName").trim(), object.optInt("storeId"));
        }

        public PartCategory(int id, int parentId, String name, int storeId) {
            super();

            this.id = id;
            this.parentId = parentId;
            this.name = name;
            this.storeId = storeId;
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public int length() {
            return name.length();
        }

        @Override
        public char charAt(int index) {
            return name.charAt(index);
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return name.subSequence(start, end);
        }

        public int compareByName(PartCategory another) {
            // Plain String ordering: case-sensitive, by UTF-16 code unit.
            return name.compareTo(another.name);
        }
    }

    public static final ArrayList<PartCategory> categories = new ArrayList<PartCategory>();

    /**
     * Set for the length of a load so that a re-entrant call returns at once instead of clearing
     * the list mid-parse.
     */
    private static boolean loading = false;

    public static final void loadCategories(AbstractBaseActivity activity, boolean reload) {
        if (categories.isEmpty() || reload) {
            if (loading) {
                return;
            }

            loading = true;

            // A missing "data" object or "allCategory" array falls back to empty JSON, so the list
            // ends up cleared and empty.
            JSONObject data = JSONUtils.getJSONObject(activity.getSharedHelper().readSettings(), "data", JSONUtils.EMPTY_JSONOBJECT);
            JSONUtils.getLong(data, "lastTime", 0);
            JSONArray categoriesArray = JSONUtils.getJSONArray(data, "allCategory", JSONUtils.EMPTY_JSONARRAY);

            categories.clear();

            parseCategories(categoriesArray);

            loading = false;

        }
    }

    private static void parseCategories(JSONArray array) {
        if (JSONUtils.isEmpty(array)) {
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject c = array.optJSONObject(i);
            // Non-object entries are skipped without stopping the walk.
            if (c == null) {
                continue;
            }
            PartCategory category = new PartCategory(c);
            categories.add(category);

            JSONArray cArrary = c.optJSONArray("childCategory");
            if (JSONUtils.isNotEmpty(cArrary)) {
                // Recursion appends children directly after their parent; e.g.
                // [A{childCategory:[A1,A2]}, B] yields A, A1, A2, B.
                parseCategories(cArrary);
            }
        }
    }

    /**
     * 根据分类ID拼接分类名称，以顿号分隔
     */
    public static final String buildCategoryNames(List<Integer> categoryIds) {
        StringBuilder sb = new StringBuilder();
        if ((categoryIds != null) && !categoryIds.isEmpty()) {
            // Each id is matched against the whole list, so names follow the order of categoryIds,
            // an id with no category adds nothing, and duplicate ids repeat the name; e.g. ids
            // [3,7] naming "Brakes" and "Tyres" build "Brakes、Tyres、" before the trim.
            for (int c : categoryIds) {
                for (PartCategory category : categories) {
                    if (category.id == c) {
                        sb.append(category.name).append("、");
                    }
                }
            }
        }
        // Drops the trailing separator; null or empty input, or ids that match nothing, return an
        // empty string.
        if ((sb.length() > 0) && (sb.charAt(sb.length() - 1) == '、')) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
