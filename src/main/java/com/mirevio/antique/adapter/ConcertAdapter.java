/*
 * Binds MtGoods items to rows showing a name, price, picture and zan count, reusing rows through
 * ViewHolder and loading pictures with Universal Image Loader. Tags on the picture and count views
 * let async callbacks skip rows that were recycled. Tapping the count area checks the uid cookie
 * and GlobalParams.NETWORKSTATE, then posts to pra_collect.php. On ok it updates the goods' count
 * both in the bean and in the row, and it shows toasts straight from the callback.
 */
package com.mirevio.antique.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.R;
import com.mirevio.antique.UserloginActivity;
import com.mirevio.antique.bean.MtGoods;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import com.mirevio.antique.global.UrlPath;

public class ConcertAdapter extends BaseAdapter {
	private Context context;
	
	/**
	 * Null under the one-argument constructor, in which case getView binds nothing and returns the
	 * bare row.
	 */
	private ArrayList<MtGoods> allAntiques;
	private DisplayImageOptions options;
	
	/**
	 * Uses the same options as AuctionAdapter plus an explicit SimpleBitmapDisplayer; the Handler
	 * inside is tied to the constructing thread.
	 */
	public ConcertAdapter(Context context, ArrayList<MtGoods> allAntiques) {
		super();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.detail_default_logo)
		.showImageForEmptyUri(R.drawable.detail_default_logo)
		.showImageOnFail(R.drawable.detail_default_logo)
		.resetViewBeforeLoading(false).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.handler(new Handler()).build();
		this.context = context;
		this.allAntiques = allAntiques;
	}
	@Override
	public int getCount() {
		return allAntiques.size();
	}
	/**
	 * Sets only context, leaving options and allAntiques null, so getCount needs the two-argument
	 * form.
	 */
	public ConcertAdapter(Context context) {
		super();
		this.context = context;
	}
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.concert_adapter_item, null);
			holder = new ViewHolder();
			holder.tv_concert_name = (TextView) convertView.findViewById(R.id.tv_concert_name);
			holder.tv_concert_price = (TextView) convertView.findViewById(R.id.tv_concert_price);
			holder.iv_concert_icon = (ImageView) convertView.findViewById(R.id.iv_concert_icon);
			holder.ll_market_mtgpraise = (LinearLayout) convertView.findViewById(R.id.ll_market_mtgpraise);
			holder.tv_concert_zan_count = (TextView) convertView.findViewById(R.id.tv_concert_zan_count);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With a null list, no data or listener is bound and the row keeps whatever it showed
		// before.
		if (allAntiques != null) {
			final MtGoods goods = allAntiques.get(position);
			holder.tv_concert_name.setText(goods.getMtgname());
			holder.tv_concert_price.setText("¥" + goods.getMtgprice());
			// A null count shows as 0 without writing anything back to the goods.
			if (goods.getMtgpraise()==null) {
				holder.tv_concert_zan_count.setText("0");
			} else {
				holder.tv_concert_zan_count.setText(goods.getMtgpraise());
			}
			// The URL tag guards the image callback, and the goods tag guards the count update
			// after the network reply.
			holder.iv_concert_icon.setTag(goods.getMtgpicpath());
			holder.tv_concert_zan_count.setTag(goods);
			ImageLoader.getInstance().displayImage(goods.getMtgpicpath(), holder.iv_concert_icon, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// The bitmap is applied only while the picture view's tag still equals the URI
					// that finished loading.
					if (holder.iv_concert_icon.getTag()!=null&&holder.iv_concert_icon.getTag().equals(imageUri)) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						holder.iv_concert_icon.setImageBitmap(loadedImage);
					}
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
				}
			});
			// The listener sits on the whole ll_market_mtgpraise layout, not only on the count
			// text.
			holder.ll_market_mtgpraise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// A null or empty uid cookie opens UserloginActivity instead of posting.
					final String uid = CookieTask.getCookie("uid", context);
					
					if (TextUtils.isEmpty(uid)) {
						Intent intent = new Intent(context, UserloginActivity.class);
						context.startActivity(intent);
					}else {
						// A NETWORKSTATE value of "error" stops the tap before any request is
						// built.
						if (GlobalParams.NETWORKSTATE.equals("error")) {
							Toast.makeText(context, "网络已经断开，不能点赞", Toast.LENGTH_SHORT).show();
						} else {
							HttpUtils httpUtils = new HttpUtils();
							RequestParams params = new RequestParams();
							NameValuePair nameValuePair1 = new BasicNameValuePair("id", goods.getMtgid());
							params.addBodyParameter(nameValuePair1);
							NameValuePair nameValuePair2 = new BasicNameValuePair("uid", uid);
							params.addBodyParameter(nameValuePair2);
							// The fixed values are rtype 1, otype 1 and source 2; otype differs
							// from the 2 in AuctionAdapter. vcode hashes the same literals in the
							// same order, so both must change together.
							NameValuePair nameValuePair3 = new BasicNameValuePair("rtype", "1");
							params.addBodyParameter(nameValuePair3);
							NameValuePair nameValuePair4 = new BasicNameValuePair("otype", "1");
							params.addBodyParameter(nameValuePair4);
							NameValuePair nameValuePair5 = new BasicNameValuePair("source", "2");
							params.addBodyParameter(nameValuePair5);
							// vcode is the MD5 of the concatenated MD5s of id, uid, rtype, otype and source
							NameValuePair nameValuePair6 = new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(goods.getMtgid())+Md5Utils.MD5(uid)
									+Md5Utils.MD5("1")+Md5Utils.MD5("1")+Md5Utils.MD5("2")));
							params.addBodyParameter(nameValuePair6);
							httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/pra_collect.php", params
									, new RequestCallBack<String>() {

										@Override
										public void onFailure(HttpException arg0, String arg1) {
											Toast.makeText(context, "网络已经断开，不能点赞", Toast.LENGTH_SHORT).show();
										}

										@Override
										public void onSuccess(ResponseInfo<String> arg0) {
											try {
												JSONObject jsonObject = new JSONObject(arg0.result);
												String status = jsonObject.getString("status");
												// On ok the toast is shown before the count changes.
												// A null count becomes "1"; otherwise, e.g., "7"
												// parses to 7, becomes 8 and is stored as "8". A
												// non-numeric count throws into the catch and leaves
												// the count as it was.
												if (status.equals("ok")) {
													Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
													if (goods.getMtgpraise()==null) {
														goods.setMtgpraise("1");
														// This is an identity check: the row text changes
														// only if the row still holds this goods object,
														// while the bean itself is always updated.
														if (holder.tv_concert_zan_count.getTag() == goods) {
															holder.tv_concert_zan_count.setText("1");
														}
													}else {
														long zanCount = Long.parseLong(goods.getMtgpraise());
														long countAdd = ++zanCount;
														goods.setMtgpraise(countAdd+"");
														if (holder.tv_concert_zan_count.getTag() == goods) {
															holder.tv_concert_zan_count.setText(countAdd+"");
														}
													}
												}
												// Status 009 toasts the server's msg text; any other
												// status shows nothing.
												if (status.equals("009")) {
													String msg = jsonObject.getString("msg");
													Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
												}
											} catch (Exception e) {
												// Bad JSON, a missing status or msg key, or a bad
												// count ends here with only a stack trace.
												e.printStackTrace();
											}
										}
							});
						}
					}
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Non-static inner class, so each holder keeps a reference to the adapter.
	 */
	class ViewHolder{
		TextView tv_concert_name;
		TextView tv_concert_price;
		ImageView iv_concert_icon;
		LinearLayout ll_market_mtgpraise;
		TextView tv_concert_zan_count;
	}
}
