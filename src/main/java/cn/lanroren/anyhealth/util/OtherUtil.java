/*
 * Static helpers for talking to the server through the SFAccessQueue singleton and for filling
 * ImageViews. Uploads and media fetches build a query string by hand, starting with
 * "method=<code>", and pass an anonymous SFResonseListener that reacts when the reply arrives. The
 * three image methods differ only in the request sent and in how a reply lands in the ImageView.
 * computeStepLength and getCachePic do their work on the calling thread and touch no network.
 */
package cn.lanroren.anyhealth.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import cn.lanroren.base.cache.file.SFFileBitMapCache;
import cn.lanroren.base.cache.memory.SFBitMapCache;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.Constant;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.imageloader.SFCircleDrawable;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherUtil {
    /**
     * Sends method 2011. The values are placed in the URL as given, and sValue is appended after a
     * bare "&". The caller must therefore pass sValue already formatted as key=value pairs. A
     * reply whose Result is false shows its Message as a long toast. A true Result stays silent,
     * and malformed JSON is only printed.
     */
    public static void SaveData(final Context context, String guid, short shSJLX, short shSBLX, short shXM, String sValue) {
        final String method = "2011";//上传数据
        String url = "method=" + method +
                "&iSJLX=" + shSJLX +
                "&iSBLX=" + shSBLX +
                "&iXM=" + shXM
                + "&" + sValue;
        SFAccessQueue.getInstance().setOnTextCall(method,context, url, null, true, true, new SFResonseListener() {
            @Override
            protected void onSuccess(Object obj) {
                if(obj!=null) {
                    JSONObject jsonObject = ((JSONObject) obj);
                    try {
                        if (!jsonObject.getBoolean("Result")) {
                            Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    //计算步距
    public static float computeStepLength(float fHeight){
        // Falls through the height bands from the lowest one up. For example, 170 fails <150 and
        // <165, then matches <180 and gives 0.71. The starting 0.7 survives only when every
        // comparison is false, which happens for NaN.
        float fStepLen=0.7f;
        if(fHeight<150)
            fStepLen=0.59f;
        else if(fHeight<165)
            fStepLen=0.64f;
        else if(fHeight<180)
            fStepLen=0.71f;
        else if(fHeight<195)
            fStepLen=0.77f;
        else if(fHeight>=195)
            fStepLen=0.83f;
        return fStepLen;
    }
    /**
     * Checks the memory cache first and the file cache second, so a memory hit skips file access.
     * A null or empty key returns null without querying either cache.
     */
    public static Bitmap getCachePic(Context context, String key) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(key))
            bitmap = SFBitMapCache.getInstance().getCache(key);
        if (bitmap == null && !TextUtils.isEmpty(key))
            bitmap = SFFileBitMapCache.getInstance(context, Constant.FORMAT_IMAGE).getCache(key);
        return bitmap;
    }

    /**
     * Requests photo method 2019 in base64 under the cache name sPhotoId + ".image". A null result
     * or a failed request both show the asset photo1.jpg as a circle, so the view never stays
     * without a picture.
     */
    public static void setCirclePhoto(final Context context, final ImageView imageView , String guid, final String sPhotoId) {
        String strURL = "method=2019&guid=" + guid + "&sPhotoId=" + sPhotoId + "&sCode=base64";
        SFAccessQueue.getInstance().setOnGetMedia(".image",sPhotoId, context, strURL, ".png", sPhotoId + ".image", true, true, new SFResonseListener() {
            @Override
            protected void onSuccess(Object obj) {
                if (obj != null) {
                    Bitmap bitmap = (Bitmap) obj;
                    imageView.setImageDrawable(new SFCircleDrawable(bitmap));
                }else {
                    imageView.setImageDrawable(new SFCircleDrawable(SFBitMapUtil.getImageFromAssetsFile(context,"photo1.jpg")));
                }
            }

            @Override
            protected void onFailure(String errorMsg) {
                imageView.setImageDrawable(new SFCircleDrawable(SFBitMapUtil.getImageFromAssetsFile(context,"photo1.jpg")));
            }
        });
    }

    /**
     * Sends the same request as setCirclePhoto. A null result or a failure leaves the ImageView as
     * it was.
     */
    public static void setPhoto(final Context context, final ImageView imageView, String guid, final String sPhotoId) {
        String strURL = "method=2019&guid=" + guid + "&sPhotoId=" + sPhotoId + "&sCode=base64";
        SFAccessQueue.getInstance().setOnGetMedia(".image",sPhotoId, context, strURL, ".png", sPhotoId + ".image", true, true, new SFResonseListener() {
            @Override
            protected void onSuccess(Object obj) {
                if (obj != null) {
                    Bitmap bitmap = (Bitmap) obj;
                    imageView.setImageBitmap(bitmap);
                }
            }
            @Override
            protected void onFailure(String errorMsg) {

            }
        });
    }
    //同时支持视频\图片的获取
    public static void setPic(final Context context, final ImageView imageView, final String sMediaId, String mediaType) {
        // Uses method 2017 with the media type in the URL, and the cache name is sMediaId followed
        // by the type.
        String strURL = "method=2017&sMediaId=" + sMediaId + "&sMediaType=" + mediaType + "&sCode=base64";
        SFAccessQueue.getInstance().setOnGetMedia(mediaType, sMediaId, context, strURL, ".png", sMediaId + mediaType, true, true, new SFResonseListener() {
            @Override
            protected void onSuccess(Object obj) {
                if (obj != null) {
                    // A view with no tag always gets the bitmap. A tagged view gets it only when
                    // its tag's toString equals sMediaId. A view re-tagged for another item before
                    // this reply arrives therefore keeps its newer image.
                    if(imageView.getTag()==null)
                        imageView.setImageBitmap((Bitmap) obj);
                    else if(imageView.getTag().toString().equals(sMediaId))
                        imageView.setImageBitmap((Bitmap) obj);
                }
            }
            @Override
            protected void onFailure(String errorMsg) {

            }
        });
    }
}
