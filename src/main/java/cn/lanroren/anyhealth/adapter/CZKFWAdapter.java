/*
 * Turns a list of string maps, one per row, into item_czkfwlst rows showing the FWLX, YXSJ, CZSL
 * and SYSL values. CZKLstAdapter creates one of these for each card row over that row's FWList,
 * and the adapter keeps the list reference it is given.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;

import java.util.HashMap;
import java.util.List;

public class CZKFWAdapter extends BaseAdapter
{
    Context context;
    List<HashMap<String, String>> dataList;
    LayoutInflater inflater;

    public CZKFWAdapter(Context context, List<HashMap<String, String>> dataList)
    {
        this.context = context;
        this.dataList = dataList;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        // One row per map in dataList, which must be non-null.
        return dataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_czkfwlst, null);
            holder.txtFWLX = (TextView) convertView.findViewById(R.id.txtFWLX);
            holder.txtCZSL = (TextView) convertView.findViewById(R.id.txtCZSL);
            holder.txtSYSL = (TextView) convertView.findViewById(R.id.txtSYSL);
            convertView.setTag(holder);
        }
        else
        {
            ViewHolder holder = (ViewHolder) convertView.getTag();
        }
        ViewHolder holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.item_czkfwlst, null);
        holder.txtFWLX = (TextView) convertView.findViewById(R.id.txtFWLX);
        holder.txtYXSJ = (TextView) convertView.findViewById(R.id.txtYXSJ);
        holder.txtCZSL = (TextView) convertView.findViewById(R.id.txtCZSL);
        holder.txtSYSL = (TextView) convertView.findViewById(R.id.txtSYSL);

        holder.txtFWLX.setText(dataList.get(position).get("FWLX"));
        holder.txtYXSJ.setText(dataList.get(position).get("YXSJ"));
        // A CZSL that is missing, empty or exactly "0" shows as "/无限制" (no limit); any other text
        // is shown after a slash, e.g. "5" becomes "/5". The check compares strings, so "00" is
        // not treated as zero.
        if (TextUtils.isEmpty(dataList.get(position).get("CZSL")) || dataList.get(position).get("CZSL").equals("0"))
        {
            holder.txtCZSL.setText("/无限制");
        }
        else
        {
            holder.txtCZSL.setText("/" + dataList.get(position).get("CZSL"));
        }
        holder.txtSYSL.setText(dataList.get(position).get("SYSL"));

        return convertView;
    }


    public class ViewHolder
    {
        public TextView txtFWLX = null;
        public TextView txtYXSJ = null;
        public TextView txtCZSL = null;
        public TextView txtSYSL = null;

    }
}
