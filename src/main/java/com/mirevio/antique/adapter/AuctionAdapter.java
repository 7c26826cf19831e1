/*
 * Binds a list of AuctionBean items to auction rows, each showing a picture, name, price, a
 * sale-mode badge and a zan count. getView reuses row views through ViewHolder and loads the
 * picture with Universal Image Loader. It tags views with the bound data so that late callbacks
 * can tell whether a row has been recycled. Tapping the count either opens the login screen or
 * posts to pra_collect.php. The response updates the bean and the row, and toasts go through the
 * handler field using the SCUCCESS and FAILED codes.
 */
package com.mirevio.antique.adapter;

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

public class AuctionAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, not copied; the network callback writes new counts back into these beans,
	 * so the caller's list sees them too.
	 */
	private ArrayList<AuctionBean> nowAuctionBeans;
	private DisplayImageOptions options;
	/**
	 * Message codes read by handler: SCUCCESS shows a fixed success toast, and FAILED shows the
	 * server text carried in msg.obj.
	 */
	private static final int SCUCCESS = 1;
	private static final int FAILED = 2;
	public AuctionAdapter(Context context, ArrayList<AuctionBean> nowAuctionBeans) {
		super();
		this.context = context;
		this.nowAuctionBeans = nowAuctionBeans;
		// A placeholder drawable covers loading, an empty URI and failure. ImageScaleType.NONE
		// keeps the full-size bitmap, and RGB_565 uses 2 bytes per pixel against ARGB_8888's 4.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.detail_default_logo)
		.showImageForEmptyUri(R.drawable.detail_default_logo)
		.showImageOnFail(R.drawable.detail_default_logo)
		.resetViewBeforeLoading(false).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler()).build();
	}

	@Override
	public int getCount() {
		return nowAuctionBeans.size();
	}

	/**
	 * Returns null here and id 0 below for every row, so callers must read nowAuctionBeans
	 * directly by position.
	 */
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
			// Only a new row inflates and does the findViewById lookups; a recycled row gets its
			// holder back from the tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.auction_adapter_item, null);
			holder = new ViewHolder();
			holder.iv_home_icon = (ImageView) convertView.findViewById(R.id.iv_home_icon);
			holder.tv_market_name = (TextView) convertView.findViewById(R.id.tv_market_name);
			holder.tv_market_price = (TextView) convertView.findViewById(R.id.tv_market_price);
			holder.tv_now_aution_zan_count = (TextView) convertView.findViewById(R.id.tv_now_aution_zan_count);
			holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AuctionBean auctionBean = nowAuctionBeans.get(position);
		holder.tv_market_name.setText(auctionBean.getGname());
		holder.tv_market_price.setText("¥" + auctionBean.getGprice());
		String zanStr = auctionBean.getGpracount();
		// The URL tag lets the image callback check that the row still shows this item; the count
		// view's tag holds the bean itself for the same check in the network callback.
		holder.iv_home_icon.setTag(auctionBean.getGpicpath());
		holder.tv_now_aution_zan_count.setTag(auctionBean);
		// A null count shows as 0 without writing anything back to the bean.
		if (zanStr==null) {
			holder.tv_now_aution_zan_count.setText("0");
		}else {
			holder.tv_now_aution_zan_count.setText(auctionBean.getGpracount());
		}
		// Sale mode "1" picks the jishi badge, and any other value picks the seven_day badge.
		if (auctionBean.getGsalemode().equals("1")) {
			holder.iv_type.setImageResource(R.drawable.jishi);
		}else {
			holder.iv_type.setImageResource(R.drawable.seven_day);
		}
		ImageLoader.getInstance().displayImage(auctionBean.getGpicpath(), holder.iv_home_icon, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				// Rows recycle while images load, so the bitmap is applied only when the view's
				// current tag equals the URI that finished; a load for an earlier item is dropped.
				if (holder.iv_home_icon.getTag()!=null&&holder.iv_home_icon.getTag().equals(imageUri)) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					holder.iv_home_icon.setImageBitmap(loadedImage);
				}
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}
		});
		holder.tv_now_aution_zan_count.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null or empty uid cookie sends the user to UserloginActivity instead of
				// posting.
				final String uid = CookieTask.getCookie("uid", context);
				
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(context, UserloginActivity.class);
					context.startActivity(intent);
				}else {

					// A new HttpUtils is made per tap. The body sends id, uid and the fixed rtype
					// 1, otype 2 and source 2; the same literals feed vcode, so they must change
					// together.
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					NameValuePair nameValuePair1 = new BasicNameValuePair("id", auctionBean.getGid());
					params.addBodyParameter(nameValuePair1);
					NameValuePair nameValuePair2 = new BasicNameValuePair("uid", uid);
					params.addBodyParameter(nameValuePair2);
					NameValuePair nameValuePair3 = new BasicNameValuePair("rtype", "1");
					params.addBodyParameter(nameValuePair3);
					NameValuePair nameValuePair4 = new BasicNameValuePair("otype", "2");
					params.addBodyParameter(nameValuePair4);
					NameValuePair nameValuePair5 = new BasicNameValuePair("source", "2");
					params.addBodyParameter(nameValuePair5);
					// vcode is the MD5 of the concatenated MD5s of id, uid, rtype, otype and source
					NameValuePair nameValuePair6 = new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(auctionBean.getGid())+Md5Utils.MD5(uid)
							+Md5Utils.MD5("1")+Md5Utils.MD5("2")+Md5Utils.MD5("2")));
					params.addBodyParameter(nameValuePair6);
					httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/pra_collect.php", params
							, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException arg0, String arg1) {
									Toast.makeText(context, "网络已经断开，不能点赞", Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									// One Message is obtained per response, and at most one branch
									// sends it, since status cannot be both ok and 009.
									Message msg = Message.obtain();
									try {
										JSONObject jsonObject = new JSONObject(arg0.result);
										String status = jsonObject.getString("status");
										if (status.equals("ok")) {
											// On ok, a null count becomes "1" with no toast.
											// Otherwise the toast is sent and the count is parsed
											// and incremented, e.g. "41" becomes 42 and is stored
											// as "42". A non-numeric count throws into the catch
											// after the toast was sent.
											if (auctionBean.getGpracount() == null) {
												auctionBean.setGpracount("1");
												// This is an identity check: the text changes only
												// if this row still shows the same bean. The bean is
												// updated either way, so a later getView shows the
												// new count.
												if (holder.tv_now_aution_zan_count.getTag() == auctionBean) {
													holder.tv_now_aution_zan_count.setText("1");
												}
											}else {
												msg.what = SCUCCESS;
												handler.sendMessage(msg);
												long zanCount = Long.parseLong(auctionBean.getGpracount());
												long countAdd = ++zanCount;
												auctionBean.setGpracount(countAdd+"");
												if (holder.tv_now_aution_zan_count.getTag() == auctionBean) {
													holder.tv_now_aution_zan_count.setText(countAdd+"");
												}
											}
										}
										// Status 009 forwards the server's msg text to the handler
										// as a FAILED toast; any other status is ignored.
										if (status.equals("009")) {
											String msgText = jsonObject.getString("msg");
											msg.what = FAILED;
											msg.obj = msgText;
											handler.sendMessage(msg);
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
	 * Created when the adapter is built, so it binds to that thread's Looper and the toasts run
	 * there.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case SCUCCESS:
				Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
				break;
			case FAILED:
				String text = (String) msg.obj;
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder{
		ImageView iv_home_icon;
		TextView tv_market_name;
		TextView tv_market_price;
		TextView tv_now_aution_zan_count;
		ImageView iv_type;
	}
	
}
