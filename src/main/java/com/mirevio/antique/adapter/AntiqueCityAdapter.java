/*
 * Lists nearby antique markets in an antique_city_item layout, each row showing a picture, a
 * numbered name, a distance and a phone number. After getView binds a row, callAndRoute attaches
 * two click handlers. The phone text dials the number with ACTION_CALL, and the "go there" text
 * opens Baidu Map web navigation from GlobalParams.LOCATION to the market's coordinates.
 * callAndRoute is static and package-visible, so AntiqueWeiFrientAdapter reuses it for shop rows.
 * Pictures load asynchronously, and each image view is tagged by URL so results for recycled rows
 * are dropped.
 */
package com.mirevio.antique.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.R;
import com.mirevio.antique.bean.AntiqueCity;
import com.mirevio.antique.global.GlobalParams;

import java.util.ArrayList;

/**
 * 身边的古玩城：图片、序号和名称、距离，电话可以直接拨打，“到这去”打开从本人位置到古玩城的导航。
 * 序号从 firstNumber 开始。
 */
public class AntiqueCityAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<AntiqueCity> cities;
	// 第一行的序号
	private int firstNumber;
	private DisplayImageOptions options;

	/**
	 * The callers pass the application context, so the call and navigation intents are started
	 * as new tasks.
	 */
	public AntiqueCityAdapter(Context context, ArrayList<AntiqueCity> cities, int firstNumber) {
		super();
		this.context = context;
		// Kept by reference: later pages are appended by the owner, who then calls
		// notifyDataSetChanged.
		this.cities = cities;
		this.firstNumber = firstNumber;
		// The shop placeholder is used while loading, for an empty URI and on failure.
		// IN_SAMPLE_POWER_OF_2 decodes at a power-of-two subsample of the source size, which uses
		// less memory than exact scaling. The Handler is bound to the constructing thread.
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
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions and shift if items are inserted before a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflates without a parent when nothing can be recycled, and caches the five child views
		// in the holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.antique_city_item, null);
			holder = new ViewHolder();
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_distance_count = (TextView) convertView.findViewById(R.id.tv_distance_count);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_go_there = (TextView) convertView.findViewById(R.id.tv_go_there);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AntiqueCity city = cities.get(position);
		// With firstNumber 1 the third city shows as "3.名称".
		holder.tv_name.setText((position + firstNumber) + "." + city.getName());
		// The distance is shown as the string the bean holds, with no formatting here.
		holder.tv_distance_count.setText(city.getDistance());
		holder.tv_phone.setText(city.getMobile());
		// Listeners are set again on every bind. This replaces the ones left from the previous
		// item on a recycled row, so clicks always act on the city now shown.
		callAndRoute(context, holder.tv_phone, holder.tv_go_there, city.getMobile(), city.getLat(), city.getLng());
		// The URL tag identifies the request this view currently waits for.
		holder.iv_logo.setTag(city.getPic());
		ImageLoader.getInstance().displayImage(city.getPic(), holder.iv_logo, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The bitmap is applied only if the tag still equals the finished URI, so
						// a late result for a reused row is discarded.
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

	/**
	 * 拨打电话，或从当前位置导航到那里 (古玩城和身边的店铺共用)
	 */
	static void callAndRoute(final Context context, TextView tv_phone, TextView tv_go_there, final String mobile,
			final Double lat, final Double lng) {
		// Both listeners capture the values passed in, not the row, so each click uses the data
		// from the last bind of that row.
		tv_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly from a tel: URI built from the raw number,
				// without opening the dialer first; Android requires the CALL_PHONE permission for
				// this.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		tv_go_there.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is only loaded once a location is known, so LOCATION is set here.
				LatLng start = new LatLng(GlobalParams.LOCATION.getLatitude(), GlobalParams.LOCATION.getLongitude());
				// lat and lng are boxed Doubles that are unboxed into LatLng, so a null coordinate
				// throws a NullPointerException when the button is clicked.
				NaviParaOption para = new NaviParaOption().startPoint(start).endPoint(new LatLng(lat, lng));
				// Opens Baidu Map's web navigation for the route from the start point to the end
				// point.
				BaiduMapNavigation.openWebBaiduMapNavi(para, context);
			}
		});
	}

	/**
	 * Caches the row's child views, keyed to the row view through its tag.
	 */
	static class ViewHolder {
		ImageView iv_logo;// 古玩城图片
		TextView tv_name;// 序号和名称
		TextView tv_distance_count;// 距离
		TextView tv_phone;// 电话
		TextView tv_go_there;// 到这去
	}
}
