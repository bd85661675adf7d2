/*
 * Sends WeChat share requests for a local image, plain text or a web link through one SDK handle
 * registered at construction. Each request gets a time-stamped transaction and a scene number,
 * which SFShare passes as 0 for chat and 1 for timeline. Image thumbnails are scaled from the
 * decoded file, PNG-encoded and then recycled.
 */
package cn.lanroren.ext.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.lanroren.ext.Util;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXApiShare {
	public IWXAPI api;
	public Context mContext;

	public WXApiShare(Context context, String APP_ID) {
        mContext = context;
        api = WXAPIFactory.createWXAPI(mContext, APP_ID);
        api.registerApp(APP_ID);
	}
	
	public IWXAPI GetIWXAPI() {
		return api;
	}

	public void SharePic(String imagePath, int scene) {
		// An unreadable path yields null, and there is then no picture to share.
		final Bitmap bmp = BitmapFactory.decodeFile(imagePath);
		if (bmp == null) {
			return;
		}
		final WXImageObject imgObj = new WXImageObject(bmp);
		final WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// The thumbnail is scaled from bmp before bmp is recycled, always to 90 by 160 pixels
		// whatever the source aspect ratio.
		final Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 90, 160, true);
		
		bmp.recycle();
		// Passing true recycles the thumbnail once its PNG bytes are taken.
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = Util.buildTransaction("image");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
	
	public void ShareTxt(String text, String description, int scene) {
		// Text shares carry no thumbnail, so no bitmap handling is needed.
		final WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		final WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = description;

		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = Util.buildTransaction("text");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
	
	public void ShareWebPage(String webpageUrl, String title, String description, String imagePath, int scene, String reqType){
		// An unreadable path yields null here too, and the thumbnail is then left out, because imagePath
		// is a local file despite the name used by callers.
		final Bitmap bmp = BitmapFactory.decodeFile(imagePath);
		final WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;		
		if (bmp != null) {
			// Scaled to a fixed 99 by 99 square before the source bitmap is recycled.
			final Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 99, 99, true);
			
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		}

		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		// reqType is the transaction prefix: InviteWXSceneTimeline with a clock of 12345 gives
		// InviteWXSceneTimeline12345.
		req.transaction = Util.buildTransaction(reqType);
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}
	
}
