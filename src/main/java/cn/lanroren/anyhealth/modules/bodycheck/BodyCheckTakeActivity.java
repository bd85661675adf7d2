/*
 * Lets the user build a body check report from camera photos, gallery images and PDF files,
 * reorder or delete its pages, and save it to the server. onCreate either starts a new report from
 * a passed name or loads an existing one by ID, and onActivityResult adds picked or captured files
 * to items and to the parallel filePaths list. Saving first uploads each item that has no media ID
 * in MediaUploadTask, which writes the returned media IDs back into items, and only then calls
 * saveReport, which sends the ordered media ID list through postReport. Item IDs and Seq values
 * are kept equal to position plus one, and the upload step relies on that to find an item by its
 * ID.
 */
package cn.lanroren.anyhealth.modules.bodycheck;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.BodyCheckAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.BodyCheckItem;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.control.SFGridView;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.gallery.ViewIMGAty;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BodyCheckTakeActivity extends BaseActivity {

    private TextView titleText;
    private Button galleryButton; //相册获取体检报告图片
    private Button takePhotoButton; //拍照
    private Button pickFileButton; //获取文件
    private EditText nameEdit; //体检报告名称
    private TextView pageNumText; //体检报告页数
    private TextView dateText; //体检日期，默认当天
    ProgressDialog progressDialog;
    private Handler handler;
    private BodyCheckAdapter adapter;
    private SFGridView gridView;
    private ImageView backButton;
    private ImageView saveButton;
    private View contextMenuView;
    private SFPopupWindow popupWindow;
    private LinearLayout lineUpLayout;
    private LinearLayout lineDownLayout;
    private LinearLayout lineDeleteLayout;
    private LinearLayout lineCancelLayout;
    private FrameLayout tipLayout;
    private ImageView closeTipButton;

    /**
     * Pages of the report in display order; each item holds an ID and Seq matching its position
     * plus one, a local file, and a media ID that stays empty until the file is uploaded.
     */
    private List<BodyCheckItem> items = new ArrayList<BodyCheckItem>();
    /**
     * One-based position of the item last long-pressed in the grid, read by the popup menu
     * actions; 0 until a press happens.
     */
    private int selectedIndex = 0;
    /**
     * Kept parallel to items, holding each item's local file, and handed to the image viewer as
     * its file list.
     */
    private List<String> filePaths = new ArrayList<String>();
    /**
     * Zero for a new report; otherwise the server ID from the SCID extra, which saveReport sends
     * as iSCID so the existing report is updated instead of a new one created.
     */
    private int reportId = 0;
    /**
     * Static and also saved in the instance state, so the capture name survives both activity
     * recreation and a process restart while the camera app is in front.
     */
    private static String captureFileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored only when the static value is gone, so a name still held in memory wins over
        // the bundle.
        if (savedInstanceState != null && captureFileName == null)
            captureFileName = savedInstanceState.getString("captureFileName");
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_bodychecktake);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        handler = new Handler();
        backButton = (ImageView)findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        saveButton = (ImageView)findViewById(R.id.imgOpe);
        saveButton.setBackgroundResource(R.drawable.bg_selector_save);
        saveButton.setOnClickListener(clickListener);
        titleText = (TextView)findViewById(R.id.txtTitle);
        titleText.setText(R.string.BodyCheck_Take_Add);
        nameEdit = (EditText)findViewById(R.id.etName);
        pageNumText = (TextView)findViewById(R.id.txtPageNum);
        dateText = (TextView)findViewById(R.id.txtDate);
        Intent intent = this.getIntent();
        gridView = (SFGridView)findViewById(R.id.gvBodyCheck);
        
        // A BodyCheckName extra starts a new report dated today; an SCID extra instead loads that
        // report, whose items arrive asynchronously and appear once loadReport calls
        // notifyDataSetChanged.
        if(intent.hasExtra("BodyCheckName")){
        	reportId = 0;
        	nameEdit.setText(intent.getStringExtra("BodyCheckName"));
        	nameEdit.setSelection(intent.getStringExtra("BodyCheckName").length());
        	dateText.setText(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd"));
        }
        else if(intent.hasExtra("SCID")){
        	reportId = Integer.parseInt(intent.getStringExtra("SCID"));
        	loadReport(intent.getStringExtra("SCID"));
        }
        // The adapter is given the same items list, so changes to items show after
        // notifyDataSetChanged without handing over a new list.
        adapter = new BodyCheckAdapter(this, reportId, items,clickListener);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Opens the viewer at the tapped position with every file path, passing both the
				// cache and the photo directory because an uploaded camera file is moved into the
				// cache while a fresh capture stays in the photo directory.
				Intent intent = new Intent(BodyCheckTakeActivity.this, ViewIMGAty.class);
				intent.putExtra("Guid", getGUID());
				intent.putExtra("LocalPath", Constant.Cache);
				intent.putExtra("LocalPathSecond", Constant.HealthPIC);

				intent.putExtra("FileName", filePaths.toArray(new String[0]));
				intent.putExtra("ImageIndex", arg2);
				BodyCheckTakeActivity.this.startActivity(intent);
			}
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Stored one-based, so a long press on the third cell sets 3 and the menu actions
				// work on items.get(2).
				selectedIndex = arg2 + 1;
				popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				return true;
			}
		});
        galleryButton = (Button)findViewById(R.id.btnPickGallary);
        galleryButton.setOnClickListener(clickListener);
        takePhotoButton = (Button)findViewById(R.id.btnTakePhoto);
        takePhotoButton.setOnClickListener(clickListener);
        pickFileButton = (Button)findViewById(R.id.btnPickFile);
        pickFileButton.setOnClickListener(clickListener);
        contextMenuView = LayoutInflater.from(this).inflate(R.layout.bodycheck_contextmenu, null);
        lineUpLayout = (LinearLayout)contextMenuView.findViewById(R.id.lineUp);
        lineUpLayout.setOnClickListener(clickListener);
        lineDownLayout = (LinearLayout)contextMenuView.findViewById(R.id.lineDown);
        lineDownLayout.setOnClickListener(clickListener);
        lineDeleteLayout =(LinearLayout)contextMenuView.findViewById(R.id.lineDelete);
        lineDeleteLayout.setOnClickListener(clickListener);
        lineCancelLayout = (LinearLayout)contextMenuView.findViewById(R.id.lineCancel);
        lineCancelLayout.setOnClickListener(clickListener);
        popupWindow = new SFPopupWindow(this, contextMenuView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, contextMenuView.findViewById(R.id.lineBodyCheck).getTop());
        tipLayout = (FrameLayout)findViewById(R.id.fLayoutTip);
        closeTipButton = (ImageView)findViewById(R.id.imgCloseTip);
        closeTipButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// One listener serves the title bar, the three pickers, save, the tip close button
        	// and, through the final else, the popup menu rows and any other view given this
        	// listener.
        	if(v.getId() == R.id.imgBack){
        		finish();
        	}
            //相册获取
            else if (v.getId() == R.id.btnPickGallary) {
                Intent intent = new Intent();
				/* 开启Pictures画面Type设定为image */
                intent.setType("image/*");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
                intent.setAction(Intent.ACTION_GET_CONTENT);
				/* 取得相片后返回本画面 */
                startActivityForResult(intent, 0);
            }
            //拍照获取
            else if (v.getId() == R.id.btnTakePhoto) {
                // The camera writes its image under Constant.HealthPIC, so capture is refused
                // while external storage is not mounted.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    DialogUtil.showAlertDialog(BodyCheckTakeActivity.this, R.mipmap.ic_launcher, "提示", "SD卡不可用！", true, true, false, new AlertDialogFragment.DialogOnClickListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });
                } else {
                    File file = new File(Constant.HealthPIC);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Names the capture by the current time to the second; the camera writes to
                    // that name plus .image, and onActivityResult reads captureFileName back to
                    // add the item.
                    captureFileName = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
                    Uri uri = Uri.fromFile(new File(file, captureFileName + ".image"));
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                    // Request code 1 marks a camera result.
                    startActivityForResult(intent, 1);
                }
            }
            //获取文件
            else if (v.getId() == R.id.btnPickFile) {
                Intent intent = new Intent();
                intent.setType("application/pdf");
				/* 使用Intent.ACTION_GET_CONTENT这个Action */
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 0);
            }
            //保存
            else if (v.getId() == R.id.imgOpe) {
            	// A report name is required; with one, pending files are uploaded before the
            	// report itself is saved.
            	if(TextUtils.isEmpty(nameEdit.getText()))
            		toast("请填写报告名称");
            	else {
					startUpload();
				}
            }
            else if(v.getId() == R.id.imgCloseTip){
            	tipLayout.setVisibility(View.GONE);
            }
            //弹出菜单操作：上移、下移、删除、取消
            else {
                // Redraws the grid after every menu action, since handleMenuAction may have
                // reordered or shortened items.
                handleMenuAction(v.getId());
				popupWindow.dismiss();
				adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Up and Down swap the Seq of the selected item with its neighbour and Delete removes it;
     * items are then bubble-sorted by Seq and renumbered so ID and Seq equal position plus one,
     * and filePaths and the page count are rebuilt. Example: with Seq 1, 2, 3 and selectedIndex 3,
     * Up swaps the Seq of items 3 and 2, the sort exchanges them, and renumbering gives the moved
     * item ID 2 and Seq 2.
     */
    private void handleMenuAction(int actionID){
    	int tempSeq = 0;
		if(actionID == R.id.lineUp){
			// The first item cannot move up, so selectedIndex 1 leaves the order unchanged.
			if(selectedIndex > 1){
				tempSeq = items.get(selectedIndex - 1).getSeq();
				items.get(selectedIndex - 1).setSeq(items.get(selectedIndex - 2).getSeq());
				items.get(selectedIndex - 2).setSeq(tempSeq);
			}
		}
		else if(actionID == R.id.lineDown){
			// The last item cannot move down, since selectedIndex equals items.size() there.
			if(selectedIndex < items.size()){
				tempSeq = items.get(selectedIndex - 1).getSeq();
				items.get(selectedIndex - 1).setSeq(items.get(selectedIndex).getSeq());
				items.get(selectedIndex).setSeq(tempSeq);
			}
		}
		else if(actionID == R.id.lineDelete){
			// Removal shifts later items left; the renumbering below closes the gap in their IDs.
			items.remove(selectedIndex - 1);
		}
		else if(actionID == R.id.lineCancel){
			popupWindow.dismiss();
		}
		
		// Bubble sort by Seq, run after every action, including Cancel and Delete where the order
		// is already sorted.
		for(int i = 0; i < items.size(); i++){
			for(int j = 0; j < items.size() - i - 1; j++){
				if(items.get(j).getSeq() > items.get(j + 1).getSeq()){
					BodyCheckItem item = items.get(j);
					items.set(j, items.get(j + 1));
					items.set(j + 1, item);
				}
			}
		}
		//重置ID和Seq
		filePaths.clear();
		// IDs are rewritten because MediaUploadTask locates an item as items.get(ID - 1).
		for(int i = 0; i < items.size(); i++){
			items.get(i).setID(i + 1);
			items.get(i).setSeq(i + 1);
			filePaths.add(items.get(i).getLocalFile());
		}
		
		pageNumText.setText(String.valueOf(items.size()));
    }
    private void startUpload(){
		// Collects "ID:path;" for each item with an empty media ID, for example
		// "2:/some/dir/a.jpg;3:b.image;"; when nothing is pending the report is saved at once.
		StringBuilder s = new StringBuilder();
		for(int i = 0; i < items.size(); i++){
			//仅处理MediaID为空，即本地添加的
			if(TextUtils.isEmpty(items.get(i).getMediaID())){
				s.append(items.get(i).getID()).append(":");
				s.append(items.get(i).getLocalFile()).append(";");
			}
		}
		
		if(s.length() > 0){
			progressDialog = new ProgressDialog(this);    
			progressDialog.setTitle("文件上传");
			progressDialog.setMessage("正在上传...");      
			// Horizontal style so the dialog can show the per-file percentage published during the
			// upload.
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
			progressDialog.setIndeterminate(false);  
			progressDialog.setMax(100);
			progressDialog.setCancelable(false);
			progressDialog.show();

			MediaUploadTask uploadTask = new MediaUploadTask();
			// The upload URL carries act=up and the session GUID and is passed to the task as its
			// second argument.
			String url = Constant.HTTP_URL + "?act=up&guid=" + getGUID();
	        uploadTask.execute(new String[]{s.toString(), url});
		}
		else{
			saveReport();
		}
		
	}
    /**
     * Uploads the pending files one after another off the main thread, writing each returned media
     * ID into items and recording failures; onPostExecute saves the report only when no upload
     * failed.
     */
    private class MediaUploadTask extends AsyncTask{
    	/**
    	 * Shown as doneCount/totalCount in the dialog message while files upload.
    	 */
    	int totalCount = 0;
    	int doneCount = 0;
    	
    	/**
    	 * Comma-separated one-based positions within the pending batch whose upload returned
    	 * nothing.
    	 */
    	StringBuilder failedIndexes = new StringBuilder();
    	/**
    	 * Posts one file as the multipart field img and returns the first element of the Value
    	 * array from a JSON response whose Result is true; a non-200 status, a false Result, bad
    	 * JSON or an I/O error all yield an empty string, which callers count as failure.
    	 */
    	private String uploadFile(String filePath, String url){   
		      String result = "";   
		      // A random UUID boundary keeps the delimiter from matching bytes inside the file.
		      String BOUNDARY = UUID.randomUUID().toString();  //边界标识   随机生成   
		      String PREFIX = "--" , LINE_END = "\r\n";   
		      String CONTENT_TYPE = "multipart/form-data";   //内容类型   
		      HttpURLConnection conn = null;
		      File file = new File(filePath);
		    	
		      try {       
		       conn = (HttpURLConnection)(new URL(url)).openConnection();  
		       conn.setDoInput(true);  
		       conn.setDoOutput(true);   
		       conn.setUseCaches(false);  
		       conn.setRequestMethod("POST");  
		       conn.setRequestProperty("Charset", "utf-8");  //设置编码   
		       conn.setRequestProperty("connection", "keep-alive");      
		       conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);   
		       // The file name is sent URL-encoded in a filename request header as well as raw in
		       // the part header below.
		       conn.setRequestProperty("filename",URLEncoder.encode(file.getName(),"utf-8"));  
		       
		         
		       if(file!=null) {
		         /** 
		           * 当文件不为空，把文件包装并且上传 
		           */
		         conn.connect();
		         DataOutputStream dos = new DataOutputStream( conn.getOutputStream());   
		         StringBuffer sb = new StringBuffer();
		         sb.append(PREFIX);   
		         sb.append(BOUNDARY);   
		         sb.append(LINE_END);   
		         /**  
		           * 这里重点注意：name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件  
		           * filename是文件的名字，包含后缀名的 比如:abc.png  
		           */    
		         sb.append("Content-Disposition: form-data; name=\"img\"; filename=\""+file.getName()+"\"" + LINE_END);   
		         sb.append("Content-Type: application/octet-stream; charset="+"utf-8"+LINE_END);   
		         sb.append(LINE_END);   
		         dos.write(sb.toString().getBytes());
		         InputStream is = new FileInputStream(file);  
		         try {
		         int fileLen = is.available();  
		         byte[] bytes = new byte[1024];  
		         int len = 0;  
		         int readTotal = 0;
		         // Progress is a percentage of the current file only; for a 4096-byte file, after
		         // the second 1024-byte read readTotal is 2048 and 50 is published.
		         publishProgress(readTotal * 100 / fileLen);    
		         while ((len = is.read(bytes)) > 0) {   
		          readTotal += len;
		          publishProgress(readTotal * 100 / fileLen);    
		          dos.write(bytes, 0, len);   
		         }   
		         } finally {
		         is.close();   //关闭输入流   
		         }
		         dos.write(LINE_END.getBytes());    
		         // The closing delimiter is the boundary framed by two dashes on each side, which
		         // ends the multipart body.
		         byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();    
		         dos.write(end_data);   
		         dos.flush();   
		         /**  
		           * 获取response里面的值  
		           */
		         int code = conn.getResponseCode();
		         // Only a 200 response body is read; any other code leaves result empty.
		         if(code == 200){
		        	 InputStream input = conn.getInputStream();   //接收返回值   
		        	 ByteArrayOutputStream bos = new ByteArrayOutputStream();   
		        	 int ss;   
		        	 byte[] bt = new byte[1024];  
			         while ((ss = input.read(bt)) != -1) {  
			          bos.write(bt, 0, ss);   
			         }   
		        	 String responseText = new String(bos.toByteArray());  
		        	 input.close();   //关闭输入流
		        	 bos.close();
		        	 JSONObject response;
			    	try {
			    		response = new JSONObject(responseText);
						if(response.getBoolean("Result")){
							JSONArray jsonArray = response.getJSONArray("Value");
				            if(jsonArray != null && jsonArray.length() > 0)
				            	result = jsonArray.getString(0);
				        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
		         }
		       }   
		      } catch (MalformedURLException e) {       
		      e.printStackTrace();      

		      }catch (IOException e) {       
		      e.printStackTrace();       
		      }finally{ 
		    	  if(conn != null)
		    		  conn.disconnect(); //关闭HttpConntction   
		      }
		      return result;   
		}
    	
		@Override
		protected Object doInBackground(Object... arg0) {
			// Drops the trailing semicolon and splits, so "2:/x/a.jpg;3:b.image;" yields the
			// entries "2:/x/a.jpg" and "3:b.image".
			String[] array = ((String[])arg0)[0].substring(0, ((String[])arg0)[0].length() - 1).split(";");
			totalCount = array.length;
			for(int i = 0; i < array.length; i++){
				doneCount ++;
				String[] secondArray = array[i].split(":");
				// A path with a slash is a picked file uploaded from where it is; a bare name is a
				// camera capture stored in Constant.HealthPIC.
				if(secondArray[1].indexOf("/") != -1){
					String returnPath = uploadFile(secondArray[1],  ((String[])arg0)[1]);
					if(!TextUtils.isEmpty(returnPath)){
						// The ID from the batch string finds the item by position, which holds
						// because IDs equal position plus one.
						items.get(Integer.parseInt(secondArray[0]) - 1).setMediaID(returnPath);
					}
					else{
						if(!TextUtils.isEmpty(failedIndexes.toString()))
							failedIndexes.append(",");
						// Records the position within this batch, not the item ID: if the second
						// pending file fails, 2 is added even when its item ID is 5.
						failedIndexes.append(String.valueOf(i + 1));
					}
				}
				else{
					String returnPath = uploadFile(Constant.HealthPIC + secondArray[1], ((String[])arg0)[1]);
					if(!TextUtils.isEmpty(returnPath)){
						// After a capture uploads, the image and its .thumb2 thumbnail are renamed
						// into Constant.Cache under the returned media name, so the viewer finds
						// them through the cache path.
						File file = new File(Constant.HealthPIC + secondArray[1]);
						String newFile = Constant.Cache + returnPath;
						file.renameTo(new File(newFile));
						String newThumb = Constant.Cache + SFBitMapUtil.GetFileName(returnPath) + ".thumb2";
						file = new File(Constant.HealthPIC + SFBitMapUtil.GetFileName(secondArray[1]) + ".thumb2");
						file.renameTo(new File(newThumb));
						items.get(Integer.parseInt(secondArray[0]) - 1).setMediaID(returnPath);
					}
					else{
						if(!TextUtils.isEmpty(failedIndexes.toString()))
							failedIndexes.append(",");
						failedIndexes.append(String.valueOf(i + 1));
					}

				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Items that uploaded keep their media IDs even on failure, so saving again sends only
			// the files still pending.
			progressDialog.dismiss();
			if(TextUtils.isEmpty(failedIndexes.toString()))
				saveReport();
			else
				toast("体检报告文件" + failedIndexes.toString() + "上传失败，请重新保存");
			super.onPostExecute(result);
		}

		/**
		 * 更新进度
		 */
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			// values[0] is the integer percentage passed to publishProgress in uploadFile.
			progressDialog.setProgress((Integer) values[0]);
			progressDialog.setMessage(doneCount + "/" + totalCount);
		}
    }
    /**
     * Sends the prepared query through SFAccessQueue with call code 3332; a true Result, or a
     * false one with ErrCode 3001 or 3002, returns RESULT_OK with IsRefresh 1 to the caller and
     * closes, while other replies show the server message.
     */
    private void postReport(String guid){
    	DialogUtil.showProgressDialog(BodyCheckTakeActivity.this, R.drawable.progress_circular, getResources().getString(R.string.Dealing));
    	SFAccessQueue.getInstance().setOnTextCall("3332", BodyCheckTakeActivity.this, guid + "&guid=" + getGUID(), null, true, true, (new SFResonseListener(){
    		@Override
			protected void onFailure(String msg) {
				super.onFailure(msg);
				DialogUtil.removeDialog(BodyCheckTakeActivity.this);
				toast(msg);
			}

    		@Override
			protected void onSuccess(Object obj) {
				DialogUtil.removeDialog(BodyCheckTakeActivity.this);
				if(obj != null){
	            	JSONObject response = (JSONObject)obj;
	            	try{
						if (response.getBoolean("Result")) {
							// The launching intent is reused as the result, so its original extras
							// travel back with IsRefresh.
							Intent intent = getIntent();
							intent.putExtra("IsRefresh", 1);
							BodyCheckTakeActivity.this.setResult(RESULT_OK, intent);
							BodyCheckTakeActivity.this.finish();
						} 
						else if(!response.getBoolean("Result") && (response.getInt("ErrCode") == 3001 || response.getInt("ErrCode") == 3002)){
							Intent intent = getIntent();
							intent.putExtra("IsRefresh", 1);
							BodyCheckTakeActivity.this.setResult(RESULT_OK, intent);
							BodyCheckTakeActivity.this.finish();
						}
						else 
							toast(response.getString("Message"));
	            	}
	            	catch(JSONException e){
	            		e.printStackTrace();
	            		toast(R.string.Bodycheck_Error_Upload);
	            	}
				}
				else
					toast(R.string.Bodycheck_Error_Upload);
			}
        }));
    }
    
	/**
	 * 上传体检报告
	 */
	private void saveReport(){
		// Joins the media IDs with semicolons in item order, which after handleMenuAction is Seq
		// order, and sends them with the name as the report's page list.
		String guid = "method=3332";
		String s = "";
		StringBuilder ss = new StringBuilder();
		for(int i = 0; i < items.size(); i++){
			if(!TextUtils.isEmpty(items.get(i).getMediaID())){
				if(i > 0)
					ss.append(";");
				ss.append(items.get(i).getMediaID());
			}
		}
		// When no item has a media ID the save stops with a prompt and nothing is posted.
		if(!TextUtils.isEmpty(ss.toString()))
			s = ss.toString();
		else{
			toast("请拍完体检报告后再添加！");
			return;
		}

		try {
			// Only the name is URL-encoded; the media ID list is appended as it stands.
			if(reportId == 0)
				guid = "method=3332&sBGMC=" + URLEncoder.encode(nameEdit.getText().toString(), "UTF-8") + "&sZPLIST=" + s;
			else 
				guid = "method=3332&iSCID=" + reportId + "&sBGMC=" + URLEncoder.encode(nameEdit.getText().toString(), "UTF-8") + "&sZPLIST=" + s;
			postReport(guid);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
    }
	/**
	 * 加载体检报告内容
	 * @param reportId 体检报告ID
	 */
    private void loadReport(String reportId){
    	// Fetches the report with call code 3335 and on success fills the name, the date, items
    	// and filePaths, numbering ID and Seq from 1 and using the server value as both media ID
    	// and local file, so loaded pages are never uploaded again.
    	DialogUtil.showProgressDialog(BodyCheckTakeActivity.this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
    	SFAccessQueue.getInstance().setOnTextCall("3335", BodyCheckTakeActivity.this, "&method=3335&iSCID=" + Integer.parseInt(reportId) + "&guid=" + getGUID(), null, true, true, (new SFResonseListener(){
    		@Override
			protected void onFailure(String msg) {
				DialogUtil.removeDialog(BodyCheckTakeActivity.this);
				toast(msg);
			}

    		@Override
			protected void onSuccess(Object obj) {
				DialogUtil.removeDialog(BodyCheckTakeActivity.this);
				if(obj != null){
	            	JSONObject response = (JSONObject)obj;
	            	try{
						if (response.getBoolean("Result")) {
							nameEdit.setText(response.optString("BGMC", ""));
							nameEdit.setSelection(response.optString("BGMC", "").length());
							if(response.has("ZPLIST")){
								JSONArray array = response.getJSONArray("ZPLIST");
								pageNumText.setText(String.valueOf(array.length()));
								for(int i = 0; i < array.length(); i++){
									BodyCheckItem item = new BodyCheckItem();
									item.setID(i + 1);
									item.setSeq(i + 1);
									item.setMediaID(array.get(i).toString());
									item.setLocalFile(array.get(i).toString());
									items.add(item);
									filePaths.add(array.get(i).toString());
								}
							}
							
							// Shows the first ten characters of CLSJ when present, otherwise of
							// SCSJ, matching the yyyy-MM-dd form used for new reports.
							if(response.has("CLSJ"))
								dateText.setText(response.getString("CLSJ").substring(0, 10));
							else
								dateText.setText(response.getString("SCSJ").substring(0, 10));
						}
						else 
							toast(response.getString("Message"));
	            	}
	            	catch(JSONException e){
	            		toast(R.string.Load_Error);
	            	}
				}
				else
					toast(R.string.Load_Error);
				// Runs on every success reply, including errors, so the grid reflects whatever was
				// added before a failure.
				adapter.notifyDataSetChanged();
			}
        }));
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, so a cancelled capture leaves captureFileName set but
        // adds no item.
        if (resultCode == RESULT_OK) {
            //当用户选择手机开始拍照时
            if (requestCode == 1) {
                // The thumbnail is built on a worker thread, then the item is added through
                // handler on the main thread, where views and the adapter may be changed.
                DialogUtil.showProgressDialog(BodyCheckTakeActivity.this, R.drawable.progress_circular, "图片压缩中...");
                (new Thread() {
                    public void run() {
                        SFBitMapUtil.SaveThumbnail(Constant.HealthPIC, Constant.HealthPIC, captureFileName);
                        handler.post(new Runnable() {
							public void run() {
								BodyCheckItem item = new BodyCheckItem();
								// New items take the last ID and Seq plus one, which keeps the
								// position-plus-one numbering; an empty list starts at 1.
								if(items.size() > 0){
									item.setID(items.get(items.size() - 1).getID() + 1);
									item.setSeq(items.get(items.size() - 1).getSeq() + 1);
								}
								else{
									item.setID(1);
									item.setSeq(1);
								}
								// Capture items store only the bare name, which tells
								// MediaUploadTask to look for them in Constant.HealthPIC.
								item.setLocalFile(captureFileName + ".image");
								item.setMediaID("");
								items.add(item);
								pageNumText.setText(String.valueOf(items.size()));
								filePaths.add(captureFileName + ".image");
								adapter.notifyDataSetChanged();
								DialogUtil.removeDialog(BodyCheckTakeActivity.this);
							}
						});
                    }
                }).start();
            }
            //当用户从相册或文件选择时
            else if (requestCode == 0 || requestCode == 2) {
            	// Resolves the picked content URI to a file path and accepts it only when it is an
            	// image or its extension appears in Report_EXT; otherwise a format message is
            	// shown.
            	String path = SFFileUtil.getPhotoPath(this, data.getData());
            	if(SFBitMapUtil.IsImage(path) || cn.lanroren.base.util.Constant.Report_EXT.indexOf(SFFileUtil.GetExt(path)) != -1){
            		BodyCheckItem item = new BodyCheckItem();
					if(items.size() > 0){
						item.setID(items.get(items.size() - 1).getID() + 1);
						item.setSeq(items.get(items.size() - 1).getSeq() + 1);
					}
					else{
						item.setID(1);
						item.setSeq(1);
					}
					item.setLocalFile(path);
					item.setMediaID("");
					items.add(item);
					pageNumText.setText(String.valueOf(items.size()));
					filePaths.add(path);
					adapter.notifyDataSetChanged();
            	}
            	else
            		toast(R.string.File_Format_Require);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so a pending capture can still be added after the
        // activity is recreated.
        outState.putString("captureFileName", captureFileName);
    }
}
