package com.teldefen.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the left list of DoubleListPopup, holding the items of the right list.
 */
public class FirstClassItem extends AbstractBaseAdapter.AdapterBean {
    public int id;
    public String name;
    public List<SecondClassItem> secondList;

    public FirstClassItem(int id, String name, List<SecondClassItem> secondList) {
        this.id = id;
        this.name = name;
        this.secondList = secondList != null ? secondList : new ArrayList<SecondClassItem>();
    }
}
