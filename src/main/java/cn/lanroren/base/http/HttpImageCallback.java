/*
 * Receives a decoded bitmap; HttpClient.getPic calls it from its worker thread.
 */
package cn.lanroren.base.http;

import android.graphics.Bitmap;

public interface HttpImageCallback {
	public void setImageBitmap(Bitmap bm);
}
