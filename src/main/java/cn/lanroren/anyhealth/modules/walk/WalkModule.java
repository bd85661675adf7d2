/*
 * Walking-module entry point plus a set of static helpers. Open sends the user to today's movement
 * screen when logged in and to the login screen otherwise. The static methods convert GPS points
 * into Baidu coordinates, look up a street address from a geocoder over HTTP, and compute
 * distance, step length, step calorie, pace and the three-tier honor grade.
 */
package cn.lanroren.anyhealth.modules.walk;

import android.content.Context;
import android.location.Location;

import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.base.HealthApp;
import cn.lanroren.anyhealth.modules.Imodule;
import cn.lanroren.anyhealth.sys.LoginActivity;
import cn.lanroren.ext.HttpGetTask;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public class WalkModule implements Imodule {

    BaseActivity activity;
    private HealthApp app;

    public WalkModule(BaseActivity _activity){
        activity=_activity;
    }

    @Override
    public void init() {
        // Requires the activity's application to be a HealthApp, and must run before app is read.
        app = (HealthApp)activity.getApplication();
    }

    @Override
    public void unInit() {

    }

    @Override
    public void Open(String Parameter, int MessageID) {
        // Parameter and MessageID are ignored; the choice rests only on login state.
        if(activity.isLogin())
            activity.gotoActivity(TodayMovementActivity.class);
        else
            activity.gotoActivity(LoginActivity.class);
    }

    /**
     * Returns a new LatLng in Baidu's coordinate system, reading the input as raw GPS coordinates.
     */
    public static LatLng GPStoBaidu(LatLng latLng){

        // 将GPS设备采集的原始GPS坐标转换成百度坐标
        CoordinateConverter converter  = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        // latLng待转换坐标
        converter.coord(latLng);
        LatLng desLatLng = converter.convert();

        return desLatLng;
    }

    /*********************************************
     * 函数名：getAddressForBaidu2
     * 功能：将GPS位置转换为百度坐标后查询地址
     * 输入参数：context 上下文，location 位置
     * 输出参数：无
     * 返回值：字符串
     **********************************************/
    public static String getAddressForBaidu2(Context context, Location location) {

        String jsonURL = "";
        //首先需要转换坐标

        LatLng bLatLng = WalkModule.GPStoBaidu(new LatLng(location.getLatitude(), location.getLongitude()));

        // Baidu's geocoder; the system property anyhealth.geocoder points it elsewhere (tests: this machine).
        jsonURL = System.getProperty("anyhealth.geocoder", "http://api.map.baidu.com/geocoder") + "?output=json&location=" +
                bLatLng.latitude + "," +
                bLatLng.longitude + "&key=YOUR_BAIDU_MAP_KEY";

        String _strAddress="";
        //定义address 地址

        // now try to parse the returned Json string and read out the address
        JSONObject baiduResult = WalkModule.HTTPGetString(jsonURL);

        // A failed request or a reply without result yields the empty string, never null.
        if(baiduResult!=null) {
            //解析数据
            JSONObject jo = baiduResult.optJSONObject("result");
            if (jo != null) {
                _strAddress = jo.optString("formatted_address");
            }
        }

        return _strAddress;
    }

    public static double getDistance(double lat1, double lng1, double lat2, double lng2){
        float[] result=new float[1];
        // Writes the distance in meters into result[0]; only the first slot is needed.
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        return result[0];
    }

    public static JSONObject HTTPGetString(String method){
        JSONObject jo = null;
        HttpGetTask get = new HttpGetTask(method);

        // FutureTask 可以指定一个任务的执行线程，这里在子线程中执行此任务。
        FutureTask<JSONObject> future = new FutureTask<JSONObject>(get);
        // The request runs on a new thread, but future.get waits for it, so the caller is still
        // blocked. An interruption or an exception inside the task is printed and null is
        // returned.
        new Thread(future).start();

        try {
            jo = future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return jo;
    }

    public static float computeStepLength(float height){
        //根据身高计算步长

        float stepLength=0.83f;
        // Picks a band by height thresholds 150, 165, 180 and 195: 170 gives 0.71, and 195 or more
        // keeps the 0.83 default.
        if(height<150)
            stepLength=0.59f;
        else if(height<165)
            stepLength=0.64f;
        else if(height<180)
            stepLength=0.71f;
        else if(height<195)
            stepLength=0.77f;

        return stepLength;
    }

    /**
     * Multiplies step length by 0.0006213712 (meters to miles) and weight by 2.2046225 (kilograms
     * to pounds), then by 0.75; the float product is widened to double.
     */
    public static double computeStepCalorie(float height, float weight){
        //计算步行的热量消耗
        return 0.75f*computeStepLength(height)*0.0006213712f*weight*2.2046225f;
    }

    /**
     * Time per unit of distance, truncated: 1800 s over 5.0 gives 360. Zero distance returns 0
     * instead of dividing.
     */
    public static int getAvgPace(int totalTimes,double totalDistance){
        //计算配速 每公里用时 s
        int ret=0;
        if(totalDistance!=0)
            ret=(int)(totalTimes/totalDistance);

        return ret;
    }

    /*
    <1000  健走之星 新手、1-9 级(你还需要走x公里)
    <10000 健走达人 1-9 级
    >=10000 神行太保 1 级以上
     */
    public static String[] getGrade(int distance){//返回 0 头衔 1 级别 2 距下一级还需的公里数
        String[] level={"健走之星","新手","您还需要走0公里"};
        // Each tier counts levels in its own unit of 100, 1000 or 10000 and reports what remains
        // to the next multiple. So 250 gives level 2 with 50 left, 5000 gives level 5 with 1000
        // left, and 10000 gives level 1 with 10000 left. level[2] ends as a bare number that
        // replaces the initial sentence.
        if(distance<1000){
            level[0]="健走之星";
            if(distance<100)
                level[1]="新手";
            else
                level[1]=(distance/100)+" 级";

            level[2]=String.valueOf(((distance/100)+1)*100-distance);
        }
        else if (distance<10000){
            level[0]="健走达人";
            level[1]=(distance/1000)+" 级";
            level[2]=String.valueOf(((distance/1000)+1)*1000-distance);
        }
        else{
            level[0]="神行太保";
            level[1]=(distance/10000)+" 级";
            level[2]=String.valueOf(((distance/10000)+1)*10000-distance);
        }

        return level;
    }

}
