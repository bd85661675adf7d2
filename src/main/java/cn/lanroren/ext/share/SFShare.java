/*
 * Creates both the QQ and the WeChat share helpers, inflates one of two popup layouts and shows it
 * at once, then lets the caller attach content to the popup's buttons. The buttons call the WeChat
 * helper with scene 0 for chat or 1 for timeline, the QQ helper, or an SMS composer. ShareLink and
 * SharePic must follow a constructor called with type 1 or 2, because any other type leaves
 * popupView null.
 */
package cn.lanroren.ext.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import cn.lanroren.ext.Constants;
import cn.lanroren.ext.R;
import cn.lanroren.ext.Util;

import com.tencent.tauth.IUiListener;

public class SFShare {
    private Context context;
    private QQApiShare qqApiShare = null;
    private WXApiShare wxApiShare = null;
    private View popupView;

    public SFShare(Context c, String WX_APP_ID, String QQ_APP_ID, int type) {
        context = c;

        qqApiShare = new QQApiShare(context, QQ_APP_ID);
        wxApiShare = new WXApiShare(context, WX_APP_ID);

        // Type 1 picks the invite layout and type 2 the share layout, and both must contain
        // pop_layout, which the popup uses for its dismiss test.
        if (type == 1) {
            popupView = LayoutInflater.from(context).inflate(R.layout.ppw_invitefriends, null);
            Util.InitPopupWindow(context, popupView, R.id.pop_layout);
        } else if (type == 2) {
            popupView = LayoutInflater.from(context).inflate(R.layout.ppw_share, null);
            Util.InitPopupWindow(context, popupView, R.id.pop_layout);
        }
    }

    /**
     * Calling this or SharePic again replaces the click listeners, so the last call decides what
     * each button shares.
     */
    public void ShareLink(final String url, final String title, final String summary, final String imageUrl, final IUiListener listener) {
        popupView.findViewById(R.id.btn_wx).setOnClickListener(new View.OnClickListener() {//微信
            @Override
            public void onClick(View v) {
                // The last argument becomes the transaction prefix in WXApiShare, giving for
                // example InviteWXSceneSession12345.
                wxApiShare.ShareWebPage(url, title, summary, imageUrl, 0, Constants.Invite_WXSceneSession);
            }
        });

        popupView.findViewById(R.id.btn_friendcircle).setOnClickListener(new View.OnClickListener() {//朋友圈
            @Override
            public void onClick(View v) {
                wxApiShare.ShareWebPage(url, title, summary, imageUrl, 1, Constants.Invite_WXSceneTimeline);
            }
        });

        popupView.findViewById(R.id.btn_qq).setOnClickListener(new View.OnClickListener() {//qq
            @Override
            public void onClick(View v) {
                qqApiShare.ShareWebPage(url, title, summary, imageUrl, listener);
            }
        });

        popupView.findViewById(R.id.btn_sms).setOnClickListener(new View.OnClickListener() {//短信
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                // Summary and url are joined with no separator, so Hi and u give Hiu, and the
                // smsto: uri leaves the recipient empty.
                intent.putExtra("sms_body", summary + url);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Only the WeChat and QQ buttons are wired here, and the sms button gets no listener.
     */
    public void SharePic(final String imagePath) {
        popupView.findViewById(R.id.btn_wx).setOnClickListener(new View.OnClickListener() {//微信
            @Override
            public void onClick(View v) {
                wxApiShare.SharePic(imagePath, 0);
            }
        });

        popupView.findViewById(R.id.btn_qq).setOnClickListener(new View.OnClickListener() {//qq
            @Override
            public void onClick(View v) {
                qqApiShare.SharePic(imagePath);
            }
        });

        popupView.findViewById(R.id.btn_friendcircle).setOnClickListener(new View.OnClickListener() {//朋友圈
            @Override
            public void onClick(View v) {
                wxApiShare.SharePic(imagePath, 1);
            }
        });
    }
}
