/*
 * Shows one full image opened from a chat image message. onCreate sets the layout, then initView
 * takes the PictureFragment and initData passes it the "photo" Uri from the intent. initView must
 * run before initData, or mPhotoFragment is still null.
 */
package cn.lanroren.anyhealth.rongim;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.BaseActivity;

import io.rong.imkit.tools.PictureFragment;

public class PictureActivity extends BaseActivity{
    private PictureFragment mPhotoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rong_picture);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        initView();
        initData();
    }

    protected void initData() {
        Intent intent = getIntent();
        // RongCloudEvent.onMessageClick puts "photo" as the local or remote image Uri. A null Uri
        // is skipped and the fragment gets no image, and the "thumbnail" extra is not read here.
        Uri uri = intent.getParcelableExtra("photo");
        if (uri!=null)
            mPhotoFragment.initPhoto(uri);
    }

    protected void initView() {
        // Takes the first fragment the support manager lists and assumes it is the layout's
        // PictureFragment.
        mPhotoFragment = (PictureFragment)getSupportFragmentManager().getFragments().get(0);
    }
}
