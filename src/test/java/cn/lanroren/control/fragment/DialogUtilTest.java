/*
 * Checks two DialogUtil paths. showFragment takes a view built from an activity's base context,
 * shows it in a bottom-aligned dialog owned by that activity, and removeDialog closes that dialog
 * when given the same view. A dialog from showAlertDialog is closed once its activity is
 * destroyed.
 */
package cn.lanroren.control.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    @Test
    public void viewFromBaseContextIsShownOnTheActivityAndClosedFromItsButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // pickers are inflated from getBaseContext(), so the view does not know the activity
        Button ok = new Button(activity.getBaseContext());
        DialogUtil.showFragment(ok);
        // Robolectric records the most recently created dialog, which here is the one showFragment
        // opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Context owner = dialog.getContext();
        // Unwraps ContextWrapper layers until an Activity is found or no wrapper is left, because
        // the dialog's own context may wrap the activity.
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        assertSame(activity, owner);
        // The mask is applied because the gravity value may also hold horizontal bits, and only
        // the bottom flag is required.
        assertTrue((dialog.getWindow().getAttributes().gravity & Gravity.BOTTOM) == Gravity.BOTTOM);

        DialogUtil.removeDialog(ok);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDialogStillOpenWhenItsActivityIsDestroyedIsClosed() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        DialogUtil.showAlertDialog(controller.get(), 0, "提示", "保存中", null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The full lifecycle runs down to destroy while the dialog is still showing.
        controller.pause().stop().destroy();
        assertFalse(dialog.isShowing());
    }
}
