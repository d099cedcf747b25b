/*
 * Runs start-up and session housekeeping for the main activity held as value: a one-time shopping
 * cart reset, server values cached in SharedPreferences, and logout. checkCarDatabaseVersion sends
 * the stored car database version to the service and, when the reply reports a higher one,
 * downloads a zip, unzips it and runs the SQL inside on a background thread. That path shares
 * state: checkCarDatabaseVersion assigns updateCarPrefs and remoteVersion before
 * downloadCarDatabase runs, and the stored version is raised only when the statements report
 * success, so a failed update is retried on the next check.
 */
package com.teldefen.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.jpush.im.android.api.JMessageClient;

import com.downloader.core.Downloader;
import com.downloader.core.DownloadCallback;
import com.downloader.core.DownloadRequest;
import com.teldefen.MainActivity;
import com.teldefen.WelcomeActivity;
import com.teldefen.util.AppUtils;
import com.bellatro.android.util.IOUtils;
import com.bellatro.android.util.JSONUtils;
import com.bellatro.android.util.LogUtils;
import com.bellatro.android.util.StringUtils;
import com.bellatro.client.android.db.DatabaseHelper;
import com.bellatro.client.android.jmessage.chat.helper.ImChatHelper;
import com.bellatro.client.android.jmessage.chat.api.ImApiResponse;
import com.bellatro.client.android.jmessage.chat.mode.ImHelper;
import com.bellatro.client.android.keyboard.QiniuUploader;
import com.bellatro.client.android.service.ApiServiceImpl;
import com.bellatro.client.android.service.ProxyCallback;
import com.bellatro.client.android.service.RequestCallback.ResponseData;
import com.bellatro.client.android.service.User;
import main.com.bellatro.order_lib.cart.ShoppingCartStore;
import main.com.bellatro.order_lib.store.SavedAccountStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MainPresenter extends ValueHolder<MainActivity> {
    /**
     * Name of the downloaded archive; it is written under the teldefen folder on external storage
     * and is then the file that gets unzipped.
     */
    final private String zipFileName = "ddBase.zip";
    /**
     * Assigned in checkCarDatabaseVersion and read later on the worker thread in
     * downloadCarDatabase, so the download must not start before that method has run.
     */
    private SharedPreferences updateCarPrefs;

    public MainPresenter(MainActivity value) {
        super(value);
    }

    /**
     * Server car database version behind the current download; written to update_car only after
     * its SQL has been applied.
     */
    private long remoteVersion;
    private SharedPreferences qiniuFixPrefs;
    private SharedPreferences hotCarPrefs;

    public void initOrderData() {
        final SharedPreferences shoppingPre = value.getSharedPreferences("shopping", Context.MODE_PRIVATE);
        // An empty "version" means the cart has not yet been reset: the table is dropped once and
        // "1.9.0" is stored, so every later call only sets the user id.
        if (StringUtils.isEmpty(shoppingPre.getString("version", ""))) {
            DatabaseHelper.dropTable(ShoppingCartStore.getDbName(), ShoppingCartStore.class.getName());
            ShoppingCartStore.setUserId(value.getUserInfo().userID);
            shoppingPre.edit().putString("version", "1.9.0").apply();
        } else {
            ShoppingCartStore.setUserId(value.getUserInfo().userID);
        }

    }

    public void checkCarDatabaseVersion(){
        updateCarPrefs = value.getSharedPreferences("update_car", Context.MODE_PRIVATE);
        // Defaults to 1154 when no update has been applied yet.
        final Long version = updateCarPrefs.getLong("version", 1154L);
        value.getUserService().openData(String.valueOf(version), new ProxyCallback() {
            @Override
            public void onFinish(Object response, ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }

            public void handleResponse(ImApiResponse response, ResponseData responseData) {
                // The server value also defaults to 1154, so a reply without sqlVersion never
                // exceeds the default local version and starts no download.
                long sqlVersion = JSONUtils.getLong(response.dataObject, "sqlVersion", 1154L);
                // Example: stored 1154 and server 1160 start a download with remoteVersion 1160;
                // server 1154 or a failed reply does nothing.
                if (response.isSuccess() && sqlVersion > 0L && sqlVersion > version) {
                    remoteVersion = sqlVersion;
                    downloadCarDatabase();
                }
            }
        });
    }

    public void logout() {
        // 清空本地登陆信息
        User user = value.getUserInfo();
        // The token is blanked and the user saved first, so the persisted user holds no token even
        // if a later step throws.
        user._TOKEN = "";
        user.save();

        value.getSharedPreferences("category_type_category", Context.MODE_PRIVATE).edit().clear().apply();

        value.getSharedPreferences("category_type_car", Context.MODE_PRIVATE).edit().clear().apply();

        value.getSharedPreferences("share_addr_file_name", Context.MODE_PRIVATE).edit().clear().apply();

        value.getMessageCentre().clearCaches();
        ImHelper.syncJPushAliasAndTags(value.getApplication());
        JMessageClient.logout();
        value.onLogout();
        ImChatHelper.loggingIn = false;

        SavedAccountStore.getInstance(value).save("", "", "");


        // Navigation comes last: WelcomeActivity starts and this activity is finished, so back
        // cannot return to it.
        value.startActivity(new Intent(value, WelcomeActivity.class));
        value.finish();
    }

    public void fetchQiniuFix(){
        value.getUserService().submitData(new ProxyCallback() {
            @Override
            public void onFinish(Object response, ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }
            public void handleResponse(ImApiResponse response, ResponseData responseData){
                // Only a successful reply with a non-empty raw body changes anything; a failed
                // reply leaves QiniuUploader.baseUrl as it was.
                if (response.isSuccess() && StringUtils.isNotEmpty(response.rawData.toString())) {
                    String fix = response.rawData.toString();
                    qiniuFixPrefs = value.getSharedPreferences("qiniufix", Context.MODE_PRIVATE);
                    final String old = qiniuFixPrefs.getString("fix", "");
                    if (!fix.equals(old)) {
                        qiniuFixPrefs.edit().putString("fix", fix).apply();
                    }
                    QiniuUploader.baseUrl = fix;
                }
            }

            @Override
            public void onError(Exception e) {
                // On a request error the last stored value is used, or an empty string if none was
                // ever stored.
                String old = value.getSharedPreferences("qiniufix", Context.MODE_PRIVATE).getString("fix", "");
                QiniuUploader.baseUrl = old;
            }
        });
    }

    public void fetchHotCar() {
        hotCarPrefs = value.getSharedPreferences("hotCar", Context.MODE_PRIVATE);
        value.getUserService().writeData(new ProxyCallback() {
            @Override
            public void onFinish(Object response, ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }

            public void handleResponse(ImApiResponse response, ResponseData responseData) {
                // Only successful replies overwrite "hotjson"; otherwise the previously stored
                // list stays.
                if (response.isSuccess()) {
                    String hotJson = response.dataArray.toString();
                    hotCarPrefs.edit().putString("hotjson", hotJson).apply();
                }
            }
        });
    }

    public void ensureUserProfile(){
        value.getUserService().editData(new ProxyCallback() {
            @Override
            public void onFinish(Object response, ResponseData responseData) {
                handleResponse((ImApiResponse) response, responseData);
            }
            public void handleResponse(ImApiResponse response, ResponseData responseData){
                // A missing "data" falls back to an empty object, giving name "" and identity -1,
                // so the profile request below is sent.
                JSONObject dataObject = JSONUtils.getJSONObject(response.rawJson, "data", JSONUtils.EMPTY_JSONOBJECT);
                final String nickName = JSONUtils.getString(dataObject, "name", "").trim();
                final int identity = JSONUtils.getInt(dataObject, "identity", -1);
                // The follow-up request sends the user name and stored identity with the other
                // fields empty, zero or -1.0; its reply is ignored.
                if (StringUtils.isEmpty(nickName) || identity < 0) {
                    value.getUserService().requestData(value.getUserInfo().getUserName(), "", "", "",0,value.getUserInfo().identity,"","","",-1.0,-1.0,
                            new ProxyCallback() {
                                @Override
                                public void onFinish(Object response, ResponseData responseData) {
                                    handleResponse((ImApiResponse) response, responseData);
                                }

                                public void handleResponse(ImApiResponse response, ResponseData responseData) {

                                }
                            });
                }

            }
        });
    }

    private void downloadCarDatabase() {
        Downloader dl = new Downloader();
        String savePath = Environment.getExternalStorageDirectory() + File.separator + "teldefen"+File.separator+zipFileName;
        DownloadRequest request = new DownloadRequest();
        String baseUrl = ApiServiceImpl.BASE_URL;
        // The URL carries the session token, a fixed app version "1.9.0" and deviceType 2; the
        // start, cancel, progress and error callbacks do nothing.
        request.setSavePath(savePath).setUrl(baseUrl+"/common/getCarDatabase?token="+value.getUserInfo()._TOKEN+"&lastAppVersion="+"1.9.0"+"&deviceType=2").setCallback(new DownloadCallback() {
            @Override
            public void onStart(int what, long fileSize) {

            }

            @Override
            public void onCancel(int what) {

            }

            @Override
            public void onProgress(int what, long current, long total) {

            }

            @Override
            public void onError(int what, int arg1, String msg) {

            }

            @Override
            public void onComplete(int what, String msg) {
                // If unzipping throws, the SQL step is skipped and the stored version stays, so
                // the next check downloads again.
                try {
                    AppUtils.unzipFile(Environment.getExternalStorageDirectory() + File.separator + "teldefen" + File.separator + zipFileName,Environment.getExternalStorageDirectory() + File.separator + "teldefen");
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(Environment.getExternalStorageDirectory() + File.separator + "teldefen" + File.separator + "updatecar.sql");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // A missing updatecar.sql leaves fis null and ends here without touching the
                // stored version.
                if (fis == null) {
                    return;
                }
                // Line breaks are removed before splitting on ";", so a statement spread over
                // lines becomes one string; for example "A\n;B;" yields ["A", "B"], since split
                // drops trailing empty strings.
                String text = stripLineBreaks(new String(IOUtils.readStream(fis)));
                final String[] textLines = text.split(";");
                LogUtils.e(getClass().getName(),"eee==="+text);
                // The statements run on a new thread, off the download callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (textLines.length > 0) {
                            CategoryDbPresenter presenter = new CategoryDbPresenter();
                            boolean columns_success = presenter.executeStatements(textLines);
                            if (columns_success) {
                                updateCarPrefs.edit().putLong("version", remoteVersion).apply();
                            }
                        }
                    }
                }).start();
            }
        });
        dl.start(request);
        // The logged URL shows asterisks in place of the token.
        LogUtils.e(getClass().getName(),"download==="+baseUrl+"/common/getCarDatabase?token="+"***"+"&lastAppVersion="+"1.9.0"+"&deviceType=2");
    }

    /**
     * Compiled once per presenter; matches each CR or LF separately, and null input yields "".
     */
    private Pattern newlinePattern = Pattern.compile("\\r|\\n");
    private String stripLineBreaks(String origin){
        return origin != null ? newlinePattern.matcher(origin).replaceAll("") : "";
    }
}
