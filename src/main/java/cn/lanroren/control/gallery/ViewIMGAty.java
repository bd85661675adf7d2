/*
 * Shows a swipeable gallery with one page per entry of the Intent's "FileName" array, and a
 * counter such as "3/7" that onPageSelected keeps up to date. onCreate reads the extras, attaches
 * the inner adapter and builds the image-loader options. The adapter decides page by page how to
 * fill a zoomable view. PDF-like names get a placeholder and a tap link that downloads into
 * Constant.CacheData if needed and opens MuPDFActivity. Images come from a URL base, an absolute
 * path, one of two local folders, or the server by HTTP or a base64 media request, and HTTP
 * picture callbacks reach the views through the shared Handler.
 */
package cn.lanroren.control.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanroren.base.http.HttpClient;
import cn.lanroren.base.http.HttpFileCallback;
import cn.lanroren.base.http.HttpImageCallback;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.Constant;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.R;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

public class ViewIMGAty extends FragmentActivity implements ViewPager.OnPageChangeListener{
    private TextView pageText;
    private ViewPager viewPager;
    /**
     * Either a remote base (any value containing "http") or a folder prefix; file names are
     * appended to it directly with no separator added.
     */
    String localPath;
    /**
     * Second folder prefix, checked only when a name is missing under localPath; it stays null
     * when the extra is absent.
     */
    String localPathSecond;
    /**
     * One entry per page, so its length is both the page count and the counter's denominator;
     * entries with "/" are treated as full paths, entries with "." as file names, and the rest as
     * media ids.
     */
    String[] fileNames;
    DisplayImageOptions displayOptions;
    private String guid;
    /**当前内存缓存的数据*/
    private Bitmap currentBitmap;
    /**
     * Created with the activity, so runnables posted from the getPic callback update views on the
     * activity's thread.
     */
    Handler handler=new Handler();

    ImageLoader imageLoader=ImageLoader.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewimg);
        //沉浸式状态栏代码
        if (Build.VERSION.SDK_INT >= 19 ) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        guid = getIntent().getStringExtra("Guid");
        localPath = getIntent().getStringExtra("LocalPath");
        if(getIntent().hasExtra("LocalPathSecond"))
        {
            localPathSecond = getIntent().getStringExtra("LocalPathSecond");
        }
        fileNames = getIntent().getStringArrayExtra("FileName");
        pageText = (TextView) findViewById(R.id.page_text);
        viewPager=(ViewPager)findViewById(R.id.view_pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        // Setting the start page before the listener is registered means onPageSelected is not
        // fired for it, so the next lines set the counter by hand.
        viewPager.setCurrentItem(getIntent().getIntExtra("ImageIndex", 0));
        viewPager.setOnPageChangeListener(this);
        // The int addition happens before string concatenation: ImageIndex 2 with 5 names gives 2
        // + 1 = 3 and the text "3/5".
        pageText.setText(getIntent().getIntExtra("ImageIndex", 0) + 1 + "/" + fileNames.length);
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.image_error)
                .showImageOnFail(R.mipmap.image_no)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {}
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {}
    @Override
    public void onPageSelected(final int arg0)
    {
        // The position is zero-based, so page 0 shows "1/n".
        pageText.setText((arg0 + 1) + "/" + fileNames.length);
    }

    class ImagePagerAdapter extends PagerAdapter
    {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The key returned by instantiateItem is the inflated page layout itself, so it can be
            // removed directly.
            container.removeView((View) object);
        }
        @Override
        public int getCount()
        {
            return fileNames.length;
        }
        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }
        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            // Inflated without a parent; it is attached to the container at the end of this
            // method.
            View imageLayout = LayoutInflater.from(ViewIMGAty.this).inflate(R.layout.zoomimg, null);
            final ZoomImageView view = (ZoomImageView) imageLayout.findViewById(R.id.zoom_image_view);
            TextView txtRead=(TextView)imageLayout.findViewById(R.id.txtRead);
            final ProgressBar progressBar=(ProgressBar)imageLayout.findViewById(R.id.loading);
            // A name counts as a document only if it has a dot and SFBitMapUtil.IsImage rejects
            // it; names without a dot fall into the image branch and are fetched as media ids.
            if ((fileNames[position].contains(".")==true) && (SFBitMapUtil.IsImage(fileNames[position])==false)) // 文档类的只显示提示信息，点击打开阅读
            {
                // This is a substring test, so any name containing "pdf" anywhere takes this path.
                if (fileNames[position].contains("pdf")) // pdf直接调用第三方工具打开
                {
                    txtRead.setVisibility(View.VISIBLE);
                    txtRead.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The cache is checked on every tap, so once a download has been saved
                            // there, later taps open the file straight away.
                            File file=new File(Constant.CacheData+fileNames[position]);
                            if (!file.exists()) //不存在的情况下，网上下载
                            {
                                HttpFileCallback imgcallback= new HttpFileCallback()
                                {
                                    @Override
                                    public void getFile(String fileName)
                                    {
                                        // The path is rebuilt from the page's own name, as in the
                                        // existence check above, rather than taken from the
                                        // callback argument.
                                        Uri uri = Uri.parse(Constant.CacheData+fileNames[position]);
                                        Intent intent = new Intent(ViewIMGAty.this, MuPDFActivity.class);
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                };

                                String url=Constant.HTTP_URL+"?act=down&guid="+guid+"&sFile="+fileNames[position];
                                HttpClient.getFile(imgcallback, fileNames[position], url);
                            }
                            else
                            {
                                Uri uri = Uri.parse(Constant.CacheData+fileNames[position]);
                                Intent intent = new Intent(ViewIMGAty.this, MuPDFActivity.class);
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(uri);
                                startActivity(intent);
                            }

                        }
                    });
                    // Documents show a fixed asset picture instead of their content.
                    view.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(getBaseContext(),"img_pdf.jpg"));

                }
            }
            else // 图片类的直接显示图片
            {
                txtRead.setVisibility(View.GONE);
                // The loader URL is the base plus the name as a query, e.g. base B and name
                // "a.jpg" give "B?id=a.jpg&type=image"; the options show image_error for an empty
                // URI and image_no on failure, and cache in memory and on disk.
                if(localPath.contains("http"))
                {
                    imageLoader.displayImage(localPath + "?id=" + fileNames[position]+"&type=image",view, displayOptions,new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            // The spinner is hidden again on failure or completion; a cancelled
                            // load leaves it as it is.
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                }
                else
                {
                    // Full paths ignore both folder prefixes; if the file does not exist nothing
                    // is set and the page stays blank.
                    if(fileNames[position].contains("/")) // 缓存文件夹
                    {
                        if(new File(fileNames[position]).exists()) //判断是否存在
                        {
                            // A null decode result falls back to the bundled image_no.png asset,
                            // the same fallback used by every local and server branch below.
                            currentBitmap = SFBitMapUtil.GetSafeBitmap(fileNames[position], 1000 * 640);
                            if (currentBitmap != null)
                                view.setImageBitmap(currentBitmap);
                            else
                                view.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(getBaseContext(), "image_no.png"));
                        }
                    }
                    else
                    {
                        // Lookup order is localPath, then localPathSecond, then a server download.
                        if(fileNames[position].contains(".")) {  // 有后缀从本地获取
                            File file = new File(localPath + fileNames[position]);
                            // 判断是否存在
                            if (file.exists()) {
                                currentBitmap = SFBitMapUtil.GetSafeBitmap(localPath + fileNames[position], 1000 * 640);
                                if (currentBitmap != null)
                                    view.setImageBitmap(currentBitmap);
                                else
                                    view.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(getBaseContext(), "image_no.png"));
                            } else {
                                // When no second folder was given, file still points at the
                                // missing primary path, so the check below fails and the code goes
                                // on to the download.
                                if (!TextUtils.isEmpty(localPathSecond))
                                    file = new File(localPathSecond + fileNames[position]);
                                // 判断是否存在
                                if (file.exists()) {
                                    currentBitmap = SFBitMapUtil.GetSafeBitmap(localPathSecond + fileNames[position], 1000 * 640);
                                    if (currentBitmap != null)
                                        view.setImageBitmap(currentBitmap);
                                    else
                                        view.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(getBaseContext(), "image_no.png"));
                                } else // 到服务工作
                                {
                                    // The spinner stays visible until the posted runnable in the
                                    // callback hides it.
                                    progressBar.setVisibility(View.VISIBLE);
                                    HttpImageCallback imgcallback = new HttpImageCallback() {
                                        @Override
                                        public void setImageBitmap(final Bitmap bitmap) {
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (bitmap != null)
                                                        view.setImageBitmap(bitmap);
                                                    else
                                                        view.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(getBaseContext(), "image_no.png"));
                                                    progressBar.setVisibility(View.GONE);
                                                }

                                            });

                                        }
                                    };
                                    // The same download query as the PDF branch, keyed by the
                                    // activity's guid and the page's file name.
                                    String url = Constant.HTTP_URL + "?act=down&guid=" + guid + "&sFile=" + fileNames[position];
                                    HttpClient.getPic(imgcallback, fileNames[position], url);
                                }
                            }
                        }
                        else //到web服务工作，返回BASE64
                        {
                            // Names without a dot are requested as media ids through
                            // SFAccessQueue, asking for a base64-encoded image; onSuccess casts
                            // the result to a Bitmap, while onFailure only hides the spinner and
                            // leaves the view empty.
                            progressBar.setVisibility(View.VISIBLE);
                            SFAccessQueue.getInstance().setOnGetMedia(".image",fileNames[position],ViewIMGAty.this,"method=2017&guid="+guid+"&sMediaId="+fileNames[position]+"&sMediaType=image&sCode=base64&Scale=True",".png",fileNames[position]+".image", true, true,new SFResonseListener() {
                                @Override
                                protected void onSuccess(Object data) {
                                    if(data!=null)
                                    {
                                        view.setImageBitmap((Bitmap)data);
                                    }
                                    else
                                        view.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(getBaseContext(), "image_no.png"));
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                protected void onFailure(String error) {
                                    progressBar.setVisibility(View.GONE);

                                }
                            });
                        }
                    }
                }
            }

            // Returning the layout makes it the key that isViewFromObject compares and destroyItem
            // removes.
            container.addView(imageLayout, 0);
            return imageLayout;
        }
    }


}
