/*
 * Three HTTP helpers built on HttpURLConnection, each reporting through a callback interface.
 * executeHttpPost blocks the caller's thread and always calls back once, with either the body or a
 * fixed error text. getFile and getPic each start their own thread for a GET. The first streams
 * the body into a file under Constant.CacheData; the second decodes it into a Bitmap and may save
 * it too. Both call back only on success, from their worker thread, and stay silent on failure.
 */
package cn.lanroren.base.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.lanroren.base.util.Constant;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFFileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpClient {
	public static void executeHttpPost(String url, String params,
			HttpStringCallback stringCallback) {
		String result = null;
		HttpURLConnection httpConnection = null;
		InputStreamReader isr = null;
		try {
			URL urlPath = new URL(url);
			httpConnection = (HttpURLConnection) urlPath.openConnection();
			httpConnection.setReadTimeout(10000); 
			httpConnection.setConnectTimeout(10000);
			httpConnection.setDoInput(true);
			httpConnection.setDoOutput(true);
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpConnection.setRequestProperty("Charset", "UTF-8");
			DataOutputStream dos = new DataOutputStream(httpConnection
					.getOutputStream());
			// writeBytes keeps only the low eight bits of each char, so params must already be
			// form-encoded ASCII.
			dos.writeBytes(params);
			dos.flush();
			dos.close();
			isr = new InputStreamReader(httpConnection.getInputStream());
			BufferedReader bis = new BufferedReader(isr);
			StringBuffer strBuf = new StringBuffer();
			String tmp = "";
			// readLine strips line breaks, so a multi-line response comes back as one string with
			// no separators.
			while ((tmp = bis.readLine()) != null) {
				strBuf.append(tmp);
			}
			result = strBuf.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, such as a bad URL, a timeout or a failed read, makes the callback
			// receive this fixed text instead of a body.
			result = "连接超时";
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			// Called from finally, so the callback fires exactly once on both paths, after the
			// connection is released.
			stringCallback.getString(result);
		}
	}

	public static void getFile(final HttpFileCallback fileCallback,
			final String fileName,final String url) {
		// The streams are fields of the anonymous thread so that the finally block can reach and
		// close them.
		new Thread() {
			BufferedInputStream bis = null;
			BufferedOutputStream bos = null;
			public void run() {
				
					HttpURLConnection conn = null;
					try {
						URL imgUrl = new URL(url);
						conn = (HttpURLConnection) imgUrl.openConnection();
						conn.setReadTimeout(10000); 
						conn.setConnectTimeout(10000);
						conn.setDoInput(true);
						conn.setDoOutput(false);
						conn.setUseCaches(false);
						conn.setRequestMethod("GET");
						conn.setRequestProperty("Charset", "utf-8");
						conn.setRequestProperty("connection", "keep-alive");
						// The body is read from conn, so the timeouts and headers set above apply.
						bis = new BufferedInputStream(conn.getInputStream());
						 if (!SFFileUtil.isFileExist(Constant.CacheData)) {
							 SFFileUtil.creatDir(Constant.CacheData);
						 }
						// CacheData is a directory joined directly with fileName, so it must end
						// with a path separator. The same joined path is later handed to the
						// callback.
						File  file = SFFileUtil.creatFile(Constant.CacheData+fileName);
						FileOutputStream fos = new   FileOutputStream(file);
						bos = new BufferedOutputStream(fos);
						byte data[] = new byte[512] ;
						int len ;
						while ((len=bis.read(data))!=-1){
							bos.write(data,0, len);
						}
						bos.flush();
						// Reached only after the whole body is written and flushed; an IO failure
						// skips the callback entirely.
						fileCallback.getFile(Constant.CacheData+fileName);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Closing bos also closes the FileOutputStream beneath it.
						closeQuietly(bos);
						closeQuietly(bis);
						if (conn != null) {
							conn.disconnect();
						}
					}
				}
		
		}.start();

	}

	public static void getPic(final HttpImageCallback imageCallback,
			final String fileName,final String  url) {
		new Thread() {
			BufferedInputStream bis = null;
			public void run() {
				
					HttpURLConnection conn = null;
					try {
						URL imgUrl = new URL(url);
						conn = (HttpURLConnection) imgUrl.openConnection();
						conn.setReadTimeout(10000); 
						conn.setConnectTimeout(10000);
						conn.setDoInput(true);
						conn.setDoOutput(false);
						conn.setUseCaches(false);
						conn.setRequestMethod("GET");
						conn.setRequestProperty("Charset", "utf-8");
						conn.setRequestProperty("connection", "keep-alive");
						bis = new BufferedInputStream(conn.getInputStream());
						// The whole body is buffered in memory first because decodeByteArray needs
						// the complete byte array.
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						BufferedOutputStream bos1 = new BufferedOutputStream(bos);
						byte data[] = new byte[512];
						int len;
						while ((len=bis.read(data))!=-1){
							bos1.write(data,0, len);
						}
						bos1.flush();
						byte[] buff = bos.toByteArray();
						Bitmap myBitmap = BitmapFactory.decodeByteArray(buff, 0, buff.length);
						// decodeByteArray returns null for data it cannot decode; then nothing is
						// saved and no callback runs.
						if (null != myBitmap) {
							// A null or empty fileName skips the JPEG save to the Image/ folder
							// but still delivers the bitmap.
							if (!TextUtils.isEmpty(fileName)) {
								SFBitMapUtil.savaCacheBitmap(fileName,
										Bitmap.CompressFormat.JPEG, myBitmap,
										"Image/");
							}
							imageCallback.setImageBitmap(myBitmap);
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						closeQuietly(bis);
						if (conn != null) {
							conn.disconnect();
						}
					}
				
			}
		}.start();
	}

	/**
	 * Close errors are only logged, so the remaining cleanup steps in each finally block still
	 * run.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
