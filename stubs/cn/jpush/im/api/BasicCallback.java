// Stand-in for the JMessage chat SDK: the plain result callback (code 0 is success).
package cn.jpush.im.api;

public abstract class BasicCallback {

    public abstract void gotResult(int responseCode, String responseMessage);
}
