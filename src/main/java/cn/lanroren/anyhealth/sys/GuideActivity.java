/*
 * Shows four full-screen guide images in a ViewFlipper that the user pages through with horizontal
 * flings, and reveals an enter button only on the last page. Touches that reach the activity go to
 * a GestureDetector whose listener is the activity itself, so onFling both moves the flipper and
 * keeps currentPage in step with it. Pressing the button stores the installed version name under
 * "versionName" in the "SFAnyhealth" preferences and opens the main screen; LoadingAty compares
 * that stored value to decide whether to show this guide again.
 */
package cn.lanroren.anyhealth.sys;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import cn.lanroren.anyhealth.MainActivity;
import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.util.ShareUtil;
import cn.lanroren.base.util.SFMobileUtil;

public class GuideActivity extends BaseActivity implements GestureDetector.OnGestureListener{
    private ViewFlipper flipper;
    private Button nextButton;
    /**
     * Index of the page the flipper shows, from 0 to 3; onFling changes it together with the
     * flipper, so the two must never be moved separately.
     */
    private int currentPage=0;
    /**
     * Used only to delay showing the enter button after reaching the last page.
     */
    private Handler handler =new Handler();
    private GestureDetector gestureDetector;
    private ShareUtil shareUtil;

    /**
     * Builds one full-screen page from a drawable resource; the resource id doubles as the view
     * id, so pages built from different images get distinct ids.
     */
    private View createGuideView(int resId){
        ImageView imageView=new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setId(resId);
        imageView.setImageResource(resId);
        return imageView;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        shareUtil=new ShareUtil(this,"SFAnyhealth");
        nextButton=(Button)findViewById(R.id.btnIn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording the current version is what stops LoadingAty from opening the guide
                // again until the installed version changes.
                shareUtil.setStringValue("versionName", SFMobileUtil.getVersionName(GuideActivity.this));
                gotoActivity(MainActivity.class);
                finish();
            }
        });
        // The activity listens to its own gestures; without the onTouchEvent override at the end,
        // no events would reach this detector.
        gestureDetector=new GestureDetector(this,this);
        flipper=(ViewFlipper)findViewById(R.id.flipper);
        // The order added here fixes the page indexes that currentPage counts through; adding or
        // removing a page means changing the limit of 3 in onFling.
        flipper.addView(createGuideView(R.mipmap.guid1));
        flipper.addView(createGuideView(R.mipmap.guid2));
        flipper.addView(createGuideView(R.mipmap.guid3));
        flipper.addView(createGuideView(R.mipmap.guid4));
    }
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean isFlinging=false;
        // A leftward fling of more than 120 pixels moves forward, whatever its velocity; e.g. from
        // x=400 to x=250 gives 150 and advances.
        if(e1.getX()-e2.getX()>120){//←
            // On the last page a left fling moves nothing but is still reported as handled.
            if (currentPage<3){
                Animation inAnim=AnimationUtils.loadAnimation(GuideActivity.this,R.anim.animation_right_in);
                Animation outAnim= AnimationUtils.loadAnimation(GuideActivity.this,R.anim.animation_left_out);
                flipper.setInAnimation(inAnim);
                flipper.setOutAnimation(outAnim);
                flipper.showNext();
                currentPage++;
                if (currentPage==3){
                    // The button appears half a second after reaching page 3; the check inside the
                    // runnable skips it if the user has flung back within that delay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (currentPage==3){
                                nextButton.setVisibility(View.VISIBLE);
                            }
                        }
                    },500);
                }
                else{
                    // Pages 1 and 2 keep the button hidden.
                    nextButton.setVisibility(View.GONE);
                }
            }
            isFlinging=true;
        }
        else if(e1.getX()-e2.getX()<-120){//→
            nextButton.setVisibility(View.GONE);
            if (currentPage>0){
                currentPage--;
                Animation inAnim= AnimationUtils.loadAnimation(GuideActivity.this,R.anim.animation_left_in);
                Animation outAnim= AnimationUtils.loadAnimation(GuideActivity.this,R.anim.animation_right_out);
                flipper.setInAnimation(inAnim);
                flipper.setOutAnimation(outAnim);
                flipper.showPrevious();
            }
            isFlinging=true;
        }
        // Shorter flings in either direction return false.
        return isFlinging;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach this method and the detector.
        return gestureDetector.onTouchEvent(event);
    }

}
