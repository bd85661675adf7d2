/*
 * Measurement alone differs from ListView.
 */
package cn.lanroren.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的 ListView：按全部行的高度排版，所有行都在 getChildAt 中（可放在 ScrollView 内）
 */
public class SFListView extends ListView {

    public SFListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifted by 2 since a MeasureSpec keeps its mode in the top two bits; AT_MOST lets every
        // row be measured.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
