/*
 * Supplies one row per Subject, inflated from item_subject and showing only the subject's name.
 * getView reuses a recycled view and the ViewHolder kept in its tag when one is offered, so
 * findViewById runs once per inflated row. SubjectTypeAdapter builds one of these for each subject
 * type's grid.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.model.Subject;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SubjectAdapter extends BaseAdapter {
	private List<Subject> subjects;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;

	public SubjectAdapter(Context context, List<Subject> subjects) {
		this.subjects = subjects;
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return subjects.size();
	}
	
	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_subject, null);
			holder = new ViewHolder();
			holder.txtSubjectName = (TextView) convertView
					.findViewById(R.id.txtSubjectName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The name is set on every call, including for recycled views, so a reused row never keeps
		// the previous subject's name.
		holder.txtSubjectName.setText(subjects.get(position).getName());
		return convertView;
	}

	public class ViewHolder {
		public TextView txtSubjectName = null;
	}

}
