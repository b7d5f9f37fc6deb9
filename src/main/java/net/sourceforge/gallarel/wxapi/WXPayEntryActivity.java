/*
 * Payment screen that reads the total, action type and parallel item id/count lists from the
 * launching Intent, plus the stored user id, and shows the amount. onWXPay checks login and WeChat
 * availability, then runs WxPayRunnable on a worker thread, which either creates the order and pay
 * string through WxZeroPay or, on a retry, reuses the saved pay string. Worker failures come back
 * through MyHandler to the result TextView. SDK replies reach onReq/onResp via handleIntent,
 * called from onCreate and onNewIntent; a success code clears the saved pay string, sets RESULT_OK
 * and finishes. onAliPay only shows a message.
 */
package net.sourceforge.gallarel.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lanrorex.alipay.AliZeroPay;
import com.lanrorex.data.UserData;
import com.lanrorex.pojo.ShopCarItem;
import com.lanrorex.pojo.User;
import com.lanrorex.util.ZeroPay;
import com.lanrorex.wxpay.WxConstants;
import com.lanrorex.wxpay.WxZeroPay;
import com.lanrorex.zerobuy.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
	/**
	 * Worker result codes; the OK codes are sent, but MyHandler takes no action for them.
	 */
	private static final int MESSAGE_WX_OK = 1;
	private static final int MESSAGE_WX_ERR = 2;
	private static final int MESSAGE_ALI_OK = 5;
	private static final int MESSAGE_ALI_ERR= 6;

	public Context mContext;
	PayTask mAlipay;

	int mPayTotal = 0;
	String   mUserid;
	String   mOrderNo;
	String   mActionType;
	ArrayList<String> mIdList;
	ArrayList<String> mNumList;
	ArrayList<ShopCarItem> mListItem = new ArrayList<ShopCarItem>();
	Handler  mHandler;

	/**
	 * Holds the pay string from the first order so a retry does not create another order; it is
	 * cleared only when onResp gets a success code.
	 */
	String   mPayStr_WX = "";

    // IWXAPI 是第三方app和微信通信的openapi接口
    IWXAPI wxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay);
		mHandler = new MyHandler();

		//取参数
		Intent intent = getIntent();
		mPayTotal = intent.getIntExtra(WxConstants.KEY_PAY_PAYSUM, 0);
		User user = UserData.getAll(this);
		if(user != null) {
			mUserid = user.getId();
		}
		else {
			mUserid = "";
		}
		mActionType = intent.getStringExtra(WxConstants.KEY_PAY_ACTIONTYPE);
		mIdList   = intent.getStringArrayListExtra(WxConstants.KEY_PAY_PAY_IDLIST);
		mNumList  = intent.getStringArrayListExtra(WxConstants.KEY_PAY_PAY_NUMLIST);
		// The two lists are parallel: index i of each describes one cart item, and counts are
		// parsed as integers, e.g. "3" becomes 3; a non-numeric count throws
		// NumberFormatException.
		for (int i = 0; i <mIdList.size(); i++) {
			ShopCarItem shopCarItem = new ShopCarItem();
			shopCarItem.setId(mIdList.get(i));
			shopCarItem.setNum(Integer.parseInt(mNumList.get(i)));
			mListItem.add(shopCarItem);
		}

		TextView tv = findViewById(R.id.showpayinfo);
		// A total of 25 shows as "支付金额为:¥25".
		tv.setText("支付金额为:¥" + Integer.toString(mPayTotal));

		mContext = this;

		wxapi = WXAPIFactory.createWXAPI(this, WxConstants.APP_ID);
    	wxapi.registerApp(WxConstants.APP_ID);

    	//透传自身,通知回调注册，in onreq,method:handleIntent
    	wxapi.handleIntent(getIntent(), this);

		mAlipay = new PayTask(WXPayEntryActivity.this);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerApp call made in onCreate.
		wxapi.unregisterApp();
		System.out.println("WXPayEntryActivity.onDestroy------------" );
	}

    //button for wx pay
    public void onWXPay (View view)
    {
		if(mUserid  == null || mUserid.length() < 1) {
			String msg= "没有登陆,请登录后再支付,在主界面中菜单条上选择登陆界面进行登陆或注册.";
			Toast.makeText(mContext, msg,  Toast.LENGTH_SHORT).show();
			TextView tv = findViewById(R.id.showresult);
			tv.setText(msg);
		}
		else
		{
			// The non-short-circuit | runs both checks; if either returns false, the not-installed
			// message is shown and no payment starts.
			boolean not_support = (!wxapi.isWXAppInstalled()) | (!wxapi.isWXAppSupportAPI());
			if(not_support)
			{
				String msg= "微信没有安装.";
				Toast.makeText(mContext, msg,  Toast.LENGTH_SHORT).show();
				TextView tv = findViewById(R.id.showresult);
				tv.setText(msg);
			}
			else
			{
				//enable pay.
				WxPayRunnable mypay = new WxPayRunnable();
				Thread thread = new Thread(mypay);
				thread.start();
			}
		}

    }

	public void onAliPay (View view)
	{
		if(mUserid  == null || mUserid.length() < 1) {
			String msg= "没有登陆,请登录后再支付,在主界面中菜单条上选择登陆界面进行登陆或注册.";
			Toast.makeText(mContext, msg,  Toast.LENGTH_SHORT).show();
			TextView tv = findViewById(R.id.showresult);
			tv.setText(msg);
		}
		else
		{
			String msg= "暂时不支持支付宝支付.";
			Toast.makeText(mContext, msg,  Toast.LENGTH_SHORT).show();
			TextView tv = findViewById(R.id.showresult);
			tv.setText(msg);
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes later getIntent calls return the new Intent rather than the launching
		// one.
		setIntent(intent);
		wxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
			case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
				break;
			case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
				break;
			case ConstantsAPI.COMMAND_LAUNCH_BY_WX:
				Toast.makeText(this, R.string.launch_from_wx, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(this, req.transaction, Toast.LENGTH_SHORT).show();
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// An auth response shows its code; the errCode switch below still runs for it.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			Toast.makeText(this, "code = " + ((SendAuth.Resp) resp).code,
					Toast.LENGTH_SHORT).show();
		}

		String result  = "" ;

		// In the SDK, 0 means success, -2 a cancel by the user and -4 a denial.
		switch (resp.errCode) {
			case 0:
				result = result + getText(R.string.errcode_success);
				{
					TextView tv = findViewById(R.id.showresult);
					tv.setText( tv.getText() + result);
				}
				setResult(RESULT_OK );

				// Since only this path clears it, a cancelled or failed payment keeps the pay
				// string and the next onWXPay reuses it.
				mPayStr_WX = ""; //支付成功，才清除保存的支付串。
				finish();


				// The return skips the shared toast and text update below, since the activity is
				// finishing.
				return;
			case -2:
				result = result + getText(R.string.errcode_cancel) + resp.errStr;
				break;
			case -4:
				result = result + getText(R.string.errcode_deny) + resp.errStr;
				break;
			default:
				result = "支付消息:" + resp.errStr + ",请重新支付,trans:" + resp.transaction+ "errCode:" + resp.errCode + "type:"+resp.getType() +  resp.toString();

				break;
		}

		Toast.makeText(mContext, result,  Toast.LENGTH_SHORT).show();
		TextView tv = findViewById(R.id.showresult);
		tv.setText(result);

    }


	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			// Only error codes update the UI; MESSAGE_WX_OK falls into the default case.
			switch (msg.what) {
				case MESSAGE_WX_ERR: {
					String result = "支付失败:" + msg.obj;
					Toast.makeText(mContext, result,  Toast.LENGTH_SHORT).show();
					TextView tv = findViewById(R.id.showresult);
					tv.setText(result);
					break;
				}

				case MESSAGE_ALI_ERR: {
					String result = "支付失败:" + msg.obj;
					Toast.makeText(mContext, result,  Toast.LENGTH_SHORT).show();
					TextView tv = findViewById(R.id.showresult);
					tv.setText(result);
					break;
				}

				default:
					break;
			}
		}
	}

	//微信支付线程
	private class WxPayRunnable implements Runnable {
		public String  mMsg;
		public boolean rtn;
		public String  mPayType = ZeroPay.PAY_TYPE_WX;

		public WxPayRunnable() {
		}

		@Override
		public void run() {
			WxZeroPay zeroPay = new WxZeroPay(wxapi);
			//发送支付请求,注意，生成的支付withpay 串客户只能使用一次
			// 后台有记录,错误等原因需要重新支付,需要重新生成orderID,prepayidID等.
			//一次只一个支付线程读写保存的支付串
			synchronized (WXPayEntryActivity.this) {
				// A null or empty saved string means no order exists yet, so the else branch
				// creates one.
				if(mPayStr_WX != null && mPayStr_WX.length() >= 1 )
				{
					//再次支付,使用前面保存的支付串.
					wxapi.registerApp(WxConstants.APP_ID); //再次注册,为方便从微信消息返回.
					rtn = zeroPay.WxPay(mPayStr_WX); //wxapi 在构造时保存的.
					mMsg = zeroPay.mErrorMsg;
				}
				else
				{
					rtn = zeroPay.PostOrderWithPay(mUserid, mPayTotal, mListItem, mActionType, mPayType);
					mMsg = zeroPay.mErrorMsg;

					//保存支付串，用于再次支付，防重复生产订单
					mPayStr_WX = zeroPay.getWX_payStr();
				}
			}

			Message msg = new Message();
			if (!rtn) {
				msg.what = WXPayEntryActivity.MESSAGE_WX_ERR;
			} else {
				msg.what = WXPayEntryActivity.MESSAGE_WX_OK;
			}
			// The message goes to MyHandler on the UI thread, which prefixes it with "支付失败:" on
			// failure.
			msg.obj = mMsg;
			mHandler.sendMessage(msg);
		}
	}

	//支付宝 支付线程
	private class AliPayRunnable implements Runnable {
		public String  mMsg;
		public boolean rtn;
		public String  mPayType = ZeroPay.PAY_TYPE_ALI;

		public AliPayRunnable() {
		}

		@Override
		public void run() {
			AliZeroPay zeroPay = new AliZeroPay(mAlipay);
			//发送支付请求
			rtn = zeroPay.PostOrderWithPay(mUserid, mPayTotal, mListItem,mActionType,mPayType);
			mMsg = zeroPay.mErrorMsg;

			Message msg = new Message();
			if (!rtn) {
				msg.what = WXPayEntryActivity.MESSAGE_ALI_ERR;
			} else {
				msg.what = WXPayEntryActivity.MESSAGE_ALI_OK;
			}
			msg.obj = mMsg;
			mHandler.sendMessage(msg);
		}
	}

}
