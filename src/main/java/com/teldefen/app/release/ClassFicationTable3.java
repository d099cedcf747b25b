/*
 * Third tab page of the category search: it applies the shared layout and category type 3 ahead of
 * the base onCreate, then finishes when a non-null ResultBean event arrives.
 */
package com.teldefen.app.release;

import android.os.Bundle;

import com.teldefen.R;
import com.teldefen.event.ResultBean;

public class ClassFicationTable3 extends BaseClassficationTable {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.base_classfication_table);
        super.setCategoryType(3);
        super.onCreate(savedInstanceState);
    }
    public void onEventMainThread(ResultBean event){
        if (event != null) {
            finish();
        }
    }

}
