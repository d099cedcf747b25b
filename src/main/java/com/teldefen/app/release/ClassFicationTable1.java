/*
 * First tab page of the category search: it sets the shared classification layout and category
 * type 1 before the base onCreate runs, and closes on any non-null ResultBean event.
 */
package com.teldefen.app.release;

import android.os.Bundle;

import com.teldefen.R;
import com.teldefen.event.ResultBean;

public class ClassFicationTable1 extends BaseClassficationTable {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.base_classfication_table);
        super.setCategoryType(1);
        super.onCreate(savedInstanceState);
    }
    public void onEventMainThread(ResultBean event){
        if (event != null) {
            finish();
        }
    }
}
