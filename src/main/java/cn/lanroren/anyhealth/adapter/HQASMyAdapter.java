/*
 * Lists the user's own questions in item_hqas_my rows, showing the TWNR text, the first 16
 * characters of ZTSJ and a colored status line. getView reuses rows through a MyViewHolder kept in
 * the view tag. The WTZT code picks both the status text and its color. Codes 1 and 2 use string
 * resources, while 3 and 4 show the item's own WTZT_Text.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.model.HQASMyData;

import java.util.ArrayList;

public class HQASMyAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HQASMyData.HQASMyDataInfo> items = new ArrayList<>();

    public HQASMyAdapter(Context context, ArrayList<HQASMyData.HQASMyDataInfo> items) {
        this.context = context;
        this.items = items;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        MyViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_hqas_my, null);
            holder = new MyViewHolder();
            holder.content = (TextView) view.findViewById(R.id.tvContent);
            holder.date = (TextView) view.findViewById(R.id.tvData);
            holder.reply = (TextView) view.findViewById(R.id.tvReply);
            view.setTag(holder);
        } else {
            holder = (MyViewHolder) view.getTag();
        }

        holder.content.setText(items.get(i).TWNR);
        // substring(0, 16) needs ZTSJ to be non-null and at least 16 characters long, or it
        // throws. For a value shaped like yyyy-MM-dd HH:mm:ss, it keeps everything up to the
        // minutes.
        holder.date.setText(items.get(i).ZTSJ.substring(0, 16));

        // Code 1 shows HQAS_all_answer in font_Orange, and code 2 shows HQAS_no_answer in
        // font_Gray. ContextCompat.getColor resolves each color resource against the adapter's
        // context.
        if (items.get(i).WTZT == 1) {
            holder.reply.setText(context.getResources().getString(R.string.HQAS_all_answer));
            holder.reply.setTextColor(ContextCompat.getColor(context, R.color.font_Orange));
        } else if (items.get(i).WTZT == 2) {
            holder.reply.setText(context.getResources().getString(R.string.HQAS_no_answer));
            holder.reply.setTextColor(ContextCompat.getColor(context, R.color.font_Gray));
        } else if (items.get(i).WTZT == 3) {
            holder.reply.setText(items.get(i).WTZT_Text);
            holder.reply.setTextColor(ContextCompat.getColor(context, R.color.font_Gray));
        } else if (items.get(i).WTZT == 4) {
            holder.reply.setText(items.get(i).WTZT_Text);
            holder.reply.setTextColor(ContextCompat.getColor(context, R.color.font_Gray));
        }

        return view;
    }

    /**
     * Holds the three text views looked up once when a row is inflated, so rebinding a recycled
     * row needs no further lookups.
     */
    class MyViewHolder {
        TextView content;
        TextView date;
        TextView reply;

    }
}
