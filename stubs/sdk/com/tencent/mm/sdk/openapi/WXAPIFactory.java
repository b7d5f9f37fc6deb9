// Stand-in for WeChat's SDK (payment service, not rebuilt). WeChat reports installed and supporting the
// API, keeps the registered app ids, and accepts a pay request whose fields are all set. It pays nothing:
// no answer ever comes back by itself, and handleIntent delivers none.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WXAPIFactory {
    /** The app ids registered with the stand-in WeChat, as WeChat would keep them. */
    public static final Set<String> registeredAppIds = Collections.synchronizedSet(new HashSet<String>());

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(appId);
    }

    private static class StandInWXAPI implements IWXAPI {
        private String appId;

        StandInWXAPI(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            registeredAppIds.add(appId);
            return true;
        }

        @Override
        public void unregisterApp() {
            registeredAppIds.remove(appId);
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            PayReq pay = (PayReq) req;
            for (String field : new String[]{pay.appId, pay.partnerId, pay.prepayId, pay.nonceStr,
                    pay.timeStamp, pay.packageValue, pay.sign}) {
                if (TextUtils.isEmpty(field)) {
                    return false;
                }
            }
            return true;
        }
    }
}
