/*
 * Shows one bank icon per BankcardBean in a list row, loading each picture URL through Universal
 * Image Loader with down-sampled, cached bitmaps. getView reuses rows by keeping the holder in the
 * row's tag. It also tags the ImageView with the URL, so a finished load is applied only to a row
 * still showing that URL.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.R;
import com.mirevio.antique.bean.BankcardBean;

import java.util.ArrayList;

public class BankcardAdapter extends BaseAdapter {
	private Context context;
	
	private ArrayList<BankcardBean> allBankcard;
	/**
	 * Holds the holder of the row bound last; getView reassigns it on every call. The image
	 * callback does not read it and uses the view it is passed instead.
	 */
	private ViewHolder viewHolder = null;
	/**
	 * IN_SAMPLE_POWER_OF_2 decodes at a power-of-two fraction of full size, and the placeholder
	 * covers loading, an empty URI and failure.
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
	
	public BankcardAdapter(Context context,
			ArrayList<BankcardBean> allBankcard) {
		super();
		this.context = context;
		this.allBankcard = allBankcard;
	}
	@Override
	public int getCount() {
		return allBankcard.size();
	}

	/**
	 * Returns null here and id 0 below for every position, so callers read allBankcard directly.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		BankcardBean bankcard = allBankcard.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.bankcard_adapter_item, null);
			viewHolder = new ViewHolder();
			viewHolder.bank_photo = (ImageView) convertView.findViewById(R.id.bank_photo);
			

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The URL tag is compared in onLoadingComplete, so a recycled row never shows the icon of
		// an item it no longer holds.
		viewHolder.bank_photo.setTag(bankcard.getBankPic());
		ImageLoader.getInstance().displayImage(bankcard.getBankPic(), 
				viewHolder.bank_photo, options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Checks the callback's own view rather than viewHolder, which may already
						// point at another row by the time the load ends.
						if (view != null && view.getTag() != null && view.getTag().equals(imageUri)) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((ImageView) view).setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}

				});
		return convertView;
	}

 /**
  * Non-static inner class, so each holder keeps a reference to its adapter.
  */
 public class ViewHolder{
	ImageView bank_photo;//银行图标
}

	
}
