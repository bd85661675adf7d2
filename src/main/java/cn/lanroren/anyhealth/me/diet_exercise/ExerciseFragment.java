/*
 * Shows one day's exercise record: a daily summary, a list of logged exercises and a combined
 * calorie figure, all fetched from a remote service through SFAccessQueue. onCreateView sets the
 * date to today, reads the body weight from preferences and runs loadDailyData. Later changes go
 * through reloadExerciseData, which refreshes only the exercise list and totals. Tapping a row
 * opens an edit popup whose slider sets an amount, saved or deleted with method 2103. The date
 * popup shows a month calendar that swipes or steps by month, marks days fetched with method 2104,
 * and on a valid pick resets the date and reloads the day.
 */
package cn.lanroren.anyhealth.me.diet_exercise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.ExerciseCalendarAdapter;
import cn.lanroren.anyhealth.adapter.ExerciseFragmentAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.ExerciseData;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.anyhealth.util.SpecialCalendar;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFCircleImageView;
import cn.lanroren.control.SFHorizontalScrollView;
import cn.lanroren.control.SFListView;
import cn.lanroren.control.SFViewFlipper;
import cn.lanroren.control.fragment.DialogUtil;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExerciseFragment extends Fragment {
	private Context context;
	private View rootView, groupView;
	
    private ImageLoader imageLoader;
    private View popupView, datePopupView;
	private ImageView backButton,dateButton, addButton,prevMonthButton, nextMonthButton, closeButton;
	private TextView titleText,dateText, ssrlText,burnedText, intakeText,  exerciseKcalText,exerciseIconText;
	private TextView contentText, iconText;
	private SFListView exerciseListView;
	private ScrollView scrollView;
	/**
	 * intakeKcal is the rounded RLXH value from the summary request; totalKcal is the sum of
	 * per-exercise calories, and contentText always shows the two added together.
	 */
	private int intakeKcal,totalKcal;
	private ExerciseFragmentAdapter exerciseAdapter;
	/**
	 * Cleared and refilled in place on every load, never replaced, so an adapter holding this list
	 * sees the new rows after notifyDataSetChanged.
	 */
	private ArrayList<ExerciseData.ExerciseDataInfo> exerciseInfos=new ArrayList<ExerciseData.ExerciseDataInfo>();
	private ExerciseData exerciseData;
	private SFHorizontalScrollView horizontalScroll;
    private SFCircleImageView dietImage;
	private TextView dietNameText,numText,amountText, calorieText,cancelText,saveText ;
	/**
	 * DWRL of the row open in the edit popup, kept so the slider listener can recompute calories
	 * without looking up the row again.
	 */
	private float unitRatio;
	private TextView unitYdText,unitSsText;
	private String guid;
    private ShareUtil prefs;
	
	/******************popwindow_date*******************/
    private LinearLayout calendarColorLayout; 
	private View calendarView;
    private GridView gridView;
    private GestureDetector gestureDetector = null;
    private ExerciseCalendarAdapter calendarAdapter = null;
    private SFViewFlipper viewFlipper = null;
    private int year = 0;
    private int month = 0;
    private int day = 0;
    private String todayString="";
    /**
     * Dates that get a mark in the calendar; every ExerciseCalendarAdapter gets this same list,
     * and it is cleared before each month's marks are fetched.
     */
    private List<String> selectedDates = new ArrayList<String>();
    private int selectedDay;
    /**
     * Swipes are ignored while false; a swipe sets it false and every callback path of
     * getCalendarUrlData sets it back to true, so only one month request from swiping runs at a
     * time.
     */
    private boolean canFlip = true;
    private int flipPosition=0;
    /**
     * Body weight from the "SFAnyhealth" preferences (60.0 when unset), a factor in every calorie
     * figure here.
     */
    private float weight = 0;
    /**
     * Months between the shown calendar page and the current month: 0 is this month, negative is
     * earlier; static, so it is shared by all instances and reset to 0 each time the date popup
     * opens.
     */
    private static int monthOffset = 0;//页面切换偏移量 
    private static int yearOffset = 0;
    private TextView currentMonthText;
	/************************************************/
    
	
	@Override
    public void onActivityResult(int requestCode, int resultCode,Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen is started with request code 3, but only the result code is checked;
        // the list reloads only when it returns 3 with a true "result" extra.
        if(resultCode == 3)
        {
        	if(data.getExtras().getBoolean("result"))
        		reloadExerciseData();
        }
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		context = (BaseActivity)getActivity();
		rootView = inflater.inflate(R.layout.fragment_exercise, container, false);
		// Assumes the host activity is DietExerciseActivity, which also supplies the session guid
		// sent with every request.
		guid = ((DietExerciseActivity)context).getGUID();
		groupView=(View)rootView.findViewById(R.id.vGroup);
		backButton=(ImageView)rootView.findViewById(R.id.imgBack);
		dateButton=(ImageView)rootView.findViewById(R.id.imgDate);
		addButton=(ImageView)rootView.findViewById(R.id.imgBtn);
		titleText=(TextView)rootView.findViewById(R.id.txtTitle);
		dateText=(TextView)rootView.findViewById(R.id.txtDate);
		ssrlText=(TextView)rootView.findViewById(R.id.txtSSRL);
		burnedText=(TextView)rootView.findViewById(R.id.txtBXJL);
		intakeText=(TextView)rootView.findViewById(R.id.txtRLXH);
		exerciseKcalText=(TextView)rootView.findViewById(R.id.txtYDRLXH);
		contentText=(TextView)rootView.findViewById(R.id.txtContent);
		iconText=(TextView)rootView.findViewById(R.id.txtIcon);
		exerciseIconText=(TextView)rootView.findViewById(R.id.txtYDIcon);
		exerciseListView=(SFListView)rootView.findViewById(R.id.lvExercise);
		scrollView=(ScrollView)rootView.findViewById(R.id.scrollId);
		
		// A status bar height of 0 hides the vGroup view.
		if(((DietExerciseActivity)context).getStatusBarHeight()==0)
			groupView.setVisibility(View.GONE);
		titleText.setText(R.string.YDJL);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		dateText.setText(date);
        prefs = new ShareUtil(context, "SFAnyhealth");
		// Read once here; a weight changed later in preferences takes effect only when the view is
		// created again.
		weight =  prefs.getFloatValue("weight", 60.0f);
		bindListeners();
		loadDailyData();
		return rootView;
	}	
	private void bindListeners()
	{
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DietExerciseActivity)context).finish();
			}
		});
		
		dateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDatePicker();		
				DialogUtil.showFragment(datePopupView);

			}
		});
		
		exerciseListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				showEditDialog(position);
				DialogUtil.showFragment(popupView);
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ExerciseSearchActivity.class);
				intent.putExtra("date", dateText.getText().toString());
				intent.putExtra("weight", weight);
				// Passes the shown date and the weight so the search screen can record the new
				// exercise for the same day.
				startActivityForResult(intent, 3);
			}
		});
	}

	
	private void loadDailyData()
	{
		// Two requests are joined by "\r\n" into one call with an empty method name: 3121 for the
		// day's summary, then 2102 for the exercise list; onSuccess expects a JSONArray with their
		// results in that order.
		String params="guid="+guid+"&method=3121&dtCLSJ="+dateText.getText().toString()+"&iGetType=4"+"\r\n";
		params+="method=2102&guid="+guid+"&iVer=2"+"&dtYDRQ="+dateText.getText().toString()+"&iGetType=4";
		
		SFAccessQueue.getInstance().setOnTextCall(
				"", context, params, null, true, true, new SFResonseListener() {
					
					@Override
					protected void onFailure(String strMsg) {
						super.onFailure(strMsg);
						((DietExerciseActivity)context).toast(strMsg);
					}

					@Override
					protected void onSuccess(Object responseObj) {
						if(responseObj!=null)
						{
							JSONArray jsonArray = (JSONArray)responseObj;
							try {
								JSONObject jsonObject=jsonArray.getJSONObject(0);
								JSONObject jsonObject1=jsonArray.getJSONObject(1);
								if(jsonObject.getBoolean("Result"))
								{
									// Below 1000 the value is shown rounded with a metre unit,
									// otherwise divided by 1000 with one decimal and a kilometre
									// unit, e.g. 1520 becomes "1.5公里/".
									float colimit=jsonObject.getInt("BXJL");
									float intake=(float)jsonObject.getDouble("RLXH");
									if(colimit<1000)
										burnedText.setText(new BigDecimal(colimit).setScale(0,BigDecimal.ROUND_HALF_UP).intValue() + "米/");
									else	
										burnedText.setText(new BigDecimal(colimit/1000f).setScale(1,BigDecimal.ROUND_HALF_UP).floatValue() + "公里/");
									intakeKcal=new BigDecimal(intake).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
									intakeText.setText(intakeKcal + " Kcal");
								}
								
								// The list is handled on its own Result flag, so the exercise part
								// can still show when the summary failed, and the other way round.
								if(jsonObject1.getBoolean("Result"))
								{
									if(!exerciseInfos.isEmpty())
										exerciseInfos.clear();
									Gson gson = new Gson();
									exerciseData = gson.fromJson( ((JSONArray)responseObj).get(1).toString(), ExerciseData.class);
									exerciseInfos.addAll(exerciseData.Value);
									totalKcal=0;
									// Each row adds round(weight × DWRL × YDSL), rounded half up
									// per row before summing; e.g. weight 60, DWRL 0.05 and YDSL
									// 30 give 90.
									for(int i=0;i<exerciseInfos.size();i++)
										totalKcal+=new BigDecimal(weight*exerciseInfos.get(i).DWRL*exerciseInfos.get(i).YDSL).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
									exerciseListView.setFocusable(false);
									// The adapter is built here and only here; reloadExerciseData
									// just notifies it, so this method must have succeeded once
									// before a reload can refresh the list.
									exerciseAdapter = new ExerciseFragmentAdapter(context, exerciseInfos, weight);
									exerciseListView.setAdapter(exerciseAdapter);
									// A zero total blanks the number and its unit instead of
									// showing "0 Kcal".
									if(totalKcal==0)
									{
										exerciseKcalText.setText("");
										exerciseIconText.setText("");
									}
									else
									{
										exerciseKcalText.setText("" + totalKcal);
										exerciseIconText.setText(" Kcal");
									}
									// A combined total of more than four digits, 10000 or above,
									// switches contentText to size 35.
									if(String.valueOf(totalKcal+intakeKcal).length() > 4)
									{
										contentText.setText("" + (totalKcal+intakeKcal));
										contentText.setTextSize(35);
									}
									else
									{
										contentText.setText("" + (totalKcal+intakeKcal));
									}
									iconText.setText("Kcal");
								}
								else
								{
									((DietExerciseActivity)context).toast(jsonObject1.getString("Message"));
								}

							} catch (JSONException e) {
								e.printStackTrace();
								((DietExerciseActivity)context).toast(R.string.Load_Error);
							}				
						}else
							((DietExerciseActivity)context).toast(R.string.Load_Error);
					}
				});
	}
	/**
	 * Re-fetches only the exercise list (method 2102) for the shown date and recomputes totalKcal;
	 * intakeKcal keeps the value from the last loadDailyData, so the combined total still counts
	 * the day's intake.
	 */
	private void reloadExerciseData()
	{
		String params="method=2102&guid="+guid+"&iVer=2"+"&dtYDRQ="+dateText.getText().toString()+"&iGetType=4";
		DialogUtil.showProgressDialog(context, R.drawable.progress_circular, context.getResources().getString(R.string.Loading));
		SFAccessQueue.getInstance().setOnTextCall(
				"2102", context, params, null, true, true, new SFResonseListener() {
					
					@Override
					protected void onFailure(String strMsg) {
						super.onFailure(strMsg);
						((DietExerciseActivity)context).toast(strMsg);
						DialogUtil.removeDialog(context);
					}

					@Override
					protected void onSuccess(Object responseObj) {
						if(responseObj!=null)
						{
							// The single 2102 request returns a plain JSONObject, not the
							// JSONArray of the combined request in loadDailyData.
							JSONObject responseObject = (JSONObject)responseObj;
							try {
								if(responseObject.getBoolean("Result"))
								{
									if(!exerciseInfos.isEmpty())
										exerciseInfos.clear();
									Gson gson = new Gson();
									exerciseData = gson.fromJson(responseObj.toString(), ExerciseData.class);
									exerciseInfos.addAll(exerciseData.Value);
									totalKcal=0;
									for(int i=0;i<exerciseInfos.size();i++)
										totalKcal+=new BigDecimal(weight*exerciseInfos.get(i).DWRL*exerciseInfos.get(i).YDSL).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
									exerciseAdapter.notifyDataSetChanged();
									if(totalKcal==0)
									{
										exerciseKcalText.setText("");
										exerciseIconText.setText("");
									}
									else
									{
										exerciseKcalText.setText("" + totalKcal);
										exerciseIconText.setText(" Kcal");
									}
									
									
									if(String.valueOf(totalKcal+intakeKcal).length() > 4)
									{
										contentText.setText("" + (totalKcal+intakeKcal));
										contentText.setTextSize(35);
									}
									else
									{
										contentText.setText("" + (totalKcal+intakeKcal));
									}
									iconText.setText("Kcal");
								}else
							    {
									((DietExerciseActivity)context).toast(responseObject.getString("Message"));
							    }
								
							} catch (JSONException e) {
								e.printStackTrace();
								((DietExerciseActivity)context).toast(R.string.Load_Error);
							}							
						}else
							((DietExerciseActivity)context).toast(R.string.Load_Error);
						// Every onSuccess path ends here, so the progress dialog shown above is
						// removed whether the data loaded or not.
						DialogUtil.removeDialog(context);
					}

				});	
	}
	 /**
	  * Inflates a new popup for row index on each tap and binds delete, close, slider and save;
	  * the caller shows it with DialogUtil.showFragment after this returns.
	  */
	 private void showEditDialog(final int index)
	    {
			 popupView = LayoutInflater.from(((DietExerciseActivity)context).getBaseContext()).inflate(R.layout.popupwindow_exercise, null);
			 horizontalScroll=(SFHorizontalScrollView)popupView.findViewById(R.id.diet_scroll);
			 closeButton=(ImageView)popupView.findViewById(R.id.ivClose);
			 dietImage=(SFCircleImageView)popupView.findViewById(R.id.imgMID);
		     dietNameText=(TextView)popupView.findViewById(R.id.tvDietName);
		     amountText=(TextView)popupView.findViewById(R.id.tvSSSL);
		     calorieText=(TextView)popupView.findViewById(R.id.tvSSRL);
		     cancelText=(TextView)popupView.findViewById(R.id.tvCancel);
		     saveText=(TextView)popupView.findViewById(R.id.tvSave);
		     numText=(TextView)popupView.findViewById(R.id.tvNum);
		     unitYdText=(TextView)popupView.findViewById(R.id.tvYDDW);
		     unitSsText=(TextView)popupView.findViewById(R.id.tvSSDW);
			 final int amount=exerciseInfos.get(index).YDSL;
		     // The scroll is posted 800 ms later, after the caller has shown the popup, and places
		     // the slider at the row's amount, 5 dp per unit.
		     new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					 horizontalScroll.scrollTo((int)SFMobileUtil.dip2px(context, amount*5.0f), 0);
				}
			}, 800);

		     unitYdText.setText(exerciseInfos.get(index).SLDW);
		     calorieText.setText(String.valueOf(new BigDecimal(weight*exerciseInfos.get(index).DWRL*exerciseInfos.get(index).YDSL).setScale(0,BigDecimal.ROUND_HALF_UP).intValue()));
		     amountText.setText(""+amount);
		     numText.setText(""+amount);
		     // The row's saved calories are computed the same way as in totalKcal, so the popup
		     // starts with the same figure the list total uses.
		     unitSsText.setText("  大卡");
		     cancelText.setText("删除");
		     imageLoader = ImageLoader.getInstance();
			 imageLoader.displayImage(Constant.Media_URL+"?id="+exerciseInfos.get(index).ICON, dietImage);
			 dietNameText.setText(exerciseInfos.get(index).YDMC);
			 unitRatio = exerciseInfos.get(index).DWRL;
			 cancelText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deleting is sent as an update of the row's YDID with amount 0 and calories
					// 0; isModify false selects the delete message.
					String params="method=2103&guid="+guid+"&iVer=2"+"&dtYDRQ="+dateText.getText().toString()+"&iYDID="+exerciseInfos.get(index).YDID+"&iYDSL=0&dblYDRL=0";
					getUrlEditDelectData("2103",params,false);
					DialogUtil.removeDialog(popupView);
				}
			});
		     closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogUtil.removeDialog(popupView);
				}
			});
		     horizontalScroll.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only finger lift starts the view's scroller task; returning false leaves
					// normal scrolling to the scroll view.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						horizontalScroll.startScrollerTask();
					}
					return false;
				}
			});
			horizontalScroll.setOnScrollStopListner(new SFHorizontalScrollView.OnScrollStopListner() {
				@Override
				public void onScrollChange(int scrollx) {
					if (scrollx != 0) {
						// The stopped scroll offset is turned back into units at 5 dp per unit: an
						// offset equal to 150 dp gives 30, and the calories become round(30 ×
						// unitRatio × weight).
						String text=String.valueOf(SFMobileUtil.px2dip(context, scrollx  ) / 5);
						numText.setText(text);
						amountText.setText(text);
						calorieText.setText(String.valueOf(new BigDecimal(Integer.valueOf(text)*unitRatio*weight).setScale(0,BigDecimal.ROUND_HALF_UP).intValue()));
					} else {
						numText.setText("0");
						amountText.setText("0");
						calorieText.setText("0");
					}
				}
			});
			saveText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A zero amount is refused with a prompt; otherwise the number in numText is
					// sent as the new YDSL for the row's YDID.
					if (!amountText.getText().equals(String.valueOf(0))){
						int value=Integer.parseInt(numText.getText().toString());
						String params="method=2103&guid="+guid+"&iVer=2"+"&dtYDRQ="+dateText.getText().toString()+"&iYDID="+exerciseInfos.get(index).YDID+"&iYDSL="+value;
						getUrlEditDelectData("2103",params,true);
					} else {
						((DietExerciseActivity)context).toast("请输入参数");
					}
				}
			});
	    }	
	
	/**
	 * Rebuilds the date popup on the current month, with monthOffset reset to 0 and the year,
	 * month and day parsed from today's date, then asks for that month's marked days.
	 */
	private void showDatePicker()
	{
		datePopupView = LayoutInflater.from(((DietExerciseActivity)context).getBaseContext()).inflate(R.layout.popupwindow_date, null);
		calendarColorLayout=(LinearLayout)datePopupView.findViewById(R.id.llcolor);
		prevMonthButton=(ImageView)datePopupView.findViewById(R.id.prevMonth);
		nextMonthButton=(ImageView)datePopupView.findViewById(R.id.nextMonth);
		currentMonthText=(TextView)datePopupView.findViewById(R.id.currentMonth);
		viewFlipper=(SFViewFlipper)datePopupView.findViewById(R.id.flipper);
		calendarColorLayout.getBackground().mutate().setAlpha(50);
		gestureDetector=new GestureDetector(context, new MonthSwipeListener());
		
	    Date date = new Date();
	    todayString = new SimpleDateFormat("yyyy-MM-dd").format(date);
        year=Integer.parseInt(todayString.split("-")[0]);
        month=Integer.parseInt(todayString.split("-")[1]);
        day=Integer.parseInt(todayString.split("-")[2]);
        monthOffset = 0 ;
        viewFlipper.removeAllViews();
        calendarAdapter = new ExerciseCalendarAdapter(context, context.getResources(), 
                monthOffset,yearOffset,year,month,day,selectedDates);
        initCalendarView();
        gridView.setAdapter(calendarAdapter);
        viewFlipper.addView(calendarView,0);
        addTextToTopTextView(currentMonthText);
        // mMonthDays returns "first,last" for the shown month, and the two halves become the range
        // bounds dtKSRQ and dtJSRQ.
        String mMothDays = mMonthDays(monthOffset, yearOffset,year, month, day);
        getCalendarUrlData("2104", "guid=" + guid + "&method=2104&iVer=2" 
        		+"&dtKSRQ="+mMothDays.split(",")[0] + "&dtJSRQ=" + mMothDays.split(",")[1]);
		prevMonthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPreviousMonth(flipPosition);
			}
		});
		nextMonthButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNextMonth(flipPosition);
			}
		});
	}
		
    /**
     * A fling of more than 120 px leftward shows the next month and more than 120 px rightward the
     * previous one; the canFlip gate stops further swipes until the month's data request ends.
     */
    private class MonthSwipeListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
            if(e1.getX()-e2.getX()>120){
            	if(canFlip){
            		canFlip=false;
                	showNextMonth(0);
            		return true;
            	}
            }else if(e1.getX()-e2.getX()<-120){
            	if(canFlip){
            		canFlip=false;
                	showPreviousMonth(0);
            		return true;
            	}
            }
            return false;

        }
    }
    
	  /**
	   * Each month page gets a freshly inflated grid whose touches go to the shared
	   * gestureDetector, so swipes over the grid change month.
	   */
	  private void initCalendarView(){ 
	        calendarView = LayoutInflater.from(context).inflate(R.layout.calendar_deit_gridview, null); 
	        gridView = (GridView) calendarView.findViewById(R.id.gv_calendar);
	        gridView.setOnTouchListener(new View.OnTouchListener() { 
	            @Override 
	            public boolean onTouch(View v, MotionEvent event) { 
	                return gestureDetector.onTouchEvent(event); 
	            }            
	        }); 
	        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position,long id){
	                int startPos = calendarAdapter.getStartPositon();
	                int endPos = calendarAdapter.getEndPosition();
	                // Clicks are handled only where startPos ≤ position + 7 and position ≤ endPos
	                // − 7, using the positions the current adapter reports.
	                if(startPos<=position+7 && position<=endPos-7){
	                	// Each grid item's text is a dash-separated date whose third part is the
	                	// day number.
	                	selectedDay=Integer.parseInt(parent.getItemAtPosition(position).toString().split("-")[2]);
	                	// In the current month only days up to today are accepted; any later month
	                	// is refused, and any earlier month accepts every day.
	                	if(monthOffset==0){
		                	if(day>=selectedDay){
		                		dateText.setText(parent.getItemAtPosition(position).toString());
		    					loadDailyData();
		    					DialogUtil.removeDialog(datePopupView);
		                	}else if(day<selectedDay){
		                		((DietExerciseActivity)context).toast("不能提前记录哦!");
		                	}
	                	}else if(monthOffset>0){
	                		((DietExerciseActivity)context).toast("不能提前记录哦!");
	                	}else if(monthOffset<0){
		                	dateText.setText(parent.getItemAtPosition(position).toString());
		                	loadDailyData();
		                	DialogUtil.removeDialog(datePopupView);
	                	}
	                }
	            }
	        }); 
	    } 
	/**
	 * Writes the adapter's shown year and month as "<year>年<month>月" followed by a tab.
	 */
	public void addTextToTopTextView(TextView view){
		StringBuffer textDate = new StringBuffer();
		textDate.append(calendarAdapter.getShowYear()).append("年").append(calendarAdapter.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
	}
    /** 
     * 显示下一个月 position:在ViewFlipper中的位置
     */ 
    private void showNextMonth(int position){
        initCalendarView();
    	monthOffset++;
        if(!selectedDates.isEmpty()){
        	selectedDates.clear();
        }
        calendarAdapter = new ExerciseCalendarAdapter(context,context.getResources(),monthOffset,yearOffset,year,month,day,selectedDates);
        gridView.setAdapter(calendarAdapter);
        addTextToTopTextView(currentMonthText);
        viewFlipper.addView(calendarView,position+1);
        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in)); 
        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out)); 
        viewFlipper.showNext();
        viewFlipper.removeViewAt(0);
        String mMothDays = mMonthDays(monthOffset, yearOffset,year, month, day);
        getCalendarUrlData("2104", "guid=" + guid + "&method=2104&iVer=2" 
        		+"&dtKSRQ="+mMothDays.split(",")[0] + "&dtJSRQ=" + mMothDays.split(",")[1]);
    }
    /** 
     * 显示上一个月 position:在ViewFlipper中的位置
     */ 
	 private void showPreviousMonth(int position){ 
		 // Same steps as showNextMonth with monthOffset lowered and right-pushing animations;
		 // after showPrevious the old page at index 0 is removed.
		 initCalendarView();
		 monthOffset--; 
	     if(!selectedDates.isEmpty()){
	    	 selectedDates.clear();
	     }
	     calendarAdapter = new ExerciseCalendarAdapter(context,context.getResources(),monthOffset,yearOffset,year,month,day,selectedDates); 
	     gridView.setAdapter(calendarAdapter);
	     addTextToTopTextView(currentMonthText);
	     viewFlipper.addView(calendarView,position+1);
	     viewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in)); 
	     viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out)); 
	     viewFlipper.showPrevious();
	     viewFlipper.removeViewAt(0);
	     String mMothDays = mMonthDays(monthOffset, yearOffset,year, month, day);
	     getCalendarUrlData("2104", "guid=" + guid + "&method=2104&iVer=2" 
	    		 +"&dtKSRQ="+mMothDays.split(",")[0] + "&dtJSRQ=" + mMothDays.split(",")[1]);
	 } 
	 
     //异步请求日历数据并显示
    public void getCalendarUrlData(String methodName,String params){
    	// Fetches the marked days for a range and rebuilds the calendar adapter with them; every
    	// outcome sets canFlip back to true so swiping works again.
    	SFAccessQueue.getInstance().setOnTextCall(methodName, context, params, null, true, true, new SFResonseListener() {
			
			@Override
			protected void onFailure(String strMsg) {
                canFlip=true;
				((DietExerciseActivity)context).toast(strMsg);
			}
			
			@Override
			protected void onSuccess(Object responseObj) {
                try {
                	JSONObject resultJson=(JSONObject)responseObj;
                	if(resultJson.getBoolean("Result")){
                		canFlip=true;
						if(!selectedDates.isEmpty()){
							selectedDates.clear();
						}
						JSONArray jsonArray=resultJson.optJSONArray("Value");
						if(jsonArray.length()!=0){
							for(int i=0;i<jsonArray.length();i++){
								String jsonStr=jsonArray.get(i).toString();
								// Each Value element is turned into its JSON string, and the text
								// between its first ':' and its first ',' is stored unchanged as a
								// marked date.
								String date=jsonStr.split(",")[0].split(":")[1];
								selectedDates.add(date);
							}
						}
						// A new adapter, not a notify, so the grid is rebuilt with the filled
						// selectedDates for the current monthOffset.
						calendarAdapter = new ExerciseCalendarAdapter(context, context.getResources(), monthOffset,yearOffset,year,month,day,selectedDates); 
					    gridView.setAdapter(calendarAdapter);
						addTextToTopTextView(currentMonthText);
                	}else{
                		canFlip=true;
                		((DietExerciseActivity)context).toast(resultJson.getString("Message"));
                	}
				} catch (JSONException e) {
					canFlip=true;
					((DietExerciseActivity)context).toast(e.getMessage());
				}
			}
		});
    }
    
    /**
     * Left-pads a one-character month or day with "0", e.g. "3" becomes "03"; longer strings are
     * returned unchanged.
     */
    public String getChangeDate(String date){
    	if(date.length()==1){
    		return "0"+date;
    	}
    	return date;
    }
    
    /**
     * Sends an update or delete (isModify picks the message) and, on success, reloads the list
     * through reloadExerciseData, which shows its own progress dialog.
     */
    public void getUrlEditDelectData(String methodName,String params,final Boolean isModify){
    	DialogUtil.showProgressDialog(context, R.drawable.progress_circular, context.getResources().getString(R.string.Loading));
    	
    	SFAccessQueue.getInstance().setOnTextCall(methodName, context, params, null, true, true, new SFResonseListener() {
			
			@Override
			protected void onFailure(String strMsg) {
				DialogUtil.removeDialog(context);
				((DietExerciseActivity)context).toast(strMsg);
			}
			
			@Override
			protected void onSuccess(Object responseObj) {
				if(responseObj!=null){
					// This progress dialog is removed before the reload starts, so the reload's
					// dialog is not removed by this call.
					DialogUtil.removeDialog(context);
					JSONObject jsonObject=(JSONObject)responseObj;
					try {
						if(jsonObject.getBoolean("Result")){
							reloadExerciseData();
							if(isModify){
								((DietExerciseActivity)context).toast("修改成功");
							}else{
								((DietExerciseActivity)context).toast("已成功删除本条记录");
							}
							// The edit popup closes only on success; on a server refusal it stays
							// open with the message shown.
							DialogUtil.removeDialog(popupView);
						}else{
							((DietExerciseActivity)context).toast(jsonObject.optString("Message"));
						}
					} catch (JSONException e) {
						DialogUtil.removeDialog(context);
						((DietExerciseActivity)context).toast("加载失败");
					}
				}else{
					DialogUtil.removeDialog(context);
					((DietExerciseActivity)context).toast("加载失败");
				}
			}
		});
    }
    
	/**
	 * Returns "yyyy-MM-01,yyyy-MM-<last day>" for the month monthOffset months away from mMonth of
	 * mYear, using SpecialCalendar for leap years and month length.
	 */
	public String mMonthDays(int monthOffset, int yearOffset, int mYear, int mMonth, int mDay)
    {
        StringBuilder result = new StringBuilder();
        int offsetYear = mYear + yearOffset;
        int year = mYear;
        // month may leave 1..12 here; the branches below carry the overflow into year.
        int month= mMonth + monthOffset;
        if (month > 0)
        {
            // Multiples of 12 need their own case because month % 12 would give 0: month 12 keeps
            // the year, month 24 adds one year, both with month 12; month 14 adds one year with
            // month 2.
            if((month % 12) == 0)
            {
                year += (month /12 ) - 1;
                month = 12;   
            }
            else
            {
                year += month / 12;
                month %= 12;
            }
        }
        else
        {
            // For month ≤ 0 Java's truncating division and negative remainder are corrected: 0
            // gives December of the previous year, −11 January of the previous year, and −12
            // December two years back.
            year += (month / 12 -1);
            month %= 12;
            month += 12;
        }
        SpecialCalendar sc=new SpecialCalendar();
        boolean isLeapYear = sc.isLeapYear(year);              // 是否为闰年
        int daysOfMonth = sc.getDaysOfMonth(isLeapYear, month);      // 某月的总天数
        
        // The last day needs no padding because a month always has at least 28 days.
        int end = daysOfMonth;
        result.append(year).append("-").append(getChangeDate(String.valueOf(month))).append("-").append("01").append(",").append(year).append("-").append(getChangeDate(String.valueOf(month)))
        .append("-").append(end);
            
        return result.toString();
    }
}
