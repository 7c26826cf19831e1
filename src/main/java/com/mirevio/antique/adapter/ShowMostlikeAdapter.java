/*
 * Binds a popularity-ranked list of ShowBean items to list rows, each with a name, a popularity
 * figure, a distinct rank badge for each of the first three positions and a cover image loaded
 * through Universal Image Loader. getView inflates a row once and caches its views in a ViewHolder
 * held as the row's tag. It posts the text, badge and image binding through the host activity's
 * runOnUiThread. Tapping the cover opens ShowdetailActivity for that item. Tapping the share area
 * opens a share dialog from showShare, and a failed image load also shows a short toast.
 */
package com.mirevio.antique.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.R;
import com.mirevio.antique.ShowdetailActivity;
import com.mirevio.antique.bean.ShowBean;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.utils.ShareUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowMostlikeAdapter extends BaseAdapter{
	private Context context;
	/**
	 * Held by reference rather than copied; count, item lookup and binding all read it directly by
	 * index.
	 */
	private ArrayList<ShowBean> shows;
	private Activity activity;
	/**
	 * Overwritten by each getView call; the Runnable posted from getView reads whatever this field
	 * holds when it executes.
	 */
	private ViewHolder viewHolder=null;
	private DisplayImageOptions options;
	public ShowMostlikeAdapter(Context context, ArrayList<ShowBean> shows,Activity activity) {
		super();
		// Shared by all rows: one placeholder for loading, an empty URI and failure, caching in
		// memory and on disk, power-of-two downsampling and RGB_565 pixels. new Handler() takes
		// the Looper of the thread running the constructor, which therefore needs one.
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.show_16_9)
				.showImageForEmptyUri(R.drawable.show_16_9)
				.showImageOnFail(R.drawable.show_16_9).resetViewBeforeLoading(false)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler()).build();
		this.context = context;
		this.shows = shows;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return shows.size();
	}

	@Override
	public Object getItem(int position) {
		return shows.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so it moves when the list changes ahead of that row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			// The row is built only when the list hands over no recycled view. The holder then
			// saves the view lookups for later binds.
			convertView = LayoutInflater.from(context).inflate(R.layout.show_mostlike_adapter_item, null);
			viewHolder = new ViewHolder();
			viewHolder.show_index_img = (ImageView) convertView.findViewById(R.id.show_index_img);
			viewHolder.show_index_name=(TextView) convertView.findViewById(R.id.show_index_name);
			viewHolder.show_index_click=(TextView) convertView.findViewById(R.id.show_index_click);
			viewHolder.show_index_left_top_bg = (ImageView) convertView.findViewById(R.id.show_index_left_top_bg);
			viewHolder.share = (LinearLayout) convertView.findViewById(R.id.share);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
				
		// Captured by the Runnable and the click listeners, so each of them uses the item bound at
		// this position.
		final ShowBean goods =  shows.get(position);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				viewHolder.show_index_name.setText(goods.getName());
				// For example, a click count of 35 shows as "宝贝人气：35".
				viewHolder.show_index_click.setText("宝贝人气："+goods.getClickcount());
				// Positions 0, 1 and 2 each get their own rank badge. Later rows clear it.
				if (position == 0) {
					viewHolder.show_index_left_top_bg.setImageResource(R.drawable.mostlike_hg);
				}
				if (position == 1) {
					viewHolder.show_index_left_top_bg.setImageResource(R.drawable.mostlike_hg_2);
				}
				if (position == 2) {
					viewHolder.show_index_left_top_bg.setImageResource(R.drawable.mostlike_hg_3);
				}
				if (position > 2) {
					// Clearing is needed because a recycled row could still show a badge from rank
					// 0 to 2.
					viewHolder.show_index_left_top_bg.setImageDrawable(null);
				}
			
				
				// The expected URL is stored on the ImageView so a late result for an older URL
				// can be recognised.
				viewHolder.show_index_img.setTag(goods.getPicpath());
				ImageLoader.getInstance().displayImage(goods.getPicpath(),
						viewHolder.show_index_img, options,
						new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						// The bitmap is applied only if the view still expects this URI. A row
						// that was recycled to another item in the meantime keeps its new image.
						if (view != null && view.getTag() != null&& view.getTag().equals(imageUri)) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);
							((ImageView) view).setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						// Besides the configured failure placeholder, each failed load shows a
						// short toast, so several failing rows show several toasts.
						Toast.makeText(context, "图片加载失败", Toast.LENGTH_SHORT).show();
					}
				});
			}

			
		});   
		
		// Set again on every bind, so the tap always follows the item the recycled row currently
		// holds.
		viewHolder.show_index_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ShowdetailActivity.class);
				// getId() plus "" turns the id into a String extra, for example 42 becomes "42".
				intent.putExtra("id", goods.getId()+"");
				context.startActivity(intent);
			}
		});
		viewHolder.share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share arguments come from the same captured item: cover path as the image,
				// share URL as the link, name as the description.
				showShare(goods.getPicpath(), goods.getShareurl(), goods.getName());
			}
		});
		return convertView;
	}
	static class ViewHolder {
		ImageView show_index_img;
		TextView show_index_name;
		TextView show_index_click;
		ImageView show_index_left_top_bg;
		LinearLayout share;
		
	}
	
	/**
	 * 
	 * @param firstPic 封面
	 * @param shareUrl    分享URL
	 * @param goodName  物品名
	 */
		@SuppressWarnings("deprecation")
		private void showShare(String firstPic,String shareUrl,String goodName) {
			// The share dialog is built from scratch on every call, after initialising ShareSDK
			// with the adapter's context.
			OnekeyShare oks = new OnekeyShare();
			String icon = firstPic;
			String title = GlobalParams.SHARE_TITLE;
			String text = goodName;//描述
			ShareSDK.initSDK(context);
			oks.setNotification(R.drawable.ic_launcher, context.getResources().getString(R.string.sharing));
			ShareUtils.hiddenSharePlateform(oks);
			oks.setUrl(shareUrl);
			oks.setImageUrl(icon);
			// The title, name and link are joined with single spaces. For example, the title "T",
			// the name "Vase" and the link "u" give "T Vase u".
			oks.setText(title + " "+text + " "+shareUrl);
			oks.setTitle(title);
			oks.setTitleUrl(shareUrl);
			oks.setSite("文顽派");
			oks.setSiteUrl(shareUrl);
			oks.setCallback(new OneKeyShareCallback());
			// False keeps the dialog visible to the user rather than posting without it.
			oks.setSilent(false);
			oks.disableSSOWhenAuthorize();
			// 将快捷分享的操作结果将通过OneKeyShareCallback回调
			oks.show(context);
		}

		/**
		 * Its three callbacks are passed to the share dialog: an error prints the stack trace, and
		 * a success or a cancel does nothing.
		 */
		public class OneKeyShareCallback implements PlatformActionListener {
			@Override
			public void onError(Platform plat, int action, Throwable t) {
				t.printStackTrace();
			}

			@Override
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> res) {
			}

			@Override
			public void onCancel(Platform plat, int action) {
			}
		}
}
