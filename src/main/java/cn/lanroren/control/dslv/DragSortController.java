/*
 * Wraps the library DragSortController so it can be built from this package's DragSortListView.
 */
package cn.lanroren.control.dslv;

/**
 * DragSortListView 的拖动控制（由 drag-sort-listview 库实现）
 */
public class DragSortController extends com.mobeta.android.dslv.DragSortController {

    public DragSortController(DragSortListView dslv) {
        super(dslv);
    }
}
