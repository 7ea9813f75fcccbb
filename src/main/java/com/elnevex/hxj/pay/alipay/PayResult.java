/*
 * Splits the raw pay result string on semicolons and keeps the values of the resultStatus, result
 * and memo parts; a part that is absent leaves its field null.
 */
package com.elnevex.hxj.pay.alipay;

/**
 * 支付宝支付结果：把PayTask.pay返回的 resultStatus={...};memo={...};result={...} 拆成三项。
 */
public class PayResult {
	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		for (String resultParam : rawResult.split(";")) {
			// resultStatus must be tested before result, because it also starts with "result".
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			} else if (resultParam.startsWith("memo")) {
				memo = getValue(resultParam, "memo");
			}
		}
	}

	// 取 key={value} 中花括号里的值
	private String getValue(String content, String key) {
		// For "memo={ok}" the key length 4 plus 2 skips "memo={", and dropping the last character
		// removes "}", leaving "ok".
		return content.substring(key.length() + 2, content.length() - 1);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
