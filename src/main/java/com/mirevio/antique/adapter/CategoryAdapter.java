/*
 * Adapts first-level Material entries for a popup list. Each row shows the material's name and a
 * check mark whose visibility follows the material's selected flag. Rows are recycled through a
 * holder kept in the view's tag.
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

/**
 * 一级材质弹出框的列表：材质名称，选中的一项打勾。
 */
public class CategoryAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<Material> materialsOne;

	public CategoryAdapter(Context context, ArrayList<Material> materialsOne) {
		super();
		this.context = context;
		// The list is kept by reference; the caller changes the selected flags and then calls
		// notifyDataSetChanged.
		this.materialsOne = materialsOne;
	}

	@Override
	public int getCount() {
		return materialsOne.size();
	}

	@Override
	public Object getItem(int position) {
		return materialsOne.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder;
		if (convertView == null) {
			// View.inflate with a null root inflates the row without attaching it to a parent.
			convertView = View.inflate(context, R.layout.category_item, null);
			holder = new CategoryViewHolder();
			holder.tv_category_name = (TextView) convertView.findViewById(R.id.tv_category_name);
			holder.iv_category_selected = (ImageView) convertView.findViewById(R.id.iv_category_selected);
			convertView.setTag(holder);
		} else {
			holder = (CategoryViewHolder) convertView.getTag();
		}
		Material material = materialsOne.get(position);
		holder.tv_category_name.setText(material.getMname());
		// Both branches set the visibility, so a recycled row never keeps the check mark of the
		// item it showed before. GONE also removes the icon's space from the layout.
		if (material.isSelected()) {
			holder.iv_category_selected.setVisibility(View.VISIBLE);
		} else {
			holder.iv_category_selected.setVisibility(View.GONE);
		}
		return convertView;
	}

}
