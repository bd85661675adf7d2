/*
 * Static helpers for the login and share classes: a blocking HTTP fetch that runs a task on a new
 * thread and waits for its JSON result, a bottom popup that closes when touched above its panel,
 * PNG byte encoding of bitmaps, time-stamped transaction strings, and a toast that replaces any
 * earlier one. The toast field is the only shared state, and it is used only on the UI thread.
 */
package cn.lanroren.ext;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public class Util {
	private static Toast toast;

    /**
     * Blocks the caller until the task on the new thread finishes, and returns null if the wait is
     * interrupted or the task throws, so callers must handle null.
     */
    public static JSONObject HTTPGetString(String url) {
        HttpGetTask get= new HttpGetTask(url);
        FutureTask<JSONObject> futureTask = new FutureTask<JSONObject>(
                get);
        new Thread(futureTask).start();
        try {
            return futureTask.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void InitPopupWindow(Context context, final View contentView, final int popLayoutId){
        final PopupWindow popupWindow = new PopupWindow(contentView,
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Outside touches only reach the popup when a background drawable is set, so an empty
        // BitmapDrawable is supplied.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));

        popupWindow.showAtLocation(((Activity)context).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dims the area behind the panel with black at alpha 0x70 out of 0xFF.
        contentView.setBackground(new ColorDrawable(0x70000000));
        // Dismiss when the touch is released above the popup layout
        contentView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int height = contentView.findViewById(popLayoutId).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Both the touch y and getTop are relative to contentView, so with the panel's
                    // top at 600 a release at y 300 closes the popup and one at 700 does not.
                    if (y < height) {
                        popupWindow.dismiss();
                    }
                }
                // Every touch is consumed, whether or not it closes the popup.
                return true;
            }
        });
    }
	
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Quality is ignored for lossless PNG, and compression has to happen before the optional
		// recycle.
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public static String buildTransaction(final String type) {
		// With type image and a clock of 12345 ms this gives image12345, and null gives just
		// 12345.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

    public static final void toastMessage(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Cancelling the previous toast means rapid calls show only the newest message
                // instead of queueing them.
                if (toast != null) {
                    toast.cancel();
                    toast = null;
                }
                toast = Toast.makeText(activity, message, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

}
