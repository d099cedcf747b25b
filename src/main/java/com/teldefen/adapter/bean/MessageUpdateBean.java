/*
 * Adapter item holding an int flag, which stays -1 when built with no arguments, and a group
 * number kept as a String.
 */
package com.teldefen.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

public class MessageUpdateBean extends AbstractBaseAdapter.AdapterBean {
    public int canInputEdittext = -1;
    public String groupNo;

    public MessageUpdateBean() {
        super();
    }

    public MessageUpdateBean(int input) {
        canInputEdittext = input;
    }
}
