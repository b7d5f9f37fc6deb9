/*
 * Shows a splash page from the app's assets in a WebView, then after one second reads the stored
 * user and starts a worker thread that sends a login request. The worker parses the JSON reply
 * into the user record and saves it when no error was recorded, then hands control back to the UI
 * thread through mHandler. There, cookies are copied into the WebView cookie store on success, and
 * a Timer starts MainActivity two seconds later and closes this screen. MyWebClient keeps link
 * clicks inside the WebView and swaps failed main-frame loads for the bundled error page, as the
 * chrome client does for titles containing "404".
 */
package com.lanrorex.zerobuy;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanrorex.data.UserData;
import com.lanrorex.pojo.User;
import com.lanrorex.util.HttpGetPost;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends AppCompatActivity {
    private ProgressDialog dialog;

    WebView mWebView;
    /**
     * The Handler is built with the activity on the main thread, so both the delayed login start
     * and the worker's result callback run on the UI thread.
     */
    private Handler mHandler = new Handler();

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        mWebView = findViewById(R.id.webView_splash);
        WebSettings webSettings=mWebView.getSettings();
        // A cached copy is used even when stale; the network is used only when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setWebViewClient(new MyWebClient());
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                // A page whose title contains "404", such as a server not-found page, is stopped
                // and replaced by the bundled error page.
                if(title.contains("404")){
                    view.stopLoading();
                    // 转到错误界面
                    view.loadUrl("file:///android_asset/errorpage.html");
                }
            }
        });
        mWebView.loadUrl("file:///android_asset/welcome.html");

        // 发送消息，在时间值结束后，转到界面
        mHandler.postDelayed(new Runnable() {
            public void run() {
                Login();
            }
        }, 1000);        
    }

    public void Login() {
        //登录,为修改数据加cookies
        User user = UserData.getAll(this);
        // A missing record or empty id does not stop the flow: the request is still sent with an
        // empty id and password, so guests also reach the main screen.
        if(user == null || user.getId() == null || user.getId().length() < 1) {
            Toast.makeText(this, "您未注册或登陆,登陆后享有更多的权利", Toast.LENGTH_SHORT).show();
            user = new User();
            user.setId("");
            user.setPasswd("");
        }

        // Uri.encode escapes the values, so a password containing & or = cannot split the query
        // string.
        String url = "http://www.shop.example/app/getuserinfo.jsp?login=login&id=" + Uri.encode(user.getId()) + "&passwd=" + Uri.encode(user.getPasswd());
        String msg = "登陆";
        myRunnable myrun = new myRunnable(this, user, url, msg);
        // The request runs on its own thread because Android does not allow network calls on the
        // main thread.
        Thread mythread = new Thread(myrun);
        mythread.start();
    }

    private class myRunnable implements Runnable {
        String url = "";
        String msg = "";
        String error = "";
        Activity activity;
        User   user;

        myRunnable(Activity a, User u, String url, String msg) {
            activity = a;
            this.user=u;
            this.url = url;
            this.msg = msg;
        }

        @Override
        public void run() {
            // The transport outcome is read from HttpGetPost's static mRCode and mErrorMsg right
            // after the call returns.
            String rtn = HttpGetPost.httpPost(url);

            if (!HttpGetPost.mRCode) {
                error = HttpGetPost.mErrorMsg;
            }
            // A null reply skips parsing and saving, but the UI step below still runs.
            if(rtn != null) {
                String username = "";
                String address = "";
                String passwd = "";
                // Keys absent from the reply leave these as empty strings, so the user record is
                // overwritten with blanks for those fields.
                String return_userid = "";
                try {
                    JSONObject jsonObj = new JSONObject(rtn);
                    if(jsonObj.has("error")) {
                        error =jsonObj.getString("error");
                    }

                    if(jsonObj.has("userid")) {
                        return_userid =jsonObj.getString("userid");
                    }
                    if(jsonObj.has("username")) {
                        username =jsonObj.getString("username");
                    }
                    if(jsonObj.has("address")) {
                        address =jsonObj.getString("address");
                    }
                    if(jsonObj.has("passwd")) {
                        passwd =jsonObj.getString("passwd");
                    }
                    user.setId(return_userid);
                    user.setPasswd(passwd);
                    user.setName(username);
                    user.setAddress(address);
                } catch (JSONException e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }

                // Saved only when no transport, server or parse error occurred; a reply like
                // {"error":"x"} leaves the stored record as it was.
                if(error.length() <= 0)
                    UserData.Insert(user, activity);
            }

            //做个延时转入主界面
            mHandler.post(new Runnable() {
                public void run() {
                    if(error == null || error.length() <= 0)
                    {
                        // Cookies are synced only when no error was recorded.
                        HttpGetPost.synCookiesToWebKit("http://www.shop.example/app/welcome.html");
                    }
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);

                    //定时器
                    Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            System.out.println("welcome timer task ======");
                            WelcomeActivity.this.startActivity(intent);
                            WelcomeActivity.this.finish();
                            timer.cancel();
                        }
                    };
                    // After 2000 ms the task opens MainActivity, finishes this activity and
                    // cancels its own Timer so the timer thread ends.
                    timer.schedule(task, 2000);
                }
            });
        }

    }


    /**
     * 要覆盖重写WebViewClient，否则会调用系统的浏览器来处理WebView里的超链接。
     */
    private final class MyWebClient extends WebViewClient {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri url = request.getUrl();
            //网页不要跳转，在本webview中显示
            view.loadUrl(url.toString());
            // Returning true after loading the URL here keeps navigation in this WebView instead
            // of handing it to another app.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request,  WebResourceError error) {
            // Failures of sub-resources such as images or scripts are ignored; only a failed main
            // page is replaced.
            if (request.isForMainFrame())
                view.loadUrl("file:///android_asset/errorpage.html");
        }

    }

}
