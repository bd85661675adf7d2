/*
 * Shows each card from a list of string maps as an embedded BridgeWebView page. For each row,
 * getView inflates a new layout and sets up the web view. It registers three JavaScript bridge
 * handlers, sizes two named cards, and loads the url parameter parsed from the card's GNCS query
 * string. The handlers answer the page with a stored guid or Authorize.FWSN, or open
 * BridgeWebViewActivity on a path under Constant.WebRoot. JsDialogChromeClient replaces the page's
 * alert and confirm boxes with the app's dialog and passes the user's choice back to the script.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Authorize;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.web.BridgeWebViewActivity;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.BridgeWebView.BridgeHandler;
import cn.lanroren.control.BridgeWebView.BridgeWebView;
import cn.lanroren.control.BridgeWebView.CallBackFunction;
import cn.lanroren.control.BridgeWebView.DefaultHandler;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * 卡片适配器
 */
public class CardAdapter extends BaseAdapter {

    private ShareUtil shareUtil = null;
    private List<HashMap<String, String>> cardList;
    private Context context;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public CardAdapter(Context context, List<HashMap<String, String>> list, View.OnClickListener clickListener) {
        this.cardList = list;
        this.context = context;
        if (clickListener != null)
            this.clickListener = clickListener;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Preferences wrapper under the "SFAnyhealth" name. The getGUID handler reads its "guid"
        // value, with "" as the default.
        shareUtil = new ShareUtil(context, "SFAnyhealth");
    }

    @Override
    public int getCount() {
        return cardList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on every call without reusing convertView, so each bind builds and
        // loads a new web view.
        convertView = inflater.inflate(R.layout.item_card, null);

        BridgeWebView wvCard = (BridgeWebView) convertView
                .findViewById(R.id.webCard);
        WebSettings webSettings = wvCard.getSettings();
        // JavaScript must be enabled for the page to reach the bridge handlers registered below.
        // Wide viewport together with overview mode fits the page to the view's width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        wvCard.setDefaultHandler(new DefaultHandler());
        JsDialogChromeClient jsDialogChromeClient = new JsDialogChromeClient();
        wvCard.setWebChromeClient(jsDialogChromeClient);

        // GNCS holds a query string whose "url" entry is the page loaded at the end.
        Hashtable<String, String> parr = SFStringUtil.parseQueryString(cardList
                .get(position).get("GNCS"));

        wvCard.registerHandler("getGUID", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(shareUtil.getStringValue("guid",""));
            }

        });
        wvCard.registerHandler("getORGSN", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                function.onCallBack(Authorize.FWSN);
            }

        });
        // data is appended to Constant.WebRoot as is, so the page passes a path relative to it.
        // The activity is started from the adapter's context with PageTitle set to 1.
        wvCard.registerHandler("goToURL", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Intent intent = new Intent(context, BridgeWebViewActivity.class);
                intent.putExtra("PageTitle", 1);
                intent.putExtra("url", Constant.WebRoot + data);
                context.startActivity(intent);
            }

        });

        // Every card map must hold GNMC, since equals is called on it directly. The two named
        // cards get fixed heights of 340 and 403 dp, and all others keep the layout's height.
        if (cardList.get(position).get("GNMC").equals("体重现状")) {

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) SFMobileUtil.dip2px(
                    context, 340));
            wvCard.setLayoutParams(params);
        } else if (cardList.get(position).get("GNMC").equals("健康晨报")) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) SFMobileUtil.dip2px(
                    context, 403));

            wvCard.setLayoutParams(params);
        }

        // Loaded after the handlers are registered, so they are in place when the page starts
        // calling them.
        wvCard.loadUrl(parr.get("url"));

        return convertView;
    }

    /**
     * 把JS弹窗换成Android原生弹窗
     */
    class JsDialogChromeClient extends WebChromeClient {
        @Override
        // 覆写 消息弹窗（ Alert()）
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {

            // Returning true tells the WebView the dialog is handled here. The script then waits
            // until result.confirm or result.cancel is called from a button.
            DialogUtil.showAlertDialog(context, R.mipmap.ic_launcher,
                    view.getTitle(), message, false, true, false,new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {
                    result.confirm();
                }

                @Override
                public void onNegativeClick() {
                    result.cancel();
                }
            });

            return true;
        }

        @Override
        // 覆写 消息确认弹窗（ Confirm( ) )
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {

            // Same dialog as onJsAlert except that the third flag is true. Confirm or cancel
            // reaches the script as true or false.
            DialogUtil.showAlertDialog(context, R.mipmap.ic_launcher,
                    view.getTitle(), message, false, true, true,new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {
                    result.confirm();
                }

                @Override
                public void onNegativeClick() {
                    result.cancel();
                }
            });

            return true;
        }

    }
}
