/*
 * Parses Alipay's answer text into its resultStatus and result values; the constructor runs both
 * lookups once, and the getters only return what it found.
 */
package com.lanrorex.alipay;

/**
 * 支付宝返回的支付结果：resultStatus={...};memo={...};result={...}
 */
public class PayResult
{
	private String resultStatus;
	private String result;

	public PayResult(String rawResult)
	{
		resultStatus = getValue(rawResult, "resultStatus");
		result = getValue(rawResult, "result");
	}

	/**
	 * 取 key={value} 中的value，没有时返回空串
	 */
	private static String getValue(String rawResult, String key)
	{
		if (rawResult == null)
		{
			return "";
		}
		String prefix = key + "={";
		int start = rawResult.indexOf(prefix);
		if (start < 0)
		{
			return "";
		}
		start += prefix.length();
		// A value ends at the first "};" after its opening brace, so inner text such as
		// partner="1";sign="a" stays whole.
		int end = rawResult.indexOf("};", start);
		if (end < 0)
		{
			// The final field has no trailing semicolon, so for result={x} the value ends at the
			// string's last brace instead.
			end = rawResult.lastIndexOf("}");
		}
		return end < start ? "" : rawResult.substring(start, end);
	}

	public String getResultStatus()
	{
		return resultStatus;
	}

	public String getResult()
	{
		return result;
	}
}
