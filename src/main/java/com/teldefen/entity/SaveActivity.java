/*
 * Keeps a static list of activities so clearActivitys can finish them all in one call. getInstance
 * hands out one shared instance using double-checked locking.
 */
package com.teldefen.entity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class SaveActivity {

    private static List<Activity> list = new ArrayList<Activity>();
    private static SaveActivity single = null;

    private SaveActivity() {
        // 构造方法被private，外部无法new出此类的实例 
    }

    public static SaveActivity getInstance() {
        if (single == null) {
            //多个线程访问时，内部的代码加锁之后，对于多个线程来说，如果有一个线程对它进行访问，其他线程就被阻塞在外边了，
            // 这样就保证了多线程正确的访问。 
            synchronized (SaveActivity.class) {
                if (single == null) {
                    single = new SaveActivity();
                }
            }
        }
        return single;
    }

    //添加Activity
    public void saveTempActivitys(Activity temp) {
        // Duplicates are not checked, and the list holds strong references until clearActivitys
        // runs.
        list.add(temp);
    }

    //结束数组里的所有activity
    public void clearActivitys() {
        // Entries are removed from the list once they have been finished.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).finish();
        }
        list.clear();
    }
}
