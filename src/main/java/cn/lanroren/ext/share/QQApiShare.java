/*
 * Builds QQ share parameter bundles for an app card, a local image or a web link and hands them to
 * one QQShare created from a Tencent instance and its token. The listener field is shared state:
 * only ShareWebPage sets it, and the other share calls reuse whatever listener was last set, which
 * is null until then. The context must be an Activity.
 */
package cn.lanroren.ext.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQApiShare {
	private Context context;
    private Activity activity;
    private QQShare qqShare = null;
	private Tencent tencent;
	private IUiListener listener = null;

    /**
     * Holds the type of the most recent share request, and each share method writes it.
     */
    private int reqType;

	public QQApiShare(Context c, String APP_ID){
		context = c;
        activity = (Activity)context;
		if (tencent == null) {
			tencent = Tencent.createInstance(APP_ID, context);
		}
		if (tencent != null) {
			qqShare = new QQShare(context, tencent.getQQToken());
		}
	}
	
	public Tencent GetTencent(){
		return tencent;
	}
	

	public void ShareApp(String title, String summary, String imageLocalUrl) {
        Bundle params = new Bundle();
            reqType = QQShare.SHARE_TO_QQ_TYPE_APP;
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, reqType);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageLocalUrl);

        doShareToQQ(params);
    }

	public void SharePic(String imageLocalUrl) {
        Bundle params = new Bundle();
            reqType = QQShare.SHARE_TO_QQ_TYPE_IMAGE;
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imageLocalUrl);
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, reqType);
            // Adds the SDK's Qzone item flag under the extra int key, and only the image share
            // sets it.
            params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE);

		doShareToQQ(params);
    }

	public void ShareWebPage(String targetUrl, String title, String summary, String imageUrl, IUiListener listener){
        this.listener = listener;

        Bundle params = new Bundle();
            reqType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, reqType);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY,  summary);
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imageUrl);

        doShareToQQ(params);
    }

	/**
	 * Any bundle sent here goes with the current listener field, which may be null.
	 */
	public void doShareToQQ(Bundle params) {
		qqShare.shareToQQ(activity, params, listener);
    }
}
