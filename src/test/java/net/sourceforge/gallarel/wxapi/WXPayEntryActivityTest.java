package net.sourceforge.gallarel.wxapi;

import static com.lanrorex.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lanrorex.TestSupport;
import com.lanrorex.data.UserData;
import com.lanrorex.pojo.User;
import com.lanrorex.zerobuy.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    static final String NOT_LOGGED_IN = "没有登陆,请登录后再支付,在主界面中菜单条上选择登陆界面进行登陆或注册.";

    static WXPayEntryActivity start(String userid) {
        if (userid != null) {
            User user = new User();
            user.setId(userid);
            UserData.Insert(user, Robolectric.buildActivity(Activity.class).get());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
        intent.putExtra("KEY_PAY_PAYSUM", 99);
        intent.putExtra("KEY_PAY_ACTIONTYPE", "4");
        intent.putStringArrayListExtra("KEY_PAY_PAY_IDLIST", new ArrayList<>(Arrays.asList("1001")));
        intent.putStringArrayListExtra("KEY_PAY_PAY_NUMLIST", new ArrayList<>(Arrays.asList("1")));
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    static String result(Activity activity) {
        return ((TextView) activity.findViewById(R.id.showresult)).getText().toString();
    }

    /** Clicks a pay button and runs the main looper until the pay thread has posted its answer. */
    static void pay(Activity activity) throws InterruptedException {
        click(activity, "微信支付");
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void payButtonsAskToLogInFirst() {
        WXPayEntryActivity activity = start(null);
        assertEquals("支付金额为:¥99", ((TextView) activity.findViewById(R.id.showpayinfo)).getText().toString());
        click(activity, "微信支付");
        assertEquals(NOT_LOGGED_IN, result(activity));
        ((TextView) activity.findViewById(R.id.showresult)).setText("");
        click(activity, "支付宝支付");
        assertEquals(NOT_LOGGED_IN, result(activity));
    }

    @Test
    public void weChatPayPostsTheOrderThenPaysAgainWithTheSavedString() throws Exception {
        TestSupport.register("wxpay1", "pw");
        WXPayEntryActivity activity = start("wxpay1");
        click(activity, "支付宝支付");
        assertEquals("暂时不支持支付宝支付.", result(activity));

        pay(activity);
        String saved = activity.mPayStr_WX;
        assertTrue(new JSONObject(saved).has("prepayid"));
        pay(activity);
        assertEquals(saved, activity.mPayStr_WX);
        assertEquals("暂时不支持支付宝支付.", result(activity));
    }

    @Test
    public void twoQuickTapsPostOneOrder() throws Exception {
        TestSupport.register("wxpay2", "pw");
        WXPayEntryActivity activity = start("wxpay2");
        List<String> seen = TestSupport.watchRequests(true);
        click(activity, "微信支付");
        click(activity, "微信支付");
        Thread.sleep(500);
        TestSupport.release();
        TestSupport.waitFor(() -> activity.mPayStr_WX.length() > 0);
        assertEquals(1, seen.size());
    }

    @Test
    public void weChatPayShowsTheServersRefusal() throws Exception {
        TestSupport.startServer();
        WXPayEntryActivity activity = start("nobody-on-server");
        pay(activity);
        assertTrue(result(activity), result(activity).startsWith("支付失败:服务返回错误{\"retcode\""));
    }

    @Test
    public void weChatAnswersShowTheirResult() {
        WXPayEntryActivity activity = start("u1");
        BaseResp resp = new BaseResp() {
            public int getType() {
                return ConstantsAPI.COMMAND_PAY_BY_WX;
            }
        };
        resp.errStr = "!";
        resp.errCode = -2;
        activity.onResp(resp);
        assertEquals("支付已取消!", result(activity));
        resp.errCode = -4;
        activity.onResp(resp);
        assertEquals("支付被拒绝!", result(activity));
        resp.errCode = -1;
        activity.onResp(resp);
        assertTrue(result(activity).startsWith("支付消息:!,请重新支付"));
        assertFalse(activity.isFinishing());
        resp.errCode = 0;
        activity.onResp(resp);
        assertTrue(result(activity).endsWith("支付成功"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
