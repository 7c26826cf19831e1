/*
 * Supplies a ListView with one row per bank card, showing the bank's icon and a masked card
 * number. The card list is held by reference, and rows are recycled through a ViewHolder tag.
 * Icons load asynchronously through the shared ImageLoader, using options built as a field
 * initializer. Each icon URL is set as the ImageView's tag before loading, so a result that
 * arrives after the row was reused for another card is dropped.
 */
package com.mirevio.antique.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.R;
import com.mirevio.antique.bean.Bankcard;

import java.util.ArrayList;

/**
 * 我的银行卡列表（也用于提现时选卡）：银行图标和卡号，卡号只显示后四位。
 */
public class UserMybankcardAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<Bankcard> allBankcard;
	/**
	 * This runs with each new instance, so the Handler binds to the Looper of the thread that
	 * constructs the adapter; construct it on the main thread. SimpleBitmapDisplayer shows the
	 * bitmap without animation.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_logo_2).
			showImageForEmptyUri(R.drawable.default_logo_2).
			showImageOnFail(R.drawable.default_logo_2).
			resetViewBeforeLoading(false).
			cacheInMemory(true).cacheOnDisk(true).
			considerExifParams(true).
			imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).
			bitmapConfig(Bitmap.Config.RGB_565).
			displayer(new SimpleBitmapDisplayer()).
			handler(new Handler()).build();

	public UserMybankcardAdapter(Context context, ArrayList<Bankcard> allBankcard) {
		super();
		this.context = context;
		// Kept by reference: the owner removes a deleted card from this list and then calls
		// notifyDataSetChanged.
		this.allBankcard = allBankcard;
	}

	@Override
	public int getCount() {
		return allBankcard.size();
	}

	@Override
	public Object getItem(int position) {
		return allBankcard.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.user_mybankcard_adapter_item, null);
			holder = new ViewHolder();
			holder.bank_photo = (ImageView) convertView.findViewById(R.id.bank_photo);
			holder.bank_code = (TextView) convertView.findViewById(R.id.bank_code);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Bankcard bankcard = allBankcard.get(position);
		// "6222020200112233" shows as "**** **** **** 2233"; a code of four digits or fewer shows
		// as it is.
		String code = bankcard.getCardcode() == null ? "" : bankcard.getCardcode();
		// A null card number has already become an empty string, so this length check never
		// dereferences null and such a row shows blank.
		if (code.length() > 4) {
			code = "**** **** **** " + code.substring(code.length() - 4);
		}
		holder.bank_code.setText(code);
		// Set the tag before displayImage so the listener can tell whether this view still wants
		// this URL.
		holder.bank_photo.setTag(bankcard.getCardpic());
		ImageLoader.getInstance().displayImage(bankcard.getCardpic(), holder.bank_photo, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// If the row was recycled to a card with a different icon URL, the tag no
						// longer matches and the bitmap is ignored. A null icon URL leaves the tag
						// null, so this branch never runs for it.
						if (holder.bank_photo.getTag() != null && holder.bank_photo.getTag().equals(imageUri)) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							holder.bank_photo.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
		return convertView;
	}

	/**
	 * Row child views, cached as the row's tag.
	 */
	static class ViewHolder {
		ImageView bank_photo;// 银行图标
		TextView bank_code;// 卡号
	}
}
