/*
 * Renders one row per SubjectType: an icon loaded from assets, the type name, and an SFGridView
 * that lists that type's subjects through a SubjectAdapter. Tapping a subject in a grid starts
 * ViewDataActivity with the type name and the subject name as extras. The icon is found by looking
 * up the type name in iconNames, so the map's keys must match the names in the data exactly.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.me.healthdata.ViewDataActivity;
import cn.lanroren.anyhealth.model.Subject;
import cn.lanroren.anyhealth.model.SubjectType;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.SFGridView;

import java.util.HashMap;
import java.util.List;

public class SubjectTypeAdapter extends BaseAdapter {
	private List<SubjectType> types;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Maps the four known type names to icon file names under the assets folder "jkda/".
	 */
	HashMap<String, String> iconNames = null;
	
	public SubjectTypeAdapter(Context context, List<SubjectType> types) {
		this.types = types;
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		iconNames = new HashMap<String, String>();
		iconNames.put("一般检查", "icon_data1.png");
		iconNames.put("物理检查", "icon_data2.png");
		iconNames.put("常规检查", "icon_data3.png");
		iconNames.put("生化检查", "icon_data4.png");
	}

	@Override
	public int getCount() {
		return types.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_subjecttype, null);
			holder = new ViewHolder();
			holder.imgType = (ImageView) convertView
					.findViewById(R.id.imgType);
			holder.txtSubjectType = (TextView) convertView
					.findViewById(R.id.txtSubjectType);
			holder.gvSubject = (SFGridView) convertView.findViewById(R.id.gvSubject);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// iconNames.get returns null for a type name that is not in the map, and string
		// concatenation then turns the path into "jkda/null".
		holder.imgType.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context,"jkda/"+iconNames.get(types.get(position).getName())));
		holder.txtSubjectType.setText(types.get(position).getName());
		
		final List<Subject> items=types.get(position).getItems();
		// A new SubjectAdapter is created on every getView call, so a recycled row's grid is
		// rebound to the subjects of the current position.
		SubjectAdapter sAdapter=new SubjectAdapter(context, items);
		holder.gvSubject.setAdapter(sAdapter);
		// The listener is replaced on every call. It captures the final position and items, so a
		// tap resolves against this row's current data and not against what the recycled view
		// showed before.
		holder.gvSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int index, long id) {
				Intent intent = new Intent(context, ViewDataActivity.class);
				intent.putExtra("typename", types.get(position).getName());
				intent.putExtra("subjectname", items.get(index).getName());
				context.startActivity(intent);
			}

		});		
		return convertView;
	}

	public class ViewHolder {
		public ImageView imgType = null;
		public TextView txtSubjectType = null;
		public SFGridView gvSubject = null;

	}

}
