/*
 * Shows one thumbnail per BodyCheckItem, chosen from its localFile. If localFile is empty, the row
 * gets a default picture. An image path containing "/" is decoded from disk. Any other image name
 * is treated as a server file: a cached thumbnail is looked up first and, if none is found, a
 * download starts while the default picture shows. A report file that is not an image gets a fixed
 * asset. Download results come back through a callback that is posted to the handler and applied
 * only if the ImageView's tag still names the same file.
 */
package cn.lanroren.anyhealth.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.BodyCheckItem;
import cn.lanroren.base.http.HttpClient;
import cn.lanroren.base.http.HttpImageCallback;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFFileUtil;

import java.util.List;

@SuppressLint("InflateParams")
public class BodyCheckAdapter extends BaseAdapter {

    List<BodyCheckItem> items;
    BaseActivity activity;
    LayoutInflater inflater;
    /**
     * Holds only the most recent download URL, so a request is skipped only when it repeats the
     * previous one.
     */
    private String lastUrl = "";
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * adapter, which is where the download results are applied.
     */
    private Handler handler = new Handler();
    View.OnClickListener clickListener;

    public BodyCheckAdapter(
            BaseActivity activity,
            int mode,
            List<BodyCheckItem> data,
            View.OnClickListener clickListener) {
        this.activity = activity;
        this.items = data;
        this.clickListener = clickListener;
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(
                    R.layout.item_bodycheck,
                    null
            );
            holder.imgChkPic = (ImageView) convertView.findViewById(R.id.imgChkPic);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (!TextUtils.isEmpty(items.get(position).getLocalFile())) {
            if (SFBitMapUtil.IsImage(items.get(position).getLocalFile())) {
                if (items.get(position).getLocalFile().contains("/")) {//本地文件
                    // The tag records which file this ImageView now shows. The download callback
                    // compares against it to tell whether a recycled view has moved to another
                    // row.
                    holder.imgChkPic.setTag(items.get(position).getLocalFile());
                    Bitmap bm = SFBitMapUtil.GetSafeBitmap(items.get(position).getLocalFile(), 1024 * 16);
                    if (bm != null) {
                        holder.imgChkPic.setImageBitmap(bm);
                    } else {
                        holder.imgChkPic.setImageResource(R.mipmap.bodycheckpic_showdefault);
                    }

                } else {//服务器端文件
                    // Thumbnails are looked up in Constant.HealthPIC, or in Constant.Cache when
                    // the item has a MediaID.
                    String sPath = Constant.HealthPIC;
                    if (!TextUtils.isEmpty(items.get(position).getMediaID())) {// 是缓存文件
                        sPath = Constant.Cache;
                    }

                    // The same name is used for the local lookup and is also handed to
                    // HttpClient.getPic.
                    String picFileName =
                            SFBitMapUtil.GetFileName(items.get(position).getLocalFile()) + ".thumb2";
                    Bitmap bm = SFBitMapUtil.GetLocalPic(sPath, picFileName);
                    holder.imgChkPic.setTag(items.get(position).getLocalFile());
                    if (bm != null) {
                        holder.imgChkPic.setImageBitmap(bm);
                    } else {
                        holder.imgChkPic.setImageResource(R.mipmap.bodycheckpic_showdefault);
                        String url = Constant.HTTP_URL +
                                "?act=down&sType=thumb&guid=" + activity.getGUID() + "&sFile="
                                + items.get(position).getLocalFile();
                        // Repeated binds of the same row, which happen often during layout, would
                        // otherwise start the same download again.
                        if (!lastUrl.equals(url)) {
                            lastUrl = url;
                            // The holder is copied to a final variable so the anonymous callback
                            // can capture it.
                            final ViewHolder capturedHolder = holder;
                            HttpClient.getPic(
                                    new HttpImageCallback() {
                                        @Override
                                        public void setImageBitmap(final Bitmap bitmap) {
                                            handler.post(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (bitmap != null) {
                                                                // Because rows are recycled, the bitmap is applied
                                                                // only while the view's tag still equals this
                                                                // position's file. Otherwise the result is dropped.
                                                                if (capturedHolder.imgChkPic
                                                                        .getTag()
                                                                        .equals(
                                                                                items.get(
                                                                                        position
                                                                                )
                                                                                        .getLocalFile()
                                                                        )
                                                                )
                                                                    capturedHolder.imgChkPic
                                                                            .setImageBitmap(
                                                                                    bitmap
                                                                            );
                                                            } else if (capturedHolder.imgChkPic.getTag().equals(items.get(position).getLocalFile())) {
                                                                // A null bitmap means the download produced no
                                                                // image, so the view gets the image_no.png asset,
                                                                // under the same tag check.
                                                                capturedHolder.imgChkPic
                                                                        .setImageBitmap(
                                                                                SFBitMapUtil.getImageFromAssetsFile(
                                                                                        activity,
                                                                                        "image_no.png"
                                                                                )
                                                                        );
                                                            }
                                                        }
                                                    }
                                            );
                                        }
                                    },
                                    picFileName,
                                    url
                            );
                        }
                    }
                }
            } else if (cn.lanroren.base.util.Constant.Report_EXT.contains(SFFileUtil.GetExt(items.get(position).getLocalFile()))) {// 非图片的报告文件显示默认图片
                // The extension of a non-image file is tested against Report_EXT, and a match
                // shows img_pdf.jpg. Other non-image files leave the image and tag unchanged.
                holder.imgChkPic.setTag(items.get(position).getLocalFile());
                holder.imgChkPic.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(activity, "img_pdf.jpg"));
            }
        } else {
            holder.imgChkPic.setImageResource(R.mipmap.bodycheckpic_showdefault);
        }

        return convertView;
    }


    public class ViewHolder {
        public ImageView imgChkPic = null;
    }
}
