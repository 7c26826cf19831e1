/*
 * Feeds a grid of advertisement pictures, with one image-only cell per AdvertiseBean. The adapter
 * sets no click handling; getItem returns the AdvertiseBean at a position for the owner to act on.
 * Each picture is fetched by Universal Image Loader, with the advertisement placeholder shown
 * while loading, for an empty URI or on failure. The image view is tagged with its URL so that
 * late results for recycled cells are dropped.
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.R;
import com.mirevio.antique.bean.AdvertiseBean;

import java.util.ArrayList;

/**
 * 市场页“演出”宫格：每格是一个精彩推荐广告位的图片，点击后由调用方打开该广告位下的古玩列表。
 */
public class MarketConcertAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<AdvertiseBean> advertiseBeans;
	private DisplayImageOptions options;

	public MarketConcertAdapter(Context context, ArrayList<AdvertiseBean> advertiseBeans) {
		super();
		this.context = context;
		// Stored by reference, so the owner's later changes to this list show after
		// notifyDataSetChanged.
		this.advertiseBeans = advertiseBeans;
		// EXACTLY scales the decoded image to fill the target size. RGB_565 uses half the memory
		// of ARGB_8888 but drops transparency. Images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.advertaise_default_logo)
				.showImageForEmptyUri(R.drawable.advertaise_default_logo)
				.showImageOnFail(R.drawable.advertaise_default_logo)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler()).build();
	}

	@Override
	public int getCount() {
		return advertiseBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return advertiseBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.market_concert_adapter_item, null);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AdvertiseBean advertiseBean = advertiseBeans.get(position);
		// The URL tag records which picture this possibly recycled view is now waiting for.
		holder.iv_pic.setTag(advertiseBean.getPic());
		ImageLoader.getInstance().displayImage(advertiseBean.getPic(), holder.iv_pic, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// A load that finishes after the cell was rebound no longer matches the
						// tag, and its bitmap is ignored.
						if (holder.iv_pic.getTag() != null && holder.iv_pic.getTag().equals(imageUri)) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							holder.iv_pic.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_pic;// 广告图片
	}
}
