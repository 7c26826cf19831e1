package com.mirevio.antique.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.mirevio.antique.R;
import com.mirevio.antique.bean.History;

import java.util.ArrayList;

/**
 * 搜索页的搜索历史。输入关键字时用 performFiltering 过滤：只留下包含所输入文字的历史（不分大小写），
 * 输入为空时显示全部历史。
 */
public class SearchAutoAdapter extends BaseAdapter {
	private Context context;
	// 最多显示的条数，-1 表示不限
	private int maxMatch;
	// 全部搜索历史
	private ArrayList<History> allHistorys;
	// 当前显示的搜索历史
	private ArrayList<History> historys;
	private HistoryFilter filter;

	/**
	 * The filter is built here, so build the adapter on the main thread: the filter publishes its
	 * results on the thread that built it.
	 */
	public SearchAutoAdapter(Context context, int maxMatch, ArrayList<History> allHistorys) {
		super();
		this.context = context;
		this.maxMatch = maxMatch;
		// A copy, because the filter reads it on its own worker thread.
		this.allHistorys = new ArrayList<History>(allHistorys);
		this.historys = limit(this.allHistorys);
		this.filter = new HistoryFilter();
	}

	/**
	 * Filters the history by the typed text. The matching runs on the filter's worker thread, and
	 * the list changes on the main thread once it is done.
	 */
	public void performFiltering(CharSequence s) {
		filter.filter(s);
	}

	@Override
	public int getCount() {
		return historys.size();
	}

	@Override
	public Object getItem(int position) {
		return historys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.auto_seach_list_item, null);
			holder = new ViewHolder();
			holder.auto_content = (TextView) convertView.findViewById(R.id.auto_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.auto_content.setText(historys.get(position).getKeyStr());
		return convertView;
	}

	/**
	 * At most maxMatch entries of the list, or all of them when maxMatch is not positive.
	 */
	private ArrayList<History> limit(ArrayList<History> list) {
		if (maxMatch > 0 && list.size() > maxMatch) {
			return new ArrayList<History>(list.subList(0, maxMatch));
		}
		return new ArrayList<History>(list);
	}

	private class HistoryFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			ArrayList<History> matches;
			if (prefix == null || prefix.toString().trim().length() == 0) {
				matches = limit(allHistorys);
			} else {
				String key = prefix.toString().trim().toLowerCase();
				matches = new ArrayList<History>();
				for (History history : allHistorys) {
					String keyStr = history.getKeyStr();
					if (keyStr != null && keyStr.toLowerCase().contains(key)) {
						matches.add(history);
						if (maxMatch > 0 && matches.size() >= maxMatch) {
							break;
						}
					}
				}
			}
			FilterResults results = new FilterResults();
			results.values = matches;
			results.count = matches.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			historys = (ArrayList<History>) results.values;
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		TextView auto_content;
	}
}
