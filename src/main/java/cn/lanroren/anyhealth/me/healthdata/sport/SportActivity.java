/*
 * Hosts the sport screens: a title bar with a back button, one fragment container, and a bottom
 * radio group that swaps between Sport_RC_Fragment and Sport_HS_Fragment. Sport_HS_Fragment hands
 * a Bundle up through SetBundleToActivity, and the activity keeps it in arguments. The next
 * showFragment call passes that Bundle to the new fragment and then clears it. This is how a
 * tapped history row opens the daily record for that day.
 */
package cn.lanroren.anyhealth.me.healthdata.sport;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;

/**
 * 运动记录
 */
public class SportActivity extends BaseActivity implements Sport_HS_Fragment.SportFragmentCallBack {

    private TextView titleText;
    private ImageView backButton;
    private RadioGroup bottomRadioGroup;
    /**
     * Pending arguments for the next fragment shown; null means the fragment starts without
     * arguments. SetBundleToActivity sets it and showFragment consumes it once.
     */
    private Bundle arguments = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_hf_sport);

        setImmerseLayout(findViewById(R.id.relTitleLay));

        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(getResources().getString(R.string.hf_sport_rc));
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The first screen is the daily record fragment with no arguments, matching the title set
        // above.
        Fragment fragment = new Sport_RC_Fragment();
        getFragmentManager().beginTransaction().replace(R.id.hf_fragment_lagyout, fragment).commit();
        initBottomRadioGroup();
    }

    /**
     * 底部导航切换时更新标题并显示对应的fragment
     */
    private void initBottomRadioGroup() {
        bottomRadioGroup = (RadioGroup) findViewById(R.id.bottomRg);
        bottomRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_hf_sport_rc) {
                    titleText.setText(getResources().getString(R.string.hf_sport_rc));
                    showFragment(R.id.rb_hf_sport_rc);
                } else if (checkedId == R.id.rb_hf_sport_hs) {
                    titleText.setText(getResources().getString(R.string.hf_sport_hs));
                    showFragment(R.id.rb_hf_sport_hs);
                }

            }
        });
    }

    /**
     * 显示对应的fragment
     *
     * @param itemId 底部导航按钮的id
     */
    public void showFragment(int itemId) {
        // The fragment already in the container is only a fallback for an itemId that matches
        // neither case. Each known id gets a fresh instance, so the fragment's state is rebuilt on
        // every switch.
        Fragment targetFragment = getFragmentManager().findFragmentById(R.id.hf_fragment_lagyout);
        switch (itemId) {
            case R.id.rb_hf_sport_rc:
                targetFragment = new Sport_RC_Fragment();
                break;
            case R.id.rb_hf_sport_hs:
                targetFragment = new Sport_HS_Fragment();
                break;
            default:
                break;
        }

        if (arguments != null) {
            targetFragment.setArguments(arguments);
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.hf_fragment_lagyout, targetFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
        // Cleared after use so a later plain tab switch does not reuse the same Bundle.
        arguments = null;
    }

    @Override
    public void SetBundleToActivity(Bundle bundle) {
        // Sport_HS_Fragment calls this before it checks the daily-record radio button. The value
        // is therefore already set when the resulting checked-change listener calls showFragment.
        this.arguments = bundle;
    }


}
