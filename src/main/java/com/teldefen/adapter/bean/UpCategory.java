/*
 * Serializable holder pairing a CacheCategoryBean list and a DUpCategoryBean list, both created
 * empty, with an int type that is 0 until set.
 */
package com.teldefen.adapter.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UpCategory  implements Serializable{
    public List<CacheCategoryBean> list= new ArrayList<CacheCategoryBean>();//这边是CacheCategoryBean
    public List<DUpCategoryBean> list_dup= new ArrayList<DUpCategoryBean>();//这边是DUpCategoryBean
    /***1== 二手车用品  2==  维修保养（汽修厂） 3== 车生活服务**/
    public int type;//1== 二手车用品  2==  维修保养（汽修厂） 3== 车生活服务
}
