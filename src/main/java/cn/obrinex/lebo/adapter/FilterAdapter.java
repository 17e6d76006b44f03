package cn.obrinex.lebo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obrinex.lebo.R;

import java.util.List;
import java.util.Map;

/**
 * 筛选条件适配器: one item_type cell per filter value ({name}); the value picked with checkedOnly is
 * red, all others gray.
 */
public class FilterAdapter extends BaseAdapter {
	Context context;
	List<Map<String, Object>> data;
	/** -1: no value picked yet */
	private int checkedIndex = -1;

	public FilterAdapter(Context context, List<Map<String, Object>> data) {
		super();
		this.context = context;
		this.data = data;
	}

	/**
	 * Highlights the value at position and clears the others.
	 */
	public void checkedOnly(int position) {
		// Only one index is kept, so picking a new value clears the old highlight on the next
		// redraw. An index outside 0..getCount()-1 highlights nothing.
		checkedIndex = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_type, null);
		}
		TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
		tv_type.setText(data.get(position).get("name") + "");
		// Both colours are set every time because a recycled cell keeps whatever colour it was
		// last given.
		if (position == checkedIndex) {
			tv_type.setTextColor(context.getResources().getColor(R.color.red));
		} else {
			tv_type.setTextColor(context.getResources().getColor(R.color.gray));
		}
		return convertView;
	}
}
