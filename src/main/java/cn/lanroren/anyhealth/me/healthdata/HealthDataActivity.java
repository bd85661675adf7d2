/*
 * Builds the health data home page: four module tiles open the sport, sleep, photo gallery and
 * self info activities, and a list shows examination subjects grouped into four categories.
 * onCreate binds a SubjectTypeAdapter to the subjectTypes list, then loadSubjectTypes asks remote
 * method 3327 for all subjects and appends one SubjectType per category, each filled with Subject
 * items from the matching array in the reply. The adapter is notified only after the reply
 * arrives, so the list stays empty until then.
 */
package cn.lanroren.anyhealth.me.healthdata;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.SubjectTypeAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.me.healthdata.gallery.HealthGalleryActivity;
import cn.lanroren.anyhealth.me.healthdata.sleep.SleepActivity;
import cn.lanroren.anyhealth.me.healthdata.sport.SportActivity;
import cn.lanroren.anyhealth.model.Subject;
import cn.lanroren.anyhealth.model.SubjectType;
import cn.lanroren.anyhealth.util.ThemeUtil;
import cn.lanroren.base.soap.SFAccessQueue;
import cn.lanroren.base.soap.SFResonseListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.SFListView;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthDataActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleText;
    private ImageView typeImage;
    private SFListView listView;
    private LinearLayout sportsModule;
    private LinearLayout sleepModule;
    private LinearLayout healthPicModule;
    private LinearLayout basicInfoModule;

    private SubjectTypeAdapter adapter=null;

    /**
     * Scratch references reused while parsing the reply; each category and subject gets a fresh
     * object, so the ones already added to subjectTypes are not altered by later passes.
     */
    private SubjectType currentType;
    private Subject currentSubject;

    /**
     * Backing list handed to the adapter in onCreate; it is only appended to, so the adapter keeps
     * reading this same list instance.
     */
    private List<SubjectType> subjectTypes=new ArrayList<SubjectType>();

    /**
     * One listener serves the back button and all four module tiles, dispatching on the clicked
     * view's id.
     */
    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.imgBack)
            {
                finish();
            }
            else if(v.getId()==R.id.lineModuleSports)
            {
                //运动数据
                gotoActivity(SportActivity.class);
            }
            else if(v.getId()==R.id.lineModuleSleep)
            {
                //睡眠数据
                gotoActivity(SleepActivity.class);
            }
            else if(v.getId()==R.id.lineModuleHealthPic)
            {
                //健康相册
                gotoActivity(HealthGalleryActivity.class);
            }
            else if(v.getId()==R.id.lineModuleBasicInfo)
            {
                //基本信息
                gotoActivity(SelfInfoActivity.class);
            }
        }
    };

    /**
     * 获取体检科目
     */
    private void loadSubjectTypes() {
        DialogUtil.showProgressDialog(HealthDataActivity.this, R.drawable.progress_circular, getResources().getString(R.string.Loading));
        // bAllSubjects=true requests every category at once; the reply's Value object is read as
        // one array of subject names per category name.
        SFAccessQueue.getInstance().setOnTextCall("3327", HealthDataActivity.this, "method=3327&guid=" + getGUID() + "&bAllSubjects=true", null, true, true,new SFResonseListener() {
            @Override
            protected void onFailure(String errorMsg){
                super.onFailure(errorMsg);
                DialogUtil.removeDialog(HealthDataActivity.this);
                toast(errorMsg);
            }

            @Override
            protected void onSuccess(Object o) {
                try {
                    JSONObject jitem=(JSONObject)o;
                    if(jitem!=null&&jitem.getBoolean("Result")){
                        //一般检查
                        currentType=new SubjectType();
                        currentType.setName("一般检查");
                        // Each array element becomes one Subject named through optString, so a
                        // non-string element such as a number is stored as its string form.
                        for(int i=0;i<jitem.optJSONObject("Value").optJSONArray("一般检查").length();i++){
                            currentSubject=new Subject();
                            currentSubject.setName(jitem.optJSONObject("Value").optJSONArray("一般检查").optString(i));
                            currentType.addDataItem(currentSubject);
                        }
                        subjectTypes.add(currentType);
                        //物理检查
                        currentType=new SubjectType();
                        currentType.setName("物理检查");
                        for(int i=0;i<jitem.optJSONObject("Value").optJSONArray("物理检查").length();i++){
                            currentSubject=new Subject();
                            currentSubject.setName(jitem.optJSONObject("Value").optJSONArray("物理检查").optString(i));
                            currentType.addDataItem(currentSubject);
                        }
                        subjectTypes.add(currentType);
                        //常规检查
                        currentType=new SubjectType();
                        currentType.setName("常规检查");
                        for(int i=0;i<jitem.optJSONObject("Value").optJSONArray("常规检查").length();i++){
                            currentSubject=new Subject();
                            currentSubject.setName(jitem.optJSONObject("Value").optJSONArray("常规检查").optString(i));
                            currentType.addDataItem(currentSubject);
                        }
                        subjectTypes.add(currentType);
                        //生化检查
                        currentType=new SubjectType();
                        currentType.setName("生化检查");
                        for(int i=0;i<jitem.optJSONObject("Value").optJSONArray("生化检查").length();i++){
                            currentSubject=new Subject();
                            currentSubject.setName(jitem.optJSONObject("Value").optJSONArray("生化检查").optString(i));
                            currentType.addDataItem(currentSubject);
                        }
                        subjectTypes.add(currentType);
                    }
                    else{
                        toast(jitem.getString("Message"));
                    }
                }catch (JSONException ex){
                    ex.printStackTrace();
                }
                // Runs for every reply that reaches this point, whether Result was true or false.
                adapter.notifyDataSetChanged();
                DialogUtil.removeDialog(HealthDataActivity.this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);

        setContentView(R.layout.activity_healthdata);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        backButton=(ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleText=(TextView)findViewById(R.id.txtTitle);
        titleText.setText(R.string.Health_Data);
        typeImage = (ImageView) findViewById(R.id.imgType);
        // The header icon is loaded from the app's assets folder rather than from resources.
        Bitmap bitmap = SFBitMapUtil.getImageFromAssetsFile(HealthDataActivity.this, "jkda/icon_data5.png");
        typeImage.setImageBitmap(bitmap);
        listView = (SFListView) findViewById(R.id.lvHealthData);
        sportsModule=(LinearLayout)findViewById(R.id.lineModuleSports);
        sportsModule.setOnClickListener(clickListener);
        sleepModule=(LinearLayout)findViewById(R.id.lineModuleSleep);
        sleepModule.setOnClickListener(clickListener);
        healthPicModule=(LinearLayout)findViewById(R.id.lineModuleHealthPic);
        healthPicModule.setOnClickListener(clickListener);
        basicInfoModule=(LinearLayout)findViewById(R.id.lineModuleBasicInfo);
        basicInfoModule.setOnClickListener(clickListener);

        // The adapter must be bound to subjectTypes before loadSubjectTypes runs, because the
        // reply handler only calls notifyDataSetChanged on it.
        adapter=new SubjectTypeAdapter(HealthDataActivity.this,subjectTypes);
        listView.setAdapter(adapter);

        loadSubjectTypes();
    }
}
