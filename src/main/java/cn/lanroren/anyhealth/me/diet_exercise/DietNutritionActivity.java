/*
 * Shows one item chosen by the mCPID extra: a picture, an SCList text block, the CPZF and CPGX
 * texts, and a grid of label/value pairs built from CFList, all loaded from the server. onCreate
 * wires the views first, then initData sets the title and starts the asynchronous request, whose
 * callback fills every field; initListeners then attaches the back and share handlers. Sharing
 * renders the title bar and scroll view into one image, saves it under a random name and hands the
 * file to SFShare. Leaving through the back button or any key press sets result code 1 with a
 * false "result" extra.
 */
package cn.lanroren.anyhealth.me.diet_exercise;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.DietUntritionAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.DietNutritionData;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.SFGridView;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.ext.share.SFShare;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DietNutritionActivity extends BaseActivity {

    private TextView scView;
    private TextView zfView;
    private TextView gxView;
    private TextView titleView;
    private ImageView backView;
    private ImageView shareView;
    private ImageView picView;
    private DietUntritionAdapter adapter;
    private SFGridView gridView;
    private DietNutritionData nutritionData;
    private ArrayList<DietNutritionData.DietNutritionSCListInfo> scList = new ArrayList<DietNutritionData.DietNutritionSCListInfo>();
    private ArrayList<DietNutritionData.DietNutritionCFListInfo> cfList = new ArrayList<DietNutritionData.DietNutritionCFListInfo>();
    /**
     * Grid cells in reading order: each CFList entry adds its type text followed by its amount, so
     * the count is always even.
     */
    private List<String> labels = new ArrayList<String>();
    private ImageLoader imageLoader;
    private SFShare share;
    private RelativeLayout titleLayout;
    private ScrollView scrollView;

    private void initViews() {
        scView = (TextView) this.findViewById(R.id.tvSC);
        zfView = (TextView) this.findViewById(R.id.tvCPZF);
        gxView = (TextView) this.findViewById(R.id.tvCPGX);
        titleView = (TextView) this.findViewById(R.id.txtTitle);
        backView = (ImageView) this.findViewById(R.id.imgBack);
        shareView = (ImageView) this.findViewById(R.id.imgShare);
        picView = (ImageView) this.findViewById(R.id.imgCPTP);
        gridView = (SFGridView) this.findViewById(R.id.gvDiet);
        titleLayout = (RelativeLayout) this.findViewById(R.id.relTitleLay);
        scrollView = (ScrollView) this.findViewById(R.id.scrollId);

    }

    private void loadData(String params) {
        DialogUtil.showProgressDialog(this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnTextCall("2090", this, params, null, true, true, new SFResonseListener() {
            @Override
            protected void onFailure(String content) {
                super.onFailure(content);
                toast(content);
                DialogUtil.removeDialog(DietNutritionActivity.this);
            }

            @Override
            protected void onSuccess(Object object) {
                if (object != null) {
                    JSONObject jsonObject = (JSONObject) object;
                    try {
                        Boolean result = jsonObject.getBoolean("Result");
                        if (result) {
                            Gson gson = new Gson();
                            nutritionData = gson.fromJson(object.toString(), DietNutritionData.class);
                            scList = nutritionData.SCList;
                            cfList = nutritionData.CFList;

                            // The picture is fetched by its CPTP id appended to
                            // Constant.Media_URL; imageLoader must already be set, which initData
                            // does before starting the request.
                            imageLoader.displayImage(Constant.Media_URL + "?id=" + nutritionData.CPTP, picView);

                            // Turns literal backslash-n sequences in CPZF into real line breaks.
                            String zf = nutritionData.CPZF.replace("\\n", "\n");

                            zfView.setText(zf);
                            gxView.setText(nutritionData.CPGX);

                            String sc = "";
                            // One line per SCList entry, written as SCMC, a colon, then SCSL and
                            // its unit text, each ending in a newline.
                            for (int i = 0; i < scList.size(); i++) {
                                sc = sc + scList.get(i).SCMC + ":" +
                                        scList.get(i).SCSL + scList.get(i).SLDW_Text + "\n";
                            }
                            scView.setText(sc);
                            for (int i = 0; i < cfList.size(); i++) {
                                labels.add(cfList.get(i).CFLX_Text);
                                // Amounts are rounded half-up to one decimal, and a value that
                                // rounds to 0.0 shows "--". Example: 0.04 shows "--", while 12.36
                                // shows 12.4 followed by its unit text.
                                if (new BigDecimal(cfList.get(i).CFSL).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() == 0) {
                                    labels.add("--");
                                } else {
                                    labels.add(new BigDecimal(cfList.get(i).CFSL).setScale(1, BigDecimal.ROUND_HALF_UP) + cfList.get(i).SLDW_Text);
                                }
                            }
                            //使表格列数为4的整数
                            if (labels.size() % 4 != 0) {
                                labels.add("");
                                labels.add("");
                            }
                            gridView.setFocusable(false);//使表格获取不到焦点，从而滑动到顶部
                            adapter = new DietUntritionAdapter(DietNutritionActivity.this, labels);
                            gridView.setAdapter(adapter);
                        } else {
                            String message = jsonObject.getString("Message");
                            toast(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        toast(R.string.Load_Error);
                    }
                } else {
                    toast(R.string.Load_Error);
                }
                // Closes the dialog after each success branch, including a false Result and a JSON
                // error.
                DialogUtil.removeDialog(DietNutritionActivity.this);

            }
        });
    }

    private void initData() {
        // Set before the request starts because the success callback uses it to load the picture.
        imageLoader = ImageLoader.getInstance();

        Intent intent = getIntent();
        titleView.setText(intent.getStringExtra("mCPMC"));
        String id = intent.getStringExtra("mCPID");

        // mCPID must be a numeric string; Integer.parseInt throws on null or non-digits before any
        // request is sent.
        String params = "method=2090&guid=" + getGUID()
                + "&iVer=2&iCPID=" + Integer.parseInt(id);
        loadData(params);

    }

    private void initListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSetResult();
                finish();
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new SFShare is built on each tap.
                share = new SFShare(DietNutritionActivity.this,Constant.WX_APP_ID,Constant.QQ_APP_ID,2);
                // A random file name keeps each shared image from overwriting an earlier one in
                // Constant.Cache.
                String fileUuIDName = UUID.randomUUID().toString();
                List<Bitmap> bitmaps = new ArrayList<Bitmap>();
                bitmaps.add(SFBitMapUtil.createViewBitmap(titleLayout));
                bitmaps.add(SFBitMapUtil.createViewBitmap(scrollView));
                // The title bar and scroll view snapshots are combined into one bitmap on a white
                // background. It is saved as a PNG, and that saved path is what SharePic receives.
                Bitmap bit = SFBitMapUtil.combineBitmap(bitmaps,DietNutritionActivity.this, Color.WHITE);
                SFBitMapUtil.savePic(bit,Constant.Cache,fileUuIDName + ".png");
                share.SharePic(Constant.Cache + fileUuIDName + ".png");


            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_dietnutrition);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        // initViews must run first, because initData writes the title and its callback writes the
        // other views.
        initViews();
        initData();
        initListeners();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for any key, not only back, before the default key handling.
        onSetResult();
        return super.onKeyDown(keyCode, event);
    }

    public void onSetResult(){
        //给前一个activity传递参数
        Intent intent = new Intent();
        intent.putExtra("result", false);
        // Both exit paths in this activity report result code 1 with "result" set to false.
        setResult(1, intent);
    }

}
