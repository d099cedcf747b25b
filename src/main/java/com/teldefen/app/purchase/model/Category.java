package com.teldefen.app.purchase.model;

import java.io.Serializable;

/**
 * A part category entry: categoryCode is compared with the adapter's selected code, and
 * categoryName is shown.
 */
public class Category extends BaseType implements Serializable {
    private String categoryCode;
    private String categoryName;

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
