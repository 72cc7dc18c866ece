/*
 * Opens the external payment screen FragmentManageActivity: pay forwards its arguments to
 * createOrderBundle, which fills a Bundle with the merchant and order data from the server reply,
 * the current timestamp and fixed settings, attaches it to an Intent and starts it from the SDK's
 * current activity. Nothing is returned, and the outcome of the payment is not observed in these
 * methods.
 */
package com.lorletec.tv.sdk.util.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import com.chinatvpay.tvpaykit.fragment.FragmentManageActivity;
import com.lorletec.tv.sdk.core.manager.SDKManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 银视通支付
 */
@SuppressLint("SimpleDateFormat")
public  class YSTPay {

	// 银视通支付
	protected static void pay(String userid,String agencyNo, String ystMerchantNo, String ystSecret, String ystRsaPublicKey,
			String ystFormId, String amount, String productName,
			String orderid) {
		createOrderBundle(userid,agencyNo, ystMerchantNo, ystSecret, ystRsaPublicKey,ystFormId, amount, productName,orderid);
	}

	// 创建银视通支付特殊字段
	private static void createOrderBundle(String userid,String agencyNo, String ystMerchantNo, String ystSecret,
			String ystRsaPublicKey, String ystFormId, String amount,
			String productName, String orderid) {

		// 初始化参数：
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String transdate = sdf.format(date);
		int randomNumber = (int) ((Math.random() * 9 + 1) * 100000);// 获得随机数
		String mobileip = "192.168.1.1";
		String orgcode = agencyNo;// 机构代码
		String merno = ystMerchantNo;// 商户号
		// Example: an amount of "100" becomes "000000000100"; an empty or non-numeric amount, or
		// one beyond the int range, makes parseInt throw before the activity starts.
		String money = String.format("%012d", Integer.parseInt(amount));// 转换金额格式为12位，不足位数补0
		String miyaoone = ystSecret;// 机构密钥 的一级密钥
		String miyaotwo = ystRsaPublicKey;// 机构密钥 的RSA公钥
		String mernoname = "示例商户";// 商家名称
		String orderinfo = productName;// 商品名称
		String signtype = "SHA512";// 签名算法参数
		String signkeyindex = "00000";// 签名密钥索引参数
		String charest = "utf-8";
		String formid = ystFormId;// 表单ID

		String reqreserved = "";// 商家私有参数
		String returnurl = "chenggong_ACTION";// 支付成功跳回路径
		String reserved = "";// 参数
		String urlll = "";// 跳转的首页
		String sign = "";// 签名方式密码

		// Requires SDKManager to hold a current activity; the same activity launches the Intent
		// below.
		Intent intent = new Intent(SDKManager.getInstance().getActivity(),
				FragmentManageActivity.class);
		Bundle b = new Bundle();
		b.putString("userid", userid);
		b.putString("orgcode", orgcode);
		b.putString("merno", merno);
		b.putString("mernoname", mernoname);// 商家名称
		b.putString("orderinfo", orderinfo);// 商品名称
		b.putString("urll", null);// 跳转的首页
		b.putString("money", money);// 支付金额
		b.putString("orderid", orderid);// 订单号
		b.putString("transdate", transdate);// 交易日期时间格式为(yyyyMMddHHmmss) 十四位的字符串
		try {
			// The notify address is URL-encoded before it goes into the bundle; if UTF-8 encoding
			// failed, the backurl key would be left out.
			b.putString("backurl",
					URLEncoder
							.encode("http://api.sdkserver.example/gameboxer-api/notify/ystPayment",
									"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}// 支付成功后服务器的跳转路径
		b.putString("returnurl", returnurl);// 支付成功跳回首页
		b.putString("reqreserved", reqreserved);// 商家私有参数
		b.putString("reserved", reserved);// 保留参数
		b.putString("signtype", signtype);// 签名方式
		b.putString("signkeyindex", signkeyindex);// 密钥索引
		b.putString("charest", charest);// 字符集
		b.putString("formid", formid);// 表单ID
		b.putString("mobileip", mobileip);// 用户IP地址
		b.putString("miyaoone", miyaoone);// 机构密匙一级密匙
		b.putString("miyaotwo", miyaotwo);// 机构RSA公密钥
		b.putString("urlll", urlll);// 跳转的首页
		b.putString("sign", sign);// 签名方式密码
		// Every value travels as a string extra of the launched activity.
		intent.putExtras(b);
		SDKManager.getInstance().getActivity().startActivity(intent);
	}
}
