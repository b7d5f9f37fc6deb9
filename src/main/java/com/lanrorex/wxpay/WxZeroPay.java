/*
 * Sends a WeChat payment request, built from the server's JSON answer, through the IWXAPI given to
 * the constructor. WxPay treats three kinds of answer as a server error: one that carries retcode,
 * one that isn't JSON, and one that lacks a field. In each of these cases it stores a message plus
 * the raw answer in mErrorMsg and logs it. It returns true only when sendReq accepts the request.
 */
package com.lanrorex.wxpay;

import android.util.Log;

import com.lanrorex.common.Constants;
import com.lanrorex.util.ZeroPay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付
 */
public class WxZeroPay extends ZeroPay
{
	private final IWXAPI api;

	public WxZeroPay(IWXAPI api)
	{
		this.api=api;
	}

	@Override
	public boolean WxPay(String info)
	{
		boolean result=false;
		try
		{
			JSONObject json=new JSONObject(info);
			// A retcode key marks the server's error answer; a normal answer carries the signed
			// payment fields instead.
			if (!json.has("retcode"))
			{
				// 服务器返回的支付数据填入支付请求，发给微信
				PayReq req=new PayReq();
				req.appId=json.getString("appid");
				req.partnerId=json.getString("partnerid");
				req.prepayId=json.getString("prepayid");
				req.nonceStr=json.getString("noncestr");
				req.timeStamp=json.getString("timestamp");
				req.packageValue=json.getString("package");
				req.sign=json.getString("sign");
				result=api.sendReq(req);
				if (!result)
				{
					mErrorMsg="\u5fae\u4fe1\u652f\u4ed8\u8bf7\u6c42\u53d1\u9001\u5931\u8d25";
				}
			}
			else
			{
				mErrorMsg="\u670d\u52a1\u8fd4\u56de\u9519\u8bef"+info;
				Log.e(Constants.TAG,mErrorMsg);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			mErrorMsg="\u670d\u52a1\u8fd4\u56de\u9519\u8bef"+info;
			Log.e(Constants.TAG,mErrorMsg);
		}
		return result;
	}

	@Override
	public boolean ALiPay(String info)
	{
		return false;
	}
}
