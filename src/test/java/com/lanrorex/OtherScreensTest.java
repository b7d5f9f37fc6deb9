/*
 * Checks the secondary screens and helpers under Robolectric: GoodTopActivity's two navigation
 * buttons, the list demo's four rows, and the WebView demo's calls in both directions. It also
 * checks LoadImage loading from the class path, over HTTP and into ImageViews, and that the Alipay
 * SDK's response classes report success. The WebView test drives the JavaScript bridge, the
 * WebViewClient and the WebChromeClient directly through their shadows, since no page script runs.
 */
package com.lanrorex;

import static com.lanrorex.TestSupport.callBridge;
import static com.lanrorex.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alipay.api.AlipayResponse;
import com.alipay.api.response.AlipayOfflineMaterialImageQueryResponse;
import com.lanrorex.other.GoodTopActivity;
import com.lanrorex.study.ListViewDemoActivity;
import com.lanrorex.study.WebViewDemoActivity;
import com.lanrorex.util.LoadImage;
import com.lanrorex.zerobuy.MainActivity;
import com.lanrorex.zerobuy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void goodTopOpensMainScreenAndAnotherGoodTop() {
        GoodTopActivity activity = Robolectric.buildActivity(GoodTopActivity.class).setup().get();
        // click finds the view by its visible text and idles the main looper, so the started
        // intent is ready to read.
        click(activity, "主界面");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, "好货榜");
        assertEquals(GoodTopActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listViewDemoListsFourRows() {
        ListViewDemoActivity activity = Robolectric.buildActivity(ListViewDemoActivity.class).setup().get();
        // The demo sets a bare ListView as its content, so it is the content frame's first child.
        ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("4、MyAdapter_List", list.getAdapter().getItem(3));
    }

    @Test
    public void webViewDemoCallsBothWays() throws Exception {
        WebViewDemoActivity activity = Robolectric.buildActivity(WebViewDemoActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webViewdemo);
        String page = "file:///android_asset/demowebview.html";
        // Loading a blank page first shows that the bridge call itself reloads the demo page.
        webView.loadUrl("about:blank");
        callBridge(webView, "demo", "CalledByJS", "hi");
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        assertEquals("被javascript调用了hi", ShadowToast.getTextOfLatestToast());

        click(activity, "调用JS");
        assertEquals("javascript:CalledByAndroid('param')", shadowOf(webView).getLastLoadedUrl());
        // A webjs2app address is taken by the app (true) and answered by calling onSuccess in the
        // page; the demo page itself is left to the WebView (false).
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "webjs2app://sayHello"));
        assertEquals("javascript:onSuccess('{age:18}')", shadowOf(webView).getLastLoadedUrl());
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page));

        boolean[] confirmed = {false};
        // JsResult's receiver runs when confirm() is called, so the flag proves the alert handler
        // confirmed it.
        JsResult result = new JsResult(r -> confirmed[0] = true);
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, page, "alert!", result));
        assertTrue(confirmed[0]);
        assertTrue(ShadowLog.getLogsForTag("WebViewDemo").stream().anyMatch(log -> log.msg.equals("alert!")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadImageFromClassPathHttpAndIntoView() throws Exception {
        // The resource is read by its absolute class-path name; pixel (4, 4) must have the colour
        // the test image was drawn with.
        assertEquals(Color.rgb(21, 101, 192), LoadImage.getLoacalBitmap("/blue.png").getPixel(4, 4));
        // Image addresses are answered by the local server that startServer puts behind the HTTP
        // proxy setting.
        TestSupport.startServer();
        Bitmap rose = LoadImage.getHttpBitmap("http://www.store.example/images/rose.png");
        assertEquals(Color.rgb(198, 40, 40), rose.getPixel(32, 32));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        ImageView roseView = new ImageView(activity);
        activity.setContentView(view);
        activity.addContentView(roseView, new ViewGroup.LayoutParams(64, 64));
        // Both loads run in the background; two views with different pictures show that each view
        // gets its own picture, not the one that finished last.
        LoadImage.getHttpBitmap(view, "http://www.store.example/images/honey.png");
        LoadImage.getHttpBitmap(roseView, "http://www.store.example/images/rose.png");
        Thread.sleep(500);
        // waitFor idles the main looper, where the loaded pictures are set, until both views have
        // one.
        TestSupport.waitFor(() -> view.getDrawable() != null && roseView.getDrawable() != null);
        assertTrue(rose.sameAs(((BitmapDrawable) roseView.getDrawable()).getBitmap()));
        assertFalse(rose.sameAs(((BitmapDrawable) view.getDrawable()).getBitmap()));
    }

    @Test
    public void alipayResponsesAreAlipayResponses() {
        // Checks only that the bundled Alipay SDK's response classes load and that code 10000
        // counts as success.
        AlipayResponse response = new AlipayOfflineMaterialImageQueryResponse();
        response.setCode("10000");
        assertTrue(response.isSuccess());
    }
}
