package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.base.Constant;
import cn.lanroren.anyhealth.model.Conversation;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFStringUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Adapter for the conversation list. getItem returns null and every id is 0, so callers must read
 * rows from the list they passed in, by position.
 */
public class ConversationAdapter extends BaseAdapter {

    private Context context;
    private List<Conversation> conversations;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = null;

    public ConversationAdapter(Context c, List<Conversation> lstChat) {
        context = c;
        conversations = lstChat;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder {
        public LinearLayout lineMessage = null;

        public ImageView imgItemPhoto = null;

        public TextView txtFrom = null;
        public LinearLayout lineNew = null;
        public TextView txtWDSL = null;
        public TextView txtTime = null;
        public TextView txtContent = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A row is inflated only once. Reused views get their holder back from the tag, so every
        // field below must be set on each call.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_conversation, null);

            holder.lineMessage = (LinearLayout) convertView.findViewById(R.id.lineMessage);

            holder.imgItemPhoto = (ImageView) convertView.findViewById(R.id.imgItemPhoto);
            holder.lineNew = (LinearLayout) convertView.findViewById(R.id.lineNew);
            holder.txtWDSL = (TextView) convertView.findViewById(R.id.txtWDSL);

            holder.txtFrom = (TextView) convertView.findViewById(R.id.txtFrom);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            holder.txtContent = (TextView) convertView.findViewById(R.id.txtContent);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // UIDs starting with "sa" are shown as system messages with the bundled avatar and no
        // image load. All other rows take the nickname through SFStringUtil.formatString with 6,
        // and the photo from Constant.Photo_URL with the PHOTO id as the "id" query value.
        if (conversations.get(position).getUID().startsWith("sa")) {
            holder.txtFrom.setText("系统消息");
            holder.imgItemPhoto.setImageResource(R.mipmap.photo_sys);
        } else {
            holder.txtFrom.setText(SFStringUtil.formatString(6,conversations.get(position).getKHNC()));
            imageLoader.displayImage(Constant.Photo_URL + "?id=" + conversations.get(position).getPHOTO(), holder.imgItemPhoto);
        }

        // Unread badge: counts above 9 show "9+", so 12 shows "9+" and 3 shows "3". Zero or less
        // hides the badge and clears its text, so a reused row does not keep an old count.
        if (conversations.get(position).getWDSL() > 0)
        {
            holder.lineNew.setVisibility(View.VISIBLE);
            if (conversations.get(position).getWDSL() > 9)
                holder.txtWDSL.setText("9+");
            else
                holder.txtWDSL.setText(String.valueOf(conversations.get(position).getWDSL()));
        }
        else {
            holder.lineNew.setVisibility(View.GONE);
            holder.txtWDSL.setText("");
        }

        // When ZHSJ is empty, the time view is left untouched.
        if (!TextUtils.isEmpty(conversations.get(position).getZHSJ()))
            holder.txtTime.setText(SFDateUtil.ToDateName(conversations.get(position).getZHSJ()));

        holder.txtContent.setText(conversations.get(position).getZHNR());

        return convertView;
    }
}
