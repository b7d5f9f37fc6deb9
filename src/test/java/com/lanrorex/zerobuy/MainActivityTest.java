/*
 * Checks the main screen under Robolectric: page switching and menu targets, the stock-right
 * page's cart bridge and 30-second reload, and link handling in the web pages. It also covers
 * second-kill totals and the payment intent, and the cart's counts, checks, payment and deletion.
 * Helpers find the fragment in main_content, a view inside it, and the next started activity. ROSE
 * and TEA are cart JSON with every field the cart requires.
 */
package com.lanrorex.zerobuy;

import static com.lanrorex.TestSupport.callBridge;
import static com.lanrorex.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrorex.TestSupport;
import com.lanrorex.data.ShopCarData;
import com.lanrorex.other.GoodTopActivity;
import com.lanrorex.pojo.ShopCarItem;
import com.lanrorex.study.ListViewDemoActivity;
import com.lanrorex.study.WebViewDemoActivity;
import com.lanrorex.util.LoadImage;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import net.sourceforge.gallarel.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rose has postage 10 and tea none, so each sum shows whether postage was added.
     */
    static final String ROSE = "{\"id\":\"1001\",\"name\":\"玫瑰花\",\"price\":99,\"kuaidi\":10,\"jpgpath\":\"rose.png\"}";
    static final String TEA = "{\"id\":\"1002\",\"name\":\"龙井茶\",\"price\":58,\"kuaidi\":0,\"jpgpath\":\"tea.png\"}";
    MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    Fragment page() {
        return activity.getFragmentManager().findFragmentById(R.id.main_content);
    }

    <T extends View> T view(int id) {
        // Looks inside the current fragment's view, so call it only after a page switch has been
        // idled.
        return page().getView().findViewById(id);
    }

    String startedScreen() {
        // getNextStartedActivity removes the intent it returns, so each call reads the next screen
        // started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsShowPagesAndMenuOpensScreens() {
        assertTrue(page() instanceof StockRightFragment);
        click(activity, "秒杀");
        assertTrue(page() instanceof SecondKillFragment);
        click(activity, "购物车");
        assertTrue(page() instanceof ShopCarFragment);
        click(activity, "股权");
        assertTrue(page() instanceof StockRightFragment);
        click(activity, "好货榜");
        assertEquals(GoodTopActivity.class.getName(), startedScreen());
        shadowOf(activity).clickMenuItem(R.id.menu_login);
        assertEquals(LoginActivity.class.getName(), startedScreen());
        shadowOf(activity).clickMenuItem(R.id.menu_listviewdemo);
        assertEquals(ListViewDemoActivity.class.getName(), startedScreen());
        shadowOf(activity).clickMenuItem(R.id.menu_webviewdemo);
        assertEquals(WebViewDemoActivity.class.getName(), startedScreen());
    }

    @Test
    public void stockRightPageAddsToCartAndReloadsEvery30s() throws Exception {
        WebView webView = view(R.id.webView);
        String url = "http://www.store.example/app/stockright.jsp";
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Adding through the page's bridge stores the whole item in ShopCarData, postage and
        // picture path included.
        callBridge(webView, "stockright", "addtoshopcar", ROSE);
        assertEquals("商品玫瑰花加入购物车", ShadowToast.getTextOfLatestToast());
        ShopCarItem item = ShopCarData.getAll(activity).get(0);
        assertEquals("1001", item.getId());
        assertEquals(10, item.getKuaiDi());
        assertEquals("rose.png", item.getImgurl());

        // After the WebView leaves the page, 30 seconds of looper time must bring the page address
        // back.
        webView.loadUrl("about:blank");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Pause and resume come 40 seconds in. Without a restart, the next reload would fall at 60
        // s, inside the 29 s that follow. Since the page has not reloaded 29 s later but has one
        // second after, resume starts a full 30-second wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        page().onPause();
        page().onResume();
        webView.loadUrl("about:blank");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void storePageLinksOpenTheGivenAddress() {
        String link = "http://www.store.example/app/product.jsp?id=1001";
        for (String page : new String[]{"股权", "秒杀"}) {
            click(activity, page);
            WebView webView = view(R.id.webView);
            // Both web pages open links in their own WebView: the client claims the request and
            // loads the address itself.
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, request(link)));
            assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void secondKillTotalsSelectionWithPostageAndPays() throws Exception {
        click(activity, "秒杀");
        WebView webView = view(R.id.webView);
        assertEquals("http://www.store.example/app/secondkill.jsp", shadowOf(webView).getLastLoadedUrl());
        TextView sum = view(R.id.secondkill_moneysumer);
        // selectproduct toggles an item: two picks give 99 + 10 + 58 = 167, and picking tea again
        // drops the sum to 109.
        callBridge(webView, "secondkill", "selectproduct", "{\"id\":\"1001\",\"price\":99,\"kuaidi\":10}");
        callBridge(webView, "secondkill", "selectproduct", "{\"id\":\"1002\",\"price\":58,\"kuaidi\":0}");
        assertEquals("￥167.0", sum.getText().toString());
        callBridge(webView, "secondkill", "selectproduct", "{\"id\":\"1002\",\"price\":58,\"kuaidi\":0}");
        assertEquals("￥109.0", sum.getText().toString());

        // The payment screen gets the sum in whole units, action type "3" for this page, and
        // parallel id and count lists with one unit per selected item.
        click(activity, "去支付");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(109, pay.getIntExtra("KEY_PAY_PAYSUM", 0));
        assertEquals("3", pay.getStringExtra("KEY_PAY_ACTIONTYPE"));
        assertEquals(Arrays.asList("1001"), pay.getStringArrayListExtra("KEY_PAY_PAY_IDLIST"));
        assertEquals(Arrays.asList("1"), pay.getStringArrayListExtra("KEY_PAY_PAY_NUMLIST"));
    }

    @Test
    public void cartCountsChecksPaysAndDeletesPaidItems() throws Exception {
        TestSupport.startServer();
        // Items are added before the cart page opens, so the page reads them when it is created.
        ShopCarData.Add(ROSE, activity);
        ShopCarData.Add(TEA, activity);
        click(activity, "购物车");
        ListView list = view(R.id.shopcar_listView);
        TextView sum = view(R.id.shopcar_moneysumer);
        assertEquals(2, list.getAdapter().getCount());
        // Both items start checked: 99 + 10 + 58 = 167.
        assertEquals("￥167", sum.getText().toString());
        // Waits for both pictures, so the later steps begin with the list fully loaded.
        TestSupport.waitFor(() -> item(list, 0).getBitmap() != null && item(list, 1).getBitmap() != null);

        // The test doesn't rely on list order; the rose's row is found by its id.
        int rose = item(list, 0).getId().equals("1001") ? 0 : 1;
        // getView with no recycled view builds a fresh row bound to the item, so its buttons act
        // on the adapter's data.
        list.getAdapter().getView(rose, null, list).findViewById(R.id.shopcar_item_product_add).performClick();
        // One more rose: 2 × 99 + 10 + 58 = 266, with a line total of 208.
        assertEquals("￥266", sum.getText().toString());
        assertEquals(208, item(list, rose).getTotal());
        list.getAdapter().getView(rose, null, list).findViewById(R.id.shopcar_item_product_sub).performClick();
        assertEquals("￥167", sum.getText().toString());
        // Unchecking tea leaves only the rose selected: 99 + 10 = 109.
        list.getAdapter().getView(1 - rose, null, list).findViewById(R.id.shopcar_item_product_check).performClick();
        assertEquals("￥109", sum.getText().toString());

        click(activity, "去支付");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(109, pay.getIntExtra("KEY_PAY_PAYSUM", 0));
        assertEquals("4", pay.getStringExtra("KEY_PAY_ACTIONTYPE"));
        assertEquals(Arrays.asList("1001"), pay.getStringArrayListExtra("KEY_PAY_PAY_IDLIST"));
        // A RESULT_OK answer from the payment screen must make the cart show a dialog and delete
        // the paid rose, leaving the tea.
        shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, ShopCarData.getAll(activity).size());
        assertEquals("1002", ShopCarData.getAll(activity).get(0).getId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cartDeletedWhilePicturesLoadKeepsEachItemsPicture() throws Exception {
        TestSupport.startServer();
        ShopCarData.Add(ROSE, activity);
        ShopCarData.Add(TEA, activity);
        // Holding the image requests keeps both pictures loading while a row is deleted.
        TestSupport.watchRequests(true);
        click(activity, "购物车");
        ListView list = view(R.id.shopcar_listView);
        // Row 1 is unchecked, so the delete removes row 0's item and row 1's item moves up to
        // position 0.
        list.getAdapter().getView(1, null, list).findViewById(R.id.shopcar_item_product_check).performClick();
        click(activity, "删除");
        TestSupport.release();
        ShopCarItem left = item(list, 0);
        TestSupport.waitFor(() -> left.getBitmap() != null);
        // The remaining item's picture must be the one at its own address, not the deleted row's
        // picture arriving late into the shifted position.
        assertTrue(left.getBitmap().sameAs(LoadImage.getHttpBitmap(left.getImgurl())));
    }

    static ShopCarItem item(ListView list, int i) {
        return (ShopCarItem) list.getAdapter().getItem(i);
    }

    /**
     * A minimal main-frame GET with a gesture, enough for shouldOverrideUrlLoading to read its
     * address.
     */
    static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
