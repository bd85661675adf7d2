/*
 * Shows the devices already stored in the local database and links to DeviceAllActivity to bind
 * new ones. The list is reloaded through DataHelper on every onResume, so coming back from the
 * bind screen shows the current bindings. When the query returns null, an empty-state text
 * replaces the list.
 */
package cn.lanroren.anyhealth.me.mydevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.DeviceMyAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.model.DeviceDataInfo;
import cn.lanroren.anyhealth.util.ThemeUtil;

import java.util.ArrayList;

public class DeviceMyActivity extends BaseActivity {
    private ImageView backButton;
    //列表为空时,显示文本
    private TextView emptyText, contentText, titleText;
    //绑定过设备数据
    private ArrayList<DeviceDataInfo.DeviceDataInfos> devices;


    private ListView deviceList;
    private DeviceMyAdapter adapter;

    private void initViews() {
        titleText = (TextView) findViewById(R.id.txtTitle);
        backButton = (ImageView) findViewById(R.id.imgBack);
        contentText = (TextView) findViewById(R.id.txtContent);
        emptyText = (TextView) findViewById(R.id.txtData);
        deviceList = (ListView) findViewById(R.id.lvDeviceMy);
    }

    private void setupTexts() {
        titleText.setText(R.string.Device_My);
        contentText.setText(R.string.Device_All);
    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceMyActivity.this.finish();
            }
        });
        // Opens the full device catalog. It passes no category extra, so DeviceAllActivity shows
        // all groups.
        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceMyActivity.this.gotoActivity(DeviceAllActivity.class);
            }
        });
        // Returning true marks every touch this listener receives as consumed, so the ListView's
        // own touch handling does not run for those events.
        deviceList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts to any request code that comes back with RESULT_OK and reads the isBind extra as
        // a string.
        if (resultCode == RESULT_OK) {
            toast(data.getStringExtra("isBind"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_devicemy);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
        setupTexts();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //查询数据库
        devices = (ArrayList) DataHelper.queryDeviceInfos(this);
        if (devices != null) {
            emptyText.setVisibility(View.GONE);
            deviceList.setVisibility(View.VISIBLE);
            adapter = new DeviceMyAdapter(DeviceMyActivity.this, devices, mOnClickListener);
            deviceList.setAdapter(adapter);
        } else {
            deviceList.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }

    }

    //解除绑定按钮点击,刷新列表
    public View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            adapter.notifyDataSetChanged();
            toast("\u89e3\u9664\u7ed1\u5b9a");
        }
    };
}
