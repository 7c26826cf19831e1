/*
 * Shows one seven-day auction item and lets the signed-in user bid on it, like it, collect it,
 * share it or chat with its seller. onCreate binds the views, checks the collection state, loads
 * the chat profile and then fetches the item detail. The detail callback fills the fields that the
 * click handlers read later (auctionUserId, priceinterval, mills, video, praisecount) and starts a
 * countdown that updates once a second. Each server call is an xUtils POST whose vcode is the MD5
 * of concatenated MD5s of chosen parameter values in a fixed order, and each callback stops the
 * shared ProgressDialog. Pictures go into an endless ViewPager carousel driven by a 4 s handler
 * loop, or a video frame takes their place; the static GlobalParams share URL and body set here
 * are read again by the share sheet and the video player intent.
 */
package com.mirevio.antique;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.adapter.BidAdapter;
import com.mirevio.antique.bean.BidRecord;
import com.mirevio.antique.bean.MarketAuctionBean;
import com.mirevio.antique.bean.UserInfo;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.DialogUtils;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.utils.ShareUtils;
import com.mirevio.antique.view.ListViewForScrollView;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIM.UserInfoProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends BaseActivity, whose initView and setOnClickListner are overridden here and called from
 * onCreate in that order, after the content view is set.
 */
public class SevenAuctionActivity extends BaseActivity {
	
	private ImageView iv_userphoto;/** 竞卖者头像 */
	private ImageView iv_show_video;/** 播放视频图片按钮 */
	private VideoView video_view;/** 该类专门用于简单播放视频 */
	private ImageView tv_add_price;/** 加价 */
	private ImageView tv_sub_price;/** 减价 */
	private TextView tv_look_bid;/** 查看出价记录 */
	private TextView tv_price;/** 更底部出价记录，拍卖详情，用于显示价格 */
	private TextView tv_desc;/** 描述信息 */
	private TextView tv_buy;/** 我要出价 */
	private TextView tv_customer_services;/** 联系客服 */
	private TextView tv_collection;/** 收藏 */
	private TextView tv_zan;/** 赞 */
	private TextView tv_more;/** 更多按钮 */
	private TextView tv_back;/** 返回 */
	private TextView tv_seven_deadlinetime;/** 拍卖截止时间 */
	private TextView tv_seven_name;/** 拍卖品的名称 */
	private TextView tv_seven_prices;/** 竞卖者出价 */
	private TextView tv_username;/** 竞卖者姓名昵称 */
	private TextView tv_no_bid;/** 没有人出价时显示此界面 */
	private TextView tv_share;/** 分享 */
	private RelativeLayout rl_bid_info;/** 点击展开或收起出价记录 */
	private RelativeLayout rl_detail_more;/** 点击更多 */
	private LinearLayout ll_bid_desc;/** 竞卖者出价详情 */
	private LinearLayout ll_user_auction;/** 点击进入竞卖者主页 */
	private LinearLayout ll_antique_desc;/** 拍卖品的描述信息 */
	private LinearLayout ll_loading;
	private LinearLayout pointGroup;/** 轮播图片的圆点 */
	private FrameLayout fr_pic;
	private FrameLayout fr_video;
	private ListViewForScrollView lv_record;/** 拍卖品的出价记录 */
	private ViewPager new_version_viewpager;/** 图片轮播 */
	private AlertDialog dialog;/** 对话框 */

	private View view_one;/** 一条视图，用于拍卖详情 */
	
	private Uri videoUri;/** 视频地址，需要解析 */
	private String username;/** 竞卖者的用户名昵称 */
	/**
	 * Raw video string from the detail response. An empty or four-character value selects the
	 * picture carousel instead, and the play button passes it on unchanged as the path extra.
	 */
	private String video;
	/**
	 * Kept as the loaded string. The like handler shows this value plus one, but no code here
	 * writes a new value back to the field.
	 */
	private String praisecount;/** 点赞次数 */
	private String auctionUserId;/** 竞卖者的用户id */
	private String gid;/** 商品的id */
	private String firstPic;/** 拍卖的第一张图片 */
	private String userphoto;/** 竞卖者头像 */
	/**
	 * Parsed as a double on every price step. It stays null until the detail response arrives, and
	 * while it is null both price buttons return without doing anything.
	 */
	private String priceinterval;/** 每次加价或减价的幅度 */
	/**
	 * Read from the uid cookie in initChatUser. It can be empty when signed out and is still sent
	 * in that case.
	 */
	private String myuid;
	/**
	 * Holds the server deadline treated as seconds: the countdown multiplies it by 1000, and the
	 * bid check compares it with currentTimeMillis()/1000.
	 */
	private long mills;/** 拍卖商品的时间 */
	private long remainMills;/** 商品的剩余时间 */
	/**
	 * Shared image options. They show the same placeholder while loading, for an empty URI and on
	 * failure, cache in memory and on disk, and decode as RGB_565, which uses 2 bytes per pixel
	 * instead of the 4 of ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.detail_default_logo)
	.showImageForEmptyUri(R.drawable.detail_default_logo)
	.showImageOnFail(R.drawable.detail_default_logo)
	.imageScaleType(ImageScaleType.NONE)
	.resetViewBeforeLoading(false)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.handler(new Handler())
	.build();/** 图片加载配置 */
	/**
	 * Created in onCreate, but it only gets the userId and userphoto extras once the detail
	 * response is handled. A tap on the seller block before that starts the page without them.
	 */
	private Intent userIntent;/** 跳转到竞卖者的个人信息 */
	/**
	 * The initial load appends to this list, and getBidRecords clears and refills it. Each
	 * BidAdapter created here is handed this same list.
	 */
	private ArrayList<BidRecord> bidRecords = new ArrayList<BidRecord>();/** 所有的竞卖者记录 */
	/**
	 * Tap counter for the "more" toggle. An even value before the tap expands the description, and
	 * an odd value collapses it.
	 */
	private int count = 0;/** 底部详情 */
	private SimpleDateFormat simpleDateFormat;/** 时间格式 */
	private UserInfo chatuser;
	private MytreasureAdapter adapter;
	/**
	 * Filled only when the item has no video. showViewPager builds one ImageView and one dot for
	 * each entry.
	 */
	private ArrayList<String> picUrls = new ArrayList<String>();/** 图片数组，用于ViewPager图片数组 */
	/** 收藏传递的参数解析 */
	protected String collection = "2";
	/** 竞卖传递的参数解析 */
	protected String auction = "2";
	/** 点赞传递的参数解析 */
	protected String zan = "1";
	
	/**
	 * Collects bean pages from parseJson_myauction and skips any bean it already contains, as
	 * judged by the bean's equals.
	 */
	private ArrayList<MarketAuctionBean> myauctions = new ArrayList<MarketAuctionBean>();
	/**
	 * Page count taken from the last successful myauction response.
	 */
	private int PageCount_myauction;
	protected int userPhotoCliclCount = 0;

	/**
	 * The order of steps matters. initView must run before new_version_viewpager and video_view
	 * are sized, and the gid and firstPic extras must be read before isCollection and
	 * loadAntiquueInfo use gid.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_seven_auction_detail_info);
		gid = getIntent().getStringExtra("gid");
		firstPic = getIntent().getStringExtra("firstPic");
		initView();
		lv_record = (ListViewForScrollView) findViewById(R.id.lv_record);
		ll_bid_desc = (LinearLayout) findViewById(R.id.ll_bid_desc);
		rl_bid_info = (RelativeLayout) findViewById(R.id.rl_bid_info);
		tv_look_bid = (TextView) findViewById(R.id.tv_look_bid);
		view_one = findViewById(R.id.view_one);
		tv_no_bid = (TextView) findViewById(R.id.tv_no_bid);
		userIntent = new Intent(this,BobyZhuRenActivity.class);
		new_version_viewpager.setFocusable(true);
		new_version_viewpager.setFocusableInTouchMode(true);
		new_version_viewpager.requestFocus();
		// The carousel and the video area are both made square with side GlobalParams.SCREENWIDTH,
		// for example 1080 x 1080 when that width is 1080.
		FrameLayout.LayoutParams pagerparams = new FrameLayout.LayoutParams(GlobalParams.SCREENWIDTH,GlobalParams.SCREENWIDTH);
		new_version_viewpager.setLayoutParams(pagerparams);
		video_view.setLayoutParams(pagerparams);
		
		String uid = CookieTask.getCookie("uid", getApplicationContext());
		// The collection state is fetched only for a signed-in user. Otherwise the collection
		// label keeps its layout default.
		if (!TextUtils.isEmpty(uid)) {
			isCollection("2",uid);
		}
		
		initChatUser();
		
		loadAntiquueInfo(gid);
		setOnClickListner();
	}
	
	/** 融云聊天初始化用户信息 */
	private void initChatUser() {
		// Posts uid and source with vcode = MD5(MD5(uid)+MD5("2")) to the user-info endpoint. On
		// status ok it stores the parsed UserInfo in chatuser; on failure it only stops the
		// progress dialog.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		myuid = CookieTask.getCookie("uid", this);
		NameValuePair nameValuePairs = new BasicNameValuePair("uid",myuid);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(myuid)+Md5Utils.MD5("2"))));
		httpUtils.send(HttpMethod.POST, UrlPath.GET_USER_INFO, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDialog.getInstance().stopProgressDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				ProgressDialog.getInstance().stopProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					String status = jsonObject.getString("status");
					// data is read before status is checked. A response without a data object
					// therefore lands in the catch block, and chatuser keeps its previous value.
					JSONObject userObject = jsonObject.getJSONObject("data");
					if(status.equals("ok")){
						Gson gson = new Gson();
						chatuser = gson.fromJson(userObject.toString(), UserInfo.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}
			}
		});
	}

	/**
	 * Fetches the item detail and fills nearly all page state from it. getBidRecords reuses the
	 * same endpoint and signature but only refreshes the record list.
	 */
	private void loadAntiquueInfo(String gid) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("id",gid);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(gid) + Md5Utils.MD5("2"))));
		httpUtils.send(HttpMethod.POST, UrlPath.HOST + "/api/angoods_detail_w.php", params, new RequestCallBack<String>() {
			private String size;
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDialog.getInstance().stopProgressDialog();
			}
			@SuppressWarnings("deprecation")
			@Override
			public void onLoading(long total, long current,boolean isUploading) {
				super.onLoading(total, current, isUploading);
				int i = (int)(current*100/total);
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				ProgressDialog.getInstance().stopProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					String status = jsonObject.getString("status");
					if(status.equals("ok")){
						JSONObject data = jsonObject.getJSONObject("data");
						System.out.println(data.toString());
						// This seller id drives the self-chat check, the chat target, the seller
						// page extra and the myauction query.
						auctionUserId = data.getString("uid");
						data.getString("uid");
						GlobalParams.SHARE_URL = data.getString("shareurl");/** 分享的地址 */
						// Each record becomes a BidRecord(uaccount, oprice, time) appended to
						// bidRecords. Unlike getBidRecords, this code does not clear the list
						// first.
						JSONArray recordArray = data.getJSONArray("record");
						for (int i = 0; i < recordArray.length(); i++) {
							JSONObject recordObj = (JSONObject) recordArray.get(i);
							String uaccount = recordObj.getString("uaccount");
							String oprice = recordObj.getString("oprice");
							String time = recordObj.getString("time");
							
							BidRecord bidRecord = new BidRecord(uaccount, oprice, time);
							bidRecords.add(bidRecord);
						}
						// An empty record array shows the no-bid text in place of the list; any
						// record shows the list.
						if (bidRecords.size() == 0) {
							tv_no_bid.setVisibility(View.VISIBLE);
							lv_record.setVisibility(View.GONE);
						}else {
							tv_no_bid.setVisibility(View.GONE);
							lv_record.setVisibility(View.VISIBLE);
						}
						BidAdapter adapter = new BidAdapter(SevenAuctionActivity.this, bidRecords, SevenAuctionActivity.this);
						lv_record.setAdapter(adapter);
						
						String goodname = data.getString("goodname");
						userphoto = data.getString("userphoto");
						String price = data.getString("price");
						priceinterval = data.getString("priceinterval");
						size = data.getString("size");
						username = data.getString("username");
						String descript = data.getString("descript");
						praisecount = data.getString("praisecount");
						String deadline = data.getString("deadline");
						JSONArray picArray = data.getJSONArray("pic");
						video = data.getString("video");
						videoUri = Uri.parse(video);
						
						
						// SHARE_BODY is global, so showShare sends the name of the item that was
						// loaded last.
						GlobalParams.SHARE_BODY = goodname;
						// The video counts as absent when the string is empty or exactly four
						// characters long, and then the carousel is shown. Any other value shows
						// the video frame instead.
						if (video.equals("") || video == null || video.length() == 4) {/** 没有视频时显示图片轮播 */
							for (int i = 0; i < picArray.length(); i++) {
								// Each pic entry is cast to String. A non-string element throws,
								// and the catch block skips the rest of onSuccess.
								String picStr = (String) picArray.get(i);
								picUrls.add(picStr.toString());
							}
							fr_pic.setVisibility(View.VISIBLE);
							fr_video.setVisibility(View.GONE);
							showViewPager();/** 显示广告图片 */
						}
						else {/** 有视频，在这种情况下肯定有图片 */
							fr_pic.setVisibility(View.GONE);
							fr_video.setVisibility(View.VISIBLE);
							// This local shadows the firstPic field, which keeps the value from
							// the launching intent. get(0) needs at least one picture: with an
							// empty array it throws, and every field set below stays unset.
							String firstPic = (String) picArray.get(0);/** 视频背景就是第一张图片 */
							// The first picture is loaded without a target view and becomes the
							// VideoView background once it is decoded.
							ImageLoader.getInstance().loadImage(firstPic, options, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									Drawable drawable = new BitmapDrawable(loadedImage);
									video_view.setBackgroundDrawable(drawable);
								}
							});
						}
						userIntent.putExtra("userId", auctionUserId);
						userIntent.putExtra("userphoto", userphoto);
						
						// Long.parseLong throws on a non-numeric deadline, which skips all the
						// label updates after this line.
						mills = Long.parseLong(deadline);
						tv_seven_name.setText(goodname);
						tv_price.setText("¥"+price);
						tv_desc.setText(descript);
						tv_username.setText(username);
						// A missing or four-character praise count shows 0, and any other string
						// is shown as it is.
						if (praisecount != null && praisecount.length() != 4) {
							tv_zan.setText(praisecount);
						}else {
							tv_zan.setText("0");
						}
						tv_seven_prices.setText(price);
						// The anonymous Runnable runs once straight away and then reposts itself
						// every 1000 ms on remainHandler until onDestroy removes its callbacks.
						// For example, if the deadline is 90061 s after now, remainMills is
						// 90061000 and the label reads 1 天 1:1: 1.
						new Runnable() {
							@Override
							public void run() {
								remainHandler.postDelayed(this, 1000);
								simpleDateFormat = new SimpleDateFormat("dd 天  HH:mm:ss");
								//获取当前毫秒数
								long current = System.currentTimeMillis();
								remainMills = (mills * 1000) - current;
								String dataStr = formatDuring(remainMills);
								// Zero or negative remaining time shows the fixed expired text.
								// The runnable keeps rescheduling itself after that.
								if (remainMills <= 0) {
									tv_seven_deadlinetime.setText("时间到");
								}else {
									tv_seven_deadlinetime.setText(dataStr);
								}
							}
						}.run();
						ImageLoader.getInstance().displayImage(userphoto, iv_userphoto, options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								iv_userphoto.setImageBitmap(loadedImage);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}
			}
		});
	}
	/** 把剩余毫秒数格式化为 天 时:分: 秒 */
	public static String formatDuring(long mss) {     
		String DD = " 天 ";  
		String HH = ":";  
		String MM = ": "; 
		// Integer division splits the span into days, hours, minutes and seconds, with no zero
		// padding. For example, 90061000 ms gives 1 天 1:1: 1 and 59999 ms gives 0 天 0:0: 59.
		// Negative input gives negative parts, which the countdown never shows because it checks
		// for non-positive time first.
		long days = mss / ( 1000 * 60 * 60 * 24 );  
		long hours = (mss % ( 1000 * 60 * 60 * 24 )) / ( 1000 * 60 * 60 );  
		long minutes = (mss % ( 1000 * 60 * 60 )) / ( 1000 * 60 );  
		long seconds = (mss % ( 1000 * 60 )) / 1000;  
		return days + DD + hours + HH + minutes + MM + seconds;  
	}
	
	/**
	 * Only binds views by id. lv_record, ll_bid_desc, rl_bid_info, tv_look_bid, view_one and
	 * tv_no_bid are bound in onCreate instead, so both steps must run before setOnClickListner.
	 */
	@Override
	public void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		new_version_viewpager = (ViewPager) findViewById(R.id.new_version_viewpager);
		tv_customer_services = (TextView) findViewById(R.id.tv_customer_services);
		tv_collection = (TextView) findViewById(R.id.tv_collection);
		ll_antique_desc = (LinearLayout) findViewById(R.id.ll_antique_desc);
		tv_seven_prices = (TextView) findViewById(R.id.tv_seven_prices);
		tv_add_price = (ImageView) findViewById(R.id.tv_add_price);
		tv_sub_price = (ImageView) findViewById(R.id.tv_sub_price);
		tv_buy = (TextView) findViewById(R.id.tv_buy);
		tv_share = (TextView) findViewById(R.id.tv_share);
		fr_video = (FrameLayout) findViewById(R.id.fr_video);
		fr_pic = (FrameLayout) findViewById(R.id.fr_pic);
		video_view = (VideoView) findViewById(R.id.video_view);
		iv_show_video = (ImageView) findViewById(R.id.iv_show_video);
		tv_seven_name = (TextView) findViewById(R.id.tv_seven_name);
		tv_seven_deadlinetime = (TextView) findViewById(R.id.tv_seven_deadlinetime);
		tv_price = (TextView) findViewById(R.id.tv_price);
		iv_userphoto = (ImageView) findViewById(R.id.iv_userphoto);
		tv_username = (TextView) findViewById(R.id.tv_username);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		tv_zan = (TextView) findViewById(R.id.tv_zan);
		rl_detail_more = (RelativeLayout) findViewById(R.id.rl_detail_more);
		ll_user_auction = (LinearLayout) findViewById(R.id.ll_user_auction);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		tv_more = (TextView) findViewById(R.id.tv_more);
	}

	/**
	 * Registers every click handler. Several handlers read fields that only the detail response
	 * fills, so taps made before it arrives see null or default values.
	 */
	@Override
	public void setOnClickListner() {
		rl_bid_info.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The counter starts at 0, so the first tap makes it 1 and shows the bid details.
				// Even counts hide them again.
				look_bid_count++;
				if(look_bid_count % 2 == 0){
					ll_bid_desc.setVisibility(View.GONE);
					view_one.setVisibility(View.GONE);
				}else{
					ll_bid_desc.setVisibility(View.VISIBLE);
					view_one.setVisibility(View.VISIBLE);
				}
			}
		});
		/** 播放视频 */
		iv_show_video.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SevenAuctionActivity.this,PlayVideoActivity.class);
				// Passes the raw video string, the global share URL and the firstPic from the
				// intent to the player.
				intent.putExtra("path", video);
				intent.putExtra("shareurl", GlobalParams.SHARE_URL);
				intent.putExtra("pic", firstPic);
				 startActivity(intent);
			}
		});
		/** 查看用户资料卡 */
		ll_user_auction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(userIntent);
			}
		});
		/** 收藏 */
		tv_collection.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// collection and auction are both "2", so this request sends rtype 2 and otype 2.
				collectionOrZan(collection,auction);
			}
		});
		/** 赞 */
		tv_zan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// zan is "1", so a like sends rtype 1 with the same otype as a collect.
				collectionOrZan(zan,auction);
			}
		});
		/** 返回 */
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		/** 底部更多的按钮 */
		rl_detail_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// count is read before it is incremented. At 0 the handler expands with the up
				// arrow, at 1 it collapses with the down arrow, and the pattern repeats.
				if(count%2 == 0){
					Drawable rightDrawable = getResources().getDrawable(R.drawable.more_up);
					// setCompoundDrawables draws a drawable with the bounds it already has, so the
					// bounds are set to its intrinsic minimum size first.
					rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),rightDrawable.getMinimumHeight()); 
					tv_more.setCompoundDrawables(null, null, rightDrawable, null); 
					ll_antique_desc.setVisibility(View.VISIBLE);
				}else{
					Drawable rightDrawable = getResources().getDrawable(R.drawable.more);
					rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),rightDrawable.getMinimumHeight()); 
					tv_more.setCompoundDrawables(null, null, rightDrawable, null); 
					ll_antique_desc.setVisibility(View.GONE);
				}
				count++;
			}
		});
		/** 联系客服 */
		tv_customer_services.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String uid = CookieTask.getCookie("uid", SevenAuctionActivity.this);
				// Signed-out users are sent to login. A user cannot chat with themself; this is
				// decided by comparing the cookie uid with auctionUserId.
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(SevenAuctionActivity.this,UserloginActivity.class);
					startActivity(intent);
				}else if(uid.equals(auctionUserId)){
					Toast.makeText(SevenAuctionActivity.this, "您不能和自己聊天", Toast.LENGTH_SHORT).show();
				}else {
					// The provider is registered again on every tap before the chat opens. It
					// resolves each user id through the blocking findUserById call.
					RongIM.setUserInfoProvider(new UserInfoProvider() {
						@Override
						public io.rong.imlib.model.UserInfo getUserInfo(String UserId) {
							return findUserById(UserId);
						}
					}, true);
					RongIM.getInstance().startPrivateChat(SevenAuctionActivity.this, auctionUserId, "七天拍卖");
				}
			}
		});
		/** 加价 */
		tv_add_price.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Guards taps made before the detail response sets priceinterval.
				if (priceinterval == null) {
					return;
				}
				String text = tv_seven_prices.getText().toString();
				// The current bid is read back from the label, so the label must hold a plain
				// number. For example, 100 plus an interval of 10 becomes 110.0, and 0.1 plus 0.2
				// gives 0.30000000000000004, which rounds to 0.3.
				Double price = Double.parseDouble(text);
				Double priceInterval = Double.parseDouble(priceinterval);
				price += priceInterval;
				// The result is rounded to two decimals by scaling by 100, rounding and dividing
				// by 100.0. Both price labels get the same text.
				tv_seven_prices.setText(Math.round(price * 100) / 100.0+"");
				tv_price.setText(Math.round(price * 100) / 100.0+"");
			}
		});
		/** 减价 */
		tv_sub_price.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (priceinterval == null) {
					return;
				}
				String priceStr = tv_seven_prices.getText().toString().trim();
				Double parseInt = Double.parseDouble(priceStr);
				Double priceInterval = Double.parseDouble(SevenAuctionActivity.this.priceinterval);
				parseInt -= priceInterval ;
				
				// A result of zero or less is rejected with a toast, and the label keeps its old
				// value. For example, 5 minus an interval of 10 gives -5, so 5 stays.
				if(parseInt <= 0){
					Toast.makeText(SevenAuctionActivity.this, "出价不能为负数", Toast.LENGTH_SHORT).show();
				}else{
					tv_seven_prices.setText(Math.round(parseInt * 100) / 100.0+"");
					tv_price.setText(Math.round(parseInt * 100) / 100.0+"");
				}
				
			}
		});
		/** 购买竞卖 */
		tv_buy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// uid is final so the response callback can pass it on to isShowAuctionNotes.
				final String uid = CookieTask.getCookie("uid", SevenAuctionActivity.this);
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(SevenAuctionActivity.this,UserloginActivity.class);
					startActivity(intent);
				}else if(GlobalParams.NETWORKSTATE.equals("error")){
					Toast.makeText(SevenAuctionActivity.this, "网络已经断开，不能出价", Toast.LENGTH_SHORT).show();
				}else if(mills - System.currentTimeMillis()/1000 <= 0){
					DialogUtils.showDialog(SevenAuctionActivity.this, "拍卖时间已经到，没法拍卖");
				}else{
					String text = tv_seven_prices.getText().toString();
					// price is final because the deposit dialog forwards it as the oprice extra.
					final Double price = Double.parseDouble(text);
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					NameValuePair nameValuePairs = new BasicNameValuePair("id",gid);
					params.addBodyParameter(nameValuePairs);
					params.addBodyParameter(new BasicNameValuePair("uid", uid));
					// price+"" formats the double, for example as 110.0. The vcode hashes that
					// same text, so the body value and the signature must both be built from the
					// one string.
					params.addBodyParameter(new BasicNameValuePair("price", price+""));
					params.addBodyParameter(new BasicNameValuePair("source", "2"));
					// The signature hashes id, uid, price and source in that order.
					params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(gid) + Md5Utils.MD5(uid) + Md5Utils.MD5(price+"") + Md5Utils.MD5("2"))));
					httpUtils.send(HttpMethod.POST, UrlPath.AUCTION_BID, params, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							ProgressDialog.getInstance().stopProgressDialog();
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject jsonObject = new JSONObject(arg0.result);
								String status = jsonObject.getString("status");
								// Status 008 starts the terms check, and 009 offers the deposit
								// screen. 012 and 013 show fixed dialogs, ok refreshes the
								// records, and any other status shows the server msg as a toast.
								if(status.equals("008")){
									isShowAuctionNotes(uid);
								}else if(status.equals("009")){
									AlertDialog.Builder builder = new Builder(SevenAuctionActivity.this);
									View convertView = getLayoutInflater().inflate(R.layout.dialog_buyflower, null);
									TextView tv_contentOne = (TextView) convertView.findViewById(R.id.tv_contentOne);
									TextView tv_contentTwo = (TextView) convertView.findViewById(R.id.tv_contentTwo);
									tv_contentOne.setText("参与竞拍须冻结200元保证金，若竞拍结束您未付款，则200元保证金支付给卖家。您支付成功后会及时解冻退还。是否去冻结保证金？");
									tv_contentTwo.setVisibility(View.GONE);
									builder.setView(convertView);
									TextView ok = (TextView) convertView.findViewById(R.id.buy);
									TextView cancel = (TextView) convertView.findViewById(R.id.cancel);
									ok.setText("确定");
									
									cancel.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											// dialog is assigned from builder.show() below. The
											// button listeners can only run after that assignment,
											// so they dismiss this dialog.
											dialog.dismiss();
										}
									});
									
									ok.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											GlobalParams.Flag = "2";
											// The deposit screen gets the item id only when gid is
											// non-null, plus the offered price. The record list is
											// refreshed right after that screen is started.
											Intent intent = new Intent(SevenAuctionActivity.this,UserAddMoneyStep1Activity.class);
											if (gid != null) {
												intent.putExtra("angoodsid", gid);
											}
											intent.putExtra("oprice", price+"");
											startActivity(intent);
											dialog.dismiss();
											getBidRecords();
										}
									});
									dialog = builder.show();
								}else if(status.equals("012")){
									DialogUtils.showDialog(SevenAuctionActivity.this, "您不能拍自己的商品");
								}else if(status.equals("013")){
									DialogUtils.showDialog(SevenAuctionActivity.this, "您的出价已经是最高价");
								}else if(status.equals("ok")){/** 用于出价成功之后把用于填充页面的数据更新 */
									DialogUtils.showDialog(SevenAuctionActivity.this, "出价成功");
									getBidRecords();
								}else{
									Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								}
								// The progress dialog is stopped after every status branch. The
								// catch block stops it again when parsing fails.
								ProgressDialog.getInstance().stopProgressDialog();
								
							} catch (Exception e) {
								e.printStackTrace();
								ProgressDialog.getInstance().stopProgressDialog();
							}
						}
					});
				}
			}
		});
		tv_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showShare();
			}
		});
	}
	/** 出价之后，重新刷新数据 */
	private void getBidRecords() {
		// Calls the same detail endpoint as loadAntiquueInfo with the same signature, but only
		// rebuilds bidRecords and attaches a new BidAdapter.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("id",gid);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(gid) + Md5Utils.MD5("2"))));
		httpUtils.send(HttpMethod.POST, UrlPath.HOST + "/api/angoods_detail_w.php", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDialog.getInstance().stopProgressDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				ProgressDialog.getInstance().stopProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					String status = jsonObject.getString("status");
					if(status.equals("ok")){
						JSONObject data = jsonObject.getJSONObject("data");
						// Clearing first stops the list from holding records that were loaded
						// earlier a second time.
						bidRecords.clear();
						JSONArray recordArray = data.getJSONArray("record");
						for (int i = 0; i < recordArray.length(); i++) {
							JSONObject recordObj = (JSONObject) recordArray.get(i);
							String uaccount = recordObj.getString("uaccount");
							String oprice = recordObj.getString("oprice");
							String time = recordObj.getString("time");
							
							BidRecord bidRecord = new BidRecord(uaccount, oprice, time);
							bidRecords.add(bidRecord);
						}
						BidAdapter adapter = new BidAdapter(SevenAuctionActivity.this, bidRecords, SevenAuctionActivity.this);
						lv_record.setAdapter(adapter);
						// The list is shown and the no-bid text hidden even when the refreshed
						// array is empty.
						tv_no_bid.setVisibility(View.GONE);
						lv_record.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}
			}
		});
	}
	/** 检测当前用户是否需要拍卖须知 */
	private void isShowAuctionNotes(String uid){
		// The signature covers uid and then source. On status ok the terms page is fetched and
		// opened; any other status does nothing.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));
		httpUtils.send(HttpMethod.POST, UrlPath.HOST + "/api/angoods_readclause.php", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDialog.getInstance().stopProgressDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				ProgressDialog.getInstance().stopProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					String status = jsonObject.getString("status");
					if(status.equals("ok")){
						showAuctionContent();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}
			}
		});
	}
	
	/** 获取到拍卖须知的网页地址，并且跳转到详情显示 */
	private void showAuctionContent(){
		// Sends the fixed request value 1 and opens AuctionTermsActivity with data.url as its
		// content extra. A non-ok status shows a failure toast.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("request", "1"));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5("1") + Md5Utils.MD5("2"))));
		httpUtils.send(HttpMethod.POST, UrlPath.HOST + "/api/get_common.php", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDialog.getInstance().stopProgressDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				ProgressDialog.getInstance().stopProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					if(jsonObject.getString("status").equals("ok")){
						String content = jsonObject.getJSONObject("data")
									.getString("url");
						Intent intent = new Intent(getApplicationContext(),AuctionTermsActivity.class);
						intent.putExtra("content", content);
						startActivity(intent);
					}else{
						Toast.makeText(getApplicationContext(), "获取拍卖条款内容失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}
			}
		});
	}
	/**
	 * Serves the carousel from imageList and reuses each ImageView for every position that maps to
	 * it.
	 */
	private class MyPagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			// With fewer than three images the count is the real size. Otherwise Integer.MAX_VALUE
			// lets the user keep swiping without reaching an end.
			return imageList.size() < 3 ? imageList.size() : Integer.MAX_VALUE;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Positions map to images by modulo; for example, position 7 with 3 images shows image
			// 1. The negative check moves a negative remainder back into range.
			int i = position % imageList.size();
			if (i < 0) {
				i = i + imageList.size();
			}
			ImageView view = imageList.get(i);
			// The same ImageView can still be attached for another position, and a view can have
			// only one parent, so it is detached before being added here.
			ViewParent vp = view.getParent();
			if(vp != null){
				ViewGroup parent = (ViewGroup)vp;
				parent.removeView(view);
			}
			container.addView(view);/** 动态向viewpage中增加ImageView控件 */
			return view;
		}
		
		/**
		 * Nothing is removed here. instantiateItem detaches a reused view when that view is needed
		 * again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}
	}
	/** 底部更多的适配器 */
	public class MytreasureAdapter extends BaseAdapter{
		private DisplayImageOptions options;
		private Context context;
		private ArrayList<MarketAuctionBean> allAntiques_;
		/**
		 * Stores the caller's list reference rather than a copy, so later changes to that list are
		 * what getView reads.
		 */
		public MytreasureAdapter(Context context, ArrayList<MarketAuctionBean> allAntiques_) {
			this.context = context;
			this.allAntiques_ = allAntiques_;
		}

		@Override
		public int getCount() {
			return allAntiques_.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values, so callers must index allAntiques_
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and tagged with its holder only when no recycled view is
			// passed in. A recycled row reuses the holder from its tag.
			if(convertView == null){
				convertView = View.inflate(context, R.layout.market_user_antique_item, null);
				holder = new ViewHolder();
				holder.mytreasure_name = (TextView) convertView.findViewById(R.id.mytreasure_name);
				holder.mytreasure_img = (ImageView) convertView.findViewById(R.id.mytreasure_img);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			MarketAuctionBean goods = allAntiques_.get(position);
			holder.mytreasure_name.setText(goods.getGoodsname());
			// holder is copied into a final local so the image listener can set the bitmap on it.
			final ViewHolder holder1 = holder;
			ImageLoader.getInstance().displayImage(goods.getPicpath(), holder.mytreasure_img, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					holder1.mytreasure_img.setImageBitmap(loadedImage);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
				}
			});
			return convertView;
		}
		class ViewHolder{
			TextView mytreasure_name;
			ImageView mytreasure_img;
		}
	}
	/**
	 * 轮播广告的事件以及适配
	 */
	private ArrayList<ImageView> imageList;
	/**
	 * Carousel timer. Each message moves the pager forward one page and, while isRunning is true,
	 * queues the next message 4000 ms later.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int currentItem = new_version_viewpager.getCurrentItem();
			currentItem++;
			new_version_viewpager.setCurrentItem(currentItem);
			if(isRunning){
				handler.sendEmptyMessageDelayed(0, 4000);
			}
		};
	};
	/**
	 * Set to true by showViewPager and to false by onDestroy. A message that is already queued
	 * still runs once after that.
	 */
	private boolean isRunning = false;
	private int look_bid_count = 0;/** 查看出价 */
	/**
	 * Runs the countdown Runnable; onDestroy removes all its callbacks and messages.
	 */
	private Handler remainHandler = new Handler();
	/**
	 * Builds one ImageView and one 20 x 20 dot for each URL and marks only the first dot enabled.
	 * It then attaches MyPagerAdapter and starts the 4 s auto-advance loop.
	 */
	private void showViewPager() {
		pointGroup = (LinearLayout) findViewById(R.id.point_group);/** 现实循环圈点的控件 */
		imageList = new ArrayList<ImageView>();
		for (int i = 0; i < picUrls.size(); i++) {
			/** 向ViewPageer中添加的图片 */
			final ImageView image = new ImageView(this);
			image.setScaleType(ScaleType.FIT_XY);/** 填满控件 */
			ImageLoader.getInstance().displayImage(picUrls.get(i), image, options, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					image.setImageBitmap(loadedImage);
				}
			});
			imageList.add(image);
			
			// Dots use the point_bg background, and the enabled state marks the dot for the
			// current page.
			ImageView point = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20,20);
			params.rightMargin = 20;
			params.topMargin = 10;
			point.setLayoutParams(params);
			point.setBackgroundResource(R.drawable.point_bg);
			
			if(i == 0){
				point.setEnabled(true);
			}else{
				point.setEnabled(false);
			}
			pointGroup.addView(point);
		}
		new_version_viewpager.setAdapter(new MyPagerAdapter());
		// Each selection enables the dot at position modulo size and disables the dot that was
		// enabled before; for example, position 4 with 3 images enables dot 1. lastPosition starts
		// at 0, which matches the first dot enabled at build time.
		new_version_viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int i = position % imageList.size();
				pointGroup.getChildAt(i).setEnabled(true);/** 圈点组合切换灰色和粉色 */
				pointGroup.getChildAt(lastPosition).setEnabled(false);
				lastPosition = i;
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		isRunning = true;
		handler.sendEmptyMessageDelayed(0, 4000);
	}
	/** 底部更多 */
	protected int pageNum;
	/**
	 * Index in pointGroup of the dot that is currently enabled.
	 */
	protected int lastPosition;
	/**----------------------收藏和赞------------------------------*/
	/** 收藏、取消收藏或点赞 */
	protected void collectionOrZan(final String rtype, final String otype) {
		// Likes and collects share one endpoint: rtype picks the action, and otype is whatever the
		// caller passes, which is auction in both handlers. The signature hashes id, uid, rtype,
		// otype and source in that order.
		final String uid = CookieTask.getCookie("uid", SevenAuctionActivity.this);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent(SevenAuctionActivity.this,UserloginActivity.class);
			startActivity(intent);
		}else if (GlobalParams.NETWORKSTATE.equals("error")) {
			Toast.makeText(SevenAuctionActivity.this, "网络已经断开，不能此操作", Toast.LENGTH_SHORT).show();
		}else{
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			NameValuePair nameValuePairs = new BasicNameValuePair("id",gid);
			params.addBodyParameter(nameValuePairs);
			params.addBodyParameter(new BasicNameValuePair("uid", uid));
			params.addBodyParameter(new BasicNameValuePair("rtype", rtype));
			params.addBodyParameter(new BasicNameValuePair("otype", otype));
			params.addBodyParameter(new BasicNameValuePair("source", "2"));
			params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(gid) + Md5Utils.MD5(uid) + Md5Utils.MD5(rtype) +Md5Utils.MD5(otype)+ Md5Utils.MD5("2"))));
			httpUtils.send(HttpMethod.POST, UrlPath.HOST + "/api/pra_collect.php", params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					ProgressDialog.getInstance().stopProgressDialog();
				}
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					ProgressDialog.getInstance().stopProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(arg0.result);
						String status = jsonObject.getString("status");
						if(status.equals("ok")){
							// A like updates the label locally from praisecount plus one, so 12
							// becomes 13, while the field keeps its loaded value. A missing or
							// four-character count shows 1, and in that branch no toast is shown.
							if(rtype.equals("1")){/** 点赞 */
								if (praisecount != null && praisecount.length() != 4) {
									Toast.makeText(SevenAuctionActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
									long priseCountAdd = Long.parseLong(praisecount)+1;
									tv_zan.setText(priseCountAdd+"");
								}else {
									tv_zan.setText("1");
								}
							}else if(rtype.equals("2")){/** 收藏 */
								// add is 1 when the item became collected and -1 when it was
								// removed. The label, the top icon and a confirm dialog change to
								// match, and any other value changes nothing.
								int add = jsonObject.getInt("add");
								if(add == 1){
									AlertDialog.Builder builder = new Builder(SevenAuctionActivity.this);
									View convertView = getLayoutInflater().inflate(R.layout.dialog_buyflower, null);
									TextView tv_contentOne = (TextView) convertView.findViewById(R.id.tv_contentOne);
									TextView tv_contentTwo = (TextView) convertView.findViewById(R.id.tv_contentTwo);
									tv_contentOne.setText("收藏成功!");
									tv_contentTwo.setVisibility(View.GONE);
									builder.setView(convertView);
									TextView ok = (TextView) convertView.findViewById(R.id.buy);
									TextView cancel = (TextView) convertView.findViewById(R.id.cancel);
									tv_collection.setText("已收藏");
									ok.setText("确定");
									Drawable rightDrawable = getResources().getDrawable(R.drawable.antique_collection);
									rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),rightDrawable.getMinimumHeight()); 
									tv_collection.setCompoundDrawables(null, rightDrawable, null, null); 
									
									cancel.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									ok.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									
									dialog = builder.show();
								}else if(add == -1){
									AlertDialog.Builder builder = new Builder(SevenAuctionActivity.this);
									View convertView = getLayoutInflater().inflate(R.layout.dialog_buyflower, null);
									TextView tv_contentOne = (TextView) convertView.findViewById(R.id.tv_contentOne);
									TextView tv_contentTwo = (TextView) convertView.findViewById(R.id.tv_contentTwo);
									tv_contentOne.setText("您已经取消收藏!");
									tv_contentTwo.setVisibility(View.GONE);
									builder.setView(convertView);
									TextView ok = (TextView) convertView.findViewById(R.id.buy);
									TextView cancel = (TextView) convertView.findViewById(R.id.cancel);
									tv_collection.setText("收藏");
									ok.setText("确定");
									Drawable rightDrawable = getResources().getDrawable(R.drawable.collection);
									rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),rightDrawable.getMinimumHeight()); 
									tv_collection.setCompoundDrawables(null, rightDrawable, null, null); 
									
									cancel.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									ok.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
									
									dialog = builder.show();
								}
							}
						}else if(status.equals("009")){
							String msg = jsonObject.getString("msg");
							Toast.makeText(SevenAuctionActivity.this, msg, Toast.LENGTH_SHORT).show();
						}else if(status.equals("010")){
							String msg = jsonObject.getString("msg");
							Toast.makeText(SevenAuctionActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						ProgressDialog.getInstance().stopProgressDialog();
					}
				}
			});
		}
	}
	/**
	 * Reads whether the user has already collected this item: collect 0 shows the plain label and
	 * icon, and 1 shows the collected ones. The signature hashes uid, type, gid and source, in an
	 * order that differs from the body order.
	 */
	protected void isCollection( String type, String uid) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		NameValuePair nameValuePairs = new BasicNameValuePair("gid",gid); 
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("type", type));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(type) + Md5Utils.MD5(gid)+ Md5Utils.MD5("2"))));
		httpUtils.send(HttpMethod.POST, UrlPath.HOST + "/api/pra_col_check.php", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDialog.getInstance().stopProgressDialog();
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				ProgressDialog.getInstance().stopProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					String status = jsonObject.getString("status");
					if(status.equals("ok")){
						JSONObject dataObject = jsonObject.getJSONObject("data");
						int collect = dataObject.getInt("collect");
						dataObject.getInt("praise");
						if(collect == 0){
							tv_collection.setText("收藏");
							Drawable rightDrawable = getResources().getDrawable(R.drawable.collection);
							rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),rightDrawable.getMinimumHeight()); 
							tv_collection.setCompoundDrawables(null, rightDrawable, null, null); 
						}else if(collect == 1){
							tv_collection.setText("已收藏");
							Drawable rightDrawable = getResources().getDrawable(R.drawable.antique_collection);
							rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),rightDrawable.getMinimumHeight()); 
							tv_collection.setCompoundDrawables(null, rightDrawable, null, null); 
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}
			}
		});
	}
	/** 我的拍卖 */
	// 所有我的拍卖的信息显示
	private void loadData_myauction(int page,int pagesize) {
		// Requests one page of the seller's auctions. The vcode hashes uid, rtype 1, source 2,
		// page and pagesize in that order, so source comes before page; for example, page 1 with
		// pagesize 10 hashes the texts 1 and 10.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", auctionUserId));
		params.addBodyParameter(new BasicNameValuePair("rtype", "1"));
		params.addBodyParameter(new BasicNameValuePair("page", page+""));
		params.addBodyParameter(new BasicNameValuePair("pagesize", pagesize+""));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		/** 加密 */
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5(auctionUserId) + Md5Utils.MD5("1") + Md5Utils.MD5("2") + Md5Utils.MD5(page+"")+ Md5Utils.MD5(pagesize+""))));
		httpUtils.send(HttpMethod.POST, UrlPath.USER_MY_AUCTION, params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressDialog.getInstance().stopProgressDialog();
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						parseJson_myauction(arg0.result);
						ProgressDialog.getInstance().stopProgressDialog();
					}
				});
	}
	// 解析
	private void parseJson_myauction(String result) {

		// On ok, stores pagecount and adds each parsed bean unless myauctions already contains an
		// equal one; otherwise it shows msg as a toast. A parse error stops the loop, and the
		// beans added before it stay in the list.
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			if (status.equals("ok")) {
				PageCount_myauction = jsonObject.getInt("pagecount");
				JSONArray goodArray = jsonObject.getJSONArray("data");
				Gson gson = new Gson();
				for (int i = 0; i < goodArray.length(); i++) {
					JSONObject object = (JSONObject) goodArray.get(i);
					MarketAuctionBean auctionBean = gson.fromJson(object.toString(), MarketAuctionBean.class);
					if(!myauctions.contains(auctionBean)){
						myauctions.add(auctionBean);
					}
				}

			} else {
				String msg = jsonObject.getString("msg");
				Toast.makeText(SevenAuctionActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ProgressDialog.getInstance().stopProgressDialog();
		}
	}
	
	/** 分享 */
	private void showShare() {
		// Builds the share sheet from the global share URL, title and body, with the firstPic from
		// the intent as the image. The text is the body, a space and the URL, so a body of Vase
		// becomes "Vase " followed by the URL.
		OnekeyShare oks = new OnekeyShare();
		String url = GlobalParams.SHARE_URL;
		String icon = firstPic;
		String title = GlobalParams.SHARE_TITLE;
		String text = GlobalParams.SHARE_BODY;
		// ShareSDK.initSDK is called on every share, before the sheet is configured and shown.
		ShareSDK.initSDK(this);
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.sharing));
		// title标题，在印象笔记、邮箱、信息、微信（包括好友、朋友圈和收藏）、
		// 人人网、QQ空间和微博等使用
		oks.setTitle(title);
		// titleUrl是标题的网络链接，QQ和QQ空间等使用
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(text + " " + GlobalParams.SHARE_URL);
		// imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		oks.setImageUrl(icon);
		// url在微信、微博，Facebook等平台中使用
		oks.setUrl(url);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite("文顽派");
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);
		// 是否直接分享
		oks.setSilent(false);
		ShareUtils.hiddenSharePlateform(oks);

		// 关闭SSO授权
		oks.disableSSOWhenAuthorize();

		oks.setCallback(new OneKeyShareCallback());
		oks.show(this);
	}

	/**
	 * Only errors are acted on, by printing the stack trace; complete and cancel are ignored.
	 */
	public class OneKeyShareCallback implements PlatformActionListener {

		@Override
		public void onComplete(Platform plat, int action,HashMap<String, Object> res) {
		}

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			t.printStackTrace();
		}

		@Override
		public void onCancel(Platform plat, int action) {
		}

	}
	@Override
	protected void onDestroy() {
		// Stops both repeating loops. Clearing isRunning ends the carousel chain, and
		// removeCallbacksAndMessages(null) drops the pending countdown Runnable.
		super.onDestroy();
		video_view.clearFocus();
		isRunning = false;
		remainHandler.removeCallbacksAndMessages(null);
	}

	private io.rong.imlib.model.UserInfo findUserById(String UserId) {
		// Blocking form of the user-info request, used by the chat provider. It posts uid, source
		// and vcode, reads the whole body, and on ok returns a chat UserInfo built from username
		// and photourl. It returns null on a non-ok status or any exception, and it also
		// overwrites chatuser.
		HttpPost httpPost = null;
		NameValuePair pair1 = new BasicNameValuePair("uid", UserId);
		NameValuePair pair2 = new BasicNameValuePair("source", "2");
		NameValuePair pair3 = new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(UserId) + Md5Utils.MD5("2")));
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		pairList.add(pair2);
		pairList.add(pair3);
		HttpClient client = new DefaultHttpClient();
		try {
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(pairList);
			httpPost = new HttpPost(UrlPath.GET_USER_INFO);
			httpPost.setEntity(requestHttpEntity);
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			BufferedReader reader = null;
			try {
				InputStream inputStream = entity.getContent();
				reader = new BufferedReader(new InputStreamReader(inputStream));
				// Lines are joined without separators. This keeps valid JSON parseable, because a
				// line break outside a JSON string is only whitespace.
				String result = "";
				String line = "";
				while ((line = reader.readLine()) != null) {
					result += line;
				}
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				JSONObject userObject = jsonObject.getJSONObject("data");
				if (status.equals("ok")) {
					/** 解析用户的头像地址，名称昵称 */
					Gson gson = new Gson();
					chatuser = gson.fromJson(userObject.toString(),UserInfo.class);
					return new io.rong.imlib.model.UserInfo(UserId, chatuser.getUsername(), Uri.parse(chatuser.getPhotourl()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The reader is closed in its own finally block, and the outer finally shuts down
				// the client's connection manager on every path.
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
