/*
 * Masks part of a string by replacing each character in the half-open range from start to end with
 * one asterisk, keeping the rest, so encry("abcdef", 1, 4) gives "a***ef".
 */
package cn.midaria.framework.util;

/**
 * 星号加密
 * 
 */
public class AsteriskEncryptUtil {

	/**
	 * 将字符串中特定范围的字符以星号替换
	 * 
	 * @param sourceStr
	 *            原字符
	 * @param start
	 *            原字符中要被加密的起始字符索引（包含，索引从0开始）
	 * @param end
	 *            原字符中要被加密的结束字符索引（不包含，索引从0开始）
	 */
	public static String encry(String sourceStr, int start, int end){
		StringBuilder sb = null;
		try {
			sb = new StringBuilder();
			sb.append(sourceStr.substring(0, start));
			String sub = sourceStr.substring(start, end);
			for (int i = 0; i < sub.length(); i++) {
				sb.append("*");
			}
			sb.append(sourceStr.substring(end, sourceStr.length()));
		} catch (Exception e) {//异常时直接返回空
			e.printStackTrace();
			return "";
		}
		return sb.toString();

	}
	
}
