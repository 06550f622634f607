/*
 * Immutable record of one category as the home screen builds it from the backend: its numeric id,
 * its name and its full picture URL.
 */
package com.zalvora.opengrocery.DataModels;

public class CategoryModel {

    private int cat_id;
    private String cat_name, cat_pic;

    public CategoryModel(int cat_id, String cat_name, String cat_pic) {
        this.cat_id = cat_id;
        this.cat_name = cat_name;
        this.cat_pic = cat_pic;
    }

    public int getCat_id() { return cat_id; }
    public String getCat_name() { return cat_name; }
    public String getCat_pic() { return cat_pic; }
}
