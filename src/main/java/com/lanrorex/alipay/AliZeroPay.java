/*
 * Implements the Alipay branch of ZeroPay. ALiPay parses the server reply and, unless it carries a
 * retcode key, builds a signed order string with getOrderInfo. It passes that string to the
 * PayTask and maps the returned status to a boolean, leaving a human-readable message in
 * mErrorMsg. Order strings are quoted key=value pairs joined by &. They are signed with the
 * merchant RSA private key through SignUtils and then suffixed with the sign and sign_type fields.
 * WxPay is not supported here.
 */
package com.lanrorex.alipay;

import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.lanrorex.common.Constants;
import com.lanrorex.util.ZeroPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝支付
 */
public class AliZeroPay extends ZeroPay
{	
	/**
	 * Alipay SDK task supplied by the caller; its pay call runs the payment and returns the raw
	 * result string that DealResult parses.
	 */
	private final PayTask alipay;
	
	public AliZeroPay(PayTask alipay)
	{
		this.alipay = alipay;
	}

	@Override
	public boolean WxPay(String info)
	{
		// WeChat payment is not handled by this class, so it always reports failure.
		return false;
	}

	@Override
	public boolean ALiPay(String info)
	{
		boolean result = false;
		try
		{
			// A malformed reply throws JSONException, caught below so the method returns false
			// with mErrorMsg set.
			JSONObject json = new JSONObject(info);
			
			// A retcode key marks an error reply from the server; any other object proceeds to
			// payment.
			if(json != null && !json.has("retcode")){
				//完整的符合支付宝参数规范的订单信息
				String payInfo = getOrderInfo("测试的商品", "该测试商品的详细描述", "0.01");
				
				if(payInfo != null && payInfo.length() >= 1)
				{
					String resultInfo = alipay.pay(payInfo, true);
					
					result = DealResult(resultInfo);
				}
				else
				{
					mErrorMsg = "服务返回错误" + info;
					Log.e(Constants.TAG, mErrorMsg);
				}
			}
			else
			{
				mErrorMsg = "服务返回错误" + info;
				Log.e(Constants.TAG, mErrorMsg);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			mErrorMsg = "异常：" + ex.getMessage();
			Log.e(Constants.TAG, mErrorMsg);
		}
		
		return result;
	}

	private boolean DealResult(String resultInfo)
	{
		// Starts true so both the 9000 success and 8000 pending statuses return true; only other
		// statuses flip it to false.
		boolean result = true;
		PayResult payResult = new PayResult(resultInfo);
		// 支付宝返回此次支付结果及加签
		payResult.getResult();
		String resultStatus = payResult.getResultStatus();
		
		// 判断resultStatus 为“9000”则代表支付成功
		if (TextUtils.equals(resultStatus, "9000")) {
			mErrorMsg = "支付成功";
		} else {
			// 判断resultStatus 为非“9000”则代表可能支付失败
			// “8000”代表支付结果还在等待确认
			if (TextUtils.equals(resultStatus, "8000")) {
				mErrorMsg = "支付结果确认中";

			} else {
				// 其他值就可以判断为支付失败
				result = false;
				mErrorMsg = "支付失败";
			}
		}
		
		return result;
	}

	/**
	 * 返回的JSON文档中获取需要的数据，并拼凑成符合支付宝要求的数据
	 */
	private String getPayInfo(String json)
	{
		// Stays empty if the reply has a retcode or lacks a required field (getString throws), so
		// callers get an empty string rather than null.
		String payInfo = "";
		try
		{
			JSONObject js = new JSONObject(json);
			if(js != null && !js.has("retcode")){
				// The signature computed below covers every field appended up to return_url, in
				// this exact order and quoting.
				payInfo = "partner=" + "\"" + AliContants.PARTNER + "\"";
				payInfo += "&seller_id=" + "\"" + AliContants.SELLER + "\"";
				payInfo += "&out_trade_no=" + "\"" + js.getString("out_trade_no") + "\"";
				payInfo += "&subject=" + "\"" + js.getString("subject") + "\"";
				payInfo += "&body=" + "\"" + js.getString("body") + "\"";
				payInfo += "&total_fee=" + "\"" + js.getString("total_fee") + "\"";
				payInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm" + "\"";
				payInfo += "&service=\"mobile.securitypay.pay\"";
				payInfo += "&payment_type=\"1\"";
				payInfo += "&_input_charset=\"utf-8\"";
				payInfo += "&it_b_pay=\"30m\"";
				payInfo += "&return_url=\"m.alipay.com\"";
				// 签名不做URL编码
				payInfo += "&sign=" + "\"" + sign(payInfo) + "\"&" + getSignType();
			} else{
				mErrorMsg = "服务返回错误" + json;
				Log.e(Constants.TAG, mErrorMsg);
			}
		}
		catch (JSONException e)
		{
			mErrorMsg = "服务返回错误" + json;
			Log.e(Constants.TAG, mErrorMsg);
		}
		
		return payInfo;
	}
	
	/**
	 * 获取完整的支付宝支付订单信息
	 */
	private String getOrderInfo(String subject, String body, String price)
	{
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + AliContants.PARTNER + "\"";
		
		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + AliContants.SELLER + "\"";
		
		// 商户网站唯一订单号

		orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";
		
		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";
		
		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";
		
		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";
				
		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm" + "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		
		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";
		
		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";
		
		// 设置未付款交易的超时时间（30分钟）
		orderInfo += "&it_b_pay=\"30m\"";
		
		// 支付宝处理完请求后，当前页面跳转到商户指定页面的路径
		orderInfo += "&return_url=\"m.alipay.com\"";
		
		
		// 生成签名
		String sign = sign(orderInfo);		
		try {
			// Escapes characters in the signature that would clash with the &-separated string; on
			// encoding failure the unencoded signature is kept.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// 仅需对sign做URL编码
		orderInfo += "&sign=" + "\"" + sign + "\"&" + getSignType();	
		return orderInfo;
	}
	
	/**
	 * 获取外部订单号（商家自己生成的）
	 * @return 订单号
	 */
	private String getOutTradeNo()
	{
		// Ten digits of month, day, hour, minute and second, so numbers repeat across years.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);
		
		Random r = new Random();
		key = key + r.nextInt();
		// Example: date 0315142530 plus nextInt 1234567890 gives 03151425301234567890, cut to the
		// 15-character order number 031514253012345.
		key = key.substring(0, 15);
		return key;
	}
	
	/**
	 * 对数据进行签名
	 */
	private String sign(String content)
	{
		// Signs with the merchant private key from AliContants; the algorithm must agree with the
		// RSA type declared by getSignType.
		return SignUtils.sign(content, AliContants.RSA_PRIVATE);
	}
	
	/**
	 * 获取签名算法（固定值）
	 */
	private String getSignType()
	{
		// Appended after the sign field, so it is not part of the signed content.
		return "sign_type=\"RSA\"";
	}
}
