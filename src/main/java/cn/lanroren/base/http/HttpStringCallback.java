/*
 * Receives the POST response body or HttpClient's fixed error text.
 */
package cn.lanroren.base.http;

public interface HttpStringCallback {
	public void getString(String content);
}
