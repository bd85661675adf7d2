/*
 * Lists food search results. Each row shows a round image loaded by ImageLoader from
 * Constant.Media_URL with the item's CPTP as the id parameter, the CPMC name, and calories per 100
 * units. Rows reuse a holder stored in the view tag.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.DietSearchData;
import cn.lanroren.control.SFCircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;

public class DietSearchAdapter extends BaseAdapter{
    private Context context ;
    private ImageLoader imageLoader ;
    private ArrayList<DietSearchData.DietSearchDataInfo> items = new ArrayList<DietSearchData.DietSearchDataInfo>();
    public DietSearchAdapter(Context context, ArrayList<DietSearchData.DietSearchDataInfo> items) {
        this.context = context;
        this.items = items;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position; the items can only be read from the list passed to the
        // constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DietSearchHolder holder;
        if (convertView==null){
            convertView=View.inflate(context, R.layout.item_diet_search,null);
            holder = new DietSearchHolder();
            holder.imgMID = (SFCircleImageView) convertView.findViewById(R.id.imgMID);
            holder.txtSSMC=(TextView)convertView.findViewById(R.id.txtSSMC);
            holder.txtRLXS=(TextView)convertView.findViewById(R.id.txtRLXS);
            // The holder caches the three child views so a recycled row skips findViewById.
            convertView.setTag(holder);
        }else{holder = (DietSearchHolder)convertView.getTag(); }
        String SSMC = items.get(position).CPMC;
        holder.txtSSMC.setText(SSMC);
        // Scales DWRL by 100 and rounds half-up to an int before appending the unit text: a DWRL
        // of 0.5 gives "50大卡/100" followed by SLDW_Text.
        String RLXS= new BigDecimal(items.get(position).DWRL*100.0F).setScale(0, BigDecimal.ROUND_HALF_UP).intValue()+"大卡/100"+items.get(position).SLDW_Text;
        holder.txtRLXS.setText(RLXS);
        String CPTP = items.get(position).CPTP;
        String media_URL = Constant.Media_URL+"?id="+items.get(position).CPTP;
        imageLoader.displayImage(media_URL, holder.imgMID);
        return convertView;
    }

    class DietSearchHolder{
        SFCircleImageView imgMID;
        TextView txtSSMC,txtRLXS;
    }
}
