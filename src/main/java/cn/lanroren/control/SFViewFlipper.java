/*
 * A ViewFlipper that adds only the XML-inflation constructor, passing context and attributes
 * straight to the superclass.
 */
package cn.lanroren.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * 日期翻页用的 ViewFlipper
 */
public class SFViewFlipper extends ViewFlipper {

    public SFViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
