package cn.lanroren.anyhealth.chart.custom;

import android.content.Context;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public class MyMarkerView extends MarkerView {
    private TextView contentView;
    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        contentView = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public int getXOffset(float xpos) {
        // this will center the marker-view horizontally
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset(float ypos) {
        // this will cause the marker-view to be above the selected value
        return -getHeight();
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if(e instanceof CandleEntry){
            CandleEntry entry = (CandleEntry)e;
            contentView.setText("" + entry.getHigh()); // show the candle's high value
        }else{
            contentView.setText("" + e.getVal()); // set the entry-value as the display text
        }
    }
}
