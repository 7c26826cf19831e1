/*
 * Supplies spinner rows for styles, each a single TextView holding the style name. BaseAdapter's
 * getDropDownView falls back to getView, so the open list uses the same row. The caller's list is
 * held by reference, positions double as item ids, and the ViewHolder tag lets a recycled row skip
 * findViewById.
 */
package com.mirevio.antique.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirevio.antique.R;
import com.mirevio.antique.bean.StyleEntity;

import java.util.ArrayList;

/**
 * 上传和编辑页面的款式下拉框（Spinner）：每项是款式名称。下拉列表用同一个行布局。
 */
public class UploadStyleAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<StyleEntity> styleLists;

	public UploadStyleAdapter(Context context, ArrayList<StyleEntity> styleLists) {
		super();
		this.context = context;
		this.styleLists = styleLists;
	}

	@Override
	public int getCount() {
		return styleLists.size();
	}

	@Override
	public Object getItem(int position) {
		return styleLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.upload_style_item, null);
			holder = new ViewHolder();
			holder.tv_style = (TextView) convertView.findViewById(R.id.tv_style);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem returns the StyleEntity itself, so a selection listener can read the chosen
		// style from its position.
		holder.tv_style.setText(styleLists.get(position).getSname());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_style;
	}
}
