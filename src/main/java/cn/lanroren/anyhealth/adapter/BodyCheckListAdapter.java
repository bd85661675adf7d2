/*
 * Shows report rows from maps with the keys CLJG_Text and BGMC, each with an expandable bar of
 * four action buttons. Row 0 is bound expanded and every other row collapsed, and tapping the
 * arrow image toggles the bar. All four buttons share the constructor's listener and carry the row
 * position as their tag, so that listener must read the tag and tell the buttons apart from the
 * view it receives.
 */
package cn.lanroren.anyhealth.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class BodyCheckListAdapter extends BaseAdapter {

    List<HashMap<String, Object>> items;
    Context context;
    LayoutInflater inflater;
    View.OnClickListener clickListener;

    public BodyCheckListAdapter(
            Context context,
            List<HashMap<String, Object>> items,
            View.OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(
                    R.layout.item_bodychecklist,
                    null
            );
            holder.txtState = (TextView) convertView.findViewById(R.id.txtState);
            holder.txtTJMC = (TextView) convertView.findViewById(R.id.txtTJMC);
            holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);

            holder.btnGD = (Button) convertView.findViewById(R.id.btnGD);
            holder.btnEdit = (Button) convertView.findViewById(R.id.btnEdit);
            holder.btnLook = (Button) convertView.findViewById(R.id.btnLook);
            holder.btnDel = (Button) convertView.findViewById(R.id.btnDel);

            holder.lLayoutOpe = (LinearLayout) convertView.findViewById(R.id.lLayoutOpe);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置控件显示内容。
        holder.txtState.setText(items.get(position).get("CLJG_Text").toString());
        holder.txtTJMC.setText(items.get(position).get("BGMC").toString());

        // Expansion is reset from the position on every bind. A row the user opened or closed
        // returns to this default once it is recycled or rebound.
        if (position == 0) {
            holder.lLayoutOpe.setVisibility(View.VISIBLE);
            holder.imgView.setImageResource(R.mipmap.icon_mr_down);
        } else {
            holder.lLayoutOpe.setVisibility(View.GONE);
            holder.imgView.setImageResource(R.mipmap.icon_enter);
        }

        // This final copy lets the click listener reach the views of this holder.
        final ViewHolder capturedHolder = holder;
        capturedHolder.imgView.setOnClickListener
                (
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Only the VISIBLE and GONE states are toggled, so a bar set to INVISIBLE
                        // elsewhere would ignore taps.
                        if (capturedHolder.lLayoutOpe.getVisibility() == View.VISIBLE) {
                            capturedHolder.lLayoutOpe.setVisibility(View.GONE);
                            capturedHolder.imgView.setImageResource(R.mipmap.icon_enter);
                        } else if (capturedHolder.lLayoutOpe.getVisibility() == View.GONE) {
                            capturedHolder.lLayoutOpe.setVisibility(View.VISIBLE);
                            capturedHolder.imgView.setImageResource(R.mipmap.icon_mr_down);

                        }

                    }
                }
        );
        // The tag is the Integer position, which the shared listener uses to find the row's map.
        holder.btnGD.setTag(position);
        holder.btnGD.setOnClickListener(clickListener);
        //修改
        holder.btnEdit.setTag(position);
        holder.btnEdit.setOnClickListener(clickListener);
        //查看
        holder.btnLook.setTag(position);
        holder.btnLook.setOnClickListener(clickListener);
        //删除
        holder.btnDel.setTag(position);
        holder.btnDel.setOnClickListener(clickListener);

        return convertView;
    }

    public class ViewHolder {
        public TextView txtState = null;
        public TextView txtTJMC = null;
        public ImageView imgView = null;
        public LinearLayout lLayoutOpe = null;
        public Button btnGD = null;
        public Button btnEdit = null;
        public Button btnLook = null;
        public Button btnDel = null;
    }
}
