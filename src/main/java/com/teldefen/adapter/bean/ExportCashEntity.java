package com.teldefen.adapter.bean;

/**
 * The withdrawal info of /userAccount/doWithdrawCashMsg, read by Gson from the whole response:
 * data.tipMsg is the tip shown above the withdrawal form.
 */
public class ExportCashEntity {

    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {

        private String tipMsg;

        public String getTipMsg() {
            return tipMsg;
        }
    }
}
