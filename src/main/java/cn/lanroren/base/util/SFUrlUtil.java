/*
 * Builds page URLs under Constant.WEB_ROOT carrying a guid query parameter, downloads a URL's body
 * as text, and splits a URL into its path, a trailing numeric id and its query pairs.
 * DisposeURLParam picks the path and extra parameters and hands them to buildUrl; the other two
 * methods stand alone.
 */
package cn.lanroren.base.util;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class SFUrlUtil {

	public static String DisposeURLParam(String ContentParam, String guid) {
		String url = null;
		// An occurrence of "url" anywhere in the input sends it to the fixed login path, with the
		// whole input as extra parameters.
		if (ContentParam.indexOf("url") != -1)
			url = buildUrl("/MT/login.aspx", ContentParam, guid);
		else {
			// "/a.aspx;x=1" gives path "/a.aspx" and params "x=1". Without a ';' the whole input
			// becomes the path.
			String[] webUrl = ContentParam.split(";");
			if (webUrl != null && webUrl.length > 1)
				url = buildUrl(webUrl[0], webUrl[1], guid);
			else
				url = buildUrl(ContentParam, "", guid);
		}
		return url;
	}

	private static String buildUrl(String path, String param, String guid) {
		// 根路径直接加分路径
		String url = Constant.WEB_ROOT + path;
		// guid always comes first: with guid g and param "x=1" the query is "?guid=g&x=1". An
		// empty param gives just "?guid=g".
		String owerParmas = TextUtils.isEmpty(param) ? "guid="
				+ guid : "guid=" + guid + "&" + param;
		String params = "?" + owerParmas;
		url = url + params;
		return url;
	}

	public SFUrlUtil() {
	}

	public static String getJsonDataFromURL(String urlParam) {
		String tagPage = null;
		try {
			URL url = new URL(urlParam);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			InputStream inputStream = conn.getInputStream();
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// The body is read in 1024-byte chunks and decoded with the platform default charset.
			// A malformed URL or any IOException makes the method return null.
			try {
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = inputStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				outStream.close();
			} finally {
				inputStream.close();
			}
			byte[] data = outStream.toByteArray();
			tagPage = new String(data);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return tagPage;
	}

	public static HashMap<String, String> parseString(String paramString) {
		String[] splitString = null;
		HashMap<String, String> hashMap = null;

		if (!TextUtils.isEmpty(paramString.trim())
				&& (splitString = paramString.trim().split("[?&]")) != null
				&& splitString.length > 0) {
			hashMap = new HashMap<String, String>();
			int iLastIndex = splitString[0].lastIndexOf("/");
			hashMap.put("URL", splitString[0].substring(0, iLastIndex));
			String strIfid = splitString[0].substring(iLastIndex + 1,
					splitString[0].length());
			if (SFCheckUtil.isNumberic(strIfid))
				hashMap.put("IFID", strIfid);
			for (int i = 1; i < splitString.length; i++) {
				String pairs[] = splitString[i].split("=");
				hashMap.put(pairs[0], pairs[1]);
			}
		}
		return hashMap;
	}
}
