/*
 * First step of creating a group: the user picks or takes a photo, which is cropped, scaled to
 * 160x200, JPEG-compressed and uploaded, and the id returned is kept in mediaId. Request codes
 * route onActivityResult: 0 and 1 are gallery picks, 2 is the camera, and 3 is the crop result,
 * and every code except 3 leads to cropImage. The Next button passes mediaId and isQy on to
 * RGameCreateTwoActivity and closes this screen, but only once an upload has succeeded. photoName
 * survives instance-state saves so the camera's output file can still be found if the activity is
 * recreated.
 */
package cn.lanroren.anyhealth.modules.game;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.control.imageloader.SFCircleDrawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RGameCreateOneActivity extends BaseActivity {

	private ImageView backImage;
	private ImageView photoImage;
	private TextView titleView;
	private Button nextButton, pickPhotoButton, takePhotoButton;

	/**
	 * photoName is the random file name of the camera output; mediaId stays null until an upload
	 * succeeds.
	 */
	private String photoName, mediaId;
	private final String mimeType = "image/*"; // 任意用于图片的mime-type
	/**
	 * Taken from the intent and passed unchanged to the next step.
	 */
	private boolean isQy = false;

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imgBack) {
				RGameCreateOneActivity.this.finish();
			} else if (v.getId() == R.id.btnNext) {
				// Tapping Next before the upload reply arrives shows the toast, since mediaId is
				// still empty.
				if (!TextUtils.isEmpty(mediaId)) {
					Intent intent = new Intent(RGameCreateOneActivity.this,
							RGameCreateTwoActivity.class);
					intent.putExtra("sMID", mediaId);
					intent.putExtra("isQY", isQy);
					startActivity(intent);
					RGameCreateOneActivity.this.finish();
				} else {
					toast("请设置团头像");
				}
			} else if (v.getId() == R.id.btnPickPhoto) {
				// 相册选择图片
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				// 筛选，只显示图片
				intent.setType(mimeType);
				// From API 19 the returned URI goes through SFFileUtil.getPhotoPath and is
				// rewrapped as a file URI in onActivityResult; earlier versions crop the URI as
				// returned.
				if (Build.VERSION.SDK_INT >= 19) {
					startActivityForResult(intent, 1);
				} else {
					startActivityForResult(intent, 0);
				}
			} else if (v.getId() == R.id.btnTakePhoto) {
				// External storage must be mounted because the camera writes its output to a file.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					new AlertDialog.Builder(RGameCreateOneActivity.this)
							.setTitle("提示").setMessage("SD卡不可用！")
							.setPositiveButton("确定", null).show();
				} else {
					// A fresh UUID per capture keeps shots from overwriting each other; the field
					// lets the code 2 result rebuild the same path.
					photoName = UUID.randomUUID().toString();
					// 拍照获取图片
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(
							MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(Constant.RootDir + "Image/",
									"" + photoName + ".jpg")));
					startActivityForResult(intent, 2);
				}
			}
		}
	};

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.imgBack);
		backImage.setOnClickListener(clickListener);
		titleView = (TextView) findViewById(R.id.txtTitle);
		nextButton = (Button) findViewById(R.id.btnNext);
		pickPhotoButton = (Button) findViewById(R.id.btnPickPhoto);
		takePhotoButton = (Button) findViewById(R.id.btnTakePhoto);
		photoImage = (ImageView) findViewById(R.id.ivPhoto);
		titleView.setText(R.string.Creat_Run_Group_Games);
		nextButton.setOnClickListener(clickListener);
		pickPhotoButton.setOnClickListener(clickListener);
		takePhotoButton.setOnClickListener(clickListener);
	}

	/**
	 * Requests a 4:5 crop with 160x200 output and return-data true, so the bitmap comes back in
	 * the "data" extra under request code 3.
	 */
	private void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, mimeType);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 4);
		intent.putExtra("aspectY", 5);
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * On a null reply or a false Result the toast shows the server Message and mediaId keeps its
	 * old value; a JSONException is only logged.
	 */
	private void uploadImage(byte[] data) {
		String requestParams = "method=2016&guid=" + getGUID()
				+ "&sMediaType=image";
		SFAccessQueue.getInstance().setOnSaveMedia(".image", "BASE64", this,
				requestParams, ".png", true, true, data,
				new SFResonseListener() {

					@Override
					protected void onFailure(String emsg) {
						toast(emsg);
					}

					@Override
					protected void onSuccess(Object arg0) {
						JSONObject mediaObj;
						try {
							mediaObj = (JSONObject) arg0;
							if (mediaObj == null
									|| mediaObj.getBoolean("Result") == false) {
								toast("头像上传失败:" + (mediaObj == null ? "" : mediaObj.getString("Message")));
							} else {
								mediaId = mediaObj.getString("Value");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				cropImage(Uri.fromFile(new File(SFFileUtil.getPhotoPath(
						RGameCreateOneActivity.this, data.getData()))));
			} else if (requestCode == 0) {
				cropImage(data.getData());
			} else if (requestCode == 2) {
				cropImage(Uri.fromFile(new File(Constant.RootDir + "Image/"
						+ photoName + ".jpg")));
			} else if (requestCode == 3) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap avatarBmp = (Bitmap) extras.getParcelable("data");
					// Scales to exactly 160x200 whatever size the crop returned; a 320x400 result
					// gives factors 0.5 and 0.5.
					avatarBmp = SFBitMapUtil.zoomBitmap(avatarBmp,
							160f / avatarBmp.getWidth(),
							200f / avatarBmp.getHeight());
					// 把压缩后的数据转换为byte[]
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					avatarBmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					uploadImage(baos.toByteArray());
					// The preview is set while the upload is still in flight, so it shows even if
					// the upload later fails.
					photoImage.setImageDrawable(new SFCircleDrawable(avatarBmp));
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_rgamecreateone);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		isQy = getIntent().getBooleanExtra("isQY", false);
		// Restores the camera file name so a code 2 result after recreation points at the right
		// file.
		if (savedInstanceState != null) {
			photoName = savedInstanceState.getString("photoName");
		}
		initViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoName", photoName);
	}

}
