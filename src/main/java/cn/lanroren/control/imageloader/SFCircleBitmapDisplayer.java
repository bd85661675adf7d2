/*
 * A Universal-Image-Loader displayer that wraps each loaded bitmap in an SFCircleDrawable, so the
 * target shows it as a center-cropped circle; the load source is ignored.
 */
package cn.lanroren.control.imageloader;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Universal-Image-Loader 的圆形显示
 */
public class SFCircleBitmapDisplayer implements BitmapDisplayer {

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageDrawable(new SFCircleDrawable(bitmap));
    }
}
