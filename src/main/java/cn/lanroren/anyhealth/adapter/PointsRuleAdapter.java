/*
 * Lists PointsRuleItem records as numbered rows of item_pointsrule, each showing a number, sJFMC
 * and sGZSM. The number comes from the list position rather than from the item, so it runs 1, 2, 3
 * in list order whatever the items contain.
 */
package cn.lanroren.anyhealth.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.model.PointsRuleItem;

import java.util.List;

public class PointsRuleAdapter extends BaseAdapter {
    Context context;
    List<PointsRuleItem> items;
    LayoutInflater inflater;

    public PointsRuleAdapter(Context context, List<PointsRuleItem> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing null as the parent means the root layout parameters of item_pointsrule are
            // not applied at inflation.
            convertView = inflater.inflate(R.layout.item_pointsrule, null);
            holder.txtGZMC = (TextView) convertView.findViewById(R.id.txtGZMC);
            holder.txtRuleRowID = (TextView) convertView
                    .findViewById(R.id.txtRuleRowID);
            holder.txtGZSM = (TextView) convertView.findViewById(R.id.txtGZSM);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position is zero-based, so the first row shows 1 followed by the enumeration comma 、 and
        // the fifth shows 5、.
        holder.txtRuleRowID.setText(String.valueOf(position+1) +"、");
        holder.txtGZMC.setText(items.get(position).getsJFMC());
        holder.txtGZSM.setText(items.get(position).getsGZSM());
        return convertView;
    }

    /**
     * Caches the TextViews looked up at inflation so a recycled row is rebound without calling
     * findViewById again.
     */
    public class ViewHolder {
        public TextView txtGZMC = null;
        public TextView txtRuleRowID = null;
        public TextView txtGZSM = null;
        public TextView txtYHKS = null;
        public TextView txtYHJS = null;
        public TextView txtYHSM = null;
    }
}
