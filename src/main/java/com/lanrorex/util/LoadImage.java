/*
 * Decodes images into Bitmaps, either from a classpath resource or over HTTP, and offers a
 * background-thread variant that hands the result to an ImageView. Both network entry points go
 * through getHttpBitmap(String), which returns null on a malformed URL or any I/O failure.
 */
package com.lanrorex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class LoadImage
{
	/*
	 * 加载本地图片
	 * @param path图片路径
	 * @return bitmap图片
	 */
	public static Bitmap getLoacalBitmap(String path)
	{
		// A path that is not a classpath resource gives a null stream; try-with-resources closes
		// the stream only when it is non-null.
		try (InputStream is=LoadImage.class.getResourceAsStream(path))
		{
			return BitmapFactory.decodeStream(is);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/*
	 * 加载网络图片
	 * @param url图片路径
	 * @return bitmap图片
	 */
	public static Bitmap getHttpBitmap(String url)
	{
		URL myFileUrl=null;// 得到url
		try
		{
			myFileUrl=new URL(url);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			return null;
		}
		Bitmap bitmap=null;
		try
		{
			HttpURLConnection conn=(HttpURLConnection)myFileUrl.openConnection();
			// Both timeouts are 10000 ms, so a stalled server holds the calling thread for about
			// 10 s per phase before an IOException leaves bitmap null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.connect(); // 发送连接
			InputStream is=conn.getInputStream(); // 接收数据流

			bitmap=BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	static Bitmap mBitmap=null;

	/**
	 * Set false before the fetch starts and true once it ends; mBitmap then holds the result,
	 * which is null if the download failed.
	 */
	static boolean completed=false;

	public void Test()
	{
		completed=false;
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				mBitmap=getHttpBitmap("http://www.shop.example/app/meigui.jpg");
				completed=true;
			}
		}).start();

	}

	/*
	 * 在线程里加载网络图片并设置到视图
	 */
	public static void getHttpBitmap(final ImageView view,final String url)
	{
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				// The download runs on this worker thread, and the result may be null; passing
				// null to setImageBitmap clears the view's image.
				final Bitmap bitmap=getHttpBitmap(url);
				// 视图只能在主线程里更新
				view.post(new Runnable()
				{
					@Override
					public void run()
					{
						view.setImageBitmap(bitmap);
					}
				});
			}
		}).start();

	}
}
