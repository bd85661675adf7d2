/*
 * Shows a body-check menu whose rows open the related screens, sharing one click listener that
 * dispatches on the clicked view's id. Four rows go straight to their activities. The
 * comprehensive-age row first asks DataHelper whether module "6" exists; if not, it shows a
 * confirm dialog, adds the module on confirmation, and opens BioAgePartActivity only when that add
 * succeeds. onCreate sets the theme and layout before initViews binds the views.
 */
package cn.lanroren.anyhealth.modules.bodycheck;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.modules.bioage.BioAgePartActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.HashMap;

public class BodyCheckActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleText;

    private LinearLayout takeCheckLayout, viewCheckLayout , schemeLayout,readLayout,agePgLayout;

    /**
     * Listener shared by the back image and all five rows. Adding a row needs both a branch here
     * and a setOnClickListener call in initViews.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.getId() ==R.id.imgBack)
                BodyCheckActivity.this.finish();
            else if(v.getId() == R.id.lineTakeBodyCheck){
                gotoActivity(BodyCheckListActivity.class);
            }
            else if(v.getId() == R.id.lineViewBodyCheck){
                gotoActivity(BodyCheckArchiveActivity.class);
            }
            else if(v.getId() == R.id.lineBodyCheckScheme){
                gotoActivity(BodyCheckSchemeActivity.class);
        }
            else if(v.getId() == R.id.lineBodyCheckRead){
                gotoActivity(BodyCheckReadActivity.class);
            }
            else if(v.getId() == R.id.lineComprehensiveAgePG) {
                // When DataHelper.hasOneModule reports no module "6", the user must confirm in a
                // dialog before the module is added. Otherwise the age screen opens directly.
                if (!DataHelper.hasOneModule(BodyCheckActivity.this, "6")) {
                    //显示提示界面
                    DialogUtil.showAlertDialog(
                            BodyCheckActivity.this,
                            R.mipmap.ic_launcher,
                            getResources().getString(R.string.app_name),
                            "即将为您添加生理健康模块",
                            false,
                            true,
                            false,
                            new AlertDialogFragment.DialogOnClickListener() {
                                // Dismissing the dialog does nothing, so no module is added and no
                                // screen opens.
                                @Override
                                public void onNegativeClick() {
                                }

                                @Override
                                public void onPositiveClick() {
                                    //增加模块
                                    HashMap<String, String> newModule = new HashMap<>();
                                    newModule.put("GNID", "6");
                                    newModule.put("IFID", "2");
                                    newModule.put("GNFL", "评估测试");
                                    newModule.put("GKEY", "bioage");
                                    newModule.put("GNMC", "生理年龄");
                                    newModule.put("ICON", "WMD50D3N8N3J6P0O09OMFNYS6BVFVQFZ");
                                    newModule.put("GNCS", "");
                                    newModule.put("GXCS", "");
                                    newModule.put("MRXS", "1");
                                    newModule.put("XYYZ", "1");
                                    newModule.put("SORT", "120");
                                    // Navigation happens only when addModule returns true. On
                                    // false the user stays on this screen with no message.
                                    if (DataHelper.addModule(BodyCheckActivity.this, newModule)) {
                                        gotoActivity(BioAgePartActivity.class);
                                    }
                                }
                            }
                    );
                } else
                    gotoActivity(BioAgePartActivity.class);
            }

        }

    };

    /**
     * Must run after setContentView in onCreate. Otherwise findViewById has no layout to search,
     * and the setOnClickListener calls fail on null views.
     */
    private void initViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.BodyCheck2);

        takeCheckLayout = (LinearLayout) findViewById(R.id.lineTakeBodyCheck);
        takeCheckLayout.setOnClickListener(clickListener);

        viewCheckLayout = (LinearLayout) findViewById(R.id.lineViewBodyCheck);
        viewCheckLayout.setOnClickListener(clickListener);

        schemeLayout = (LinearLayout) findViewById(R.id.lineBodyCheckScheme);
        schemeLayout.setOnClickListener(clickListener);

        readLayout = (LinearLayout) findViewById(R.id.lineBodyCheckRead);
        readLayout.setOnClickListener(clickListener);

        agePgLayout = (LinearLayout) findViewById(R.id.lineComprehensiveAgePG);
        agePgLayout.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated layout picks it up.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_bodycheck);
        setImmerseLayout(findViewById(R.id.relTitleLay));// 沉浸状态栏
        initViews();
    }

    /**
     * Only defers to the base class; the menu holds no data to refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
}
