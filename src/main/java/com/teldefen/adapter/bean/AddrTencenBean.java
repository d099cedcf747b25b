/*
 * Holds a place-suggestion answer: a status, a count and a list of entries with title, address and
 * district. There are only getters, so an instance that was never filled reports status 0, count 0
 * and null data.
 */
package com.teldefen.adapter.bean;

import java.util.List;

/**
 * The place-suggestion answer: {"status":0,"count":n,"data":[{"title","address","district"},...]}.
 */
public class AddrTencenBean {
    private int status;
    private int count;
    private List<DataEntity> data;

    public int getStatus() {
        return status;
    }

    public int getCount() {
        return count;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public static class DataEntity {
        private String title;
        private String address;
        private String district;

        public String getTitle() {
            return title;
        }

        public String getAddress() {
            return address;
        }

        public String getDistrict() {
            return district;
        }
    }
}
