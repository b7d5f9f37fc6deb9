// Stand-in for WeChat's SDK (payment service, not rebuilt): a request to or from WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
