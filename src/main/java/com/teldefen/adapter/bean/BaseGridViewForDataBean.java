/*
 * Serializable holder of the id, name, logo and categoryType for one grid item, with no behaviour
 * of its own.
 */
package com.teldefen.adapter.bean;

import java.io.Serializable;

/**
 * 底层使用的grid数据源
 *
 */
public class BaseGridViewForDataBean implements Serializable{

    public String    id;
    public String    name;
    public String 	logo;
    public int categoryType;

}
