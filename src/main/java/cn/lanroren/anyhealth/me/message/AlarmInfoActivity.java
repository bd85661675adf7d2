/*
 * Shows the detail of one reminder. The body text comes from the "notifycontent" intent extra, and
 * the time line is the device clock when the screen opens, formatted as yyyy-MM-dd HH:mm:ss. The
 * back image is the only control, and it closes the screen.
 */
package cn.lanroren.anyhealth.me.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.util.SFDateUtil;

import java.util.Calendar;

/**
 * 提醒详情
 *
 */
public class AlarmInfoActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleView,contentView,timeView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_alarminfo);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(onBackClickListener);
		titleView = (TextView)findViewById(R.id.txtTitle);
		titleView.setText(R.string.Message_Detail);
		contentView = (TextView)findViewById(R.id.txtTZNR);
		contentView.setText(getIntent().getStringExtra("notifycontent"));
		timeView = (TextView)findViewById(R.id.txtTXSJ);
		// The time is read while onCreate runs, not taken from the intent, so reopening or
		// recreating the screen shows a new time.
		timeView.setText(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss"));
	}

	View.OnClickListener onBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// The view id is checked, so attaching this listener to another view has no effect.
        	if (v.getId() == R.id.imgBack) {
					finish();
			}
        }
    };
    
    
}
