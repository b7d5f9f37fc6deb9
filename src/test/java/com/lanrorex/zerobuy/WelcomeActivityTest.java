package com.lanrorex.zerobuy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.lanrorex.TestSupport;
import com.lanrorex.data.UserData;
import com.lanrorex.pojo.User;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void storedUserIsLoggedInThenMainScreenOpens() throws Exception {
        TestSupport.register("welcome1", "pw1");
        List<String> seen = TestSupport.watchRequests(false);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView_splash);
        assertEquals("file:///android_asset/welcome.html", shadowOf(webView).getLastLoadedUrl());
        User user = new User();
        user.setId("welcome1");
        user.setPasswd("pw1");
        UserData.Insert(user, activity);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor(() -> CookieManager.getInstance().getCookie("http://www.shop.example/app/welcome.html") != null);
        assertEquals("welcome1", UserData.getAll(activity).getName());
        TestSupport.release();
        assertEquals(Arrays.asList("POST http://www.shop.example/app/getuserinfo.jsp"), seen);
        assertTrue(CookieManager.getInstance().getCookie("http://www.shop.example/").contains("JSESSIONID="));

        TestSupport.waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withoutStoredUserAsksToRegister() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("您未注册或登陆,登陆后享有更多的权利", ShadowToast.getTextOfLatestToast());
    }
}
