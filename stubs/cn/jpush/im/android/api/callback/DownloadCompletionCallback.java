// Stand-in for the JMessage chat SDK: the media download callback (code 0 is success, with the local file).
package cn.jpush.im.android.api.callback;

import java.io.File;

public abstract class DownloadCompletionCallback {

    public abstract void onComplete(int responseCode, String responseMessage, File file);
}
