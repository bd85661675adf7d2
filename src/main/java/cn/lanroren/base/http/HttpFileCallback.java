/*
 * Receives the local path of a file once its download has finished.
 */
package cn.lanroren.base.http;

public interface HttpFileCallback {
	public void getFile(String path);
}
