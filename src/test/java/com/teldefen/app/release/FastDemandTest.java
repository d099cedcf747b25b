/*
 * Checks that a fast demand posted by a signed-in user names car model M010101 and carries exactly
 * the two part categories expected, compared by name.
 */
package com.teldefen.app.release;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class FastDemandTest extends ReleaseTestCase {

    @Test
    public void fastDemandForAModelIsPostedWithItsParts() throws Exception {
        JSONObject group = postFastDemand(signIn("李四", 1));
        assertEquals("M010101", group.getString("carModelCode"));
        JSONArray parts = group.getJSONArray("productCategoryList");
        // A sorted set makes the check independent of the order in which the parts come back.
        Set<String> names = new TreeSet<String>();
        for (int i = 0; i < parts.length(); i++) {
            names.add(parts.getJSONObject(i).getString("categoryName"));
        }
        assertEquals(new TreeSet<String>(Arrays.asList("机油滤清器", "空气滤清器")), names);
    }
}
