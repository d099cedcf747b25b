/*
 * Demand list for all items. On resume, it prompts the signed-in user to add categories when both
 * category preference files are empty. The prompt shows at most once per calendar day: the last
 * shown date is kept as "yyyy-MM-dd" under "today" in the "day" preferences and compared with the
 * current date through compareDates. A one-time flag in the "del_time" preferences wipes the "day"
 * preferences the first time this path runs. ListItemBean events trigger a delayed refresh.
 */
package com.teldefen.app.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.teldefen.R;
import com.teldefen.app.me.MyCategoryActivity;
import com.teldefen.event.ListItemBean;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.dialog.CommonDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 需求信息列表<br/>
 */
public class PurchaseAllListActivity extends AbstractPurchaseListActivity {
    private SharedPreferences categoryTypeSp;
    private SharedPreferences delTimeSp;
    private SharedPreferences carTypeSp;
    private SharedPreferences daySp;
    private String lastDate;
    private final String dayKey = "day";
    private final String todayKey = "today";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.listview);
        super.onCreate(savedInstanceState);

        // The two category files are only read, through their sizes, in onResume.
        categoryTypeSp = getSharedPreferences("category_type_category",Context.MODE_PRIVATE);
        carTypeSp = getSharedPreferences("category_type_car",Context.MODE_PRIVATE);
        daySp = getSharedPreferences(dayKey,Context.MODE_PRIVATE);
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    protected void onResume() {
        super.onResume();

        if (getUserInfo().hasToken()){
            // Both files must be empty; a saved category or car type skips the whole check.
            if(categoryTypeSp.getAll().size() == 0 && carTypeSp.getAll().size() == 0){
                delTimeSp = getSharedPreferences("del_time",Context.MODE_PRIVATE);
                // Ydel is set right after the wipe, so the day preferences are cleared only once,
                // and the first check after that shows the dialog.
                if(!delTimeSp.getBoolean("Ydel",false)){
                    SharedPreferences.Editor editor = daySp.edit();
                    editor.clear().apply();
                    delTimeSp.edit().putBoolean("Ydel",true).apply();
                }
                // 检查日期是否有变化
                checkDateChange();
            }
        }
    }

    /**
     * 检查日期是否有变化，日期变化时提示
     */
    private void checkDateChange(){
        lastDate = daySp.getString(todayKey,"");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        //第一次执行，lastDate为空
        if(StringUtils.isEmpty(lastDate)){
            String todayDate = dateFormat.format(new Date(System.currentTimeMillis()));
            daySp.edit().putString(todayKey,todayDate).apply();
            showClearDialog();
            //lastDate不为空且今天日期大于lastDate
        }else if(compareDates(dateFormat.format(new Date()),lastDate) > 0){
            showClearDialog();
            daySp.edit().putString(todayKey,dateFormat.format(new Date(System.currentTimeMillis()))).apply();
        }
    }

    /**
     * 日期比较
     * @return 1:date1晚于date2，-1:date1早于date2，0:相同或解析失败
     */
    public static int compareDates(String date1,String date2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date dt1 = null;
        Date dt2 = null;
        // Stays 0 when the dates match or when either string fails to parse, so an unparsable
        // stored date never triggers the dialog.
        int result = 0;
        try {
            dt1 = df.parse(date1);
            dt2 = df.parse(date2);
            if (dt1.getTime() > dt2.getTime()) {
                Log.e("ssssss", "dt1 在dt2前");
                result = 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                Log.e("ssssss", "dt1在dt2后");
                result = -1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * 提示消息框，提示去添加品类
     */
    private void showClearDialog(){
        // Built on the grandparent activity from getActivity. It cannot be dismissed by back or by
        // an outside touch, so one of the two buttons must be pressed.
        CommonDialog commonDialog = new CommonDialog(getActivity());
        commonDialog.setMessage(R.string.text_purchase_list_diaolog);
        commonDialog.setCancelable(false);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setPositiveButton(R.string.text_usercontracts_dialog_button_complete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent myCategoryIntent = new Intent(getActivity(), MyCategoryActivity.class);
                startActivity(myCategoryIntent);
                dialog.cancel();
            }
        });
        commonDialog.setNegativeButton(R.string.text_purchase_list_diaolog_button_right, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        commonDialog.show();
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.text_all_purchase_list_is_empty);
    }

    @Override
    public int getListType() {
        return 1;
    }

    @Override
    protected Activity getActivity() {
        // This list sits two levels deep, so the host activity is the parent's parent.
        return getParent().getParent();
    }


    public void onEventMainThread(ListItemBean listItemBean){
        if(listItemBean != null){
            refreshDelayed();
        }
    }
}
