/*
 * Supplies a ListView with one row per nearby user, showing photo, name, distance text and main
 * material. The caller's list is held without copying. Each getView either inflates a row and
 * caches its child views in a ViewHolder tag, or reuses the holder from a recycled row. Photos
 * load asynchronously through the shared ImageLoader, using options built once in the constructor.
 * Each photo URL is stored as the ImageView's tag, so a late result for a row that has since been
 * recycled is dropped.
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
 * 身边的玩友：头像、名称、距离和主营材质。点击一行由调用方打开他的宝主页。
 */
public class NearAntiqueAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<AntiqueWeiFriendShop> nearAntiques;
	private DisplayImageOptions options;

	public NearAntiqueAdapter(Context context, ArrayList<AntiqueWeiFriendShop> nearAntiques) {
		super();
		this.context = context;
		// Kept by reference: later pages are appended by the owner, who then calls
		// notifyDataSetChanged.
		this.nearAntiques = nearAntiques;
		// Handler() binds to the calling thread's Looper, so the adapter must be constructed on a
		// thread that has one, normally the main thread. RGB_565 and power-of-two sampling keep
		// decoded bitmaps small.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.peopla_default)
				.showImageForEmptyUri(R.drawable.peopla_default)
				.showImageOnFail(R.drawable.peopla_default)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler()).build();
	}

	@Override
	public int getCount() {
		return nearAntiques.size();
	}

	@Override
	public Object getItem(int position) {
		return nearAntiques.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever items are inserted or removed ahead of a
		// row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_near_antique_item, null);
			holder = new ViewHolder();
			holder.iv_userphoto = (ImageView) convertView.findViewById(R.id.iv_userphoto);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_distance_count = (TextView) convertView.findViewById(R.id.tv_distance_count);
			holder.tv_pinmu = (TextView) convertView.findViewById(R.id.tv_pinmu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AntiqueWeiFriendShop friend = nearAntiques.get(position);
		holder.tv_name.setText(friend.getFoundname());
		holder.tv_distance_count.setText(friend.getDistance());
		holder.tv_pinmu.setText("主营:" + friend.getMname());
		// The tag marks which URL this ImageView now wants. It must be set before displayImage so
		// the listener below has something to compare against.
		holder.iv_userphoto.setTag(friend.getUserphoto());
		ImageLoader.getInstance().displayImage(friend.getUserphoto(), holder.iv_userphoto, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Example: a row showing position 3 (URL A) is recycled for position 10
						// (URL B), which resets the tag to B. When A finishes later, A does not
						// equal B and the bitmap is dropped, so the row never shows another user's
						// photo.
						if (holder.iv_userphoto.getTag() != null && holder.iv_userphoto.getTag().equals(imageUri)) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							holder.iv_userphoto.setImageBitmap(loadedImage);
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
		ImageView iv_userphoto;// 头像
		TextView tv_name;// 名称
		TextView tv_distance_count;// 距离
		TextView tv_pinmu;// 主营
	}
}
