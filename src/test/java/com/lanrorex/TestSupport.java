package com.lanrorex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.lanrorex.util.HttpGetPost;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** Test helpers: the shop/store replacement behind the proxy setting, the main looper, clicks. */
public final class TestSupport {
    private static HttpServer server;

    public static synchronized void startServer() throws IOException {
        if (server == null) {
            server = ShopServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Registers a user on the server, as LoginActivity's 注册 asks it to. */
    public static void register(String id, String passwd) throws IOException {
        startServer();
        HttpGetPost.httpGet("http://www.shop.example/app/getuserinfo.jsp?roll=roll&id=" + id
                + "&passwd=" + passwd + "&name=" + id + "&address=x");
    }

    private static CountDownLatch gate;

    /** Records each request as "METHOD address"; with hold, keeps it waiting until release() (3 s at most). */
    public static List<String> watchRequests(boolean hold) {
        List<String> seen = new CopyOnWriteArrayList<>();
        gate = new CountDownLatch(hold ? 1 : 0);
        CountDownLatch wait = gate;
        ResponseCache.setDefault(new ResponseCache() {
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                seen.add(method + " " + uri);
                try {
                    wait.await(3, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                return null;
            }

            public CacheRequest put(URI uri, URLConnection conn) {
                return null;
            }
        });
        return seen;
    }

    public static void release() {
        ResponseCache.setDefault(null);
        gate.countDown();
    }

    /** Runs the main looper, where background threads post their answers, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Clicks the visible view that shows this text, as a user would. */
    public static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the page's part: calls the bridge object that the code added to the WebView. */
    public static void callBridge(WebView webView, String name, String method, String arg) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(name);
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, arg);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
