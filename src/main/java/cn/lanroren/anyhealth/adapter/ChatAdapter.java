/*
 * Binds chat messages to rows, choosing an incoming or outgoing layout for each message by isSFBZ.
 * Each row shows the sender's photo from Constant.Photo_URL, the message text and a shortened
 * time. Messages whose first TZCS pair has the value BSXQ get a visible action link. Both the link
 * and the text then carry the full TZCS string as a tag and call the listener given to the
 * constructor.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.ChatItem;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 聊天列表适配器
 */
public class ChatAdapter extends BaseAdapter {

    Context context = null;
    List<ChatItem> items = null;
    LayoutInflater inflater;
    private ImageLoader imageLoader;
    private View.OnClickListener clickListener;

    public ChatAdapter(Context context, List<ChatItem> items, View.OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance();
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new holder and a new row are made on every call. This keeps the two layouts from being
        // mixed on reuse and leaves no listener from an earlier message on the views.
        ChatViewHolder holder = new ChatViewHolder();
        if (items.get(position).isSFBZ()) {
            convertView = inflater.inflate(R.layout.item_otherchat, null);

            holder.avatar = (ImageView) convertView
                    .findViewById(R.id.chatlist_image_other);
            holder.content = (TextView) convertView
                    .findViewById(R.id.chatlist_text_other);
            holder.time = (TextView) convertView.findViewById(R.id.txtOtherTime);
            holder.action = (TextView) convertView.findViewById(R.id.txtOtherAct);
        } else {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_mechat, null);

            holder.avatar = (ImageView) convertView

                    .findViewById(R.id.chatlist_image_me);
            holder.content = (TextView) convertView
                    .findViewById(R.id.chatlist_text_me);
            holder.time = (TextView) convertView.findViewById(R.id.txtMeTime);
            holder.action = (TextView) convertView.findViewById(R.id.txtMeAct);

        }
        imageLoader.displayImage(Constant.Photo_URL + "?id=" + items.get(position)
                .getPHOTO(), holder.avatar);

        holder.content.setText(items.get(position).getTZNR());
        // Keeps characters 5 to 15 of TZSJ, which for a yyyy-MM-dd HH:mm:ss value drops the year
        // and the seconds. A string shorter than 16 characters throws.
        holder.time.setText(items.get(position).getTZSJ().substring(5, 16));

        // Only the first &-separated pair is checked, and its value after = becomes the code, so
        // "k=BSXQ&x=1" gives "BSXQ". A pair without = leaves the code empty.
        String[] cs = items.get(position).getTZCS().split("&");
        String code = "";
        if (cs != null && cs.length > 0) {
            String[] css = cs[0].split("=");
            if (css != null && css.length > 1) code = css[1];
        }

        if (code.equals("BSXQ")) {
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setText("点击进入>>");
            // The full TZCS string is attached as the tag so the shared listener can read it from
            // whichever view was clicked.
            holder.action.setTag(items.get(position).getTZCS());
            holder.action.setOnClickListener(clickListener);

            holder.content.setTag(items.get(position).getTZCS());
            holder.content.setOnClickListener(clickListener);
        } else {
            holder.action.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ChatViewHolder {
        public ImageView avatar = null;
        public TextView content = null;
        public TextView time = null;
        public TextView action = null;
    }

}
