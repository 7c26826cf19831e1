/*
 * Binds a list of auction beans to rows that show the name, the price, the like count and a
 * picture loaded in the background. It also turns the like-count text into a button that posts a
 * like to the server. getView reuses rows through ViewHolder and tags the count view with the
 * row's current bean. It then posts the binding through the activity and sets a click listener.
 * The listener reads the uid cookie and opens the login screen when it is empty. Otherwise it
 * sends an asynchronous POST and writes the new count back into the shared bean, and into the row
 * if that row still shows the same bean.
 */
package com.mirevio.antique.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.R;
import com.mirevio.antique.UserloginActivity;
import com.mirevio.antique.bean.AuctionBean;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import com.mirevio.antique.global.UrlPath;

public class NowAuctionAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, read the uid cookie, show toasts and start the login screen.
	 */
	private Context context;
	/**
	 * Held by reference, not copied, so the count follows the caller's list, and like counts
	 * written on success land in the caller's beans.
	 */
	private ArrayList<AuctionBean> nowAuctionBeans;
	/**
	 * One option set, built once in the constructor and shared by every row's image load.
	 */
	private DisplayImageOptions options;

	@Override
	public int getCount() {
		// Read on every call, so a null list throws here.
		return nowAuctionBeans.size();
	}
/**
 * Only used to post each row's binding through runOnUiThread.
 */
private Activity activity;
	public NowAuctionAdapter(Context context,
			ArrayList<AuctionBean> nowAuctionBeans,Activity activity) {
		super();
		this.context = context;
		this.nowAuctionBeans = nowAuctionBeans;
		this.activity=activity;
		// All three placeholders use the same drawable. Images are cached in memory and on disk
		// and decoded as RGB_565, which is 2 bytes per pixel instead of 4 for ARGB_8888. The
		// no-argument Handler binds to the Looper of the thread that builds the adapter, so
		// construction must happen on a Looper thread.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.detail_default_logo)
		// 默认展示的图片
		.showImageForEmptyUri(R.drawable.detail_default_logo)
		// 图片Uri为空的时候展示图片
		.showImageOnFail(R.drawable.detail_default_logo)
		 //加载失败时展示图片
		.resetViewBeforeLoading(false)
		 //加载之前是否重置View
		.cacheInMemory(true)
		 //是否加入缓存到内存，只支持Bitmap
		.cacheOnDisk(true)
		 //是否缓存到SD卡(磁盘)
		.considerExifParams(true)
		 //是否考虑JPEG图像EXIF参数(旋转， 翻转)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.handler(new Handler())
		.build();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so getView reads beans straight from the list instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Returns 0 for every position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// With a null root, the layout_* attributes on the item's root view are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.now_adapter_item, null);
			holder = new ViewHolder();
			holder.iv_home_icon = (ImageView) convertView
					.findViewById(R.id.iv_home_icon);
			holder.tv_market_name = (TextView) convertView
					.findViewById(R.id.tv_market_name);
			holder.tv_market_price = (TextView) convertView
					.findViewById(R.id.tv_market_price);
			holder.tv_now_aution_zan_count = (TextView) convertView
					.findViewById(R.id.tv_now_aution_zan_count);
			// The holder is kept in the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position must be inside the list's range, or get throws.
		final AuctionBean auctionBean = nowAuctionBeans.get(position);
		final ViewHolder itemHolder = holder;
		// The bean is tagged on the count view so the like callback can check by identity that the
		// row still shows this bean.
		holder.tv_now_aution_zan_count.setTag(auctionBean);
		// On the UI thread runOnUiThread runs the Runnable at once, so the row is filled before
		// convertView is returned.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				itemHolder.tv_market_name.setText(auctionBean.getGname());
				// For example, a price of 1200 shows as ¥1200.
				itemHolder.tv_market_price.setText("¥"+auctionBean.getGprice());
				String zanStr=auctionBean.getGpracount();
				// A missing count is shown as 0; the bean itself is left null.
				if(zanStr==null){
					itemHolder.tv_now_aution_zan_count.setText("0");
				}else{
					itemHolder.tv_now_aution_zan_count.setText(auctionBean.getGpracount());
				}
				// The tag lets the load callback skip images meant for a recycled row
				itemHolder.iv_home_icon.setTag(auctionBean.getGpicpath());
				ImageLoader.getInstance().displayImage(auctionBean.getGpicpath(),itemHolder.iv_home_icon, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							final Bitmap loadedImage) {
						// If a row is reused from bean A to bean B, the tag holds B's path, so A's
						// late image does not match and is ignored.
						if (itemHolder.iv_home_icon.getTag() != null
								&& itemHolder.iv_home_icon.getTag().equals(
										imageUri)) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);
							itemHolder.iv_home_icon
									.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// Only defers to the base listener; the fail placeholder from options is
						// shown.
						super.onLoadingFailed(imageUri, view, failReason);
					}
				});
			}
		});
		// A new listener replaces the old one on every bind, so a click always uses the bean this
		// row shows now.
		holder.tv_now_aution_zan_count.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String uid = CookieTask.getCookie("uid", context);
				// TextUtils.isEmpty treats both null and "" as logged out.
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(context,
							UserloginActivity.class);
					context.startActivity(intent);
				} else {
					// A fresh HttpUtils is created for each click.
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					NameValuePair nameValuePairs = new BasicNameValuePair("id",
							auctionBean.getGid());
					params.addBodyParameter(nameValuePairs);
					params.addBodyParameter(new BasicNameValuePair("uid", uid));
					params.addBodyParameter(new BasicNameValuePair("rtype",
							"1"));
					params.addBodyParameter(new BasicNameValuePair("otype",
							"2"));
					params.addBodyParameter(new BasicNameValuePair("source",
							"2"));
					// vcode is the MD5 of the concatenated MD5s of the id, uid, rtype, otype and
					// source values, in that order. Changing any of those field values needs the
					// same change here.
					params.addBodyParameter(new BasicNameValuePair("vcode",
							Md5Utils.MD5(Md5Utils.MD5(auctionBean.getGid())
									+ Md5Utils.MD5(uid)
									+ Md5Utils.MD5("1") + Md5Utils
										.MD5("2") + Md5Utils.MD5("2"))));

					// The response arrives later in these callbacks; the bean and itemHolder
					// captured here may by then belong to a row showing something else.
					httpUtils
							.send(HttpRequest.HttpMethod.POST,
									UrlPath.HOST + "/api/pra_collect.php",
									params,
									new RequestCallBack<String>() {
										@Override
										public void onFailure(
												HttpException arg0, String arg1) {
											// Any request failure shows the disconnected-network
											// toast.
											Toast.makeText(context, "网络已经断开，不能点赞", Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onSuccess(
												ResponseInfo<String> arg0) {
											Message msg = Message.obtain();
											try {
												JSONObject jsonObject = new JSONObject(
														arg0.result);
												String status = jsonObject
														.getString("status");
												if (status.equals("ok")) {
													// A null count becomes "1" without a success toast;
													// a numeric count is incremented after a toast.
													if (auctionBean.getGpracount() == null) {
													auctionBean.setGpracount("1");
														// The bean is updated either way, but the text is
														// changed only when the tag is still this same bean
														// object.
														if (itemHolder.tv_now_aution_zan_count.getTag() == auctionBean) {
															itemHolder.tv_now_aution_zan_count
																	.setText("1");
														}
													} else {
														Toast.makeText(
																context,
																"点赞成功",
																Toast.LENGTH_SHORT)
																.show();
														// For example, "41" becomes 42, and both bean and
														// text read "42". A non-numeric count throws
														// NumberFormatException, which the catch below
														// absorbs, leaving the count unchanged.
														long priseCountAdd = Long.parseLong(auctionBean
																.getGpracount());
														auctionBean.setGpracount((priseCountAdd + 1) + "");
														if (itemHolder.tv_now_aution_zan_count.getTag() == auctionBean) {
															itemHolder.tv_now_aution_zan_count
																	.setText((priseCountAdd + 1)
																			+ "");
														}
													}
												} else if (status
														.equals("009")) {
													String msg1 = jsonObject
															.getString("msg");
													Toast.makeText(
															context,
															msg1, Toast.LENGTH_SHORT)
															.show();
												}

											} catch (Exception e) {
												// Malformed JSON or a missing status or msg key is
												// only logged.
												e.printStackTrace();
											}

										}
									});
				}
			}
		});
		
		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		ImageView iv_home_icon;
		TextView tv_market_name;
		TextView tv_market_price;
		TextView tv_now_aution_zan_count;
	}
}
