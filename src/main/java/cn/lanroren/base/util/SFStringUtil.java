/*
 * Static helpers that turn bytes, strings and maps into other text forms. Byte arrays become ints,
 * unsigned int arrays, hex text or URL-encoded Base64, and hex text becomes a string. Maps become
 * hand-built JSON text, and query-style strings are split into key/value tables. Phone numbers are
 * normalized through SFCheckUtil.CheckMobile, and long text is cut or split into fixed-size
 * chunks. hashMapLstToJson builds on hashMapToJson, and toHexString reads the shared HEX_CHARS
 * table; no other state is kept between calls.
 */
package cn.lanroren.base.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// 处理字符串的一些方法
@SuppressWarnings({ "deprecation", "unused" })
public class SFStringUtil {

	// 根据字符串求hash值，这里采用Java自带的hashCode简单处理
	// 返回值为负数时调整为正数
	public static int GetHashCode(String str) {
		int ret1 = str.hashCode();
		if (ret1 < 0) {
			// Masking with 0x7FFFFFFF clears only the sign bit, so a hash of -1 becomes
			// 2147483647, not 1.
			ret1 = ret1 & 0x7FFFFFFF;
		}
		return ret1;
	}

	// ////////////////////////////////////////////////////////
	// byteArrayToInt, int, byte[], 字节数组转整型
	// 参数
	// b, byte[], 字节数组
	// 返回值
	// ret, int, 整型
	// ////////////////////////////////////////////////////////
	public static int byteArrayToInt(byte[] b) {
		int ret = 0; // 得到一个整型返回值
		int sft = 0; // 存放位移指数
		// 通过for以及字节数组的length变量来进行一个动态的位移操作
		for (int i = 0; i < b.length; i++) {
			// Bytes are read big-endian: for {0x01, 0x02} the first byte shifts by 8 and the
			// second by 0, giving 258. An empty array returns 0.
			sft = (b.length - 1 - i) * 8; // 每次都是高位开始
			ret += (b[i] & 0xFF) << sft; // (b[i] & 0xFF) << sft
											// 与运算符取地八位
		}
		return ret;
	}

	// 字节数组转无符号整型数组
	public static int[] byteArrayToIntArray(byte[] b) {
		int[] ret = new int[b.length];
		for (int i = 0; i < b.length; i++) {
			// The 0xFF mask maps signed bytes to 0..255, so (byte) 0xF0 gives 240 instead of -16.
			ret[i] = b[i] & 0xFF;
		}
		return ret;
	}

	public static String formatPhone(String phone) {
		if (!TextUtils.isEmpty(phone)) {
			// 去掉字符串中间的-
			phone = phone.replace("-", "");
			phone = phone.replace(" ", "");
			phone = phone.trim();
			if (SFCheckUtil.CheckMobile(phone)) {
				// Numbers longer than 11 characters keep only their last 11: a 13-character number
				// gives bcdFlag 2, and its first two characters are dropped.
				int bcdFlag = phone.length() - 11;
				if (bcdFlag > 0) {
					return phone.substring(bcdFlag);
				}
				return phone;
			}
		}
		// Null, empty or CheckMobile-rejected input gives the empty string, never null.
		return "";
	}

	/**
	 * 格式化字符串
	 * 
	 * @param count
	 * @param text
	 * @return
	 */
	public static String formatString(int count, String text) {
		// Only text longer than six characters is cut, to its first count characters plus "...":
		// with count 4, "abcdefgh" becomes "abcd...". substring throws when count exceeds the text
		// length.
		if (text.length() > 6) {
			text = text.substring(0, count) + "...";

		}
		return text;
	}

	// 十六进制字符表
	private static final char[] HEX_CHARS = {
			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String getBase64(byte[] data) {
		String retEncode = "";
		// Base64.DEFAULT inserts line breaks. URL encoding then turns those breaks and the '+',
		// '/' and '=' characters into %-escapes, so the result fits in a query string.
		byte[] base64 = Base64.encode(data, Base64.DEFAULT);
		try {
			retEncode = URLEncoder.encode(new String(base64), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If UTF-8 is reported unsupported, the empty string is returned.
		return retEncode;
	}

	// 生成GUID
	public static String getGUID() {
		return UUID.randomUUID().toString();
	}

	// ////////////////////////////////////////////////////////
	// JSON_TYPE, 枚举, JSON类型
	// 枚举项
	// JSON_TYPE_OBJECT, JSON对象类型
	// JSON_TYPE_ARRAY, JSON数组类型
	// JSON_TYPE_ERROR, JSON错误
	// ////////////////////////////////////////////////////////
	public static enum JSON_TYPE {
		JSON_TYPE_OBJECT, JSON_TYPE_ARRAY, JSON_TYPE_ERROR
	}

	// ////////////////////////////////////////////////////////
	// getJSONType, JSON_TYPE, String, 获取JSON类型
	// 参数
	// s, String, JSON字符串
	// 返回值
	// ret, JSON_TYPE, JSON类型
	// ////////////////////////////////////////////////////////
	public static JSON_TYPE getJSONType(String s) {
		JSON_TYPE ret = JSON_TYPE.JSON_TYPE_ERROR;
		if (TextUtils.isEmpty(s))
			ret = JSON_TYPE.JSON_TYPE_ERROR;
		else {
			// Only the first character decides, so " {}" with a leading space gives
			// JSON_TYPE_ERROR. The rest of the string is never checked.
			char c = s.substring(0, 1).toCharArray()[0];
			ret = (c == '{' ? JSON_TYPE.JSON_TYPE_OBJECT
					: ((c == '[') ? JSON_TYPE.JSON_TYPE_ARRAY
							: JSON_TYPE.JSON_TYPE_ERROR));
		}
		return ret;
	}

	// ////////////////////////////////////////////////////////
	// hashMapToJson, String, HashMap, 将HashMap转换为JSON字符串
	// 参数
	// hm, HashMap, HashMap对象
	// 返回值
	// ret, String, JSON字符串
	// ////////////////////////////////////////////////////////
	@SuppressWarnings("rawtypes")
	public static String hashMapToJson(HashMap hm) {
		String ret = "{";
		Iterator iter = hm.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			// Keys and values go through string concatenation inside quotes, so every value
			// becomes a JSON string ("1", not 1) and a null value becomes "null". Entries follow
			// HashMap iteration order, and an empty map gives {}.
			ret += "\"" + entry.getKey() + "\":";
			ret += "\"" + entry.getValue() + "\",";
		}
		// 删除最后一个逗号
		if (ret.endsWith(","))
			ret = ret.substring(0, ret.lastIndexOf(","));
		// 字符串最后一个字符为}
		ret += "}";
		return ret;
	}

	public static String hashMapLstToJson(List<HashMap<String, String>> lstData) {
		String strJson = "[";
		for (int i = 0; i < lstData.size(); i++) {
			if (i != 0)
				strJson += ",";
			// A comma goes before every item but the first, so an empty list gives [] and two maps
			// give [{...},{...}].
			strJson += hashMapToJson(lstData.get(i));
		}
		strJson += "]";
		return strJson;
	}

	/* 将16进制的字符串转换成字符串 */
	public static String hexStr2Str(String hexStr) {
		String str = "0123456789ABCDEF";
		char[] hexs = hexStr.toCharArray();
		byte[] bytes = new byte[hexStr.length() / 2];
		int n;
		for (int i = 0; i < bytes.length; i++) {
			// Each character pair forms one byte from the uppercase table: "4A" gives 4*16+10 =
			// 74. A trailing odd character is ignored because the byte count is length / 2.
			n = str.indexOf(hexs[2 * i]) * 16;
			n += str.indexOf(hexs[2 * i + 1]);
			bytes[i] = (byte) (n & 0xff);

		}
		// The bytes are decoded with the platform default charset.
		return new String(bytes);
	}

	public static boolean isEmpty(String str) {
		// Unlike TextUtils.isEmpty, which this class uses elsewhere, this check treats
		// whitespace-only strings as empty.
		boolean result = str == null || str.trim().length() == 0;
		return result;
	}

	public static String listToString(List list) {
		StringBuilder sb = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				// A comma follows every element but the last. Null or empty lists give the empty
				// string.
				if (i < list.size() - 1) {
					sb.append(list.get(i) + ",");
				} else {
					sb.append(list.get(i));
				}
			}
		}
		return sb.toString();
	}

	public static Hashtable<String, String> parseQueryString(String strQuery) {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		String params[] = strQuery.split("&");
		for (int i = 0; i < params.length; i++) {
			String pairs[] = params[i].split("=");
			// An item like "a" or "a=" has no pairs[1], because split drops trailing empty
			// strings, so it throws ArrayIndexOutOfBoundsException. A repeated key keeps its last
			// value.
			ht.put(pairs[0], pairs[1]);
		}
		return ht;
	}

	public static Hashtable<String, String> parseString(String query,
			String notation) {
		Hashtable<String, String> ht = new Hashtable<String, String>();
		// notation is a regular expression, so separators such as "|" or "." must be escaped.
		// Items are then parsed as in parseQueryString.
		String params[] = query.split(notation);
		for (int i = 0; i < params.length; i++) {
			String pairs[] = params[i].split("=");
			ht.put(pairs[0], pairs[1]);
		}
		return ht;
	}

	/**
	 * 每隔count个字符插入一次rule
	 * 
	 * @param str
	 * @param count
	 * @param rule
	 * @return
	 */
	public static String spitEqual(String str, int count, String rule) {
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(str)) {
			// Null or empty input gives the empty string. A string no longer than count comes back
			// unchanged, with no rule inserted.
			if (str.length() <= count) {
				return str;
			} else {
				int len = 0;

				// len is the chunk count rounded up. For "abcdefg" with count 3, len is 3: the
				// loop appends "abc", rule, "def", rule, and the tail "g" follows with no rule
				// after it.
				if ((str.length() % count) == 0) {
					len = str.length() / count;
				} else {

					len = (str.length() / count) + 1;
				}
				int i;
				for (i = 0; i < len - 1; i++) {
					sb.append(str.substring(i * count, (i + 1) * count));
					sb.append(rule);

				}
				sb.append(str.substring(i * count, str.length()));
				return sb.toString();

			}
		}
		return sb.toString();

	}

	public static Object[] splitAry(byte[] ary, int subSize) {
		// count rounds up: 10 bytes with subSize 4 give 3 chunks of 4, 4 and 2 bytes. Each element
		// of the returned array is a byte[].
		int count = ary.length % subSize == 0 ? ary.length / subSize
				: ary.length / subSize + 1;

		List<List<Byte>> subAryList = new ArrayList<List<Byte>>();

		for (int i = 0; i < count; i++) {
			int index = i * subSize;
			List<Byte> list = new ArrayList<Byte>();
			int j = 0;
			while (j < subSize && index < ary.length) {
				list.add(ary[index++]);
				j++;
			}
			subAryList.add(list);
		}

		Object[] subAry = new Object[subAryList.size()];

		for (int i = 0; i < subAryList.size(); i++) {
			List<Byte> subList = subAryList.get(i);
			byte[] subAryItem = new byte[subList.size()];
			for (int j = 0; j < subList.size(); j++) {
				subAryItem[j] = subList.get(j).byteValue();
			}
			subAry[i] = subAryItem;
		}

		return subAry;
	}

	/**
	 * 转换成2位字符串,
	 * 
	 * @param str
	 * @return
	 */
	public static String strFormat2(String str) {
		try {
			// Strings of length 0 or 1 get one leading zero, so "5" becomes "05" and "" becomes
			// "0". A null str throws inside the try, is printed, and null is returned.
			if (str.length() <= 1) {
				str = "0" + str;

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return str;
	}

	public static String toHexString(byte[] data) {
		final StringBuilder hexString = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			// The high nibble comes first, in uppercase, so byte 0xA7 becomes "A7". Every byte
			// adds exactly two characters.
			hexString.append(HEX_CHARS[(data[i] & 0xF0) >>> 4]);
			hexString.append(HEX_CHARS[(data[i] & 0x0F)]);
		}
		return hexString.toString();
	}
}
