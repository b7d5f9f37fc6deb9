/*
 * Sends HTTP GET requests or form POSTs and returns the body as UTF-8 text, or null on failure.
 * Both public calls go through request, which first clears the shared static mRCode and mErrorMsg
 * and then sets them. Callers must read these right after the call, before another request
 * overwrites them. The static block installs a process-wide CookieManager, so cookies a server
 * sets are sent back on later requests. synCookiesToWebKit copies those cookies into the WebView's
 * store.
 */
package com.lanrorex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class HttpGetPost
{
	public static boolean mRCode=false;// 最近一次请求是否成功
	public static String mErrorMsg="";// 失败原因

	// 保存服务器设置的cookies，之后的请求自动带回
	static
	{
		if (CookieHandler.getDefault()==null)
		{
			CookieHandler.setDefault(new CookieManager());
		}
	}

	/*
	 * GET请求
	 * @param url地址
	 * @return 返回内容，失败返回null
	 */
	public static String httpGet(String url)
	{
		return request(url,null);
	}

	/*
	 * POST请求：url中?之后的参数放在请求体中发送，不出现在地址里
	 * @param url地址和参数
	 * @return 返回内容，失败返回null
	 */
	public static String httpPost(String url)
	{
		int i=url.indexOf('?');
		// With no '?', an empty body still makes the request a POST; for "a.jsp?id=1", the body
		// "id=1" is posted to "a.jsp".
		return i<0 ? request(url,"") : request(url.substring(0,i),url.substring(i+1));
	}

	// body为null时GET，否则以表单POST
	private static String request(String url,String body)
	{
		mRCode=false;
		mErrorMsg="";
		try
		{
			HttpURLConnection conn=(HttpURLConnection)new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (body!=null)
			{
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
				OutputStream os=conn.getOutputStream();
				os.write(body.getBytes("UTF-8"));
				os.close();
			}
			// Any status other than 200 fails, redirects and 204 included, and the message becomes
			// "HTTP <code>".
			if (conn.getResponseCode()!=HttpURLConnection.HTTP_OK)
			{
				mErrorMsg="HTTP "+conn.getResponseCode();
				conn.disconnect();
				return null;
			}
			InputStream is=conn.getInputStream();
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			byte[] buf=new byte[4096];
			int len;
			// read returns -1 at end of stream; the > 0 check also stops on a zero-length read.
			while ((len=is.read(buf))>0)
			{
				bos.write(buf,0,len);
			}
			is.close();
			mRCode=true;
			return bos.toString("UTF-8");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			mErrorMsg=e.toString();
			return null;
		}
	}

	// 参数按UTF-8编码
	public static String URLEncoder(String str)
	{
		try
		{
			return java.net.URLEncoder.encode(str,"UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return str;
		}
	}

	// 把服务器设置的cookies交给WebView，网页中保持登陆状态
	public static void synCookiesToWebKit(String url)
	{
		android.webkit.CookieManager cookieManager=android.webkit.CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Takes the cookies stored for this address from the default CookieManager set up in the
		// static block, and hands each one to the WebView in its header text form.
		for (HttpCookie cookie : ((CookieManager)CookieHandler.getDefault()).getCookieStore().get(URI.create(url)))
		{
			cookieManager.setCookie(url,cookie.toString());
		}
		cookieManager.flush();
	}
}
