/*
 * Shows one of two sleep fragments in hf_fragment_lagyout and switches between them from a bottom
 * radio group, setting the title to match. The RC fragment is shown when the activity is created.
 * A fragment can pass a Bundle up through SetBundleToActivity. showFragment gives that bundle to
 * the next fragment it creates and then clears it, so each bundle reaches one fragment.
 */
package cn.lanroren.anyhealth.me.healthdata.sleep;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;

public class SleepActivity extends BaseActivity implements  Sleep_HS_Fragment.SleepFragmentCallBack {
    private TextView titleView;
    private ImageView backView;
    private RadioGroup bottomRadioGroup;
    /**
     * Bundle waiting to be handed on, set by SetBundleToActivity and used up by the next
     * showFragment call.
     */
    private Bundle arguments;
    private void setupBottomTabs() {
        bottomRadioGroup = (RadioGroup) this.findViewById(R.id.bottomRg);
        bottomRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_hf_sleep_rc) {
                    titleView.setText(getResources().getString(R.string.hf_sleep_rc));
                    showFragment(R.id.rb_hf_sleep_rc);
                } else if (checkedId == R.id.rb_hf_sleep_hs) {
                    titleView.setText(getResources().getString(R.string.hf_sleep_hs));
                    showFragment(R.id.rb_hf_sleep_hs);
                }
            }
        });
    }

    @Override
    public void SetBundleToActivity(Bundle bundle) {
        arguments=bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_hf_sleep);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(getResources().getString(R.string.hf_sleep_rc));

        backView = (ImageView) findViewById(R.id.imgBack);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SleepActivity.this.finish();
            }
        });
        //默认显示日常
        Sleep_RC_Fragment Sleep_RC_fragment = new Sleep_RC_Fragment();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.hf_fragment_lagyout, Sleep_RC_fragment);
        fragmentTransaction.commit();
        setupBottomTabs();
    }


    /**
     * Each tab switch builds a new fragment instance instead of reusing the one on screen, so the
     * fragment starts fresh.
     */
    public void showFragment(int radioID) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.hf_fragment_lagyout);
        switch (radioID) {
            case R.id.rb_hf_sleep_rc:
                fragment = new Sleep_RC_Fragment();
                break;
            case R.id.rb_hf_sleep_hs:
                fragment = new Sleep_HS_Fragment();
                break;
        }
        if (arguments!=null){
            fragment.setArguments(arguments);
        }

        FragmentManager fm = getFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.hf_fragment_lagyout, fragment);
        // Replace with a fade, committed right away.
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commit();
        // Cleared so a later tab switch does not pass the same bundle again.
        arguments=null;
    }

}
