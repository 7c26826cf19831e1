/*
 * Binds MtGoods to market_adapter_item cells showing a picture, name, price and like count, and
 * makes the like count a button that posts a like to the server. getView fills the cell inside
 * runOnUiThread, then sets a click listener. The listener checks for a login cookie and the
 * network state, then sends a signed POST through xUtils' HttpUtils. On an "ok" reply the goods
 * object's like count is increased in place. The visible text changes only if the cell still shows
 * that same object, which is tracked through the like view's tag.
 */
package com.mirevio.antique.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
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
import com.mirevio.antique.bean.MtGoods;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 古玩的宫格：图片、名称、价格和点赞数，点赞数可以点击点赞。flag 为 1 时（宝主页）剩余数量为 0
 * 的古玩在名称后标出“(已卖出)”；flag 为 0 的列表没有剩余数量，不标。
 */
public class MarketAdapter extends BaseAdapter {
	private Context context;

	private ArrayList<MtGoods> allAntiques;
	/**
	 * Used only to run the cell-binding work through runOnUiThread.
	 */
	private Activity activity;
	// 1 宝主页，0 市场和搜索
	private int flag;
	private DisplayImageOptions options;

	public MarketAdapter(Context context, ArrayList<MtGoods> allAntiques, Activity activity, int flag) {
		super();
		this.context = context;
		// Kept by reference: later pages are appended by the owner, who then calls
		// notifyDataSetChanged.
		this.allAntiques = allAntiques;
		this.activity = activity;
		this.flag = flag;
		// Market placeholder for loading, an empty URI and failure. Images are cached in memory
		// and on disk, scaled exactly to the target and decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.market_antique_default_logo)
				.showImageForEmptyUri(R.drawable.market_antique_default_logo)
				.showImageOnFail(R.drawable.market_antique_default_logo)
				.resetViewBeforeLoading(false).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler()).build();
	}

	@Override
	public int getCount() {
		return allAntiques.size();
	}

	@Override
	public Object getItem(int position) {
		return allAntiques.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// A fresh cell is inflated without a parent only when nothing can be recycled, and its
			// four child views are cached in the holder.
			convertView = LayoutInflater.from(context).inflate(R.layout.market_adapter_item, null);
			holder = new ViewHolder();
			holder.iv_home_icon = (ImageView) convertView.findViewById(R.id.iv_home_icon);
			holder.tv_market_name = (TextView) convertView.findViewById(R.id.tv_market_name);
			holder.tv_market_price = (TextView) convertView.findViewById(R.id.tv_market_price);
			holder.tv_zan_count = (TextView) convertView.findViewById(R.id.tv_zan_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MtGoods goods = allAntiques.get(position);
		// A final copy of the holder so the runnable and the anonymous listeners can capture it.
		final ViewHolder itemHolder = holder;
		// The goods object is tagged on the like view so the asynchronous like reply can check, by
		// reference identity, that the cell has not been rebound to another item.
		holder.tv_zan_count.setTag(goods);
		// getView runs on the UI thread, where runOnUiThread runs the action at once.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String isSold = "";
				// Example: with flag 1 and a count of 0, the name reads "name(已卖出)". With flag 0,
				// the count is never read.
				if (flag == 1 && goods.getCount() == 0) {
					isSold = "(已卖出)";
				}
				itemHolder.tv_market_name.setText(goods.getMtgname() + isSold);
				itemHolder.tv_market_price.setText("¥" + goods.getMtgprice());
				// A missing like count is shown as 0.
				if (goods.getMtgpraise() == null) {
					itemHolder.tv_zan_count.setText("0");
				} else {
					itemHolder.tv_zan_count.setText(goods.getMtgpraise());
				}
				// The tag lets the load callback skip images meant for a recycled cell.
				itemHolder.iv_home_icon.setTag(goods.getMtgpicpath());
				ImageLoader.getInstance().displayImage(goods.getMtgpicpath(), itemHolder.iv_home_icon, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (itemHolder.iv_home_icon.getTag() != null
										&& itemHolder.iv_home_icon.getTag().equals(imageUri)) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									itemHolder.iv_home_icon.setImageBitmap(loadedImage);
								}
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view, failReason);
							}
						});
			}
		});
		holder.tv_zan_count.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A stored uid cookie marks a logged-in user; without one, the login screen opens
				// and no request is sent.
				final String uid = CookieTask.getCookie("uid", context);
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(context, UserloginActivity.class);
					context.startActivity(intent);
				} else if (GlobalParams.NETWORKSTATE.equals("error")) {
					Toast.makeText(context, "网络已经断开，不能点赞", Toast.LENGTH_SHORT).show();
				} else {
					// The body carries the goods id and the uid, plus fixed rtype, otype and
					// source codes.
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					NameValuePair nameValuePairs = new BasicNameValuePair("id", goods.getMtgid());
					params.addBodyParameter(nameValuePairs);
					params.addBodyParameter(new BasicNameValuePair("uid", uid));
					params.addBodyParameter(new BasicNameValuePair("rtype", "1"));
					// otype "1" is a market antique, as in ConcertAdapter.
					params.addBodyParameter(new BasicNameValuePair("otype", "1"));
					params.addBodyParameter(new BasicNameValuePair("source", "2"));
					// vcode is the MD5 of the concatenated MD5s of id, uid, rtype, otype and source
					params.addBodyParameter(new BasicNameValuePair("vcode",
							Md5Utils.MD5(Md5Utils.MD5(goods.getMtgid()) + Md5Utils.MD5(uid)
									+ Md5Utils.MD5("1") + Md5Utils.MD5("1") + Md5Utils.MD5("2"))));
					// The like request posts to pra_collect.php under UrlPath.HOST.
					httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/pra_collect.php", params,
							new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException arg0, String arg1) {
									// Any transport failure shows the same disconnected message,
									// and the count is left unchanged.
									Toast.makeText(context, "网络已经断开，不能点赞", Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									try {
										JSONObject jsonObject = new JSONObject(arg0.result);
										// getString throws if status is missing; the catch below
										// then swallows the error and nothing is shown.
										String status = jsonObject.getString("status");
										if (status.equals("ok")) {
											Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
											if (goods.getMtgpraise() == null) {
												goods.setMtgpraise("1");
												if (itemHolder.tv_zan_count.getTag() == goods) {
													itemHolder.tv_zan_count.setText("1");
												}
											} else {
												// Example: a stored count of "41" becomes "42" on
												// the goods object, and also in the view if the cell
												// is still bound to it. A non-numeric count makes
												// parseLong throw before anything changes.
												long zanCount = Long.parseLong(goods.getMtgpraise());
												goods.setMtgpraise((zanCount + 1) + "");
												if (itemHolder.tv_zan_count.getTag() == goods) {
													itemHolder.tv_zan_count.setText((zanCount + 1) + "");
												}
											}
										} else if (status.equals("009")) {
											// Status 009 carries a server message, which is shown
											// as is; any other status is ignored.
											String msg = jsonObject.getString("msg");
											Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
										}
									} catch (Exception e) {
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
	 * Caches the cell's child views; tv_zan_count also carries the bound goods object as its tag.
	 */
	static class ViewHolder {
		ImageView iv_home_icon;// 古玩图片
		TextView tv_market_name;// 古玩名称
		TextView tv_market_price;// 价格
		TextView tv_zan_count;// 点赞数
	}
}
