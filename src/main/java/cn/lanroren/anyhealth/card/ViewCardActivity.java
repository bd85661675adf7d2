/*
 * Shows one card passed in by AddCardActivity and lets the user add it. The card map arrives in
 * the launching intent under "card", and showCard fills the title, button label and preview image.
 * Adding stores the card locally first and, only if that works, uploads the whole local card list
 * with request 1204. On success it hands the launching intent back as the result, so the caller
 * can drop the row at its "position".
 */
package cn.lanroren.anyhealth.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFStringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看卡片详情页
 */
public class ViewCardActivity extends BaseActivity {

    private TextView titleText;
    private ImageView backButton;
    private ImageView cardImage;
    private TextView addText;

    private HashMap<String,String> cardData;

    /**
     * Kept from onCreate and returned unchanged by setResult, so the caller gets back the
     * "position" extra it sent.
     */
    private Intent intent;

    private ImageLoader imageLoader;
    DisplayImageOptions displayOptions;

    /**
     * Handles both the back icon and the add label, told apart by view id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.txtAdd) {
                // 添加卡片到数据库
                if(DataHelper.addModule(ViewCardActivity.this, cardData)) {
                    // 添加成功，同步到服务器
                    saveCard();
                }else{
                    // Shown when the local insert reports failure, in which case nothing is
                    // uploaded.
                    toast(R.string.Card_Save_Failed);
                }
            }
        }
    };

    /**
     * 展示卡片
     */
    private void showCard() {
        titleText.setText(cardData.get("GNMC"));
        addText.setText("添加"+cardData.get("GNMC")+"卡片");
        // The preview is requested by passing the card's YLTP value as the id query parameter of
        // Constant.Media_URL.
        imageLoader.displayImage(Constant.Media_URL + "?id=" + cardData.get("YLTP"), cardImage, displayOptions);
    }

    /**
     * 保存卡片配置
     */
    private void saveCard() {

        try {

            // The full local list is read after the insert, so the upload carries the new card
            // along with every card already stored.
            List<HashMap<String,String>> cardList = DataHelper.queryModule(this, true);

            String guid = getGUID();
            int PZLX = Constant.PZLX_2;
            String Json = URLEncoder.encode(SFStringUtil.hashMapLstToJson(cardList), "utf-8");

            String Method = "1204";
            String Data = "guid=" + guid + "&method=" + Method + "&iPZLX=" + PZLX + "&sJson=" + Json;

            SFAccessQueue.getInstance().setOnTextCall(Method, this, Data, null, true, true, new SFResonseListener() {
                @Override
                protected void onFailure(String error_str) {
                    super.onFailure(error_str);
                    toast(error_str);
                }

                @Override
                protected void onSuccess(Object jsonObj) {
                    if (jsonObj != null) {
                        JSONObject jsonObject = (JSONObject) jsonObj;
                        try {

                            // Result code 1 goes back with the original intent. AddCardActivity
                            // checks only the request code and non-null data before removing the
                            // row.
                            if (jsonObject.getBoolean("Result")) {
                                // 向添加卡片页返回状态
                                setResult(1,intent);
                                // 关闭当前页
                                finish();
                            } else {
                                toast(jsonObject.getString("Message"));
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only printed, and the page stays open.
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (Exception e) {
            toast(R.string.Card_Save_Failed);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置主题
        ThemeUtil.onActivityCreateSetTheme(this);

        setContentView(R.layout.activity_viewcard);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        imageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk, and cardrendering1 is shown while loading and
        // when loading fails.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).showImageOnFail(R.mipmap.cardrendering1)
                .showImageOnLoading(R.mipmap.cardrendering1).build();

        titleText = (TextView)findViewById(R.id.txtTitle);
        addText = (TextView)findViewById(R.id.txtAdd);
        addText.setOnClickListener(clickListener);
        backButton = (ImageView)findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        cardImage = (ImageView)findViewById(R.id.imgCard);

        intent = getIntent();
        if(intent != null){
            // AddCardActivity put this extra as a Serializable HashMap, so it is cast back to that
            // type.
            cardData = (HashMap<String,String>)intent.getExtras().get("card");
            showCard();
        }
    }
}
