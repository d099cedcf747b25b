// Stand-in for the WeChat SDK's BaseResp: the WeChat client's answer, with its type (5 for a payment) and error code (0 done, -1 failed, -2 cancelled).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    public abstract int getType();
}
