/*
 * Lists Material names with a selection marker whose visibility follows each Material's isSelected
 * flag. Row views are reused, with the holder stored as the row's tag.
 */
package com.mirevio.antique.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.antique.R;
import com.mirevio.antique.bean.Material;

import java.util.ArrayList;

public class CategoryTwoAdapter extends BaseAdapter {
	private Context context;
	
	private ArrayList<Material> materialsTwo;
	
	public CategoryTwoAdapter(Context context,
			ArrayList<Material> materialsTwo) {
		super();
		this.context = context;
		this.materialsTwo = materialsTwo;
	}
	@Override
	public int getCount() {
		return materialsTwo.size();
	}
	/**
	 * Returns null here and id 0 below for every row; selection state is read from materialsTwo
	 * itself.
	 */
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
		CategoryViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.category_two_item, null);
			holder = new CategoryViewHolder();
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}
		// Views are looked up on every call, including for recycled rows, so the holder saves only
		// its own allocation, not the lookups.
		holder.tv_category_name = (TextView) convertView.findViewById(R.id.tv_category_name);
		holder.iv_category_selected = (ImageView) convertView.findViewById(R.id.iv_category_selected);
		Material material = materialsTwo.get(position);
		holder.tv_category_name.setText(material.getMname());
		// The marker is set both ways, because a recycled row may still carry the previous item's
		// visibility.
		if (material.isSelected()) {
			holder.iv_category_selected.setVisibility(View.VISIBLE);
		} else {
			holder.iv_category_selected.setVisibility(View.GONE);
		}
		return convertView;
	}

}
