/*
 * Serializable record of one delivery address: recipient record id, consignee name, user id, area
 * id, detailed address text and mobile number, with plain getters and setters. Being Serializable
 * lets it travel as an Intent extra, which AddNewAddressActivity reads under the key "address".
 */
package com.teldefen.app.address.model;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

import java.io.Serializable;

public class AddressModel extends AbstractBaseAdapter.AdapterBean implements Serializable {
    /**
     * Update requests copy this id from the address being edited, while new addresses leave it at
     * its default of 0.
     */
    private int recepientID;
    private String name; //收货人
    private int userID; //用户Id
    /**
     * Key into CityAreaConstant's area data, which turns it into province, city and district
     * display names.
     */
    private int areaID; //地区Id
    private String detailAdd; //详细地址
    private String mobile; //手机号

    public AddressModel() {
    }

    public AddressModel(int recepientID, String name, int userID, int areaID, String detailAdd, String mobile) {
        this.recepientID = recepientID;
        this.name = name;
        this.userID = userID;
        this.areaID = areaID;
        this.detailAdd = detailAdd;
        this.mobile = mobile;
    }

    public int getRecepientID() {
        return recepientID;
    }

    public void setRecepientID(int recepientID) {
        this.recepientID = recepientID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getAreaID() {
        return areaID;
    }

    public void setAreaID(int areaID) {
        this.areaID = areaID;
    }

    public String getDetailAdd() {
        return detailAdd;
    }

    public void setDetailAdd(String detailAdd) {
        this.detailAdd = detailAdd;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
