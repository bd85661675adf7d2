/*
 * Lists every stored workout through RunHistoryAdapter and opens the track map for the tapped row.
 * The row id is passed as the "workoutid" extra. The list is loaded once, when the view is
 * created.
 */
package cn.lanroren.anyhealth.modules.walk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.adapter.RunHistoryAdapter;
import cn.lanroren.anyhealth.base.BaseActivity;
import cn.lanroren.anyhealth.data.DataHelper;

import java.util.HashMap;
import java.util.List;

/**
 * 历史跑步记录
 */
public class RunHistoryFragment extends Fragment {
    private ListView listView;
    private TextView emptyView;
    private BaseActivity activity;
    private RunHistoryAdapter adapter;
    /**
     * The click handler maps the tapped position into this same list, which must be the one handed
     * to the adapter so positions line up.
     */
    private List<HashMap<String, String>> workouts = null;

    private void loadWorkouts() {
        workouts = DataHelper.getAllWorkouts(activity);
        // When the query returns null no adapter is set; ListView then counts as empty, so the
        // no-data text is shown.
        if (workouts != null) {
            adapter = new RunHistoryAdapter(workouts, activity);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_runhistory, container, false);
        listView = (ListView) view.findViewById(R.id.lvRunHistory);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(activity, WalkTrackMapActivity.class);
                // The stored id string is parsed to an int before it is put in the extra.
                intent.putExtra("workoutid", Integer.parseInt(workouts.get(position).get("id")));
                startActivity(intent);
            }
        });
        emptyView = (TextView) view.findViewById(R.id.txtNoData);
        // The empty view is attached before loading, so it also covers the case where no adapter
        // is ever set.
        listView.setEmptyView(emptyView);
        loadWorkouts();
        return view;
    }
}
