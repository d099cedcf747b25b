/*
 * Adapter item pairing an int id with a name, where the change flag starts false because the
 * constructor never sets it.
 */
package com.teldefen.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

public class SecondClassItem extends AbstractBaseAdapter.AdapterBean {
    public int id;
    public String name;
    public boolean change;//改变过啊

    public SecondClassItem(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
