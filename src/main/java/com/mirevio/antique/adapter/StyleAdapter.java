/*
 * Supplies rows for a style picker list, each showing a style name and a check mark that is
 * visible only when that StyleEntity is marked selected. It reuses the category row layout and
 * CategoryViewHolder, and it holds the caller's list without copying. Every getView redraws from
 * isSelected, so callers change the selection on the entities and then call notifyDataSetChanged.
 */
package com.mirevio.antique.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.antique.R;
import com.mirevio.antique.bean.StyleEntity;

import java.util.ArrayList;

/**
 * 款式弹出框的列表：款式名称，选中的一项打勾。行的样子和材质弹出框相同。
 */
public class StyleAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<StyleEntity> styleLists;

	public StyleAdapter(Context context, ArrayList<StyleEntity> styleLists) {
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
		CategoryViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.category_item, null);
			holder = new CategoryViewHolder();
			holder.tv_category_name = (TextView) convertView.findViewById(R.id.tv_category_name);
			holder.iv_category_selected = (ImageView) convertView.findViewById(R.id.iv_category_selected);
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}
		StyleEntity style = styleLists.get(position);
		holder.tv_category_name.setText(style.getSname());
		// Both branches are needed: a recycled row may still show the previous item's check mark,
		// so GONE must be set explicitly.
		if (style.isSelected()) {
			holder.iv_category_selected.setVisibility(View.VISIBLE);
		} else {
			holder.iv_category_selected.setVisibility(View.GONE);
		}
		return convertView;
	}

}
