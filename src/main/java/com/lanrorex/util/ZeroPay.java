/*
 * Builds order and payment requests as GET query strings against the shop server and passes the
 * server's reply to a payment hook chosen by pay type. Subclasses supply WxPay and ALiPay. This
 * class only assembles parameters, keeps the raw pay string and records failures in mErrorMsg,
 * which the caller reads after a false or empty result. Orders are placed in one of two ways: paid
 * at once, or returned as an order number for a later PayOrder call.
 */
package com.lanrorex.util;

import com.lanrorex.common.Constants;
import com.lanrorex.pojo.ShopCarItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ZeroPay
{
	protected final static String PayOrder_URL="http://www.shop.example/PayOrder";
	protected final static String PostOrder_URL="http://www.shop.example/PostOrder";
	protected String WX_payStr="";// 微信支付串
	protected String ALI_payStr="";// 阿里支付串
	public final static String PAY_TYPE_ALI="ALI";
	public final static String PAY_TYPE_WX="WX";
	/**
	 * Written only on failure and never reset, so after a later success it can still hold the
	 * message from an earlier failed call.
	 */
	public String mErrorMsg="";

	/*
	 * 直接下单 后直接支付
	 * 
	 * userid 用户ID price 钱 listItem 宝贝ID和宝贝数量
	 * actiontype 下单类型 1,众筹 2,邀请 3,秒杀 4,普通 paytype "WX" 微信 "ALI" 阿里支付
	 */
	public boolean PostOrderWithPay(String userid,int price,ArrayList<ShopCarItem> listItem,String actiontype,String paytype)
	{
		StringBuffer sb=new StringBuffer();
		sb.append("userid="+userid+"&");
		sb.append("price="+price+"&");
		sb.append("num="+listItem.size()+"&");
		sb.append("paytype="+paytype+"&");

		// Items are numbered from 1: two items give id1, id1num, id2 and id2num, matching the
		// num=2 sent above.
		for (int i=0;i<listItem.size();i++)
		{
			sb.append("id"+(i+1)+"="+listItem.get(i).getId()+"&");
			sb.append("id"+(i+1)+"num="+listItem.get(i).getNum()+"&");
		}
		// Values are appended without URL encoding, so userid, ids and actiontype must not contain
		// & or = characters.
		sb.append("actiontype="+actiontype);//actiontype最后一个去除了&
		String content=HttpGetPost.httpGet(PostOrder_URL+"?"+sb.toString());
		boolean bOK=false;
		if ((content!=null)&&(content.length()>=0))
		{
			// Any paytype other than PAY_TYPE_WX, including null or an unknown string, goes to the
			// ALI path.
			if (PAY_TYPE_WX.equals(paytype))
			{
				WX_payStr=content;
				bOK=WxPay(content);
			}
			else
			{
				ALI_payStr=content;
				bOK=ALiPay(content);
			}
		}
		else
		{
			mErrorMsg="\u670d\u52a1\u5668\u8bf7\u6c42\u9519\u8bef"+HttpGetPost.mErrorMsg;
			android.util.Log.e(Constants.TAG,mErrorMsg);
		}
		return bOK;
	}

	/*
	 * 直接下单
	 * 
	 * userid 用户ID price 钱 listItem 宝贝ID和宝贝数量
	 * actiontype 下单类型 1,众筹 2,邀请 3,秒杀 4,普通 paytype "WX" 微信 "ALI" 阿里支付
	 */
	public String PostOrderNoPay(String userid,int price,ArrayList<ShopCarItem> listItem,String actiontype,String paytype)
	{
		String orderno="";
		StringBuffer sb=new StringBuffer();
		sb.append("userid="+userid+"&");
		sb.append("price="+price+"&");
		sb.append("num="+listItem.size()+"&");
		sb.append("paytype="+paytype+"&");

		for (int i=0;i<listItem.size();i++)
		{
			sb.append("id"+(i+1)+"="+listItem.get(i).getId()+"&");
			sb.append("id"+(i+1)+"num="+listItem.get(i).getNum()+"&");
		}
		sb.append("actiontype="+actiontype);// actiontype最后一个去除了&
		String content=HttpGetPost.httpGet(PostOrder_URL+"?"+sb.toString());

		if ((content!=null)&&(content.length()>=0))
		{
			JSONObject json=null;
			try
			{
				json=new JSONObject(content);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				mErrorMsg="\u670d\u52a1\u8fd4\u56de\u9519\u8bef"+content;
				android.util.Log.e(Constants.TAG,mErrorMsg);
				return orderno;
			}
			// A reply that parses but lacks orderno is a failure and returns the empty string, as
			// a parse error does.
			if ((json!=null)&&(json.has("orderno")))
			{
				try
				{
					orderno=json.getString("orderno");
					price=json.getInt("price");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					mErrorMsg="\u670d\u52a1\u8fd4\u56de\u9519\u8bef"+content;
					android.util.Log.e(Constants.TAG,mErrorMsg);

				}
			}
			else
			{
				mErrorMsg="\u670d\u52a1\u8fd4\u56de\u9519\u8bef"+content;
				android.util.Log.e(Constants.TAG,mErrorMsg);
			}
		}
		else
		{
			mErrorMsg="\u670d\u52a1\u5668\u8bf7\u6c42\u9519\u8bef"+HttpGetPost.mErrorMsg;
			android.util.Log.e(Constants.TAG,mErrorMsg);
		}
		return orderno;
	}

	/*
	 * 0元购支付
	 * 
	 * orderno 订单号 userid 用户ID price 钱 paytype "WX" 微信 "ALI" 阿里支付
	 */
	public boolean PayOrder(String userid,String orderno,int price,String paytype)
	{
		// Takes the orderno returned by PostOrderNoPay; the reply is passed to the hook but not
		// stored in WX_payStr or ALI_payStr.
		String url=PayOrder_URL+"?userid="+userid+"&orderno="+orderno+"&price="+price+"&paytype="+paytype;

		String content=HttpGetPost.httpGet(url);
		boolean bOK=false;
		if ((content!=null)&&(content.length()>=0))
		{
			if (PAY_TYPE_WX.equals(paytype))
			{
				bOK=WxPay(content);
			}
			else
			{
				bOK=ALiPay(content);
			}
		}
		else
		{
			mErrorMsg="\u670d\u52a1\u5668\u8bf7\u6c42\u9519\u8bef"+HttpGetPost.mErrorMsg;
			android.util.Log.e(Constants.TAG,mErrorMsg);
		}
		return bOK;
	}

	// 调用平台微信支付 调用成功返回true
	abstract public boolean WxPay(String jsonstr);

	// 调用平台阿里支付 调用成功返回true
	abstract public boolean ALiPay(String jsonstr);

	// 返回微信支付串
	public String getWX_payStr()
	{
		return WX_payStr;
	}

	/**
	 * Returns false here; a subclass can override it.
	 */
	public boolean AddToShopCar(String id,int price,String userid)
	{
		return false;

	}
}
