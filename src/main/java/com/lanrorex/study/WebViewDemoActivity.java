package com.lanrorex.study;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanrorex.zerobuy.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebViewDemoActivity extends AppCompatActivity {
	/**
	 * Created while the activity is built on the main thread, so the runnables posted to it run
	 * there too.
	 */
	private Handler mHandler = new Handler();
	private WebView mWebView;
	private static final String LOG_TAG = "WebViewDemo";

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studywebviewdemo);
		mWebView = findViewById(R.id.webViewdemo);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);

		mWebView.setWebViewClient(new MyWebClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// Page script reaches the annotated methods of this object as demo, for example
		// demo.CalledByJS('x').
		mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
		mWebView.loadUrl("file:///android_asset/demowebview.html");
	}
	private final class DemoJavaScriptInterface {

		DemoJavaScriptInterface() {
		}

		/**
		 * This is not called on the UI thread. Post a runnable to invoke
		 * loadUrl on the UI thread.
		 */
		@JavascriptInterface
		public void CalledByJS(final String para) {
			// Both the reload and the toast touch the view, which is why the work goes through the
			// handler rather than running on the calling thread.
			mHandler.post(new Runnable() {
				public void run() {
					mWebView.loadUrl("file:///android_asset/demowebview.html");
					Toast.makeText(mWebView.getContext(), "被javascript调用了" + para, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/**
	 * Provides a hook for calling "alert" from javascript. Useful for
	 * debugging your javascript.
	 */
	private final class MyWebChromeClient extends WebChromeClient {
	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	        Log.d(LOG_TAG, url);
	        Log.d(LOG_TAG, message);
	        // confirm releases the page's pending alert call. Returning true stops the WebView
	        // from showing its own dialog.
	        result.confirm();
	        return true;
	    }
	}
	
	private final class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A webjs2app:// address becomes a native call; any other loads in the WebView.
			return !processURL(url);
		}
		private boolean processURL(String uri)
		{
			String prefix="webjs2app://";
			boolean notAppCall = (uri.indexOf(prefix) != 0);
			System.out.println(uri);
			if (!notAppCall)
			{
				// The call parameters are fixed here and do not come from the URL: sayHello with
				// the list ["haha"], success callback onSuccess and error callback onError.
				Map<String,Object> mapParams = new HashMap<String,Object>();
				mapParams.put("functionName", "sayHello");
				mapParams.put("success", "onSuccess");
				mapParams.put("error", "onError");
				ArrayList<String> argList = new ArrayList<String>();
				argList.add("haha");
				mapParams.put("args", argList);
				if (mapParams == null)
					return false;
				Object functionName = mapParams.get("functionName");
				if (functionName == null)
				{
					return false;
				}
				Object success = mapParams.get("success");
				Object error = mapParams.get("error");
				Object args = mapParams.get("args");
		        callNativeFunction((String) functionName, args, success, error);
			}
			return notAppCall;
		}
		private void callNativeFunction(String functionName, Object args, Object successFunc, Object errorFunc)
		{
			try
	        {
	        	// Finds only a public method with exactly the signature (WebView, Object, Object,
	        	// Object). An unknown name is dropped without any message.
	        	Method method = JsFunctions.class.getMethod(functionName, new Class[]{WebView.class, Object.class, Object.class, Object.class});
	        	// A new JsFunctions, bound to the enclosing activity, is built for each call, so
	        	// it keeps no state between calls.
	        	method.invoke((new WebViewDemoActivity.JsFunctions()), mWebView,args, successFunc, errorFunc);
	        }
	        catch (NoSuchMethodException e)
	        {
	        }
	        catch (InvocationTargetException e)
	        {
	            e.printStackTrace();
	        }
	        catch (IllegalAccessException e)
	        {
	            e.printStackTrace();
	        }
		}
	}
	
	
	public void CallJsFunction(View view)
	{
		// Runs the page's CalledByAndroid function with the literal string param.
		mWebView.loadUrl("javascript:CalledByAndroid('" + "param" + "')");
	}
	/**
	 * Targets of the reflective dispatch. A new native function for webjs2app links must be a
	 * public method here taking (WebView, Object, Object, Object).
	 */
	public class JsFunctions {
		private final JsFunctions instance = this;
		
		
		/**
		 * With non-null args, the first element of the list is logged and the success callback
		 * runs. With the fixed parameters this logs haha and loads
		 * javascript:onSuccess('{age:18}'). With null args, the error callback runs as
		 * javascript:onError().
		 */
		public void sayHello(WebView webView, Object args, Object successFunc, Object errorFunc) {
			if (args != null)
			{
				Log.d("sayHello", ((ArrayList)args).get(0).toString());
				if (successFunc != null)
				{
					callJSFunction(webView, String.valueOf(successFunc), args);
				}
			}
			else
			{
				if (errorFunc != null)
				{
					callJSFunction(webView, String.valueOf(errorFunc), args);
				}
			}
		}
		public void callJSFunction(WebView webView,String successFunc,Object args)
		{
			String jsonValue = null;
			// Any non-null args produce the same fixed JSON text. Null args call the function with
			// no argument.
			if (args != null) {
				jsonValue = "{age:18}";
			}
			if (jsonValue != null){
				webView.loadUrl("javascript:" + successFunc + "('" + jsonValue + "')");
			} else {
				webView.loadUrl("javascript:" + successFunc + "()");
			}
		}
	    /**
	     * Returns this same object, which the field captured at construction.
	     */
	    public JsFunctions getInstance() {
	        return instance;
	    }
	}
}
