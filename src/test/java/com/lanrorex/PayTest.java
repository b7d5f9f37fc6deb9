/*
 * Checks the payment code. Orders are placed and paid through the WeChat payer against the local
 * server. AliZeroPay's handling of Alipay status codes is driven through a stubbed PayTask. It
 * also covers PayResult's parsing, SignUtils' signatures against a fresh key pair, and that the
 * WeChat refresh broadcast registers the app id.
 */
package com.lanrorex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.lanrorex.alipay.AliContants;
import com.lanrorex.alipay.AliZeroPay;
import com.lanrorex.alipay.PayResult;
import com.lanrorex.alipay.SignUtils;
import com.lanrorex.pojo.ShopCarItem;
import com.lanrorex.util.ZeroPay;
import com.lanrorex.wxpay.WxConstants;
import com.lanrorex.wxpay.WxZeroPay;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Test
    public void orderCallsRecordAndPayOrders() throws Exception {
        // register starts the local server and creates the user the order belongs to; the order
        // for an unknown user below fails.
        TestSupport.register("order1", "pw");
        WxZeroPay pay = new WxZeroPay(WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), WxConstants.APP_ID));
        ArrayList<ShopCarItem> items = new ArrayList<>();
        items.add(new ShopCarItem());
        items.get(0).setId("1001");
        items.get(0).setNum(2);
        // The sum, the item list and action type "4" go to the server, which answers with a new
        // order number.
        String orderno = pay.PostOrderNoPay("order1", 198, items, "4", ZeroPay.PAY_TYPE_WX);
        assertFalse(orderno.isEmpty());
        assertTrue(pay.PayOrder("order1", orderno, 198, ZeroPay.PAY_TYPE_WX));

        // An order number the server doesn't know is refused with a retcode answer, and the payer
        // reports it with the raw answer in mErrorMsg.
        assertFalse(pay.PayOrder("order1", orderno + "0", 198, ZeroPay.PAY_TYPE_WX));
        assertTrue(pay.mErrorMsg.startsWith("服务返回错误{\"retcode\""));
        // Cleared so the next check sees only the message from the unknown user's order.
        pay.mErrorMsg = "";
        assertEquals("", pay.PostOrderNoPay("nobody", 198, items, "4", ZeroPay.PAY_TYPE_WX));
        assertTrue(pay.mErrorMsg.startsWith("服务返回错误{\"retcode\""));
    }

    @Test
    public void aliPayReadsAlipaysAnswer() {
        String[] status = {"9000"};
        // The stub answers in Alipay's format, with the status read from the array, so each step
        // can change it without building a new payer.
        AliZeroPay pay = new AliZeroPay(new PayTask(null) {
            @Override
            public String pay(String orderInfo, boolean showLoading) {
                return "resultStatus={" + status[0] + "};memo={};result={}";
            }
        });
        assertTrue(pay.ALiPay("{\"orderno\":\"1\"}"));
        assertEquals("支付成功", pay.mErrorMsg);
        // 8000 still returns true but with the pending-confirmation message; 6001 returns false.
        status[0] = "8000";
        assertTrue(pay.ALiPay("{\"orderno\":\"1\"}"));
        assertEquals("支付结果确认中", pay.mErrorMsg);
        status[0] = "6001";
        assertFalse(pay.ALiPay("{\"orderno\":\"1\"}"));
        assertEquals("支付失败", pay.mErrorMsg);
        status[0] = "9000";
        // A retcode key in the order JSON makes ALiPay fail with the server-error message, even
        // while the stub would report 9000.
        assertFalse(pay.ALiPay("{\"retcode\":1}"));
        assertEquals("服务返回错误{\"retcode\":1}", pay.mErrorMsg);
    }

    @Test
    public void payResultReadsItsParts() {
        PayResult result = new PayResult("resultStatus={9000};memo={处理成功};result={partner=\"1\";sign=\"a\"}");
        assertEquals("9000", result.getResultStatus());
        assertEquals("partner=\"1\";sign=\"a\"", result.getResult());
        // A missing key gives the empty string, not null.
        assertEquals("", new PayResult("memo={}").getResultStatus());
    }

    @Test
    public void signUtilsSignsWithPkcs8KeyOrAnswersEmpty() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The key text is built with java.util.Base64 and the signature is checked with the
        // matching public key over the same UTF-8 bytes.
        String sign = SignUtils.sign("partner=\"1\"", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(keys.getPublic());
        verifier.update("partner=\"1\"".getBytes(StandardCharsets.UTF_8));
        assertTrue(verifier.verify(Base64.getDecoder().decode(sign)));
        // The configured key constant must give the empty answer of SignUtils' failure path.
        assertEquals("", SignUtils.sign("partner=\"1\"", AliContants.RSA_PRIVATE));
    }

    @Test
    public void weChatRefreshBroadcastRegistersTheAppId() {
        // Clearing first means only the broadcast's registration can make the final check pass.
        WXAPIFactory.registeredAppIds.clear();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        // Broadcasts are delivered on the main looper, so it is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WXAPIFactory.registeredAppIds.contains(WxConstants.APP_ID));
    }
}
