/*
 * Signs order text with SHA1withRSA using an RSA private key given as Base64 PKCS#8, and returns
 * the signature as Base64 on a single line (NO_WRAP). Any failure is printed and turned into an
 * empty string instead of an exception, including bad Base64, an unreadable key or a missing
 * algorithm.
 */
package com.lanrorex.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 订单签名：RSA（SHA1withRSA），私钥为Base64编码的PKCS#8
 */
public class SignUtils
{
	private static final String ALGORITHM = "RSA";

	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * 返回Base64编码的签名；私钥无法读取时不签名，返回空串
	 */
	public static String sign(String content, String privateKey)
	{
		try
		{
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);

			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(key);
			// The content's UTF-8 bytes are signed, so a verifier must hash exactly the same
			// bytes.
			signature.update(content.getBytes(DEFAULT_CHARSET));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}
}
