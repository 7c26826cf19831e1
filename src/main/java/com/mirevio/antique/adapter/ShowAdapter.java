/*
 * Binds a list of ShowBean items to list rows, each showing a name, a play count, a corner badge
 * on the first three rows and a cover image loaded through Universal Image Loader. getView
 * inflates a row once and keeps its child views in a ViewHolder stored as the row's tag, so
 * recycled rows skip the lookups. Text, badge and image are set in a Runnable posted through the
 * host activity's runOnUiThread, while the tap handlers are attached directly. Tapping the cover
 * opens ShowdetailActivity for the item, and tapping the share area builds a share dialog in
 * showShare whose results reach OneKeyShareCallback.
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

public class ShowAdapter extends BaseAdapter{
	private Context context;
	
	/**
	 * The caller's list is kept by reference, not copied, so every count, item lookup and bind
	 * reads its current contents.
	 */
	private ArrayList<ShowBean> shows;
	private Activity activity;
	/**
	 * Reassigned by every getView call; the posted Runnable reads this field at the moment it
	 * runs.
	 */
	private ViewHolder viewHolder=null;
	private DisplayImageOptions options;
	public ShowAdapter(Context context, ArrayList<ShowBean> shows,Activity activity) {
		super();
		// Every row uses these options: a placeholder while loading, for an empty URI and on
		// failure, memory and disk caching, power-of-two downsampling and RGB_565 at 2 bytes per
		// pixel instead of 4. The no-argument Handler binds to the constructing thread's Looper,
		// so the adapter must be built on a thread that has one.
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
		// The position is also the id, so a row's id changes when items are inserted or removed
		// before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			// A null convertView means the list has no row to recycle, so a new row is inflated
			// and its views are found once.
			convertView = LayoutInflater.from(context).inflate(R.layout.show_adapter_item, null);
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
				
		// Declared final so the Runnable and both listeners can capture it. Each listener
		// therefore acts on the item this row was last bound to.
		final ShowBean goods =  shows.get(position);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				viewHolder.show_index_name.setText(goods.getName());
				// For example, a click count of 12 gives the text "播放：12次".
				viewHolder.show_index_click.setText("播放："+goods.getClickcount()+"次");
				// Rows 0, 1 and 2 get the badge. Later rows clear it explicitly, because a
				// recycled row may still carry a badge from an earlier position.
				if(position<3){
					viewHolder.show_index_left_top_bg.setImageResource(R.drawable.left_top_bg);
				}else{
					viewHolder.show_index_left_top_bg.setImageDrawable(null);
				}
				
				// The tag records which URL this ImageView now expects. The listener compares it
				// before applying a bitmap.
				viewHolder.show_index_img.setTag(goods.getPicpath());
				ImageLoader.getInstance().displayImage(goods.getPicpath(),
						viewHolder.show_index_img, options,
						new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						// A recycled view may have been rebound to another URL before this load
						// finished. In that case its tag no longer matches and the late bitmap is
						// dropped.
						if (view != null && view.getTag() != null&& view.getTag().equals(imageUri)) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);
							((ImageView) view).setImageBitmap(loadedImage);
						}
					}
					@Override
					public void onLoadingFailed(String imageUri,
							View view, FailReason failReason) {
							// Only the base behaviour runs here, so the row shows the failure
							// placeholder configured in options.
							super.onLoadingFailed(imageUri, view,
									failReason);
					}
				});
			}

			
		});   
		
		// Listeners are replaced on every bind, so a recycled row opens the item it currently
		// shows.
		viewHolder.show_index_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ShowdetailActivity.class);
				// The id is sent as a String built by concatenation, so an id of 7 arrives as "7".
				intent.putExtra("id", goods.getId()+"");
				context.startActivity(intent);
			}
		});
		viewHolder.share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
		LinearLayout wrap_box;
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
			// A new OnekeyShare is configured on each tap, and the SDK is initialised with the
			// adapter's context before the dialog is filled.
			OnekeyShare oks = new OnekeyShare();
			String icon = firstPic;
			String title = GlobalParams.SHARE_TITLE;
			String text = goodName;//描述
			ShareSDK.initSDK(context);
			oks.setNotification(R.drawable.ic_launcher, context.getResources().getString(R.string.sharing));
			ShareUtils.hiddenSharePlateform(oks);
			oks.setUrl(shareUrl);
			oks.setImageUrl(icon);
			// The body is the item name, a space and the link. For example, the name "Vase" and
			// the link "u" give "Vase u".
			oks.setText(text + " "+shareUrl);
			oks.setTitle(title);
			oks.setTitleUrl(shareUrl);
			oks.setSite("文顽派");
			oks.setSiteUrl(shareUrl);
			oks.setCallback(new OneKeyShareCallback());
			// Non-silent, so the user sees the share dialog instead of sharing straight away.
			oks.setSilent(false);
			oks.disableSSOWhenAuthorize();
			// 将快捷分享的操作结果将通过OneKeyShareCallback回调
			oks.show(context);
		}

		/**
		 * Errors only print a stack trace, and completion and cancellation are ignored, so the
		 * list is never told how a share ended.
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
