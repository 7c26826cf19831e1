/*
 * Fills bid-record rows with the account, the price and the date and time parts of each record's
 * bid time, reusing row views through ViewHolder. The text is set inside a Runnable passed to
 * runOnUiThread on the activity given to the three-argument constructor.
 */
package com.mirevio.antique.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mirevio.antique.R;
import com.mirevio.antique.bean.BidRecord;

import java.util.ArrayList;

public class BidAdapter extends BaseAdapter {
	private Context context;
	
	private ArrayList<BidRecord> bidRecords;
	/**
	 * Used only for runOnUiThread, and left null by the one-argument constructor.
	 */
	private Activity activity;
	
	public BidAdapter(Context context, ArrayList<BidRecord> bidRecords,
			Activity activity) {
		super();
		this.context = context;
		this.bidRecords = bidRecords;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return bidRecords.size();
	}
	/**
	 * Leaves bidRecords and activity unset, so getCount and getView need the three-argument form.
	 */
	public BidAdapter(Context context) {
		super();
		this.context = context;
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
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_bid_record, null);
			holder = new ViewHolder();
			holder.tv_bid_name = (TextView) convertView.findViewById(R.id.tv_bid_name);
			holder.tv_bid_price = (TextView) convertView.findViewById(R.id.tv_bid_price);
			holder.tv_bid_date = (TextView) convertView.findViewById(R.id.tv_bid_date);
			holder.tv_bid_time = (TextView) convertView.findViewById(R.id.tv_bid_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// runOnUiThread runs the Runnable at once when already on the UI thread and queues it
		// otherwise. The record is read by position inside the Runnable, at the moment it runs.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				BidRecord bidRecord = bidRecords.get(position);
				holder.tv_bid_name.setText(bidRecord.getUaccount());
				holder.tv_bid_price.setText(bidRecord.getOprice());
				// Splits on a space: "a b" gives date a and time b. With no space, only the date
				// is set and the time view keeps any text from a recycled row.
				String[] bidTime = bidRecord.getBidTime().split(" ");
				holder.tv_bid_date.setText(bidTime[0]);
				if (bidTime.length > 1) {
					holder.tv_bid_time.setText(bidTime[1]);
				}
			}
		});
		
		
		
		return convertView;
	}

	static class ViewHolder{
		TextView tv_bid_name;
		TextView tv_bid_price;
		TextView tv_bid_date;
		TextView tv_bid_time;
	}
}
