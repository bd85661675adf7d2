/*
 * Extends the library DragSortListView with only the XML-inflation constructor, so layouts can
 * name it under this package.
 */
package cn.lanroren.control.dslv;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可拖动排序、删除的列表（由 drag-sort-listview 库实现）
 */
public class DragSortListView extends com.mobeta.android.dslv.DragSortListView {

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
