/*
 * Lists entries held as string maps, one item_hasdata row per map, with a name, an editable value
 * and a unit. The LayoutInflater is fetched once from the context's system services in the
 * constructor and reused in getView. getView caches the row's child views in a ViewHolder through
 * the view tag, so recycled rows are only rebound.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;

import java.util.HashMap;
import java.util.List;

public class HASDataAdapter extends BaseAdapter {

    Context context;

    /**
     * Each map is read only by the keys Name, Unit and Value. A missing key yields null from
     * HashMap.get, which is passed straight to setText.
     */
    List<HashMap<String, String>> rows;

    private LayoutInflater inflater;

    public HASDataAdapter( Context context,List<HashMap<String, String>> rows){
        this.rows = rows;
        this.context = context;
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null root means the row's layout parameters come from the list when
            // the row is attached, not from the inflated root.
            view = inflater.inflate(R.layout.item_hasdata, null);
            viewHolder.name = (TextView) view.findViewById(R.id.txtItemName);
            viewHolder.unit = (TextView) view.findViewById(R.id.txtItemUnit);
            viewHolder.value = (EditText) view.findViewById(R.id.edtItemValue);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.name.setText(rows.get(i).get("Name"));
        viewHolder.unit.setText(rows.get(i).get("Unit"));
        // The value is reloaded from the map on every bind. This adapter does not copy text typed
        // into the EditText back into the map.
        viewHolder.value.setText(rows.get(i).get("Value"));

        return view;
    }

    public class ViewHolder {
        TextView name = null;// 名称TextView
        EditText value = null;// 内容EditText
        TextView unit = null;// 单位TextView
    }

}
