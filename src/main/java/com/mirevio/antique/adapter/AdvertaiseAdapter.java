/*
 * Feeds a grid with one cell per AdvertiseListBean, filling a product_item layout with the
 * antique's picture, name and price. The list given to the constructor is read directly on every
 * getCount and getView call. Rows are recycled through a ViewHolder stored as the row view's tag.
 * Pictures load asynchronously through Universal Image Loader, and the image view is tagged with
 * the URL it was last asked to show, so a download that ends after the cell was rebound is
 * dropped.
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
import com.mirevio.antique.bean.AdvertiseListBean;

import java.util.ArrayList;

/**
 * 精彩推荐广告位下的古玩宫格：图片、名称和价格。
 */
public class AdvertaiseAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<AdvertiseListBean> advertaiseBeans;
	private DisplayImageOptions options;

	public AdvertaiseAdapter(Context context, ArrayList<AdvertiseListBean> advertaiseBeans) {
		super();
		this.context = context;
		// Kept by reference: later pages are appended by the owner, who then calls
		// notifyDataSetChanged.
		this.advertaiseBeans = advertaiseBeans;
		// One placeholder covers loading, an empty URI and failure. Images are cached in memory
		// and on disk, scaled to fill the target exactly and decoded as RGB_565, which uses two
		// bytes per pixel and has no alpha. The Handler is bound to the thread that builds the
		// adapter.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.detail_default_logo)
				.showImageForEmptyUri(R.drawable.detail_default_logo)
				.showImageOnFail(R.drawable.detail_default_logo)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler()).build();
	}

	@Override
	public int getCount() {
		return advertaiseBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return advertaiseBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so a row's id changes when items are inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means no recycled row is available: the layout is inflated without a
		// parent, and its child views are looked up once and kept in the holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.product_item, null);
			holder = new ViewHolder();
			holder.iv_concert_icon = (ImageView) convertView.findViewById(R.id.iv_concert_icon);
			holder.tv_concert_name = (TextView) convertView.findViewById(R.id.tv_concert_name);
			holder.tv_concert_price = (TextView) convertView.findViewById(R.id.tv_concert_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AdvertiseListBean goods = advertaiseBeans.get(position);
		holder.tv_concert_name.setText(goods.getMtgname());
		// The price is shown as the bean returns it, with only the currency sign prepended.
		holder.tv_concert_price.setText("¥" + goods.getMtgprice());
		// Tagging the view with this row's URL before the load starts marks which request the
		// possibly recycled view now belongs to.
		holder.iv_concert_icon.setTag(goods.getMtgpicpath());
		ImageLoader.getInstance().displayImage(goods.getMtgpicpath(), holder.iv_concert_icon, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The bitmap is applied only if the view is still tagged with the URI that
						// finished; if the cell was rebound meanwhile, the result is ignored.
						if (holder.iv_concert_icon.getTag() != null
								&& holder.iv_concert_icon.getTag().equals(imageUri)) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							holder.iv_concert_icon.setImageBitmap(loadedImage);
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
	 * Holds the row's child views so getView does not repeat findViewById on recycled rows.
	 */
	static class ViewHolder {
		ImageView iv_concert_icon;// 古玩图片
		TextView tv_concert_name;// 古玩名称
		TextView tv_concert_price;// 价格
	}
}
