/*
 * Holds the name and selected-marker views for one category row.
 */
package com.mirevio.antique.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class CategoryViewHolder {
	TextView tv_category_name;
	ImageView iv_category_selected;
}
