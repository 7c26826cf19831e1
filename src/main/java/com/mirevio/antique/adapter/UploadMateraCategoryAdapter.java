/*
 * Supplies spinner rows for materials, each a single TextView holding the material name.
 * BaseAdapter's getDropDownView falls back to getView, so the open list uses the same row. The
 * caller's list is held by reference, positions double as item ids, and the ViewHolder tag lets a
 * recycled row skip findViewById.
 */
package com.mirevio.antique.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirevio.antique.R;
import com.mirevio.antique.bean.Material;

import java.util.ArrayList;

/**
 * 上传和编辑页面的材质下拉框（Spinner）：每项是材质名称。下拉列表用同一个行布局。
 */
public class UploadMateraCategoryAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<Material> materials;

	public UploadMateraCategoryAdapter(Context context, ArrayList<Material> materials) {
		super();
		this.context = context;
		this.materials = materials;
	}

	@Override
	public int getCount() {
		return materials.size();
	}

	@Override
	public Object getItem(int position) {
		return materials.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.upload_materia_item, null);
			holder = new ViewHolder();
			holder.tv_matera_name = (TextView) convertView.findViewById(R.id.tv_matera_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem returns the Material itself, so a selection listener can read its mid from the
		// chosen position.
		holder.tv_matera_name.setText(materials.get(position).getMname());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_matera_name;
	}
}
