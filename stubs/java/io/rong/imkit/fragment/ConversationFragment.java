/* Stand-in for the RongCloud IM SDK (an IM service no registry serves): called members only. */
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The conversation screen: a plain view naming the conversation. */
public class ConversationFragment extends Fragment {
    private TextView view;
    private Uri uri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        show();
        return view;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
        show();
    }

    private void show() {
        if (view != null && uri != null) view.setText(uri.getQueryParameter("title"));
    }
}
