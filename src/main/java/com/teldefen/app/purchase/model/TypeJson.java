/*
 * Holds the category and brand lists together. The field is named categorys while its accessors
 * say categories, so a field-name mapper such as Gson by default reads and writes the key
 * categorys.
 */
package com.teldefen.app.purchase.model;

import java.util.List;

public class TypeJson {

    private List<Category> categorys;// 商品类目


    private List<CarLogos> carLogos;

    public TypeJson() {
    }

    public TypeJson(List<Category> categories, List<CarLogos> carLogos) {
        this.categorys = categories;
        this.carLogos = carLogos;
    }

    public List<Category> getCategories() {
        return categorys;
    }

    public void setCategories(List<Category> categories) {
        this.categorys = categories;
    }

    public List<CarLogos> getCarLogos() {
        return carLogos;
    }

    public void setCarLogos(List<CarLogos> carLogos) {
        this.carLogos = carLogos;
    }

}
