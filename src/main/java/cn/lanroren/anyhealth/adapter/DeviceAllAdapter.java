/*
 * Drives an expandable list of available devices. Each group is a category string, and its
 * children are the devices at the same index in devicesByCategory, so the two lists must stay
 * aligned. Each child row shows the device's nickName and a picture loaded from assets under
 * "jkjc/", plus a bind icon that is disabled when a bound device has the same nickName. The icon
 * carries a map of the device's fields as its tag and passes clicks to the shared listener. That
 * is the only click path, because child rows themselves are not selectable.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.model.DeviceDataInfo;
import cn.lanroren.base.util.SFBitMapUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceAllAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> categories = new ArrayList<>(); // 类别列表
    // 每个类别对应的设备列表
    private List<List<DeviceDataInfo.DeviceDataInfos>> devicesByCategory = new ArrayList<>();
    private List<DeviceDataInfo.DeviceDataInfos> boundDevices = new ArrayList<>(); // 已绑定的设备列表
    private View.OnClickListener clickListener;

    /**
     * All three lists are stored by reference. boundDevices may be null, which getChildView treats
     * as nothing bound.
     */
    public DeviceAllAdapter(
            Context context,
            View.OnClickListener clickListener,
            List<String> categories,
            List<List<DeviceDataInfo.DeviceDataInfos>> devicesByCategory,
            List<DeviceDataInfo.DeviceDataInfos> boundDevices) {
        this.context = context;
        this.clickListener = clickListener;
        this.categories = categories;
        this.devicesByCategory = devicesByCategory;
        this.boundDevices = boundDevices;
    }

    /**
     * 设备类别
     */
    class GroupHolder {
        public TextView categoryText; // 类别
    }

    /**
     * 设备列表
     */
    class ChildHolder {
        public TextView nameText; // 设备名称
        public ImageView bindIcon; // 添加设备
        public ImageView picture; // 设备图片
    }

    @Override
    public Object getChild(int groupPosition,
                           int childPosition) {
        return devicesByCategory.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every id is 0 and hasStableIds returns false, so the list cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_deviceall_child, null);
            holder = new ChildHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.txtName);
            holder.bindIcon = (ImageView) convertView.findViewById(R.id.imgBind);
            holder.picture = (ImageView) convertView.findViewById(R.id.imgPic);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        holder.nameText.setText(devicesByCategory.get(groupPosition).get(childPosition).nickName);
        // The asset path is built from picName: picName "scale.png" passes "jkjc/scale.png" to
        // SFBitMapUtil.
        holder.picture.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context, "jkjc/" + devicesByCategory.get(groupPosition).get(childPosition).picName));

        // 判断该设备是否已绑定
        holder.bindIcon.setImageResource(R.mipmap.add);
        // The icon is reset to add and enabled before the scan, because a recycled view may still
        // show the previous device's disabled state.
        holder.bindIcon.setEnabled(true);
        if (boundDevices != null) {
            for (int i = 0; i < boundDevices.size(); i++) {
                // Matching uses nickName only, whatever the category. The first match sets
                // add_off, disables the icon and ends the loop, so a bound "X" disables the child
                // named "X". Each bound device needs a non-null nickName for this equals call.
                if (boundDevices.get(i).nickName.equals(devicesByCategory.get(groupPosition).get(childPosition).nickName)) {
                    holder.bindIcon.setImageResource(R.mipmap.add_off);
                    holder.bindIcon.setEnabled(false);
                    break;
                } else {
                    holder.bindIcon.setImageResource(R.mipmap.add);
                }
            }
        } else {
            holder.bindIcon.setImageResource(R.mipmap.add);
        }
        // A fresh map is built on each bind, so the listener reads the device now shown rather
        // than one from a recycled row. "type" is always the empty string here.
        Map<String,String> map = new HashMap<>();
        map.put("type","");
        map.put("nickName",devicesByCategory.get(groupPosition).get(childPosition).nickName);
        map.put("standardName",devicesByCategory.get(groupPosition).get(childPosition).standardName);
        map.put("Address",devicesByCategory.get(groupPosition).get(childPosition).Address);
        map.put("picName",devicesByCategory.get(groupPosition).get(childPosition).picName);
        map.put("category",devicesByCategory.get(groupPosition).get(childPosition).category);
        holder.bindIcon.setTag(map);
        holder.bindIcon.setOnClickListener(clickListener);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // devicesByCategory needs an entry for every category index, or this call throws.
        return devicesByCategory.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_deviceall, null);
            holder = new GroupHolder();
            holder.categoryText = (TextView) convertView.findViewById(R.id.tvCategory);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // Group rows show only the category string at that index.
        holder.categoryText.setText(categories.get(groupPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false makes child rows unselectable, which leaves the bind icon's listener as
        // the way to act on a device.
        return false;
    }

}
