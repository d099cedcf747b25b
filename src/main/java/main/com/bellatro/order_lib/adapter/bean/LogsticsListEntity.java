/*
 * Adapter bean with public fields for one logistics list row. Several fields are typed Object, so
 * readers have to check or cast them before use.
 */
package main.com.bellatro.order_lib.adapter.bean;

import com.bellatro.client.android.adapter.AbstractBaseAdapter;

public class LogsticsListEntity extends AbstractBaseAdapter.AdapterBean {
        public int accountPeriod;
        public int areaID;
        public int bigMoney;
        public int cityID;
        public Object createDT;
        public int createrID;
        public String customName;
        public Object flowTime;
        public int isSelectTag;
        public int logisticID;
        public String logisticName;
        public int middleMoney;
        public Object mobile;
        public Object name;
        public int smallMoney;
        public int sourceTag;
        public int status;
}
