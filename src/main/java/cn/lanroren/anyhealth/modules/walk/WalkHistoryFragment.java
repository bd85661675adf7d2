/*
 * Lists the pedometer's stored daily records. onCreate obtains the shared DataManager, and
 * onCreateView inflates the list, attaches the no-data text as its empty view, and fills it once
 * through a WalkHistoryAdapter.
 */
package cn.lanroren.anyhealth.modules.walk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.WalkHistoryAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.pedometer.DataManager;
import cn.lanroren.pedometer.SportData;

import java.util.List;

/**
 * 积走历史界面
 */
public class WalkHistoryFragment extends Fragment {
    private ListView listView;
    private WalkHistoryAdapter historyAdapter;
    private BaseActivity baseActivity;
    private DataManager dataManager;
    private TextView emptyView;
    private float[][] dataMatrix = null;

    /**
     * When getHistoryData returns null no adapter is set, so the list shows the empty view. The
     * list is built only when the view is created and is not refreshed afterwards.
     */
    private void loadHistoryList() {
        List<SportData> list = dataManager.getHistoryData();
        if (list != null) {
            historyAdapter = new WalkHistoryAdapter(list, baseActivity);
            listView.setAdapter(historyAdapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = (BaseActivity) getContext();
        dataManager = DataManager.getInstance(baseActivity);//计步管理类
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_walkhistory, container, false);
        listView = (ListView) view.findViewById(R.id.lvWalkHistory);
        emptyView = (TextView) view.findViewById(R.id.txtNoData);
        // The empty view is attached before loading, so txtNoData shows whenever the adapter has
        // no rows or none was set.
        listView.setEmptyView(emptyView);
        loadHistoryList();
        return view;
    }
}
