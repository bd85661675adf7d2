/*
 * Lists the user's bound devices, keeping at most one per category in the fixed order sport, fat,
 * bp and titling each row by its category. Each row's bind button opens a confirmation dialog.
 * Confirming clears DataManager data for the two bands and the phone step counter, and also stops
 * LocalService for the phone step counter. It then deletes the device's category through
 * DataHelper, drops the row from the list, and clicks the row's unbind button so the shared
 * listener runs afterwards.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.LocalService;
import cn.lanroren.anyhealth.data.DataHelper;
import cn.lanroren.anyhealth.model.DeviceDataInfo;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.pedometer.DataManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DeviceMyAdapter extends BaseAdapter {
    private Context context;
    private List<DeviceDataInfo.DeviceDataInfos> devices = new ArrayList<DeviceDataInfo.DeviceDataInfos>(); // 已绑定的设备列表
    private List<DeviceDataInfo.DeviceDataInfos> sourceDevices;
    private View.OnClickListener clickListener;

    private DeviceDataInfo.DeviceDataInfos sportDevice;
    private DeviceDataInfo.DeviceDataInfos fatDevice;
    private DeviceDataInfo.DeviceDataInfos bpDevice;

    public DeviceMyAdapter(Context context,
            ArrayList<DeviceDataInfo.DeviceDataInfos> devices,
            View.OnClickListener clickListener) {
        this.context = context;
        sourceDevices = devices;
        this.clickListener = clickListener;

        // Later devices overwrite earlier ones of the same category, so input [sportA, fatB,
        // sportC] shows sportC, then fatB. Categories other than these three are left out.
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).category.equals("sport")) {
                sportDevice = devices.get(i);
            } else if (devices.get(i).category.equals("fat")) {
                fatDevice = devices.get(i);
            } else if (devices.get(i).category.equals("bp")) {
                bpDevice = devices.get(i);
            }
        }

        // Adding in this fixed order makes the row order sport, fat, bp regardless of the input
        // order.
        if (sportDevice != null) {
            this.devices.add(sportDevice);
        }
        if (fatDevice != null) {
            this.devices.add(fatDevice);
        }
        if (bpDevice != null) {
            this.devices.add(bpDevice);
        }
    }

    class ItemHolder {
        TextView nameText;
        TextView titleText;
        ImageView picture;
        Button bindButton; // 解绑设备
        Button unbindButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ItemHolder bViewHolder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_devicemy,
                    null);
            bViewHolder = new ItemHolder();
            bViewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.txtName);
            bViewHolder.titleText = (TextView) convertView
                    .findViewById(R.id.txtTitle);
            bViewHolder.picture = (ImageView) convertView
                    .findViewById(R.id.imgPic);
            bViewHolder.bindButton = (Button) convertView
                    .findViewById(R.id.btnBind);
            bViewHolder.unbindButton = (Button) convertView.findViewById(R.id.btnBinds);
            convertView.setTag(bViewHolder);
        } else {
            bViewHolder = (ItemHolder) convertView.getTag();
        }
        // info and bViewHolder are final so the dialog callback can use them. A new listener is
        // set on every bind, so a recycled view always acts on the device now shown.
        final DeviceDataInfo.DeviceDataInfos info = devices.get(position);

        bViewHolder.nameText.setText(info.nickName); // 设备名称
        // Categories outside the three would leave titleText unchanged, but the constructor only
        // admits these three.
        if (info.category.equals("sport")) {
            bViewHolder.titleText.setText("运动");
        } else if (info.category.equals("fat")) {
            bViewHolder.titleText.setText("体质");
        } else if (info.category.equals("bp")) {
            bViewHolder.titleText.setText("血压");
        }

        bViewHolder.picture.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context, "jkjc/" + info.picName));
        bViewHolder.unbindButton.setOnClickListener(clickListener);
        // This listener is replaced by the next call. A bind-button tap therefore reaches
        // clickListener only through the unbind button's performClick after confirming, while a
        // direct unbind tap reaches it at once.
        bViewHolder.bindButton.setOnClickListener(clickListener);

        bViewHolder.bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtil.showAlertDialog(context, R.mipmap.ic_launcher, "提醒",
                        "你确定解绑此健康设备?", true, true, true,
                        new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String nowTime = sdf.format(new Date(System.currentTimeMillis()));
                    // Only these two band names and the phone step counter clear DataManager data,
                    // passing a string that SFDateUtil builds from the current time and the
                    // yyyy-MM-dd date. Other devices go straight to the category delete.
                    if (info.nickName.equals("FitBand手环") || info.nickName.equals("HW382H手环")) {
                        DataManager.getInstance(context).deleteData(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), nowTime));
                    } else if (info.nickName.equals("手机计步")) {
                        DataManager.getInstance(context).deleteData(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), nowTime));
                        stopLocalService();
                    }
                    // Deletion is by category rather than by name. The row is removed only when
                    // DataHelper reports success, and the adapter itself never calls
                    // notifyDataSetChanged.
                    Boolean deleFlag = DataHelper.deleteDeviceByCateGory(context, info.category);
                    if (deleFlag) {
                        devices.remove(info);
                    }
                    // Runs after the removal so the shared listener runs with the updated list. It
                    // fires even when the delete failed.
                    bViewHolder.unbindButton.performClick();
                    DialogUtil.removeDialog(context);
                }
                @Override
                public void onNegativeClick() {
                    DialogUtil.removeDialog(context);
                }
            });
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, so rows are reached only through the devices list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Uses the adapter's context to stop LocalService. It is called only for the phone
     * step-counting device.
     */
    private void stopLocalService() {
        Intent intentLocalService = new Intent(context, LocalService.class);
        context.stopService(intentLocalService);
    }


}
