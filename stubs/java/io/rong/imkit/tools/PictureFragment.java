/* Stand-in for the RongCloud IM SDK (an IM service no registry serves): called members only. */
package io.rong.imkit.tools;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/** The picture screen: a plain view of the picture's local file. */
public class PictureFragment extends Fragment {
    private ImageView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new ImageView(inflater.getContext());
        return view;
    }

    public void initPhoto(Uri uri) {
        if (view != null) view.setImageURI(uri);
    }
}
