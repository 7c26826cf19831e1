/*
 * Lists nearby shops using the same antique_city_item layout as the market list, plus a
 * main-material line. Each row shows the owner's photo, a number and shop name, a distance, the
 * main material and a phone number. AntiqueCityAdapter.callAndRoute wires the call and navigation
 * clicks from the shop's mobile number and coordinates. Numbering always starts at 1, since there
 * is no offset parameter. Photos load asynchronously, and each image view is tagged with its URL
 * so that a download finishing after the row was reused is discarded.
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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.R;
import com.mirevio.antique.bean.AntiqueWeiFriendShop;

import java.util.ArrayList;

/**
 * 身边的文玩店：头像、序号和店名、距离、主营材质，电话可以直接拨打，“到这去”打开从本人位置到店铺的导航。
 */
public class AntiqueWeiFrientAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<AntiqueWeiFriendShop> shops;
	private DisplayImageOptions options;

	/**
	 * The callers pass the application context, so the call and navigation intents are started
	 * as new tasks.
	 */
	public AntiqueWeiFrientAdapter(Context context, ArrayList<AntiqueWeiFriendShop> shops) {
		super();
		this.context = context;
		// Kept by reference: later pages are appended by the owner, who then calls
		// notifyDataSetChanged.
		this.shops = shops;
		// The same placeholder covers loading, an empty URI and failure. Photos are cached in
		// memory and on disk, subsampled by powers of two and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.antique_city_shop)
				.showImageForEmptyUri(R.drawable.antique_city_shop)
				.showImageOnFail(R.drawable.antique_city_shop)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler()).build();
	}

	@Override
	public int getCount() {
		return shops.size();
	}

	@Override
	public Object getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates only when no recycled row is available, and looks up all six child views once.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.antique_city_item, null);
			holder = new ViewHolder();
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_distance_count = (TextView) convertView.findViewById(R.id.tv_distance_count);
			// tv_pinmu must exist in antique_city_item, or the setText below fails with a
			// NullPointerException; the market adapter inflates the same layout but never looks
			// this view up.
			holder.tv_pinmu = (TextView) convertView.findViewById(R.id.tv_pinmu);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_go_there = (TextView) convertView.findViewById(R.id.tv_go_there);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AntiqueWeiFriendShop shop = shops.get(position);
		// The third shop shows as "3.名称".
		holder.tv_name.setText((position + 1) + "." + shop.getFoundname());
		holder.tv_distance_count.setText(shop.getDistance());
		// The label "主营:" is followed by the material name; a null name prints as "null".
		holder.tv_pinmu.setText("主营:" + shop.getMname());
		holder.tv_phone.setText(shop.getUsermobile());
		// The shared helper replaces both click listeners on every bind, so a recycled row calls
		// and routes to the shop it now shows.
		AntiqueCityAdapter.callAndRoute(context, holder.tv_phone, holder.tv_go_there, shop.getUsermobile(), shop.getLat(), shop.getLng());
		// The photo URL is stored as the tag so the load callback can check that the row still
		// wants this image.
		holder.iv_logo.setTag(shop.getUserphoto());
		ImageLoader.getInstance().displayImage(shop.getUserphoto(), holder.iv_logo, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// A bitmap whose URI no longer matches the tag belongs to an earlier item
						// and is dropped.
						if (holder.iv_logo.getTag() != null && holder.iv_logo.getTag().equals(imageUri)) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							holder.iv_logo.setImageBitmap(loadedImage);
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
		ImageView iv_logo;// 头像
		TextView tv_name;// 序号和店名
		TextView tv_distance_count;// 距离
		TextView tv_pinmu;// 主营
		TextView tv_phone;// 电话
		TextView tv_go_there;// 到这去
	}
}
