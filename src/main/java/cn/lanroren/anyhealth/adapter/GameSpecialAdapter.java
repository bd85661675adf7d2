/*
 * Shows six item_gamespecial rows, every one bound to the same literal name, count and date text,
 * with the create label made visible. No model list is passed in, so neither the row count nor the
 * row content depends on data. Rows are reused through a ViewHolder stored in the view tag, and
 * getView rewrites all text on every bind.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.control.SFCircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class GameSpecialAdapter extends BaseAdapter {

    private Context context;

    private ImageLoader imageLoader;

    public GameSpecialAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        // The row count is a constant. The list always has exactly six rows, and every position
        // binds the same content.
        return 6;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holderView;
        if (view == null) {
            view = View.inflate(context, R.layout.item_gamespecial, null);
            holderView = new ViewHolder();
            holderView.date = (TextView) view.findViewById(R.id.tvGameDate);
            holderView.peopleNum = (TextView) view.findViewById(R.id.tvPeopleNum);
            holderView.createGame = (TextView) view.findViewById(R.id.tvCreateGame);
            holderView.name = (TextView) view.findViewById(R.id.tvGameName);
            holderView.photo = (SFCircleImageView) view.findViewById(R.id.imgPHOTO);
            view.setTag(holderView);
        } else {
            holderView = (ViewHolder) view.getTag();
        }


        holderView.name.setText("跑步个人赛名称");
        // tvCreateGame is made VISIBLE on every bind, so it stays shown whether the row is fresh
        // or recycled.
        holderView.createGame.setVisibility(View.VISIBLE);
        holderView.peopleNum.setText("人数 3/无限制");
        holderView.date.setText("2016/10/12-2016/10/24");
        return view;
    }

    public class ViewHolder {
        SFCircleImageView photo;
        TextView name;
        TextView peopleNum;
        TextView date;
        TextView createGame;
    }
}
