/*
 * Shows one auction item, chosen by the "gid" intent extra, and lets the user bid on it. onCreate
 * fetches the item detail and fills in the name, price, seller photo, bid list and a per-second
 * countdown, then shows either an auto-advancing picture carousel or a video cover. The plus and
 * minus buttons change the displayed bid by the server's price step; the buy button posts that
 * bid, branches on the returned status code, and can lead to a terms check, a deposit prompt or a
 * refresh of the bid list. In onResume a logged-in user joins the item's chat room "a_" + gid, and
 * the newest text messages are resolved to user names and cycled through a ticker view. Each form
 * request signs its values in a vcode field: the MD5 of the joined MD5s of each value, followed by
 * the MD5 of the source "2".
 */
package com.mirevio.antique;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.adapter.BidAdapter;
import com.mirevio.antique.bean.BidRecord;
import com.mirevio.antique.bean.MessageInfo;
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
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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

public class NowAuctionActivity extends BaseActivity
{

	private TextView tv_back;
	private TextView tv_now_name;
	private TextView tv_now_deadline;
	private Button mBtnSend;
	/**
	 * Item id taken from the launching intent. It keys the detail requests, the bid post, the
	 * deposit screen and the chat room id "a_" + gid.
	 */
	private String gid;
	/**
	 * Image URL from the launching intent. It is used as the share icon and is passed as "pic" to
	 * the video player.
	 */
	private String fistPic;
	private String myuid;
	private TextView tv_now_prices;
	private ImageView tv_add_price;
	private ImageView tv_sub_price;
	private TextView tv_share;
	private Button btn_buy;
	private AlertDialog dialog;
	/**
	 * Bid step as the server sends it. It stays null until the detail request succeeds, and both
	 * price steppers do nothing while it is null.
	 */
	private String priceinterval;
	private String descript;
	private TextView tv_desc;
	private ListViewForScrollView lv_record;
	/**
	 * One list is shared by the first detail load, which appends to it, and getBidRecords, which
	 * clears and refills it.
	 */
	private ArrayList<BidRecord> bidRecords = new ArrayList<BidRecord>();
	private BidAdapter adapter;
	private TextView tv_no_bid;
	private LinearLayout ll_bid_desc;
	private View view_one;
	private View view_two;
	private TextView tv_record;
	private TextView tv_desc_of_goods;
	private TextView tv_detail_more;
	private ImageView iv_baozhu_icon;
	private LinearLayout ll_baozhu_info;
	/**
	 * Created in onCreate before the detail request, because that request's callback puts the
	 * seller's userId and photo into it. A click that comes before the reply arrives starts the
	 * activity without those extras.
	 */
	private Intent userIntent;
	private LinearLayout ll_antique_desc;
	private static final int COUNT = 0x8;
	private static final int DEADLINE = 0x1;
	private TextView tv_price;
	private FrameLayout fr_video;
	private FrameLayout fr_pic;
	private ImageView iv_show_video;
	private ViewPager new_version_viewpager;
	private LinearLayout ll_loading;
	private String video;
	private VideoView video_view;
	private RelativeLayout rl_bottom;
	private ImageView rl1_iv_right;
	private Uri videoUri;

	/**
	 * Runs on every return to the screen, so the chat room join and the ticker setup repeat each
	 * time.
	 */
	protected void onResume()
	{
		super.onResume();
		// An empty uid cookie means nobody is logged in. In that case there is no chat room, and
		// the ticker shows the fixed default line.
		String uid = CookieTask.getCookie("uid", this);
		if (!TextUtils.isEmpty(uid))
		{
			// RongIM asks this provider for sender profiles. findUserById answers with a blocking
			// HTTP call.
			RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

				@Override
				public io.rong.imlib.model.UserInfo getUserInfo(String UserId)
				{
					return findUserById(UserId);
				}
			}, true);
			// The second argument asks RongIM for five recent messages when the user joins.
			RongIMClientWrapper.getInstance().joinChatRoom("a_" + gid, 5, new RongIMClient.OperationCallback() {

				@Override
				public void onSuccess()
				{

					// The list is cleared first, so repeated resumes do not pile up copies of the
					// same history.
					if (latestMessages != null)
					{
						latestMessages.clear();
					}
					RongIM.getInstance().getRongIMClient();

					// Passing -1 as the oldest message id reads from the newest end, with at most
					// five messages.
					List<io.rong.imlib.model.Message> historyMessages = RongIMClientWrapper.getInstance().getHistoryMessages(
						Conversation.ConversationType.CHATROOM, "a_" + gid, -1, 5);
					if (historyMessages != null)
					{
						for (io.rong.imlib.model.Message message : historyMessages)
						{
							// Only text messages are kept, because getMessageUserInfo casts each
							// kept message's content to TextMessage.
							if (message.getContent() instanceof TextMessage)
							{
								if (!latestMessages.contains(message))
								{
									latestMessages.add(message);
								}
							}
						}
					}
					// When no text message exists, the default line is shown. Otherwise the
					// senders' names are fetched and the ticker is started.
					if (latestMessages.size() == 0)
					{
						mEditTextContent.setText("   小藏说：藏趣园是最牛的秀宝交易平台");
					}
					else
					{
						getMessageUserInfo();
					}
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode)
				{
				}
			});
		}
		else
		{
			mEditTextContent.setText("   小藏说：藏趣园是最牛的秀宝交易平台");
		}
	}

	/**
	 * Shared image options: one placeholder for loading, for an empty URL and for failure, with
	 * memory and disk caching. RGB_565 uses two bytes per pixel instead of four.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.detail_default_logo)
		.showImageForEmptyUri(R.drawable.detail_default_logo).showImageOnFail(R.drawable.detail_default_logo)
		.imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler()).build();
	private int loadTimes = 0;
	private TextView mEditTextContent;
	/**
	 * Auction deadline in seconds since the epoch. The countdown multiplies it by 1000, and the
	 * buy check compares it with the current time divided by 1000.
	 */
	private long mills;
	private static final int TALK = 0x1;
	/**
	 * A static list filled by getMessageUserInfo. The timer passes this same list object in
	 * msg.obj, so every tick reads whatever the list holds at that moment.
	 */
	public static ArrayList<MessageInfo> messageInfos = new ArrayList<MessageInfo>();
	/**
	 * A main-thread handler with two jobs. TALK messages come from the ticker timer, and all other
	 * "what" values advance the carousel.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				// count is raised before indexing, so the shown message rotates. For example, with
				// three messages count goes 1, 2, 3, which shows indexes 1, 2 and then 0.
				case TALK:
					ArrayList<MessageInfo> messageInfos = (ArrayList<MessageInfo>) msg.obj;
					if (messageInfos != null)
					{
						count++;
						mEditTextContent.setText("   " + messageInfos.get(count % messageInfos.size()).getUname() + "说:"
							+ messageInfos.get(count % messageInfos.size()).getContent());
					}
					else
					{
						mEditTextContent.setText("   小藏说：藏趣园是最牛的秀宝交易平台");
					}
					break;
				// Carousel tick, first sent by showViewPager. It moves one page forward and posts
				// itself again after 4000 ms, as long as isRunning is still true.
				default:
					new_version_viewpager.setCurrentItem(new_version_viewpager.getCurrentItem() + 1);

					if (isRunning)
					{
						handler.sendEmptyMessageDelayed(0, 4000);
					}
					break;
			}
		}
	};
	private int count = 0;
	private ArrayList<String> picUrls = new ArrayList<String>();
	private LinearLayout pointGroup;

	private ArrayList<ImageView> imageList;
	protected int lastPosition;
	/**
	 * Set by showViewPager and cleared in onDestroy. It alone decides whether the carousel tick
	 * posts itself again.
	 */
	private boolean isRunning = false;
	/**
	 * Chat room text messages in the order they were read. getMessageUserInfo pairs entry i of the
	 * server's reply with entry i of this list.
	 */
	private List<io.rong.imlib.model.Message> latestMessages = new ArrayList<io.rong.imlib.model.Message>();
	protected static final int BID = 0x2;
	/**
	 * Runs only the countdown runnable, so onDestroy can remove all of its callbacks without
	 * touching the other handler.
	 */
	private Handler remainHandler = new Handler();
	/**
	 * Drives the ticker. It is replaced each time sender names are fetched again, and the old
	 * timer is cancelled first.
	 */
	private Timer timer;

	/**
	 * The order matters. initView must bind the fields before anything uses them, and userIntent
	 * must exist before loadAntiquueInfo, whose callback fills it.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_now_auction);
		gid = getIntent().getStringExtra("gid");
		fistPic = getIntent().getStringExtra("fistPic");
		initView();
		userIntent = new Intent(this, BobyZhuRenActivity.class);
		tv_no_bid = (TextView) findViewById(R.id.tv_no_bid);
		ll_bid_desc = (LinearLayout) findViewById(R.id.ll_bid_desc);
		view_one = findViewById(R.id.view_one);
		view_two = findViewById(R.id.view_two);
		CookieTask.getCookie("token", this);
		// The pager takes focus so the screen opens at the top and not on a focusable view further
		// down.
		new_version_viewpager.setFocusable(true);
		new_version_viewpager.setFocusableInTouchMode(true);
		new_version_viewpager.requestFocus();
		initChatUser();
		// The pager and the video view are made square, with each side equal to the screen width.
		FrameLayout.LayoutParams pagerparams = new FrameLayout.LayoutParams(GlobalParams.SCREENWIDTH, GlobalParams.SCREENWIDTH);
		new_version_viewpager.setLayoutParams(pagerparams);
		video_view.setLayoutParams(pagerparams);
		// The item detail loads after the views are sized. Its callback creates the carousel or
		// the video cover and starts the countdown.
		loadAntiquueInfo();
		// The bid record list is shown and the description is hidden by default, which matches the
		// record tab's look.
		lv_record.setVisibility(View.VISIBLE);
		tv_desc.setVisibility(View.GONE);

		setOnClickListner();
	}

	private void getMessageUserInfo()
	{
		// Builds a bracketed, comma-separated list of sender ids. For example, senders "7", "9"
		// and "7" give "[7,9,7]", with the repeat kept, so positions stay aligned with
		// latestMessages.
		StringBuffer sendUid = new StringBuffer("[");
		if (latestMessages != null)
		{
			for (int j = 0; j < latestMessages.size(); j++)
			{
				if (j == 0)
				{
					sendUid.append(latestMessages.get(j).getSenderUserId());
				}
				else
				{
					sendUid.append("," + latestMessages.get(j).getSenderUserId());
				}
			}
		}
		sendUid.append("]");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uidlist", sendUid.toString()));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode",
			Md5Utils.MD5(Md5Utils.MD5(sendUid.toString()) + Md5Utils.MD5("2"))));

		// The reply's data array must list the users in the same order and count as uidlist,
		// because entry i is paired with latestMessages.get(i).
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/user_picname.php", params,
			new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String msg)
				{
					ProgressDialog.getInstance().stopProgressDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String status = jsonObject.getString("status");
						if (status.equals("ok"))
						{
							JSONArray detailObject = jsonObject.getJSONArray("data");
							// The old timer is stopped before the shared list is rebuilt, so only
							// one timer posts TALK messages.
							if (timer != null)
							{
								timer.cancel();
							}
							NowAuctionActivity.messageInfos.clear();
							for (int i = 0; i < detailObject.length(); i++)
							{
								JSONObject jsonObject2 = (JSONObject) detailObject.get(i);
								String uid = jsonObject2.getString("uid");
								String uname = jsonObject2.getString("uname");
								String upic = jsonObject2.getString("upic");
								io.rong.imlib.model.Message message = latestMessages.get(i);
								TextMessage textMessage = (TextMessage) message.getContent();
								MessageInfo messageInfo = new MessageInfo(uid, uname, upic, textMessage.getContent());
								NowAuctionActivity.messageInfos.add(messageInfo);
							}
							// The timer thread cannot touch views, so each tick goes through
							// handler. The first tick fires at once, and later ticks follow every
							// 2000 ms.
							timer = new Timer();
							TimerTask task = new TimerTask()
							{
								public void run()
								{
									Message message = Message.obtain();
									message.obj = NowAuctionActivity.messageInfos;
									message.what = TALK;
									handler.sendMessage(message);
								}
							};
							timer.schedule(task, 0, 2000);
						}
						else
						{
							String msg = jsonObject.getString("msg");
							Toast.makeText(NowAuctionActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
						ProgressDialog.getInstance().stopProgressDialog();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						ProgressDialog.getInstance().stopProgressDialog();
					}

				}
			});

	}

	/**
	 * Binds the views that later methods use. It has to run before any of them is touched.
	 */
	public void initView()
	{
		new_version_viewpager = (ViewPager) findViewById(R.id.new_version_viewpager);
		ll_antique_desc = (LinearLayout) findViewById(R.id.ll_antique_desc);
		tv_detail_more = (TextView) findViewById(R.id.tv_detail_more);
		tv_now_prices = (TextView) findViewById(R.id.tv_now_prices);
		tv_add_price = (ImageView) findViewById(R.id.tv_add_price);
		tv_sub_price = (ImageView) findViewById(R.id.tv_sub_price);
		tv_share = (TextView) findViewById(R.id.tv_share);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mEditTextContent = (TextView) findViewById(R.id.et_sendmessage);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_now_name = (TextView) findViewById(R.id.tv_now_name);
		tv_now_deadline = (TextView) findViewById(R.id.tv_now_deadline);
		tv_price = (TextView) findViewById(R.id.tv_price);
		fr_video = (FrameLayout) findViewById(R.id.fr_video);
		fr_pic = (FrameLayout) findViewById(R.id.fr_pic);
		video_view = (VideoView) findViewById(R.id.video_view);
		iv_show_video = (ImageView) findViewById(R.id.iv_show_video);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		tv_record = (TextView) findViewById(R.id.tv_record);
		tv_desc_of_goods = (TextView) findViewById(R.id.tv_desc_of_goods);
		lv_record = (ListViewForScrollView) findViewById(R.id.lv_record);
		iv_baozhu_icon = (ImageView) findViewById(R.id.iv_baozhu_icon);
		ll_baozhu_info = (LinearLayout) findViewById(R.id.ll_baozhu_info);
	}

	private UserInfo chatuser;
	/**
	 * Loads the logged-in user's profile into chatuser. findUserById later overwrites the same
	 * field.
	 */
	private void initChatUser()
	{
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		myuid = CookieTask.getCookie("uid", this);
		NameValuePair nameValuePairs = new BasicNameValuePair("uid", myuid);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(myuid) + Md5Utils.MD5("2"))));

		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.GET_USER_INFO, params,
			new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String msg)
				{
					Toast.makeText(NowAuctionActivity.this, "失败", Toast.LENGTH_SHORT).show();
					ProgressDialog.getInstance().stopProgressDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					ProgressDialog.getInstance().stopProgressDialog();
					try
					{
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String status = jsonObject.getString("status");
						// data is read before status is checked, so a reply without data ends up
						// in the catch block, and chatuser is left as it was.
						JSONObject userObject = jsonObject.getJSONObject("data");

						if (status.equals("ok"))
						{
							Gson gson = new Gson();
							chatuser = gson.fromJson(userObject.toString(), UserInfo.class);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						ProgressDialog.getInstance().stopProgressDialog();
					}

				}

			});
	}

	/**
	 * Builds one ImageView and one indicator dot for each picture URL, with only the first dot
	 * enabled. It then attaches the adapter and starts the 4-second auto-advance.
	 */
	private void showViewPager()
	{
		pointGroup = (LinearLayout) findViewById(R.id.point_group);

		imageList = new ArrayList<ImageView>();

		for (int i = 0; i < picUrls.size(); i++)
		{
			final ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(picUrls.get(i), image, options, new SimpleImageLoadingListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
				{
					super.onLoadingComplete(imageUri, view, loadedImage);
					image.setImageBitmap(loadedImage);
				}
			});
			imageList.add(image);
			ImageView point = new ImageView(this);
			// Each dot is 20 by 20 pixels, with a 20-pixel gap to its right and a 10-pixel top
			// margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			params.rightMargin = 20;
			params.topMargin = 10;
			point.setLayoutParams(params);
			point.setBackgroundResource(R.drawable.point_bg);
			if (i == 0)
			{
				point.setEnabled(true);
			}
			else
			{
				point.setEnabled(false);
			}
			pointGroup.addView(point);
		}
		MyPagerAdapter adapter = new MyPagerAdapter();
		new_version_viewpager.setAdapter(adapter);
		new_version_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0)
			{}
			@Override
			public void onPageScrolled(int scrollnum, float arg1, int arg2)
			{}
			@Override
			public void onPageSelected(int position)
			{
				// the pager is endless, so map the page back onto a picture index
				int i = position % imageList.size();
				// The new dot is enabled and then the previous one is disabled, so exactly one dot
				// stays lit.
				pointGroup.getChildAt(i).setEnabled(true);
				pointGroup.getChildAt(lastPosition).setEnabled(false);
				lastPosition = i;
			}
		});
		isRunning = true;
		handler.sendEmptyMessageDelayed(0, 4000);
	}

	/**
	 * Reuses the fixed ImageViews in imageList instead of creating a page view for each position.
	 */
	private class MyPagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			// With fewer than three pictures the pager has exactly that many pages. Otherwise it
			// reports Integer.MAX_VALUE pages so swiping and auto-advance seem to wrap. For
			// example, with four pictures, page 9 shows picture 9 % 4 = 1.
			return imageList.size() < 3 ? imageList.size() : Integer.MAX_VALUE;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}
		public Object instantiateItem(ViewGroup container, int position)
		{
			int i = position % imageList.size();
			// Keeps the index within range even if the remainder comes out negative.
			if (i < 0)
			{
				i = i + imageList.size();
			}
			ImageView view = imageList.get(i);
			// The same ImageView can still belong to a page built earlier, and Android refuses to
			// add a view that already has a parent. So it is detached first.
			ViewParent vp = (ViewParent) view.getParent();
			if (vp != null)
			{
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			container.addView(view);
			return view;
		}
		/**
		 * Left empty on purpose: views stay attached and are moved by instantiateItem when their
		 * picture is needed again.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{}
	}

	/**
	 * Fetches the item detail once. It fills the bid list, the texts, the shared share values and
	 * the seller intent, then picks the video or picture layout and starts the countdown.
	 */
	private void loadAntiquueInfo()
	{
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("id", gid);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(gid) + Md5Utils.MD5("2"))));

		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/angoods_detail_w.php", params,
			new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String msg)
				{
					ProgressDialog.getInstance().stopProgressDialog();
				}

				private String picStr;
				private String size;

				@Override
				public void onLoading(long total, long current, boolean isUploading)
				{}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					ProgressDialog.getInstance().stopProgressDialog();
					try
					{
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String status = jsonObject.getString("status");
						if (status.equals("ok"))
						{
							JSONObject data = jsonObject.getJSONObject("data");
							String uid = data.getString("uid");
							JSONArray recordArray = data.getJSONArray("record");
							// Records are appended without clearing the list, which is safe
							// because this request runs once per activity.
							for (int i = 0; i < recordArray.length(); i++)
							{
								JSONObject recordObj = (JSONObject) recordArray.get(i);
								String uaccount = recordObj.getString("uaccount");
								String oprice = recordObj.getString("oprice");
								String time = recordObj.getString("time");
								BidRecord bidRecord = new BidRecord(uaccount, oprice, time);
								bidRecords.add(bidRecord);
							}
							// An empty record list shows the "no bid" label in place of the list.
							if (bidRecords.size() == 0)
							{
								tv_no_bid.setVisibility(View.VISIBLE);
								lv_record.setVisibility(View.GONE);
							}
							else
							{
								tv_no_bid.setVisibility(View.GONE);
								lv_record.setVisibility(View.VISIBLE);
							}
							adapter = new BidAdapter(NowAuctionActivity.this, bidRecords, NowAuctionActivity.this);
							lv_record.setAdapter(adapter);
							String goodname = data.getString("goodname");
							String userphoto = data.getString("userphoto");
							String price = data.getString("price");
							priceinterval = data.getString("priceinterval");
							String username = data.getString("username");
							descript = data.getString("descript");
							String shareurl = data.getString("shareurl");

							// Global share values that showShare and the video button read later.
							GlobalParams.SHARE_URL = shareurl;
							GlobalParams.SHARE_BODY = goodname;

							String praisecount = data.getString("praisecount");
							size = data.getString("size");
							String deadline = data.getString("deadline");
							userIntent.putExtra("userId", uid);
							userIntent.putExtra("userphoto", userphoto);
							JSONArray picArray = data.getJSONArray("pic");
							video = data.getString("video");
							videoUri = Uri.parse(video);
							// A video value that is non-empty and not exactly four characters long
							// selects the video layout. Anything else falls to the picture
							// carousel.
							if (!video.equals("") && video != null && video.length() != 4)
							{
								fr_pic.setVisibility(View.GONE);
								fr_video.setVisibility(View.VISIBLE);
								// The video layout needs at least one picture. The first one
								// becomes the video view's background as a cover image.
								String firstPic = (String) picArray.get(0);
								ImageLoader.getInstance().loadImage(firstPic, options, new SimpleImageLoadingListener()
								{
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
									{
										Drawable drawable = new BitmapDrawable(loadedImage);
										video_view.setBackgroundDrawable(drawable);
									}
								});
							}
							else
							{
								for (int i = 0; i < picArray.length(); i++)
								{
									picStr = (String) picArray.get(i);
									picUrls.add(picStr);
								}
								fr_pic.setVisibility(View.VISIBLE);
								fr_video.setVisibility(View.GONE);
								showViewPager();
							}

							mills = Long.parseLong(deadline);
							SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
							// Posts itself again before doing anything else, so it repeats every
							// second until onDestroy removes it. After the deadline it keeps
							// running and shows the end text.
							Runnable run = new Runnable() {

								@Override
								public void run()
								{
									remainHandler.postDelayed(this, 1000);
									// Remaining milliseconds. For example, a deadline 3725 seconds
									// away gives 3725000 ms, which formatDuring shows as 1 hour
									// and "2:5".
									long dur = mills * 1000 - System.currentTimeMillis();
									String d = formatDuring(dur);
									if (dur <= 0)
									{
										tv_now_deadline.setText("时间到");
									}
									else
									{
										tv_now_deadline.setText(d);
									}
								}
							};
							// The first call paints the countdown at once instead of waiting one
							// second, and it starts the repeating chain.
							run.run();
							tv_desc.setText(descript);
							tv_now_name.setText(goodname);
							tv_price.setText("¥" + price);
							// This text is the bid amount that the steppers and the buy button
							// parse, so it must stay numeric.
							tv_now_prices.setText(price);
							ImageLoader.getInstance().displayImage(userphoto, iv_baozhu_icon, options, new SimpleImageLoadingListener()
							{

								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
								{
									super.onLoadingComplete(imageUri, view, loadedImage);
									iv_baozhu_icon.setImageBitmap(loadedImage);
								}
							});
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						ProgressDialog.getInstance().stopProgressDialog();
					}

				}
			});
	}

	/**
	 * Calls the same detail endpoint but uses only the record array. It replaces the shown bid
	 * history after a bid.
	 */
	private void getBidRecords()
	{
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("id", gid);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(gid) + Md5Utils.MD5("2"))));

		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/angoods_detail_w.php", params,
			new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String msg)
				{
					ProgressDialog.getInstance().stopProgressDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					ProgressDialog.getInstance().stopProgressDialog();
					try
					{
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String status = jsonObject.getString("status");
						if (status.equals("ok"))
						{
							JSONObject data = jsonObject.getJSONObject("data");
							// The list is cleared before it is refilled, so a refresh replaces the
							// records instead of adding to them.
							bidRecords.clear();
							JSONArray recordArray = data.getJSONArray("record");
							for (int i = 0; i < recordArray.length(); i++)
							{
								JSONObject recordObj = (JSONObject) recordArray.get(i);
								String uaccount = recordObj.getString("uaccount");
								String oprice = recordObj.getString("oprice");
								String time = recordObj.getString("time");
								BidRecord bidRecord = new BidRecord(uaccount, oprice, time);
								bidRecords.add(bidRecord);
							}
							BidAdapter adapter = new BidAdapter(NowAuctionActivity.this, bidRecords, NowAuctionActivity.this);
							lv_record.setAdapter(adapter);
							// After a refresh the list is always shown, even when the server
							// returns no records.
							tv_no_bid.setVisibility(View.GONE);
							lv_record.setVisibility(View.VISIBLE);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						ProgressDialog.getInstance().stopProgressDialog();
					}
				}
			});

	}

	/**
	 * Attaches every click handler. Several of them depend on fields that only the detail request
	 * fills in.
	 */
	@Override
	public void setOnClickListner()
	{

		ll_baozhu_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				startActivity(userIntent);
			}
		});

		// The description tab shows the description and hides the bid block. It also swaps the
		// orange highlight onto its own label and underline.
		tv_desc_of_goods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				tv_desc.setVisibility(View.VISIBLE);
				ll_bid_desc.setVisibility(View.GONE);
				tv_desc_of_goods.setTextColor(Color.rgb(242, 98, 2));
				tv_record.setTextColor(Color.rgb(30, 30, 30));
				view_one.setBackgroundColor(Color.rgb(173, 173, 173));
				view_two.setBackgroundColor(Color.rgb(242, 98, 2));

			}
		});

		// The record tab mirrors the description tab, with the highlight on the record label.
		tv_record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				tv_desc.setVisibility(View.GONE);
				ll_bid_desc.setVisibility(View.VISIBLE);
				view_one.setBackgroundColor(Color.rgb(242, 98, 2));
				view_two.setBackgroundColor(Color.rgb(173, 173, 173));
				tv_record.setTextColor(Color.rgb(242, 98, 2));
				tv_desc_of_goods.setTextColor(Color.rgb(30, 30, 30));
			}
		});

		// Users who are not logged in go to the login screen. Others open RongIM's conversation
		// screen for this item's chat room.
		mBtnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				String uid2 = CookieTask.getCookie("uid", NowAuctionActivity.this);
				if (TextUtils.isEmpty(uid2))
				{
					Intent intent = new Intent(NowAuctionActivity.this, UserloginActivity.class);
					startActivity(intent);
				}
				else
				{
					RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

						@Override
						public io.rong.imlib.model.UserInfo getUserInfo(String UserId)
						{
							return findUserById(UserId);
						}
					}, true);
					io.rong.imkit.RongIM.getInstance().startConversation(NowAuctionActivity.this, Conversation.ConversationType.CHATROOM,
						"a_" + gid, "即时拍卖");
				}
			}
		});

		iv_show_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				Intent intent = new Intent(NowAuctionActivity.this, PlayVideoActivity.class);
				intent.putExtra("path", video);
				intent.putExtra("shareurl", GlobalParams.SHARE_URL);
				intent.putExtra("pic", fistPic);
				startActivity(intent);
			}
		});

		// Adds one price step to the shown amount. For example, 100 plus a step of "50" shows
		// "150.0", because a Double is turned into a string.
		tv_add_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				if (priceinterval == null)
				{
					return;
				}
				String text = tv_now_prices.getText().toString();
				Double price = Double.parseDouble(text);
				Double priceInterval = Double.parseDouble(priceinterval);
				price = price + priceInterval;
				tv_now_prices.setText("" + price);
				tv_price.setText("" + price);
			}
		});

		// Subtracts one step, but refuses any result of zero or less. For example, 50 minus 50
		// shows a toast and keeps 50.
		tv_sub_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				if (priceinterval == null)
				{
					return;
				}
				String priceStr = tv_now_prices.getText().toString().trim();
				Double parseInt = Double.parseDouble(priceStr);
				Double priceInterval = Double.parseDouble(priceinterval);
				parseInt = parseInt - priceInterval;
				if (parseInt <= 0)
				{
					Toast.makeText(NowAuctionActivity.this, "出价不能为负数", Toast.LENGTH_SHORT).show();
					return;
				}
				tv_now_prices.setText("" + parseInt);
				tv_price.setText("" + parseInt);
			}
		});

		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		// Placing a bid requires a logged-in user, a network state other than "error", and time
		// left before the deadline, checked in that order.
		btn_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				final String uid2 = CookieTask.getCookie("uid", NowAuctionActivity.this);
				if (TextUtils.isEmpty(uid2))
				{
					Intent intent = new Intent(NowAuctionActivity.this, UserloginActivity.class);
					startActivity(intent);
				}
				else
				{
					if (GlobalParams.NETWORKSTATE.equals("error"))
					{
						Toast.makeText(NowAuctionActivity.this, "网络已经断开，不能出价", Toast.LENGTH_SHORT).show();
						return;
					}

					// Both sides are in seconds. For example, a deadline 30 seconds away gives
					// 30.0, so the bid goes ahead.
					Double dismills = (mills - System.currentTimeMillis() / 1000) * 1.0;
					if (dismills <= 0)
					{
						DialogUtils.showDialog(NowAuctionActivity.this, "拍卖时间已经到，没法拍卖");
						return;
					}
					String text = tv_now_prices.getText().toString();
					final Double price = Double.parseDouble(text);
					HttpUtils httpUtils = new HttpUtils();
					RequestParams params = new RequestParams();
					NameValuePair nameValuePairs = new BasicNameValuePair("id", gid);
					params.addBodyParameter(nameValuePairs);
					params.addBodyParameter(new BasicNameValuePair("uid", uid2));
					params.addBodyParameter(new BasicNameValuePair("price", "" + price));
					params.addBodyParameter(new BasicNameValuePair("source", "2"));
					// The signature joins the MD5s in the order gid, uid, price, source. The price
					// part is the same "" + price string that is sent, such as "150.0".
					params.addBodyParameter(new BasicNameValuePair("vcode",
						Md5Utils.MD5(Md5Utils.MD5(gid) + Md5Utils.MD5(uid2) + Md5Utils.MD5("" + price) + Md5Utils.MD5("2"))));
					httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.AUCTION_BID, params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException exception, String msg)
							{
								ProgressDialog.getInstance().stopProgressDialog();
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo)
							{
								ProgressDialog.getInstance().stopProgressDialog();
								try
								{
									JSONObject jsonObject = new JSONObject(responseInfo.result);
									String status = jsonObject.getString("status");
									// Each status code leads to one path. "008" goes to the terms
									// check, "009" to the deposit dialog, "012" and "013" to fixed
									// dialogs, and "ok" to a success dialog and a record refresh.
									// Any other code shows the server's msg.
									if (status.equals("008"))
									{
										isShowAuctionNotes(uid2);
									}
									else if (status.equals("009"))
									{
										AlertDialog.Builder builder = new AlertDialog.Builder(NowAuctionActivity.this);
										View convertView = getLayoutInflater().inflate(R.layout.dialog_buyflower, null);
										TextView tv_contentOne = (TextView) convertView.findViewById(R.id.tv_contentOne);
										TextView tv_contentTwo = (TextView) convertView.findViewById(R.id.tv_contentTwo);
										tv_contentOne.setText("参与竞拍须冻结200元保证金，若竞拍结束您未付款，则200元保证金支付给卖家。您支付成功后会及时解冻退还。是否去冻结保证金？");
										tv_contentTwo.setVisibility(View.GONE);
										builder.setView(convertView);
										TextView ok = (TextView) convertView.findViewById(R.id.buy);
										TextView cancel = (TextView) convertView.findViewById(R.id.cancel);
										ok.setText("确定");
										cancel.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0)
											{
												// dialog is assigned from builder.show() below. That
												// happens before the user can tap anything, so these
												// listeners dismiss the dialog that is on screen.
												dialog.dismiss();

											}
										});
										ok.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0)
											{
												// Before the deposit screen starts, the global flag
												// is set and the item id and attempted price are
												// passed on. The record list is refreshed at the
												// same moment.
												GlobalParams.Flag = "2";
												Intent intent = new Intent(NowAuctionActivity.this, UserAddMoneyStep1Activity.class);
												if (gid != null)
												{
													intent.putExtra("angoodsid", gid);
												}
												intent.putExtra("oprice", "" + String.valueOf(price));
												startActivity(intent);
												dialog.dismiss();
												getBidRecords();
											}
										});
										dialog = builder.show();
									}
									else if (status.equals("012"))
									{
										DialogUtils.showDialog(NowAuctionActivity.this, "您不能拍自己的商品");
									}
									else if (status.equals("013"))
									{
										DialogUtils.showDialog(NowAuctionActivity.this, "您的出价已经是最高价");
									}
									else if (status.equals("ok"))
									{
										DialogUtils.showDialog(NowAuctionActivity.this, "出价成功");
										getBidRecords();
									}
									else
									{
										Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
									ProgressDialog.getInstance().stopProgressDialog();
								}
							}
						});
				}
			}
		});

		tv_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				showShare();
			}
		});

	}

	/**
	 * Builds the share sheet from GlobalParams values that the detail request overwrote, together
	 * with fistPic as the image. initSDK runs before the sheet is configured.
	 */
	private void showShare()
	{
		OnekeyShare oks = new OnekeyShare();
		String icon = fistPic;

		String title = GlobalParams.SHARE_TITLE;

		String text = GlobalParams.SHARE_BODY;

		ShareSDK.initSDK(this);
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.sharing));
		ShareUtils.hiddenSharePlateform(oks);
		oks.setUrl(GlobalParams.SHARE_URL);
		oks.setImageUrl(icon);
		oks.setText(text + " " + GlobalParams.SHARE_URL);
		oks.setTitle(title);
		oks.setTitleUrl(GlobalParams.SHARE_URL);
		oks.setSite("藏趣园");
		oks.setSiteUrl(GlobalParams.SHARE_URL);
		oks.setCallback(new OneKeyShareCallback());
		oks.setSilent(false);
		oks.disableSSOWhenAuthorize();
		oks.show(this);
	}

	/**
	 * Only share errors produce output, as a printed stack trace. Cancel and complete are ignored.
	 */
	public class OneKeyShareCallback implements PlatformActionListener
	{
		@Override
		public void onCancel(Platform arg0, int arg1)
		{

		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2)
		{

		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * 显示提示框
	 */
	private void isShowAuctionNotes(String uid)
	{
		// Sends the user's id to the terms endpoint. A status of "ok" continues to
		// showAuctionContent, and any other status ends the flow silently.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/angoods_readclause.php", params,
			new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String arg1)
				{
					ProgressDialog.getInstance().stopProgressDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					ProgressDialog.getInstance().stopProgressDialog();
					try
					{
						String result = responseInfo.result;
						JSONObject json = new JSONObject(result);
						String status = json.getString("status");
						if (status.equals("ok"))
						{
							showAuctionContent();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						ProgressDialog.getInstance().stopProgressDialog();
					}
				}
			});
	}

	/**
	 * 显示拍卖条款内容
	 */
	private void showAuctionContent()
	{
		// Asks the common endpoint for request "1". On "ok" it passes data.url as the "content"
		// extra to the terms screen, and any other status shows a toast.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		params.addBodyParameter(new BasicNameValuePair("request", "1"));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5("1") + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/get_common.php", params,
			new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String arg1)
				{
					ProgressDialog.getInstance().stopProgressDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo)
				{
					ProgressDialog.getInstance().stopProgressDialog();
					try
					{
						String result = responseInfo.result;
						JSONObject jb = new JSONObject(result);
						String status = jb.getString("status");
						if (status.equals("ok"))
						{
							JSONObject jbdata = jb.getJSONObject("data");
							String content = jbdata.getString("url");
							Intent intent = new Intent(getApplicationContext(), AuctionTermsActivity.class);
							intent.putExtra("content", content);
							startActivity(intent);
						}
						else
						{
							Toast.makeText(getApplicationContext(), "获取拍卖条款内容失败", Toast.LENGTH_SHORT).show();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						ProgressDialog.getInstance().stopProgressDialog();
					}
				}
			});
	}

	/**
	 * Splits milliseconds into whole hours, minutes and seconds without zero padding. For example,
	 * 3725000 gives hours 1, minutes 2 and seconds 5. The caller never shows the result for zero
	 * or negative input.
	 */
	public static String formatDuring(long mss)
	{
		long hours = mss / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		return hours + " 小时 " + minutes + ":" + seconds;
	}

	/**
	 * Stops all three repeating jobs. A carousel tick that is already queued still runs once, but
	 * it sees isRunning as false and does not post itself again.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		video_view.clearFocus();
		isRunning = false;
		remainHandler.removeCallbacksAndMessages(null);
		if (timer != null)
		{
			timer.cancel();
		}
		latestMessages.clear();
		loadTimes = 0;
	}

	/**
	 * Fetches a user profile synchronously on the calling thread and converts it to RongIM's
	 * UserInfo. A non-"ok" status or any exception returns null.
	 */
	private io.rong.imlib.model.UserInfo findUserById(String UserId)
	{
		NameValuePair pair1 = new BasicNameValuePair("uid", UserId);
		NameValuePair pair2 = new BasicNameValuePair("source", "2");
		NameValuePair pair3 = new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(UserId) + Md5Utils.MD5("2")));

		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		pairList.add(pair2);
		pairList.add(pair3);
		HttpClient client = new DefaultHttpClient();
		try
		{
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(pairList);
			HttpPost httpPost = new HttpPost(UrlPath.GET_USER_INFO);
			httpPost.setEntity(requestHttpEntity);
			HttpResponse response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			BufferedReader bufferedReader = null;
			try
			{
				InputStream inputStream = entity.getContent();
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				String line = null;
				String result = "";
				// The whole response body is read into one string before JSON parsing. Line breaks
				// are dropped, which JSON does not need.
				while ((line = bufferedReader.readLine()) != null)
				{
					result += line;
				}
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				if (status.equals("ok"))
				{
					JSONObject userObject = jsonObject.getJSONObject("data");

					Gson gson = new Gson();
					// This also overwrites the chatuser field that initChatUser filled, so it ends
					// up holding the last user that was looked up.
					chatuser = gson.fromJson(userObject.toString(), UserInfo.class);
					return new io.rong.imlib.model.UserInfo(UserId, chatuser.getUsername(), Uri.parse(chatuser.getPhotourl()));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (bufferedReader != null)
				{
					try
					{
						bufferedReader.close();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Each call creates its own client, so its connection manager is shut down here
			// whether the call succeeds or fails.
			client.getConnectionManager().shutdown();
		}
		return null;
	}
}
