// Stand-in for the WeChat SDK's BaseReq (not served here): what every request to WeChat carries.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
