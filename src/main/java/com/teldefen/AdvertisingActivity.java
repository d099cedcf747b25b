package com.teldefen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.teldefen.image.ImageHelper;
import com.teldefen.presenter.Regist_Login_Presenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback;

import org.json.JSONObject;

/**
 * Splash screen that shows the cached ad image. After 3 s, or at once when the ad request fails,
 * it moves on to the main screen or the welcome guide.
 */
public class AdvertisingActivity extends Regist_Login_Presenter {
    private final Runnable run = new Runnable() {
        @Override
        public void run() {
            // MainActivity needs a login, a non-empty name and an identity other than -1. Anything
            // else goes to the guide.
            if (getUserInfo().hasToken() && StringUtils.isNotEmpty(getUserInfo().name) && getUserInfo().identity != -1) {
                Intent intent = new Intent(AdvertisingActivity.this, MainActivity.class);
                startActivity(intent);
                AdvertisingActivity.this.finish();
            } else {
                // 记录版本信息
                SharedPreferences preferencesVersion = getSharedPreferences("version_token", 0);
                // Stores the version digits without dots, here "190".
                String versionName = "1.9.0".replace(".", "");
                preferencesVersion.edit().putString("version", versionName).apply();

                Intent intent = new Intent(AdvertisingActivity.this, WelcomeGuideActivity.class);
                startActivity(intent);
                AdvertisingActivity.this.finish();
            }
        }
    };
    SimpleDraweeView advertisingImage;
    SharedPreferences adPreferences;

    @Override
    protected int getTransitionMode() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.advertising_act);


        advertisingImage = (SimpleDraweeView) findViewById(R.id.advertising_img);

        adPreferences = getSharedPreferences("adImg", 0);
        // Shows the URL saved on an earlier launch, which is empty on the first. The one fetched
        // below is only stored for the next launch.
        ImageHelper.loadImage(advertisingImage, adPreferences.getString("img", ""));
        //延时间跳转至主页面
        mainHandler.postDelayed(run, 3000);
        //广告接口
        getUserService().loadList(new ProxyCallback() {
            @Override
            public void onFinish(Object result, RequestCallback.ResponseData rspdata) {
                ImApiResponse response = (ImApiResponse) result;
                handleResponse(response, rspdata);
            }

            public void handleResponse(ImApiResponse response, RequestCallback.ResponseData rspdata) {
                if (response.isSuccess()) {
                    try {
                        JSONObject data = new JSONObject(response.rawJson.toString());
                        // Success stores whatever "data" holds as text and keeps the 3 s wait.
                        Object adImg = data.get("data");
                        AdvertisingActivity.this.adPreferences.edit().putString("img", String.valueOf(adImg)).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Failure skips the rest of the wait.
                    AdvertisingActivity.this.mainHandler.removeCallbacks(run);
                    AdvertisingActivity.this.mainHandler.post(run);
                }
            }

            @Override
            public void onError(Exception ex) {
                AdvertisingActivity.this.mainHandler.removeCallbacks(run);
                AdvertisingActivity.this.mainHandler.post(run);
            }
        });
    }
}
