/*
 * Serves three kinds of webservice request (media download, media upload and JSON text calls),
 * checking memory, file or database string caches before going to the network. Each method checks
 * connectivity with SFMobileUtil, starts SFNetWork.onWebserviceCall with an SFSubscriber and
 * unsubscribes on the first callback. Parsed results go straight to the SFResonseListener. Errors,
 * timeouts and parse failures are posted as codes to one shared static Handler, which turns them
 * into fixed onFailure messages. Instances come from a lazily created singleton.
 */
package cn.lanroren.base.soap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import cn.lanroren.base.cache.db.SFStringCache;
import cn.lanroren.base.cache.file.SFFileBitMapCache;
import cn.lanroren.base.cache.memory.SFBitMapCache;
import cn.lanroren.base.rx.SFNetWork;
import cn.lanroren.base.rx.SFSubscriber;
import cn.lanroren.base.util.Constant;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.base.util.SFStringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SFAccessQueue {
	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static SFAccessQueue instance = null;

	/**
	 * Message.what codes read by responseHandler; a message with any other code produces no
	 * listener callback.
	 */
	protected static final int CONNECTION_ERROR = 4;
	protected static final int FAILURE_MESSAGE = 2;
	protected static final int CONNECTION_TIMEOUT = 5;

	/**
	 * Built with the no-argument constructor, so it handles messages on the Looper of the thread
	 * that first loads this class, not on the thread running the subscriber callbacks.
	 */
	private static Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message posted by this class carries the listener in obj, which this cast
			// relies on.
			SFResonseListener listener = (SFResonseListener) msg.obj;

			if (msg.what == CONNECTION_ERROR) {
				listener.onFailure("网络连接不可用，请稍候再试");
			} else if (msg.what == CONNECTION_TIMEOUT) {
				listener.onFailure("网络连接超时，请稍候再试");
			} else if (msg.what == FAILURE_MESSAGE) {
				listener.onFailure("应用发生未知错误");
			}

		}
	};

	public static SFAccessQueue getInstance() {
		if (instance == null) {
			instance = new SFAccessQueue();
		}
		return instance;
	}

	private SFAccessQueue() {
		
	}

	/**
	 * Looks the bitmap up in the memory cache, then the file cache, then the network; with an
	 * empty filename no lookup or request happens and the listener is never called.
	 */
	public void setOnGetMedia(String subid, String strExps, final Context context, String accessURL, String suffix, final String filename,boolean needCache, boolean needWebLink, final SFResonseListener listener) {
		Bitmap bitmap=null;
		if(!TextUtils.isEmpty(filename))
		{
			bitmap= SFBitMapCache.getInstance().getCache(filename);
		}
		// A memory hit returns at once without touching disk or network.
		if(bitmap!=null)
		{
			listener.onSuccess(bitmap);
			return;
		}
		if(!TextUtils.isEmpty(filename))
		{
			Bitmap fileCache = SFFileBitMapCache.getInstance(context, Constant.FORMAT_IMAGE).getCache(filename);
			if (fileCache == null) {
				if (SFMobileUtil.isConn(context)) {
					try {
						// The response is parsed as JSON with a boolean Result and a Value string,
						// and Value is handed to the file cache together with suffix.
						SFNetWork.onWebserviceCall(accessURL, "WebCall", new SFSubscriber<Object>() {
							@Override
							public void onError(Throwable e) {
								// Any error delivered here, not only a timeout, reaches the
								// listener with the timeout message.
								getSubscription().unsubscribe();
								Message message = responseHandler.obtainMessage();
								message.what = CONNECTION_TIMEOUT;
								message.obj = listener;
								responseHandler.sendMessage(message);
							}

							@Override
							public void onNext(Object o) {
								getSubscription().unsubscribe();
								if (o != null) {
									try {
										JSONObject jsonObject = new JSONObject(o.toString());
										if (jsonObject != null && jsonObject.getBoolean("Result")) {

											String value = jsonObject.getString("Value");
											if(!TextUtils.isEmpty(filename)) {
												SFFileBitMapCache.getInstance(context, Constant.FORMAT_IMAGE).addCache(filename, suffix, value);
												// The bitmap is read back from the memory cache
												// after addCache, so the listener gets whatever
												// SFBitMapCache holds for filename at that moment.
												listener.onSuccess(SFBitMapCache.getInstance().getCache(filename));
											}
											else
												listener.onSuccess(SFBitMapUtil.GetSafeBitmapBy64(value,100*1024));
										} else {
											// A false Result is reported as a success carrying a
											// null bitmap, not as a failure.
											listener.onSuccess(null);
										}
									} catch (Exception e) {
										Message message = responseHandler.obtainMessage();
										message.what = FAILURE_MESSAGE;
										message.obj = listener;
										responseHandler.sendMessage(message);
									}
								}
							}
						});
					} catch (Exception ex) {
						// Exceptions thrown while starting the call, as opposed to those delivered
						// to onError, are reported as an unknown failure.
						Message message = responseHandler.obtainMessage();
						message.what = FAILURE_MESSAGE;
						message.obj = listener;
						responseHandler.sendMessage(message);
					}

				} else {
					Message message = responseHandler.obtainMessage();
					message.what = CONNECTION_ERROR;
					message.obj = listener;
					responseHandler.sendMessage(message);
				}
			} else {
				listener.onSuccess(fileCache);
			}
		}

	}
	/**
	 * Sends bytes only when suffix passes SFBitMapUtil.IsImage and strExps equals BASE64;
	 * otherwise nothing is sent and the listener gets no callback, and a null strExps throws at
	 * equals.
	 */
	public void setOnSaveMedia(String subid,String strExps, final Context context,String accessURL, String suffix,boolean needCache, boolean needWebLink, byte[] bytes, final SFResonseListener listener)
	{

		if(SFBitMapUtil.IsImage(suffix)&&strExps.equals("BASE64"))
		{
			try
			{
				// Base64.DEFAULT inserts line breaks, which URLEncoder percent-encodes along with
				// the +, / and = characters before the text is appended as aData.
				final byte[] base64 = Base64.encode(bytes, Base64.DEFAULT);
				String base64_str=URLEncoder.encode(new String(base64),"UTF-8");
				if (SFMobileUtil.isConn(context)) {
					SFNetWork.onWebserviceCall(accessURL+ "&aData=" + base64_str, "WebCall", new SFSubscriber<Object>() {
					@Override
					public void onError(Throwable e) {
						getSubscription().unsubscribe();
						Message message = responseHandler.obtainMessage();
						message.what = CONNECTION_TIMEOUT;
						message.obj = listener;
						responseHandler.sendMessage(message);
					}

					@Override
					public void onNext(Object o) {
						getSubscription().unsubscribe();
						if (o != null) {
							try {
								JSONObject jsonObject = new JSONObject(o.toString());
								if (jsonObject != null && jsonObject.getBoolean("Result")) {
									// Cache key is the returned Value with subid appended, so
									// Value abc and subid 7 give abc7; the unencoded Base64 text
									// is what gets stored.
									String value = jsonObject.getString("Value")+subid;
									SFFileBitMapCache.getInstance(context, Constant.FORMAT_IMAGE).addCache(value, suffix,new String(base64));
								}
								// The listener receives the whole response object whether Result
								// is true or false.
								listener.onSuccess(jsonObject);
							} catch (Exception e) {
								Message message = responseHandler.obtainMessage();
								message.what = FAILURE_MESSAGE;
								message.obj = listener;
								responseHandler.sendMessage(message);
							}
						}
					}
				});
			} else {
				Message message = responseHandler.obtainMessage();
				message.what = CONNECTION_ERROR;
				message.obj = listener;
				responseHandler.sendMessage(message);
			}
			}catch (UnsupportedEncodingException e)
				{}

			}
	}
	/**
	 * needCache and needWebLink only choose the mode passed to SFNetWork: WebCall when both are
	 * true, WebCallAsync when only needCache is, Consulting otherwise. strExps chooses the
	 * caching: empty means none, UpdateKey means revalidation with a stored key, anything else
	 * means date-based expiry.
	 */
	public void setOnTextCall(String field, final Context context,String accessURL, String strExps,boolean needCache, boolean needWebLink,final SFResonseListener listener) {
		final String exps;
		final String key=strExps;
		if(needCache)
		{
			if(needWebLink) {
				exps = "WebCall";
			}
			else {
				exps = "WebCallAsync";
			}
		}
		else
		{
			exps = "Consulting";
		}
		if (!TextUtils.isEmpty(strExps)) {
			// The cache row is keyed by the MD5 of field plus accessURL, so one URL used with
			// different fields is cached separately.
			HashMap<String, String> map = SFStringCache.getCache(context, SFEncryptionUtil.MD5(field + accessURL));
			if (strExps.equals("UpdateKey")) {
				if (SFMobileUtil.isConn(context)) {
					String updatekey = "";
					if (map != null) {
						updatekey = map.get("UpdateKey");
					}
					String webURL = accessURL;
					// sUpdateKey is appended only when a stored key exists, so the first request
					// carries none.
					if(!TextUtils.isEmpty(updatekey))
						webURL += "&sUpdateKey=" + updatekey;
					final String finalUpdatekey = updatekey;

					SFNetWork.onWebserviceCall(webURL, exps, new SFSubscriber<Object>() {
						@Override
						public void onError(Throwable e) {
							getSubscription().unsubscribe();
							Message message = responseHandler.obtainMessage();
							message.what = CONNECTION_TIMEOUT;
							message.obj = listener;
							responseHandler.sendMessage(message);
						}

						@Override
						public void onNext(Object o) {
							getSubscription().unsubscribe();
							if (o != null) {
								try {
									JSONObject jsonObject = new JSONObject(o.toString());
									int errCode = jsonObject.optInt("ErrCode");
									// With ErrCode 4001 the listener gets the previously cached
									// Result instead of the new body.
									if (errCode == 4001) {
										listener.onSuccess(new JSONObject(map.get("Result")));
									} else {
										// The listener is notified before the cache is rewritten;
										// on a true Result the row is replaced with the new
										// UpdateKey and body, stamped with the current time to the
										// second.
										listener.onSuccess(jsonObject);
										if (jsonObject.getBoolean("Result")) {
											Calendar expTime = Calendar.getInstance();
											SFStringCache.deleteCacheByKey(context, finalUpdatekey);
											SFStringCache.addCache(context, SFEncryptionUtil.MD5(field + accessURL), jsonObject.optString("UpdateKey"), jsonObject.toString(), SFDateUtil.getStringByFormat(expTime.getTime(), "yyyy-MM-dd HH:mm:ss"));
										}
									}
								} catch (Exception e) {
									Message message = responseHandler.obtainMessage();
									message.what = FAILURE_MESSAGE;
									message.obj = listener;
									responseHandler.sendMessage(message);
								}
							}
						}

					});

				} else {
					Message message = responseHandler.obtainMessage();
					message.what = CONNECTION_ERROR;
					message.obj = listener;
					responseHandler.sendMessage(message);
				}
			} else {
				// Date-based caching: a stored Result is served until its ExpTime passes.
				String result = "";
				if (map != null) {
					String exptime = map.get("ExpTime");
					// Stored expiry is compared at day precision; an expired row is deleted by
					// its key and then refetched.
					if (!SFDateUtil.isAfter(exptime, "yyyy-MM-dd")) {
						result = map.get("Result");
					} else {
						SFStringCache.deleteCacheByID(context, SFEncryptionUtil.MD5(field + accessURL));
						result = "";
					}

				}
				// An empty result covers a missing row, an expired row and an empty stored Result;
				// all three fall through to the network.
				if (TextUtils.isEmpty(result)) {

					if (SFMobileUtil.isConn(context)) {
						SFNetWork.onWebserviceCall(accessURL, exps, new SFSubscriber<Object>() {
							@Override
							public void onError(Throwable e) {
								getSubscription().unsubscribe();
								Message message = responseHandler.obtainMessage();
								message.what = CONNECTION_TIMEOUT;
								message.obj = listener;
								responseHandler.sendMessage(message);
							}

							@Override
							public void onNext(Object o) {
								getSubscription().unsubscribe();
								try {
									if (o != null) {
										if (SFStringUtil.getJSONType(o.toString()) == SFStringUtil.JSON_TYPE.JSON_TYPE_OBJECT) {
											JSONObject jsonObject = new JSONObject(o.toString());
											if (!TextUtils.isEmpty(key)) {
												Calendar expTime = Calendar.getInstance();
												if (jsonObject.has("ExpTime")) {
													// ExpTime in the response is a lifetime in seconds
													// added to now, so ExpTime 86400 stores tomorrow's
													// date; only yyyy-MM-dd is kept, so validity is
													// checked per day.
													expTime.add(Calendar.SECOND, jsonObject.getInt("ExpTime"));

												} else {
													expTime.add(Calendar.MONTH, 1);//有效期默认1个月
												}
												// A missing Result throws JSONException, which is
												// reported as an unknown failure before the listener
												// sees the object; only a true Result is cached.
												if (jsonObject.getBoolean("Result")) {
													SFStringCache.addCache(context, SFEncryptionUtil.MD5(field + accessURL), "", jsonObject.toString(), SFDateUtil.getStringByFormat(expTime.getTime(), "yyyy-MM-dd"));
												}
											}

											listener.onSuccess(jsonObject);
										} else if (SFStringUtil.getJSONType(o.toString()) == SFStringUtil.JSON_TYPE.JSON_TYPE_ARRAY) {
											JSONArray jsonArray = new JSONArray(o.toString());
											listener.onSuccess(jsonArray);
										}

									}
								} catch (Exception e) {

									Message message = responseHandler.obtainMessage();
									message.what = FAILURE_MESSAGE;
									message.obj = listener;
									responseHandler.sendMessage(message);
								}

							}
						});

					} else {
						Message message = responseHandler.obtainMessage();
						message.what = CONNECTION_ERROR;
						message.obj = listener;
						responseHandler.sendMessage(message);
					}
				} else {
					try {
						// A cached string that no longer parses is dropped with no callback.
						listener.onSuccess(new JSONObject(result));
					} catch (JSONException e) {
					}
				}
			}
		} else {
			// With no strExps the cache is neither read nor written.
			if (SFMobileUtil.isConn(context)) {
				SFNetWork.onWebserviceCall(accessURL, exps, new SFSubscriber<Object>() {
					@Override
					public void onError(Throwable e) {
						getSubscription().unsubscribe();
						Message message = responseHandler.obtainMessage();
						message.what = CONNECTION_TIMEOUT;
						message.obj = listener;
						responseHandler.sendMessage(message);
					}

					@Override
					public void onNext(Object o) {
						getSubscription().unsubscribe();
						if (o != null) {
							try {
								if (SFStringUtil.getJSONType(o.toString()) == SFStringUtil.JSON_TYPE.JSON_TYPE_OBJECT) {
									JSONObject jsonObject = new JSONObject(o.toString());
									listener.onSuccess(jsonObject);
								} else {
									// Any body not detected as an object is parsed as an array; if
									// that fails the listener gets the unknown-error message.
									JSONArray jsonArray = new JSONArray(o.toString());
									listener.onSuccess(jsonArray);
								}
							} catch (Exception e) {
								Message message = responseHandler.obtainMessage();
								message.what = FAILURE_MESSAGE;
								message.obj = listener;
								responseHandler.sendMessage(message);
							}
						}
					}
				});
			} else {
				Message message = responseHandler.obtainMessage();
				message.what = CONNECTION_ERROR;
				message.obj = listener;
				responseHandler.sendMessage(message);
			}
		}
	}

}
