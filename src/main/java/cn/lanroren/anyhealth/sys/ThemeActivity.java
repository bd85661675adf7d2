/*
 * Theme picker that reads the stored theme index (default 0) and previews it: 1 shows red, 2
 * green, anything else blue. The green and red buttons only change the pending selection and the
 * preview. The OK button asks for confirmation, then saves the index, applies it with
 * ThemeUtil.changeToTheme, exits and opens LoadingAty.
 */
package cn.lanroren.anyhealth.sys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

public class ThemeActivity extends BaseActivity {
	private ImageView backImage;
	private TextView titleText;
	private ImageView opeImage;
	private ImageView themeImage;
	private Button greenButton;
	private Button redButton;
	private ShareUtil shareUtil;
	/**
	 * Pending choice; it is written to preferences only on confirmation.
	 */
	private int selectedTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		
		setContentView(R.layout.activity_theme);
		
		shareUtil = new ShareUtil(ThemeActivity.this,"SFAnyhealth");
		selectedTheme = shareUtil.getIntValue("theme", 0);
		backImage = (ImageView)this.findViewById(R.id.imgBack);
		backImage.setOnClickListener(clickListener);
		titleText = (TextView)this.findViewById(R.id.txtTitle);
		titleText.setText(R.string.Theme_Color);
		opeImage = (ImageView)this.findViewById(R.id.imgOpe);
		opeImage.setBackgroundResource(R.drawable.bg_selector_ok);
		opeImage.setOnClickListener(clickListener);
		themeImage = (ImageView)this.findViewById(R.id.imgView);
		if(selectedTheme==1)
			themeImage.setImageResource(R.mipmap.red);
		else if(selectedTheme==2)
			themeImage.setImageResource(R.mipmap.green);
		else
			themeImage.setImageResource(R.mipmap.blue);
		greenButton = (Button)this.findViewById(R.id.btnChageGreen);
		redButton = (Button)this.findViewById(R.id.btnChageRed);
		greenButton.setOnClickListener(clickListener);
		redButton.setOnClickListener(clickListener);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imgBack) {
				finish();
			}else if (v.getId() == R.id.imgOpe) {
				DialogUtil.showAlertDialog(ThemeActivity.this, 
											R.mipmap.ic_launcher, 
											getResources().getString(R.string.app_name), 
											getResources().getString(R.string.ChgTheme_Info), 
											false, true, true, new AlertDialogFragment.DialogOnClickListener() {
					@Override
					public void onPositiveClick() {
						shareUtil.setIntValue("theme", selectedTheme);
						ThemeUtil.changeToTheme(ThemeActivity.this,selectedTheme);
						exit(false);
						gotoActivity(LoadingAty.class);
					}
					@Override
					public void onNegativeClick() {
						// Declining closes the screen without saving, so the stored theme is
						// unchanged.
						finish();
					}
				});
			}else if(v.getId() == R.id.btnChageGreen||v.getId() == R.id.btnChageRed){
				// The button's tag must be a numeric string; a tag of 1 previews red and any other
				// value previews green.
				selectedTheme = Integer.parseInt(v.getTag().toString());
				
				if(selectedTheme==1)
					themeImage.setImageResource(R.mipmap.red);
				else
					themeImage.setImageResource(R.mipmap.green);
			}
		}
	};
}
