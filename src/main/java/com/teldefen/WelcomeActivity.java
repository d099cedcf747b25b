/*
 * Shows the welcome layout and, after a short delay, loads city areas, cached names and contact
 * filter words. About 1.5 seconds later it opens AdvertisingActivity and closes itself.
 */
package com.teldefen;

import android.content.Intent;
import android.os.Bundle;

import com.teldefen.event.EmptyBean;
import com.teldefen.constant.ConstantCache;
import com.bellatro.client.android.app.AbstractBaseActivity;
import com.bellatro.client.android.entity.constant.CityAreaConstant;
import com.bellatro.client.android.jmessage.chat.custommsg.ContactInfoFilter;

/**
 * 应用程序加载页面
 * 
 */
public class WelcomeActivity extends AbstractBaseActivity {
    @Override  
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        
        super.setContentView(R.layout.welcome);
        // The short delay lets the layout draw before the loading starts on the main handler.
        mainHandler.postDelayed(initRunnable , 100L);
    }
    
    final Runnable initRunnable = new Runnable() {
        public void run() {
                // 初始化城市地址数据等常量
                CityAreaConstant.initRawCityArea(WelcomeActivity.this, true);
                ConstantCache.reloadNames(WelcomeActivity.this, true);
                ContactInfoFilter.fetchFilterWords(WelcomeActivity.this, true);
            
            // Queued only after the three loads return, so the gap is on top of their running
            // time.
            mainHandler.postDelayed(advertisingRunnable , 1500);
        }
    };
    
    final Runnable advertisingRunnable = new Runnable() {
        public void run() {
            startActivity(new Intent(WelcomeActivity.this , AdvertisingActivity.class));
            // Closes this screen, so back from the advert does not return here.
            finish();
        }
    };
    
   

    /**
     * An EmptyBean event closes the screen early.
     */
    public void onEventMainThread(EmptyBean result) {
        if(result != null){
            finish();
        }
    }
    
    @Override
    protected int getDefaultTransitionMode() {
        return 1;
    }
   
}
