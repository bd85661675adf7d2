/*
 * Shows one stored picture, lets the user turn it in 90-degree steps, set a name and a date, and
 * then uploads it in two chained requests. onCreate loads the bitmap from Constant.HealthPIC using
 * the picName intent extra and sends every button click to the one clickListener. Turning the
 * picture replaces the shared bitmap and sets modified, so the upload first writes the turned
 * image back under picName and rebuilds its thumbnail. uploadImage reads that file and sends its
 * bytes as a media save; on success it moves the files into Constant.Cache under the id the server
 * returned, then posts a second request linking that id to the name and date. Back and cancel call
 * SFFileUtil.DelFileInDIR on the picture directory before closing.
 */
package cn.lanroren.anyhealth.me.healthdata.gallery;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadIMGActivity extends BaseActivity {
    TextView titleText;
    ImageView backButton;

    ImageView picImageView;
    Handler handler;

    /**
     * The picture currently on screen; it stays null until onCreate loads it, and each rotation
     * replaces it with a new bitmap.
     */
    Bitmap bitmap = null;
    /**
     * Only RotateImage sets this; it tells the upload path that bitmap no longer matches the file
     * on disk and must be written out first.
     */
    boolean modified;
    /**
     * Base file name without extension, taken from the intent and trimmed; the .image and .thumb2
     * paths are built from it.
     */
    String picName;
    EditText picNameEdit = null;
    /**
     * Inflated again on each date click by showDatePicker and then shown as a dialog fragment.
     */
    private View datePickerView;
    TextView dateText;

    /**
     * There are two separate if-chains, so a click matched by the first chain is still tested
     * against the second, where its id matches nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                SFFileUtil.DelFileInDIR(Constant.HealthPIC);
                UploadIMGActivity.this.finish();
            } else if (v.getId() == R.id.txtChgDate) {
                // showDatePicker has to run first because it builds the fresh datePickerView that
                // showFragment then displays.
                showDatePicker();
                DialogUtil.showFragment(datePickerView);
            }

            if (v.getId() == R.id.rb_left) {
                RotateImage(-90);
            } else if (v.getId() == R.id.rb_Right) {
                RotateImage(90);
            } else if (v.getId() == R.id.rb_Upload) {
                // Both the name and the date must be non-empty; onCreate fills the date with
                // today, so an empty name is what usually leads to the toast.
                if ((!TextUtils.isEmpty(picNameEdit.getText())) && (!TextUtils.isEmpty(dateText.getText()))) {
                    // The upload callbacks or the catch blocks in uploadImage remove this dialog.
                    DialogUtil.showProgressDialog(UploadIMGActivity.this, R.drawable.progress_circular, UploadIMGActivity.this.getResources().getString(R.string.Pic_Uploading));
                    // The turned bitmap is saved under a yyyyMMddHHmmss timestamp name, moved onto
                    // picName.image, and then the thumbnail is rebuilt so the .thumb2 file moved
                    // later shows the turned image.
                    if (modified) {
                        String s = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
                        SFBitMapUtil.savePic(bitmap, Constant.HealthPIC, s + ".image");
                        SFBitMapUtil.MovePIC(Constant.HealthPIC + s + ".image", Constant.HealthPIC + picName + ".image", false);
                        SFBitMapUtil.SaveThumbnail(Constant.HealthPIC, Constant.HealthPIC, picName);
                    }
                    // The upload always reads picName.image, so a rotation reaches the server only
                    // through the save above.
                    uploadImage(Constant.HealthPIC+picName+".image");
                } else {
                    toast(R.string.PicName_Require);
                }
            } else if (v.getId() == R.id.rb_Cancel) {
                SFFileUtil.DelFileInDIR(Constant.HealthPIC);
                UploadIMGActivity.this.finish();
            }
        }
    };


    /**
     * Reads the whole file into memory, queues it as a method 2016 base64 media save, and handles
     * the reply asynchronously. Any exception while reading or queuing removes the progress dialog
     * and shows the upload error; the finally block closes both streams.
     */
    private void uploadImage(String picPath)
    {
        FileInputStream fis=null;
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        byte[] buffer=new byte[1024];
        int count=0;
        try {
            fis=new FileInputStream(picPath);
            // Copies in 1 KB chunks until read returns -1; a 2500-byte file takes reads of 1024,
            // 1024 and 452 bytes.
            while((count=fis.read(buffer))>=0){
                bos.write(buffer, 0, count);
            }
            //保存媒体服务器
            SFAccessQueue.getInstance().setOnSaveMedia(".image", "BASE64", this,
                    "method=2016&guid=" + this.getGUID() + "&sMediaType=image&sCode=base64",
                    ".jpg", true, true, bos.toByteArray(),
                    new SFResonseListener() {
                        @Override
                        protected void onFailure(String error) {
                            DialogUtil.removeDialog(UploadIMGActivity.this);
                            toast(error);
                        }

                        @Override
                        protected void onSuccess(Object result) {
                            if (result != null) {
                                JSONObject jsonObject = (JSONObject) result;
                                try {
                                    // A true Result means the media was stored, and Value carries
                                    // the id that becomes the file name in the cache.
                                    if (jsonObject.getBoolean("Result")) {
                                        //上传到web显示成功后，将缓存图片缓存
                                        String sFilePic=jsonObject.getString("Value");
                                        // With picName "a" and Value "X", the thumbnail moves from
                                        // HealthPIC/a.thumb2 to Cache/X.thumb2.
                                        String sThumb2=sFilePic+".thumb2";
                                        File fromF=new File(Constant.HealthPIC+ picName + ".thumb2");
                                        File toF=new File(Constant.Cache+sThumb2);
                                        fromF.renameTo(toF);

                                        // After this image move, the 2062 request sends the date
                                        // text, the URL-encoded picture name and the id as sMID.
                                        // This ties the stored media to the record.
                                        fromF=new File(Constant.HealthPIC+ picName + ".image");
                                        toF=new File(Constant.Cache+sFilePic+".image");
                                        fromF.renameTo(toF);
                                        //保存体检图片(2062)
                                        SFAccessQueue.getInstance().setOnTextCall("2062", UploadIMGActivity.this,
                                                "method=2062&guid=" + UploadIMGActivity.this.getGUID() + "&dtDJSJ=" + dateText.getText() + "&sDJMC=" + Uri.encode(picNameEdit.getEditableText().toString()) + "&sMID=" + sFilePic, null, true, true, new SFResonseListener() {
                                            @Override
                                            protected void onFailure(String error) {
                                                toast(error);
                                            }

                                            @Override
                                            protected void onSuccess(Object result) {
                                                if (result != null) {
                                                    JSONObject jsonObject = (JSONObject) result;
                                                    try {
                                                        if (jsonObject.getBoolean("Result")) {
                                                            // Finishing is posted to handler, which onCreate
                                                            // created on the main thread, so it runs there
                                                            // whatever thread delivers the callback.
                                                            handler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    UploadIMGActivity.this.finish();
                                                                }
                                                            });
                                                        } else {
                                                            handler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    UploadIMGActivity.this.toast(R.string.UploadImg_Error);
                                                                }
                                                            });
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        // The media save was refused; the files stay in HealthPIC,
                                        // so pressing upload again retries.
                                        UploadIMGActivity.this.toast(R.string.UploadImg_Error);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    UploadIMGActivity.this.toast(R.string.UploadImg_Error);
                                }
                            } else {
                                UploadIMGActivity.this.toast(R.string.UploadImg_Error);
                            }
                            // This runs after every first-stage reply, so the dialog is already
                            // gone while the 2062 request is pending.
                            DialogUtil.removeDialog(UploadIMGActivity.this);
                        }
                    });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            DialogUtil.removeDialog(this);
            toast(R.string.UploadImg_Error);
        }catch(IOException e){
            e.printStackTrace();
            DialogUtil.removeDialog(this);
            toast(R.string.UploadImg_Error);
        }catch(Exception e)
        {
            e.printStackTrace();
            DialogUtil.removeDialog(this);
            toast(R.string.UploadImg_Error);
        }finally{
            try {
                if (fis != null) {
                    fis.close();
                }
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Seeds the date wheels from dateText, or from today when it is empty, and inflates a new
     * picker view each time.
     */
    private void showDatePicker() {
        Calendar c = Calendar.getInstance();
        int year = 0;
        int month = 0;
        int day = 0;
        if (TextUtils.isEmpty(dateText.getText())) {
            year = c.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, so adding 1 gives the 1–12 month used in the
            // yyyy-MM-dd text.
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DAY_OF_MONTH);
        } else {
            // The text is expected as year-month-day, the format onCreate writes; it splits into
            // three parts parsed as integers.
            String[] tempDateArray = dateText.getText().toString().split("-");
            year = Integer.parseInt(tempDateArray[0]);
            month = Integer.parseInt(tempDateArray[1]);
            day = Integer.parseInt(tempDateArray[2]);
        }

        //需要弹出日期选择控件
        datePickerView = LayoutInflater.from(getBaseContext()).inflate(
                R.layout.wheel_date, null);

        WheelView wheelDateYear = (WheelView) datePickerView.findViewById(R.id.wheelDateYear);
        WheelView wheelDateMonth = (WheelView) datePickerView.findViewById(R.id.wheelDateMonth);
        WheelView wheelDateDay = (WheelView) datePickerView.findViewById(R.id.wheelDateDay);
        // All three wheels get the same text colour value.
        wheelDateDay.setValueTextColor(-16537491);
        wheelDateMonth.setValueTextColor(-16537491);
        wheelDateYear.setValueTextColor(-16537491);
        Button btnCancel = (Button) datePickerView.findViewById(R.id.btnCancel);
        Button btnOk = (Button) datePickerView.findViewById(R.id.btnOK);

        // dateText is passed along with the seed year, month and day; the last numbers are 1900
        // and the current year minus 1900.
        WheelUtil.initWheelDatePicker(UploadIMGActivity.this, dateText, 18, R.drawable.wheel_select_line, wheelDateYear,
                wheelDateMonth, wheelDateDay, btnOk, btnCancel,
                year, month, day,
                1900, c.get(Calendar.YEAR) - 1900, false);


    }




    /**
     * Builds a turned copy through a Matrix, where a positive angle turns clockwise, so an 800x600
     * image comes back as 600x800. Turns accumulate because the copy replaces bitmap. After four
     * turns the orientation is back to the original, but modified stays true.
     */
    public void RotateImage(int angle) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate(angle);
        Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, w,
                h, mtx, true);
        picImageView.setImageBitmap(bm);
        bitmap = bm;
        modified = true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_uploadimg);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);

        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Upload_Pic);

        // The picName extra must be present; trimming keeps stray spaces out of the file paths
        // built from it.
        picName = this.getIntent().getStringExtra("picName").trim();
        picImageView = (ImageView) findViewById(R.id.imgView);
        // RotateImage and the upload save both work on this bitmap.
        bitmap = SFBitMapUtil.GetLocalPic(Constant.HealthPIC, picName + ".image");
        picImageView.setImageBitmap(bitmap);

        picNameEdit = (EditText) findViewById(R.id.etPicName);

        dateText = (TextView) findViewById(R.id.txtChgDate);
        dateText.setOnClickListener(clickListener);
        // The yyyy-MM-dd form matters, because showDatePicker splits this text on '-'.
        String nowDate = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        dateText.setText(nowDate);

        RadioButton rbRotateLeft = (RadioButton) this.findViewById(R.id.rb_left);
        rbRotateLeft.setOnClickListener(clickListener);

        RadioButton rbRotateRight = (RadioButton) this.findViewById(R.id.rb_Right);
        rbRotateRight.setOnClickListener(clickListener);

        RadioButton rbUpdate = (RadioButton) this.findViewById(R.id.rb_Upload);
        rbUpdate.setOnClickListener(clickListener);

        RadioButton rbCancel = (RadioButton) this.findViewById(R.id.rb_Cancel);
        rbCancel.setOnClickListener(clickListener);

        // Created here on the main thread so the posts from the upload callbacks run on it.
        handler = new Handler();

    }
}
