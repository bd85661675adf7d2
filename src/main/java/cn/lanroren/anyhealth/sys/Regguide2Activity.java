/*
 * Second registration step, where the user sets a profile photo and a nickname. Tapping the photo
 * opens a popup with camera and gallery choices; each chosen image goes through the system crop
 * intent (request 3), fixed at 4:5 and 160x200. The cropped bitmap is scaled, JPEG-encoded,
 * uploaded with method 2018 and shown with rounded corners. Request codes 0 to 3 link each
 * startActivityForResult call to its branch in onActivityResult. The command row forwards the
 * nickname as the "KHNC" extra to Regguide3Activity, and the nickname and photoGuid are kept in
 * instance state.
 */
package cn.lanroren.anyhealth.sys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.control.SFPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Regguide2Activity extends BaseActivity {
	private ImageView photoImage;
	private RelativeLayout commandLayout;
	/**
	 * Names the camera output file; it must survive recreation while the camera app runs, which is
	 * why it is saved in onSaveInstanceState.
	 */
	private String photoGuid;
	private EditText nicknameEdit;
	private TextView nextText;
	
	/**
	 * Created on each photo tap; the popup buttons dismiss this instance.
	 */
	private SFPopupWindow photoPopup;
	private View popupView;
	private Button cancelButton;
	private Button takePhotoButton;
	private Button pickPhotoButton;

	/**
	 * MIME filter shared by the gallery picker and the crop request.
	 */
	private final String imageType="image/*";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置状态栏样式 
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_regguide2);
		// The translucent status flag is only requested on KitKat (API 19) and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		initViews();
	}
	
	private void initViews(){
		photoImage = (ImageView) findViewById(R.id.imgPhoto);
		photoImage.setOnClickListener(clickListener);
	    commandLayout=(RelativeLayout) findViewById(R.id.relCommand);
	    commandLayout.setOnClickListener(clickListener);
	    // The popup view is inflated once and reused by each new SFPopupWindow; its buttons share
	    // the activity's clickListener.
	    popupView = LayoutInflater.from(this).inflate(R.layout.popupmenu_photo,null);
		cancelButton = (Button) popupView.findViewById(R.id.btn_cancel);
		takePhotoButton = (Button) popupView.findViewById(R.id.btn_take_photo);
		pickPhotoButton = (Button) popupView.findViewById(R.id.btn_pick_photo);
		cancelButton.setOnClickListener(clickListener);
		takePhotoButton.setOnClickListener(clickListener);
		pickPhotoButton.setOnClickListener(clickListener);
	    nicknameEdit = (EditText) findViewById(R.id.edtKHNC);
	    nextText = (TextView) this.findViewById(R.id.txtComand);
	    nextText.setText("下一步");
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if(resultCode==RESULT_OK){
			// Request 0 is the pre-19 gallery pick, whose Uri is cropped as it is.
			if(requestCode == 0){
				startCrop(data.getData());
			}else if (requestCode == 1) {
				// Request 1 is the API 19+ pick; its Uri is resolved to a file path by SFFileUtil
				// and turned back into a file Uri for cropping.
				startCrop(Uri.fromFile(new File(SFFileUtil.getPhotoPath(this, data.getData()))));
			}else if (requestCode == 2) {
				// Request 2 is the camera; the path is rebuilt from photoGuid exactly as it was
				// passed in EXTRA_OUTPUT.
				startCrop(Uri.fromFile(new File(Constant.RootDir+ "Image/"+photoGuid+".jpg")));
			}else if (requestCode == 3) {
				// Request 3 is the crop result; the bitmap arrives in the "data" extra because the
				// crop intent asked for return-data.
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = (Bitmap)extras.getParcelable("data");
					// The scale factors target 160x200; e.g. a 320x400 crop gives factors 0.5 and
					// 0.5.
					Bitmap zoomBitmap=SFBitMapUtil.zoomBitmap(photo, 160.0f / photo.getWidth(), 200.0f / photo.getHeight());
					ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
					zoomBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					// The square-cornered JPEG bytes are what is uploaded; the rounded copy is
					// used only for display.
					uploadPhoto(baos.toByteArray());
					photoImage.setImageBitmap(SFBitMapUtil.getRoundedCornerBitmap(zoomBitmap)); 
				}
			}
		}
	}
	
	private void startCrop(Uri data){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data,imageType);
		intent.putExtra("crop", "true");
	    // aspectX aspectY 是宽高的比例
	    intent.putExtra("aspectX", 4);
	    intent.putExtra("aspectY", 5);
	    // outputX outputY 是裁剪图片宽高
	    intent.putExtra("outputX", 160);
	    intent.putExtra("outputY", 200);
	    intent.putExtra("return-data", true);
	    startActivityForResult(intent, 3);
	}
	
	private void uploadPhoto(byte[] byteData){
		// The guid that identifies the upload comes from getGUID.
		String sendStr="method=2018&guid="+getGUID();
		SFAccessQueue.getInstance().setOnSaveMedia(".image", "BASE64", Regguide2Activity.this, sendStr, ".png", true, true, byteData, new SFResonseListener(){
			@Override
			protected void onSuccess(Object result) {
				try{
					JSONObject jObj=(JSONObject)result;
					if(jObj!=null&&jObj.getBoolean("Result")){
						toast("头像修改成功");
						// The returned Value replaces the "photo" entry stored at registration.
						new ShareUtil(Regguide2Activity.this,"SFAnyhealth").setStringValue("photo",jObj.getString("Value"));
					}else if(jObj!=null) toast("头像修改失败:"+jObj.getString("Message"));
					else toast("头像修改失败");
				}catch(JSONException e){e.printStackTrace();toast("头像修改失败");}
			}
			@Override
			protected void onFailure(String message) {
				toast(message);
			}
		});
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This chain handles the activity's own views and the next one handles the popup
			// buttons; each id matches at most one branch.
			if(v.getId()==R.id.imgPhoto){
				photoPopup = new SFPopupWindow(Regguide2Activity.this,popupView,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						popupView.findViewById(R.id.pop_layout).getTop());
				photoPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}else if(v.getId()==R.id.relCommand){
				Intent intent=new Intent(Regguide2Activity.this,Regguide3Activity.class);
				intent.putExtra("KHNC", nicknameEdit.getText().toString());
				Regguide2Activity.this.startActivity(intent);
			}
		    if(v.getId()==R.id.btn_cancel){
		    	photoPopup.dismiss();
		    }else if(v.getId()==R.id.btn_take_photo){
		    	// Each capture gets a new UUID file name, which request 2 later uses to find the
		    	// image.
		    	photoGuid=UUID.randomUUID().toString();
		    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		    	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constant.RootDir+"Image/", photoGuid+".jpg"))); 
		    	startActivityForResult(intent, 2);
		    	photoPopup.dismiss(); 
		    }else if(v.getId()==R.id.btn_pick_photo){
			    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);  
			    intent.addCategory(Intent.CATEGORY_OPENABLE);
			    intent.setType(imageType);
				// The SDK level picks request code 0 or 1, which decides how onActivityResult
				// turns the returned Uri into a crop source.
				if(Build.VERSION.SDK_INT>=19) startActivityForResult(intent, 1);
				else startActivityForResult(intent, 0);
			    photoPopup.dismiss();
		    }
		}
	};
	
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The nickname is restored only if it was saved; photoGuid may come back null when no
		// photo was taken.
		if(savedInstanceState.containsKey("KHNC")){
			nicknameEdit.setText(savedInstanceState.getString("KHNC"));
		}
		photoGuid = savedInstanceState.getString("photoGuid");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("KHNC", nicknameEdit.getText().toString());
		outState.putString("photoGuid", photoGuid);
	}
}
