/*
 * Shows price ranges as rows with a minimum, a maximum and a marker image that is visible only for
 * entries flagged as selected.
 */
package com.mirevio.antique.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.antique.R;
import com.mirevio.antique.bean.SelectPrice;

import java.util.ArrayList;

public class PriceAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference; selection flags set on these objects by the caller appear on the next
	 * getView.
	 */
	private ArrayList<SelectPrice> priceSelects;

	public PriceAdapter(Context context, ArrayList<SelectPrice> priceSelects) {
		super();
		this.context = context;
		this.priceSelects = priceSelects;
	}

	@Override
	public int getCount() {
		return priceSelects.size();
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
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so layout_* attributes on the item's root are not
			// applied.
			convertView = View.inflate(context, R.layout.price_item, null);
			holder = new ViewHolder();
			holder.iv_price_selected = (ImageView) convertView
					.findViewById(R.id.iv_price_selected);
			holder.tv_min_price=(TextView) convertView.findViewById(R.id.tv_min_price);
			holder.tv_max_price=(TextView) convertView.findViewById(R.id.tv_max_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SelectPrice selectPrice = priceSelects.get(position);
		// Appending "" passes the text form of the value to setText, so 100 shows as "100".
		holder.tv_min_price.setText(selectPrice.getMinPrice()+"");
		holder.tv_max_price.setText(selectPrice.getMaxPrice()+"");
		// Both branches set visibility because a recycled row keeps the marker state of whatever
		// it showed before.
		if (selectPrice.isSelected()) {
			holder.iv_price_selected.setVisibility(View.VISIBLE);
		} else {
			holder.iv_price_selected.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * A non-static inner class, so each holder also references the adapter.
	 */
	class ViewHolder {
		ImageView iv_price_selected;
		TextView tv_min_price;
		TextView tv_max_price;
	}
}
