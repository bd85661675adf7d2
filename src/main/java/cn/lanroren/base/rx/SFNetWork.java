/*
 * Runs one SOAP web-service call off the main thread with RxJava and delivers the outcome to an
 * SFSubscriber on the Android main thread. fetchWebResult is the blocking step, and SFAccessClient
 * sends the request to Constant.SERVICE_URL.
 */
package cn.lanroren.base.rx;

import cn.lanroren.base.soap.SFAccessClient;
import cn.lanroren.base.util.Constant;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeoutException;

import org.xmlpull.v1.XmlPullParserException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SFNetWork {
	public static void onWebserviceCall(final String param,
			final String methodName,final SFSubscriber<? super Object> subscriber) {
		Subscription subscription = Observable.fromCallable(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				Object result =fetchWebResult(param, methodName, subscriber);
				return result;
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
		// Handed over after subscribe returns, by which time the call may already be running on
		// the IO pool.
		subscriber.setSubscription(subscription);
	}


	/**
	 * IO, parse and timeout failures are thrown, so they reach subscriber.onError on the main
	 * thread and no onNext follows. Any other exception is swallowed, and null is returned.
	 */
	private static Object fetchWebResult(String param, String methodName,
			Subscriber<? super Object> subscriber) throws IOException, XmlPullParserException, TimeoutException {
		Object result = null;
		try {
			result = SFAccessClient.getInstance().GetWebResult(
					Constant.SERVICE_URL, methodName, param);
		} catch (IOException e) {
			throw e;
		} catch (XmlPullParserException e) {
			throw e;
		} catch (TimeoutException e) {
			throw e;
		} catch (Exception e) {
		}
		return result;
	}
}
