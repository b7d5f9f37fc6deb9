/*
 * Checks LoginActivity against the local server. Register and login go out as POSTs to the user
 * endpoint, their answers appear as toasts and are stored through UserData, and the session cookie
 * reaches the WebView. A failing login must answer after the click has returned. A stored user's
 * fields must fill the form at start. The helpers click and wait for a new toast, or read and set
 * EditTexts.
 */
package com.lanrorex.zerobuy;

import static com.lanrorex.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;
import android.widget.EditText;

import com.lanrorex.TestSupport;
import com.lanrorex.data.UserData;
import com.lanrorex.pojo.User;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void registerAndLoginAskTheServerAndStoreItsAnswer() throws Exception {
        TestSupport.startServer();
        // Requests are recorded but not held, so each answer arrives as soon as the server
        // replies.
        List<String> seen = TestSupport.watchRequests(false);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No user is stored yet, so the id field starts empty.
        assertEquals("", text(activity, R.id.userid));
        set(activity, R.id.userid, "login1");
        set(activity, R.id.username, "张三");
        set(activity, R.id.passwd, "pw");
        set(activity, R.id.address, "上海");
        assertEquals("注册成功", answer(activity, "注册"));
        assertEquals("张三", UserData.getAll(activity).getName());

        set(activity, R.id.passwd, "wrong");
        // A wrong password fails and leaves the stored user as it was registered.
        assertEquals("登陆失败:密码错误", answer(activity, "登陆"));
        assertEquals("上海", UserData.getAll(activity).getAddress());
        set(activity, R.id.passwd, "pw");
        assertEquals("登陆成功", answer(activity, "登陆"));
        TestSupport.release();
        // All three requests were POSTs to one address with no query string, so their parameters
        // travelled in the body.
        assertEquals(Collections.nCopies(3, "POST http://www.shop.example/app/getuserinfo.jsp"), seen);
        assertEquals("上海", UserData.getAll(activity).getAddress());
        // The server's JSESSIONID must now be in the WebView's cookie store, so store pages see
        // the same session.
        assertTrue(CookieManager.getInstance().getCookie("http://www.shop.example/app/mainpage.jsp").contains("JSESSIONID="));

        activity.findViewById(R.id.fab).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedLoginIsReportedWithoutHoldingTheScreen() throws Exception {
        TestSupport.startServer();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Port 1 makes the connection fail, and the held request means no toast can appear before
        // the click returns.
        System.setProperty("http.proxyPort", "1");
        TestSupport.watchRequests(true);
        click(activity, "登陆");
        assertEquals(0, ShadowToast.shownToastCount());
        TestSupport.release();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登陆失败:"));
        // Puts the proxy port back for later tests.
        TestSupport.startServer();
    }

    @Test
    public void showsTheStoredUser() {
        User user = new User();
        user.setId("u9");
        user.setName("李四");
        user.setPasswd("p9");
        user.setAddress("北京");
        // The user is stored through a plain activity before LoginActivity starts, so the form can
        // only come from what is stored.
        UserData.Insert(user, Robolectric.buildActivity(Activity.class).get());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("u9", text(activity, R.id.userid));
        assertEquals("李四", text(activity, R.id.username));
        assertEquals("p9", text(activity, R.id.passwd));
        assertEquals("北京", text(activity, R.id.address));
    }

    /** Clicks and waits for the answer's toast. */
    static String answer(Activity activity, String button) throws InterruptedException {
        // Toasts are counted before the click, so an older toast isn't taken as the answer.
        int shown = ShadowToast.shownToastCount();
        click(activity, button);
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
