/*
 * Shows a flash-sale web page in a WebView and keeps a local selection list that the page's
 * JavaScript toggles through the "secondkill" bridge object. Each bridge call is parsed on the
 * main thread, adds or removes one ShopCarItem in data, and refreshes the total label. The pay
 * button then sends the checked items' ids, quantities and integer total to WXPayEntryActivity.
 * onCreateView must run before onViewCreated and before any bridge call, because SetAllTotal reads
 * the label through mView.
 */
package com.lanrorex.zerobuy;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.lanrorex.pojo.ShopCarItem;
import com.lanrorex.wxpay.WxConstants;

import java.util.ArrayList;

import net.sourceforge.gallarel.wxapi.WXPayEntryActivity;

import org.json.JSONObject;

public class SecondKillFragment extends Fragment implements View.OnClickListener{

    public WebView mWebView;

    public View mView = null;

    /**
     * Bound to the thread that constructs the fragment, normally the main thread; bridge calls
     * post through it so data and the label are only touched there.
     */
    public Handler mHandler = new Handler();

    /**
     * Lives on the fragment rather than the view, so selections survive the view being rebuilt
     * while the fragment instance is kept.
     */
    public ArrayList<ShopCarItem> data = null;

    public SecondKillFragment(){
        data = new ArrayList<ShopCarItem>(10);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.secondkill_layout,container,false);
        // 支付按钮点击事件
        Button button = mView.findViewById(R.id.secondkill_gopay);
        button.setOnClickListener(this);
        return mView;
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

        // Every navigation is loaded back into this same WebView; returning true tells WebView the
        // request has been handled here.
        mWebView.setWebViewClient(new WebViewClient(){
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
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
                // Only a failed main-frame load swaps in the bundled error page; failed images or
                // scripts inside the page leave it as it is.
                if (request.isForMainFrame())
                    view.loadUrl("file:///android_asset/errorpage.html");
            }
        });
        // Fills the label before the page loads; with nothing selected it reads "￥0.0" because the
        // total is a float.
        SetAllTotal();
        // Registered before loadUrl because a JavaScript interface only becomes visible to pages
        // loaded after it is added.
        mWebView.addJavascriptInterface(new myJavaScriptInterface(this),"secondkill");
        mWebView.loadUrl("http://www.store.example/app/secondkill.jsp");
    }

    private final class myJavaScriptInterface{

        SecondKillFragment secondKillFragment;

        myJavaScriptInterface(SecondKillFragment secondKill){
            secondKillFragment = secondKill;
        }
        @JavascriptInterface
        public void selectproduct(final String param)
        {

            // JavaScript interface methods run on a WebView background thread, so the work is
            // posted to the main-thread handler.
            mHandler.post(new Runnable() {
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(param);
                        // Expects JSON such as {"id":"A1","price":30,"kuaidi":5}; the quantity is
                        // fixed at 1. A missing key or non-integer price throws, is logged, and
                        // leaves data unchanged.
                        secondKillFragment.SelectProduct(jsonObject.getString("id"),0,jsonObject.getInt("price"),jsonObject.getInt("kuaidi"),1);
                        secondKillFragment.SetAllTotal();
                    }
                    catch(Exception e){
                        Log.i("=====error:=====",e.getMessage());
                    }
                }
            });
        }
    }

    public void SelectProduct(String id,int idx,int price,int kuaidi,int num){
        // Acts as a toggle: if the id is already selected it is removed and nothing is added, so
        // selecting the same product twice deselects it.
        for (int i=0 ; i< data.size();i++)
        {
            if (data.get(i).getId().equals(id)){
                data.remove(i);
                return;
            }
        }
        ShopCarItem s = new ShopCarItem();
        s.setId(id);
        s.setName(id);
        s.setChecked(true);
        s.setNum(num);
        s.setPrice(price);
        s.setKuaiDi(kuaidi);
        // Example: price 30, kuaidi 5, num 1 gives a row total of 35.
        s.setTotal(s.getNum()* s.getPrice() + s.getKuaiDi());
        s.setImgurl("");
        s.setDesc("");
        data.add(s);
    }

    public void SetAllTotal(){
        TextView mtextView = mView.findViewById(R.id.secondkill_moneysumer);
        mtextView.setText("￥" + String.valueOf(getAllTotal()));
    }

    private float getAllTotal(){
        float total = 0;
        // Adds num*price+kuaidi for every checked item; items created by SelectProduct are always
        // checked. Rows of 35 and 12 give 47.0.
        for(int i=0;i<data.size();i++){
            if (data.get(i).getChecked()) {
                int price = data.get(i).getPrice();
                total += data.get(i).getNum() * price;
                total += data.get(i).getKuaiDi();
            }
        }
        return total;
    }

    private ArrayList<String> getProductIdList(){
        ArrayList<String> al = new ArrayList<String>();
        for(int i=0;i<data.size();i++){
            if (data.get(i).getChecked()) {
                al.add(data.get(i).getId());
            }
        }
        return al;
    }

    private ArrayList<String> getProductNumList(){
        ArrayList<String> al = new ArrayList<String>();
        for(int i=0;i<data.size();i++){
            if (data.get(i).getChecked()) {
                al.add(String.valueOf(data.get(i).getNum()));
            }
        }
        return al;
    }

    @Override
    public void onClick(View view){
        switch(view.getId()){
            case R.id.secondkill_gopay:{
                Intent intent = new Intent(getActivity(), WXPayEntryActivity.class);
                // The cast drops any fraction; the parts are all ints, so the float sum is
                // normally already whole.
                int price = (int)getAllTotal();
                intent.putExtra(WxConstants.KEY_PAY_PAYSUM,price);
                intent.putExtra(WxConstants.KEY_PAY_ACTIONTYPE,WxConstants.KEY_PAY_ACTIONTYPE_KILL);
                // The id and num lists use the same filter and order, so index k in both refers to
                // the same item.
                intent.putStringArrayListExtra(WxConstants.KEY_PAY_PAY_IDLIST,getProductIdList());
                intent.putStringArrayListExtra(WxConstants.KEY_PAY_PAY_NUMLIST,getProductNumList());
                startActivity(intent);
                break;
            }
            default:{
                Log.i("default","-------****************--------");
                break;
            }
        }
    }
}
