/*
 * Shows the stock-rights web page in a WebView, reloads it every 30 seconds while the fragment is
 * resumed, and lets the page add items to the shopping cart through the "stockright" bridge
 * object. The reload chain starts in onResume and is stopped in onPause, both by setting
 * mStopFlash and by removing callbacks posted with this fragment as the token. Bridge calls pass
 * their string unchanged to ShopCarData.Add on the main thread.
 */
package com.lanrorex.zerobuy;

import android.app.Fragment;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrorex.data.ShopCarData;

public class StockRightFragment extends Fragment {

    private WebView mWebView;

    private Handler mHandler = new Handler();
    public boolean mStopFlash = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View stockRightLayout = inflater.inflate(R.layout.stockright_layout, container,false);

        return stockRightLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mWebView = view.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);

        WebSettings webSettings = mWebView.getSettings();
        //设置支持js
        webSettings.setJavaScriptEnabled(true);
        //设置 缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // The later call wins, so pages always load with LOAD_NO_CACHE.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Every navigation is loaded back into this same WebView, and only a failed main-frame
        // load switches to the bundled error page.
        mWebView.setWebViewClient(new WebViewClient(){
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri uri = request.getUrl();
                view.loadUrl(uri.toString());
                System.out.println(uri.getHost());
                System.out.println(uri.getPath());
                System.out.println(uri.getPort());
                System.out.println(uri.getQuery());

                return true;
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame())
                    view.loadUrl("file:///android_asset/errorpage.html");
            }
        });
        mWebView.addJavascriptInterface(new myJavaScriptInterface(),"stockright");
        mWebView.loadUrl("http://www.store.example/app/stockright.jsp");
    }

    // 每30秒重新加载页面，直到 mStopFlash 被置位
    public void autoFlash(){
        // Each run schedules the next, so there is one chain; the fragment is the token so onPause
        // can cancel the pending run. The delay is 30000 ms of uptime, which does not count deep
        // sleep.
        if (!mStopFlash)
            mHandler.postAtTime(new Runnable(){
                public void run(){
                    mWebView.loadUrl("http://www.store.example/app/stockright.jsp");
                    System.out.println("autoflash");
                    autoFlash();
                }
            }, this, SystemClock.uptimeMillis() + 30000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before starting, or a chain stopped by onPause could never restart.
        mStopFlash = false;
        autoFlash();
        System.out.println("onResume======");
    }

    @Override
    public void onPause() {
        super.onPause();
        mStopFlash = true;
        // The flag stops a running chain from rescheduling; removing the token's callbacks also
        // drops the reload already queued.
        mHandler.removeCallbacksAndMessages(this);
        System.out.println("onPause======");
    }

    private final class myJavaScriptInterface{

        myJavaScriptInterface(){

        }
        @JavascriptInterface
        public void addtoshopcar(final String param)
        {
            // JavaScript interface methods run on a WebView background thread, so the cart update
            // is posted to the main-thread handler.
            mHandler.post(new Runnable() {
                public void run() {
                    ShopCarData.Add(param,getActivity());
                }
            });
        }
    }
}
