/*
 * Checks that SFListView placed inside a ScrollView lays out all 60 of its rows as child views, so
 * that getChildAt can reach the last row and the list is as tall as its rows.
 */
package cn.lanroren.control;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SFListViewTest {

    @Test
    public void everyRowIsLaidOutForGetChildAt() {
        Context context = RuntimeEnvironment.getApplication();
        String[] rows = new String[60];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = "row " + i;
        }
        ScrollView scroll = new ScrollView(context);
        SFListView list = new SFListView(context, null);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows));
        scroll.addView(list);
        // A 300 pixel viewport is far shorter than 60 rows, so the child count below shows that
        // rows outside the visible area were created as well.
        scroll.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 480, 300);

        assertEquals(60, list.getChildCount());
        // The last row's bottom edge equals the list's height, so the list is exactly tall enough
        // for every row.
        assertEquals(list.getHeight(), list.getChildAt(59).getBottom());
    }
}
