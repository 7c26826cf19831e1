/*
 * Shows a paged grid of show items under a banner carousel of advertisement images, with three
 * list tabs and pull-to-refresh. Requests go to HttpNetUtils.loadDataFromNet together with a
 * handler and a message code, and showHandler sends each code either to parseShowConcert, which
 * sorts ads into the show and people carousel lists, or to parseJson, which appends items to the
 * shared alls list and sets a new grid adapter. The static Flag picks the tab and is also the
 * order parameter of every list request, so each tab switch, pull-down or resume clears alls, sets
 * pageNum back to 1 and calls loadData again. Two handlers advance the carousel every five
 * seconds, one for each ad set. A bound ReceiveMsgService reports connectivity changes, which show
 * or hide the no-network layer.
 */
package com.mirevio.antique.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.R;
import com.mirevio.antique.ShowVideoActivity;
import com.mirevio.antique.TitleAdvertaiseActivity;
import com.mirevio.antique.UploadShowStep1Activity;
import com.mirevio.antique.UsercenterActivity;
import com.mirevio.antique.UserloginActivity;
import com.mirevio.antique.adapter.ShowAdapter;
import com.mirevio.antique.adapter.ShowMostlikeAdapter;
import com.mirevio.antique.adapter.ShowMostlikePeopleAdapter;
import com.mirevio.antique.bean.MarketAdvertiseBean;
import com.mirevio.antique.bean.ShowBean;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.manager.TitleManager;
import com.mirevio.antique.service.ReceiveMsgService;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.HttpNetUtils;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.view.NoScrollGridView;
import com.mirevio.antique.view.StickyScrollView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShowFragment extends Fragment {
	protected static final int UPDATEUI = 0;
	private ImageView iv_user_center;
	private LinearLayout pointGroup;
	private TextView tv_back;
	private View view;
	private NoScrollGridView gv_show;
	/**
	 * Page most recently requested for the current tab; it starts at 1 and pull-up increments it
	 * until it reaches PageCount.
	 */
	private int pageNum = 1;
	/**
	 * Backing list shared by whichever grid adapter is current; parseJson appends to it, and every
	 * tab switch or refresh clears it first.
	 */
	private ArrayList<ShowBean> alls = new ArrayList<ShowBean>();
	private ShowAdapter showadapter;
	/**
	 * Total page count taken from the last accepted list reply; pull-up requests stop once pageNum
	 * is at least this value.
	 */
	private int PageCount;
	private StickyScrollView scrollview;
	/**
	 * Scroll position recorded when a touch on the scroll view ends; onResume scrolls back to it.
	 */
	private int scrollX;
	private int scrollY;
	private LinearLayout show_index_showhouse;
	private LinearLayout show_index_mostlike;
	private LinearLayout show_index_ishow;
	private ImageView show_index_showhouse_p;
	private ImageView show_index_mostlike_p;
	private ImageView show_index_ishow_p;
	private TextView show_index_showhouse_t;
	private TextView show_index_mostlike_t;
	private TextView show_index_ishow_t;
	private ShowMostlikeAdapter showmostlikeadapter;
	private ShowMostlikePeopleAdapter showmostlikepeopleadapter;
	private ViewPager new_version_viewpager;
	private LinearLayout mostlike_c;
	private TextView mostlike_treasure;
	private TextView mostlike_people;
	/**
	 * Being static, the value outlives this instance, which is why onCreateView sets it back to 1
	 * before the first request.
	 */
	private static int Flag = 1; // 当前选中的列表，同时作为请求的 order 参数
	private View treasure_line;
	private View people_line;
	private View treasure_line_top;
	private View people_line_top;
	protected String uid;
	/**
	 * Every carousel image shows the default logo while loading, for an empty URI and on failure;
	 * images are cached in memory and on disk and decoded as RGB_565.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.advertaise_default_logo)
			.showImageForEmptyUri(R.drawable.advertaise_default_logo)
			.showImageOnFail(R.drawable.advertaise_default_logo)
			.imageScaleType(ImageScaleType.NONE).resetViewBeforeLoading(false)
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler()).build();
	private TitleManager titleManager;
	private PullToRefreshScrollView mPullToRefreshView;
	/**
	 * Ads for the show tab, kept index for index with picUrls: parseShowConcert always adds to
	 * both lists at the same position, so a carousel page index also indexes this list.
	 */
	ArrayList<MarketAdvertiseBean> AdvertiseBeans = new ArrayList<MarketAdvertiseBean>();
	/**
	 * Ads of type "6" for the people carousel, kept index for index with peoplePicUrls.
	 */
	ArrayList<MarketAdvertiseBean> peopleAdvertiseBeans = new ArrayList<MarketAdvertiseBean>();
	private ArrayList<String> picUrls = new ArrayList<String>();
	private ArrayList<String> peoplePicUrls = new ArrayList<String>();
	/**
	 * Either "show" or "people": it decides which ad list the carousel displays and which list a
	 * tap on a slide reads from.
	 */
	private static String CURRENTLIST;
	/**
	 * Index of the indicator dot that is currently enabled; it is set back to 0 whenever the
	 * carousel is rebuilt for another ad set.
	 */
	protected int lastPosition = 0;
	/**
	 * Message codes handed to HttpNetUtils with each request and matched in showHandler: 121 marks
	 * an ad reply and 122 marks a list reply.
	 */
	private final int showconcertFlag = 121;
	private final int showFlag = 122;
	/**
	 * Codes 100 and 101 only close the progress dialog. The two request codes carry a JSONObject
	 * in msg.obj, which is turned back into a string and parsed; any other code type in obj would
	 * fail the cast.
	 */
	private Handler showHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:

				ProgressDialog.getInstance().stopProgressDialog();
				break;
			case 101:

				ProgressDialog.getInstance().stopProgressDialog();
				break;
			case showconcertFlag:
				JSONObject tagjsonObject = (JSONObject) msg.obj;
				parseShowConcert(tagjsonObject.toString());
				break;
			case showFlag:
				JSONObject showObject = (JSONObject) msg.obj;
				parseJson(showObject.toString());
				break;
			}

		}
	};
	private int concertPageCount;
	private ReceiveMsgService receiveMsgService;
	private boolean bound;
	/**
	 * Last connectivity state reported by the service; it starts true, so the no-network layer
	 * appears only after a change to disconnected.
	 */
	private boolean conncetState = true;
	private RelativeLayout layout_no_network;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * 获取演出广告位列表，用于显示在顶部的幻灯
	 * 
	 * @param currentPage
	 * @param concertPagesize
	 * @param flag
	 */
	private void getShowConcertInfo(int currentPage, int concertPagesize,
			int flag) {
		// The vcode is MD5 of the concatenated hashes MD5("2") + MD5(page) + MD5("2"); for page 1
		// that is MD5(MD5("2")+MD5("1")+MD5("2")). Pagesize is not part of it. The flag passed in
		// becomes the message code, so showconcertFlag routes the reply to parseShowConcert.
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("type", "2");
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("page",
				new StringBuilder(String.valueOf(currentPage)).toString()));
		params.addBodyParameter(new BasicNameValuePair("pagesize", new StringBuilder(String.valueOf(concertPagesize))
				.toString()));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(new StringBuilder(String.valueOf(Md5Utils
						.MD5("2"))).append(
						Md5Utils.MD5("" + currentPage))
						.append(Md5Utils.MD5("2")).toString())));
		HttpNetUtils.loadDataFromNet(getActivity(), UrlPath.GET_AD_LIST,
				params, showHandler, flag);
	}

	/**
	 * Each entry goes into at most one list by type, and an entry already present (by the bean's
	 * equals) is skipped. Type "7" is inserted at the front and type "5" appended, so data typed
	 * 5, 7a, 6, 7b yields show ads 7b, 7a, 5 and people ads 6. Other types are ignored, and any
	 * parse error ends the loop but still closes the dialog.
	 */
	protected void parseShowConcert(String tagjsonObject) {
		try {
			JSONObject jsonObject = new JSONObject(tagjsonObject.toString());
			concertPageCount = jsonObject.getInt("pagecount");
			JSONArray concertArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < concertArray.length(); i++) {
				JSONObject object = (JSONObject) concertArray.get(i);
				Gson gson = new Gson();
				MarketAdvertiseBean advertiseBean = gson.fromJson(
						object.toString(), MarketAdvertiseBean.class);
				if (!AdvertiseBeans.contains(advertiseBean)
						&& advertiseBean.getType().equals("7")) {
					AdvertiseBeans.add(0, advertiseBean);
					picUrls.add(0, advertiseBean.getPic());
				} else if (!AdvertiseBeans.contains(advertiseBean)
						&& advertiseBean.getType().equals("5")) {

					AdvertiseBeans.add(advertiseBean);
					picUrls.add(advertiseBean.getPic());
				} else if (!peopleAdvertiseBeans.contains(advertiseBean)
						&& advertiseBean.getType().equals("6")) {
					peopleAdvertiseBeans.add(advertiseBean);
					peoplePicUrls.add(advertiseBean.getPic());
				}
			}

			// The carousel is rebuilt only when the show tab is current; people ads are displayed
			// later, when that tab is clicked.
			if (CURRENTLIST.equals("show") && picUrls != null
					&& picUrls.size() > 0) {
				showViewPager(picUrls, 1);
			}
			ProgressDialog.getInstance().stopProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
			ProgressDialog.getInstance().stopProgressDialog();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Publishes "show" as the current fragment and broadcasts the action so other components
		// can react; initView must run before anything else here because every field used below is
		// looked up there.
		view = inflater.inflate(R.layout.fragment_show, null);
		GlobalParams.CURRENT_FRAGMENT = "show";
		Intent showIntent = new Intent();
		showIntent.setAction("com.mirevio.antique.showfragment");
		this.getActivity().sendBroadcast(showIntent);
		initView();
		layout_no_network = (RelativeLayout) view
				.findViewById(R.id.layout_no_network);
		new_version_viewpager.setFocusable(true);
		new_version_viewpager.setFocusableInTouchMode(true);
		new_version_viewpager.requestFocus();

		// Resets the list state and the static Flag and CURRENTLIST, so that the first requests
		// match the show tab that initView has highlighted.
		alls.clear();
		pageNum = 1;
		Flag = 1;
		CURRENTLIST = "show";
		AdvertiseBeans.clear();
		picUrls.clear();
		// The ad request and the first list request run at the same time, and their replies may
		// reach showHandler in either order.
		getShowConcertInfo(1, 30, showconcertFlag);
		loadData(pageNum, 10, showFlag);
		setOnClickListener();

		return view;
	}

	/**
	 * bound records whether binding succeeded, so unbind only releases a binding that exists;
	 * onResume binds and onPause unbinds.
	 */
	private void bind() {
		Intent intent = new Intent(getActivity(), ReceiveMsgService.class);
		bound = getActivity()
				.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	private void unbind() {
		if (bound) {
			getActivity().unbindService(serviceConnection);
			bound = false;
		}
	}

	/**
	 * Finds every view, then marks the show tab as selected (red icon and text) and the other two
	 * as normal (dark grey).
	 */
	private void initView() {
		iv_user_center = (ImageView) view.findViewById(R.id.iv_user_center);
		tv_back = (TextView) view.findViewById(R.id.tv_back);
		pointGroup = (LinearLayout) view.findViewById(R.id.point_group);
		scrollview = (StickyScrollView) view.findViewById(R.id.showscrollview);
		gv_show = (NoScrollGridView) view.findViewById(R.id.gv_show);
		show_index_showhouse = (LinearLayout) view
				.findViewById(R.id.show_index_showhouse);
		show_index_mostlike = (LinearLayout) view
				.findViewById(R.id.show_index_mostlike);
		show_index_ishow = (LinearLayout) view
				.findViewById(R.id.show_index_ishow);
		show_index_showhouse_p = (ImageView) view
				.findViewById(R.id.show_index_showhouse_p);
		show_index_mostlike_p = (ImageView) view
				.findViewById(R.id.show_index_mostlike_p);
		show_index_ishow_p = (ImageView) view
				.findViewById(R.id.show_index_ishow_p);
		show_index_showhouse_t = (TextView) view
				.findViewById(R.id.show_index_showhouse_t);
		show_index_mostlike_t = (TextView) view
				.findViewById(R.id.show_index_mostlike_t);
		show_index_ishow_t = (TextView) view
				.findViewById(R.id.show_index_ishow_t);
		new_version_viewpager = (ViewPager) view
				.findViewById(R.id.new_version_viewpager);
		mostlike_c = (LinearLayout) view.findViewById(R.id.mostlike_c);
		mostlike_treasure = (TextView) view.findViewById(R.id.mostlike_treasure);
		mostlike_people = (TextView) view.findViewById(R.id.mostlike_people);
		// 默认选中第一个标签
		show_index_showhouse_p
				.setImageResource(R.drawable.show_index_showhouse_pressed);
		show_index_showhouse_t.setTextColor(Color.rgb(0xff, 0x00, 0x00));
		show_index_mostlike_p
				.setImageResource(R.drawable.show_index_mostlike_normal);
		show_index_mostlike_t.setTextColor(Color.rgb(0x1e, 0x1e, 0x1e));
		show_index_ishow_p.setImageResource(R.drawable.show_index_ishow_normal);
		show_index_ishow_t.setTextColor(Color.rgb(0x1e, 0x1e, 0x1e));
		treasure_line = (View) view.findViewById(R.id.treasure_line);
		people_line = (View) view.findViewById(R.id.people_line);
		treasure_line_top = (View) view.findViewById(R.id.treasure_line_top);
		people_line_top = (View) view.findViewById(R.id.people_line_top);
		mPullToRefreshView = (PullToRefreshScrollView) view
				.findViewById(R.id.main_pull_refresh_view);
		// 设置PullToRefreshScrollView上下拉模式
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	/*********** 图片轮播 **********/

	private boolean isShowing = true;
	/**
	 * One ImageView per picture of the displayed ad set; the pager adapter holds this same list,
	 * so clearing it also empties the adapter's pages.
	 */
	private ArrayList<ImageView> imageList = new ArrayList<ImageView>();
	int currentPosition = 0;
	/**
	 * Raw screen coordinates of the current touch on the carousel, used to tell a tap from a
	 * swipe.
	 */
	int startX = 0;
	int startyY = 0;
	int newX = 0;
	int newY = 0;
	/**
	 * Each flag lets its own auto-advance loop reschedule itself; showViewPager turns on the one
	 * for the ad set shown and turns off the other.
	 */
	private boolean isRunning = false;
	private boolean isPersonCountRunning = false;
	
	/**
	 * What 0 (handled by the default branch) moves the carousel one page forward and, while
	 * isRunning, schedules the next tick after 5000 ms. It first removes pending ticks from both
	 * handlers, so only one tick stays queued. What 1 and 2 come from the service callback and
	 * hide or show the no-network layer.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			default:
				if (picUrls.size() > 1) {
					new_version_viewpager
							.setCurrentItem(new_version_viewpager
									.getCurrentItem() + 1);
					if (isRunning) {
						handler.removeMessages(0);
						personCountHandler.removeMessages(0);
						handler.sendEmptyMessageDelayed(0, 5000);// 发送延时五秒的消息
					}
				}
				break;
			case 1:
				layout_no_network.setVisibility(View.GONE);
				break;
			case 2:
				layout_no_network.setVisibility(View.VISIBLE);
				break;
			}
		};
	};
	/**
	 * Same five-second advance for the people ads; every message it gets counts as a tick,
	 * whatever its code.
	 */
	private Handler personCountHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (peoplePicUrls.size() > 1) {
				new_version_viewpager.setCurrentItem(new_version_viewpager
						.getCurrentItem() + 1);
				if (isPersonCountRunning) {
					personCountHandler.sendEmptyMessageDelayed(0, 5000);// 发送延时五秒的消息
				}
			}
		};
	};
	/**
	 * When the service connects, a callback is registered that posts to handler only when the
	 * reported state differs from conncetState, so repeated reports of the same state change
	 * nothing.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}			
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ReceiveMsgService receiveMsgService = ((ReceiveMsgService.MyBinder) service)
					.getService();
			receiveMsgService
					.setOnGetConnectState(new ReceiveMsgService.GetConnectState() {
							@Override
							public void GetState(boolean isConnected) {
								if (conncetState != isConnected) {
									conncetState = isConnected;
									if (conncetState) {
										handler.sendEmptyMessage(1);
									} else {
										handler.sendEmptyMessage(2);
									}
								}
							}
						});
		}
	};

	/**
	 * Rebuilds the carousel from the given URLs: it clears old pages, images and dots, creates one
	 * image and one dot per URL, sets a new adapter, installs the tap and page listeners, then
	 * starts the timer for marketFlag (1 for show ads, 2 for people ads). The parameter hides the
	 * picUrls field.
	 */
	private void showViewPager(ArrayList<String> picUrls, final int marketFlag) {

		// The dot container is found again because the rebuild below clears it and adds one dot
		// per picture.
		pointGroup = (LinearLayout) view.findViewById(R.id.point_group);
		
		new_version_viewpager.requestDisallowInterceptTouchEvent(true);
		currentPosition = 0;
		startX = 0;
		startyY = 0;
		newX = 0;
		newY = 0;
		if (new_version_viewpager != null
				&& new_version_viewpager.getChildCount() > 0) {
			new_version_viewpager.removeAllViews();
			new_version_viewpager.removeAllViewsInLayout();
		}
		if (imageList != null && imageList.size() > 0) {
			imageList.clear();
		}
		if (pointGroup != null && pointGroup.getChildCount() > 0) {
			pointGroup.removeAllViews();
		}
		for (int i = 0; i < picUrls.size(); i++) {
			final ImageView image = new ImageView(getActivity());
			image.setScaleType(ImageView.ScaleType.FIT_XY);

			ImageLoader.getInstance().displayImage(picUrls.get(i), image,
					options, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// The loaded bitmap is also set on the captured ImageView once loading
							// completes.
							image.setImageBitmap(loadedImage);
						}

					});
			imageList.add(image);
			// 创建点
			ImageView point = new ImageView(getActivity());
			// Each dot is 15 by 15 pixels with 20 px on the right and 10 px on top, since
			// LayoutParams and margins are in pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
			params.rightMargin = 20;
			params.topMargin = 10;
			point.setLayoutParams(params);
			point.setBackgroundResource(R.drawable.point_bg);
			// The enabled state marks the dot for the current page, so only the first dot starts
			// enabled.
			if (i == 0) {
				// 设置默认的点
				point.setEnabled(true);
			} else {
				// 设置其他的点
				point.setEnabled(false);
			}
			pointGroup.addView(point);

		}
		// A new adapter is created on each rebuild, always over the shared imageList.
		new_version_viewpager.setAdapter(new MyPagerAdapter(imageList));

		// On ACTION_UP, a horizontal travel under 50 px from the ACTION_DOWN position counts as a
		// tap: down at 300 and up at 330 gives 30, a tap, while up at 400 gives 100, a swipe.
		// Returning false leaves the gesture to the ViewPager.
		new_version_viewpager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = (int) event.getRawX();
					startyY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					newX = (int) event.getRawX();
					newY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					System.out.println(newX + "-------" + startX);
					System.out.println(Math.abs(newX - startX) + "-----");
					// 视为点击广告图
					if (Math.abs((int) event.getRawX() - startX) < 50) {
						if (imageList.size() > 0) {
							// The pager item maps to a picture by modulo; item 7 with 3 pictures
							// is picture 1. Because ads and URLs are stored in parallel, the same
							// index picks the ad.
							currentPosition = new_version_viewpager
									.getCurrentItem() % imageList.size();
							final Intent intent = new Intent(getActivity(),
									TitleAdvertaiseActivity.class);
							// == works here because CURRENTLIST is only ever assigned the literals
							// "show" and "people", and equal string literals are the same interned
							// object.
							if (CURRENTLIST == "show") {
								if (currentPosition < AdvertiseBeans.size()) {
									// A type "7" ad opens ShowVideoActivity with no extras; any
									// other show ad opens TitleAdvertaiseActivity with its ad URL
									// under "addUrl".
									if (AdvertiseBeans.get(currentPosition).getType().equals("7")) {
										Intent intentV = new Intent(getActivity(), ShowVideoActivity.class);
										startActivity(intentV);
									}else {
										String addUrl = AdvertiseBeans
												.get(currentPosition).getAd_url();
										intent.putExtra("addUrl", addUrl);
										getActivity().startActivity(
												intent);
									}
								}

							} else if (CURRENTLIST == "people") {
								if (currentPosition < peopleAdvertiseBeans
										.size()) {
									String addUrl = peopleAdvertiseBeans.get(
											currentPosition).getAd_url();
									intent.putExtra("addUrl", addUrl);
									getActivity().startActivity(intent);
								}

							}
						}
					}

					break;

				}
				return false;
			}
		});

		// On each page change the dot for position modulo the picture count is enabled and the
		// previous one disabled; position 4 with 3 pictures enables dot 1. The touch coordinates
		// are cleared at the same time.
		new_version_viewpager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int position) {
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					// 当某个page被选中的时候调用
					@Override
					public void onPageSelected(int position) {
						if (imageList.size() > 1) {
							startX = 0;
							startyY = 0;
							newX = 0;
							newY = 0;
							int i = position % imageList.size();
							if (pointGroup != null
									&& pointGroup.getChildCount() != 0) {
								pointGroup.getChildAt(i).setEnabled(true);
								pointGroup.getChildAt(lastPosition).setEnabled(
										false);
							}
							lastPosition = i;
						}

					}
				});
		Message.obtain();
		// A timer starts only when there is more than one picture. Setting the other loop's flag
		// to false means that loop's pending tick, if any, does not schedule another.
		if (marketFlag == 1 && picUrls.size() > 1) {
			isRunning = true;
			isPersonCountRunning = false;
			handler.removeMessages(0);
			personCountHandler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 5000);// 发送延时五秒的消息
		} else if (marketFlag == 2 && picUrls.size() > 1) {
			isPersonCountRunning = true;
			isRunning = false;
			personCountHandler.removeMessages(0);
			personCountHandler.sendEmptyMessageDelayed(0, 5000);// 发送延时五秒的消息
		}
	}

	/**
	 * Pages are the shared ImageViews themselves, reused by taking the position modulo the list
	 * size, so no view is created or destroyed per page.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private ArrayList<ImageView> imageList;

		public MyPagerAdapter(ArrayList<ImageView> imageList) {
			this.imageList = imageList;
		}

		// 返回极大的页面数，实现循环轮播；少于三张时相邻的页会共用一个 ImageView，所以每张只有一页
		@Override
		public int getCount() {
			return imageList.size() < 3 ? imageList.size() : Integer.MAX_VALUE;
		}

		// 判断当前view是否来自于Object. 即所要展示的view , Object可以为View也可以为Fragment。
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are identified by object identity, matching instantiateItem, which returns the
			// view itself as the page key.
			return view == object;
		}

		// container 代表 viewpager 本身, position 代表要展示的页面在list中的索引位置.
		// 根据索引 , 把响应的View 加入到container当中
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				
				if (imageList.size() > 0) {
					if (imageList.get(position % imageList.size()).getParent() == null) {
						container.addView(imageList.get(position
								% imageList.size()));
					} else {

						((ViewGroup) imageList.get(position % imageList.size())
								.getParent()).removeView(imageList
								.get(position % imageList.size()));
						container.addView(imageList.get(position
								% imageList.size()));
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// With an empty list there is no page view to return.
			if (imageList.size() == 0) {
				return null;
			}
			return imageList.get(position % imageList.size());
		}

		// 视图在 instantiateItem 中复用，这里不移除
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

	/**
	 * active is set only in onPause, so the first resume after creation does not reload
	 * (onCreateView already did); later resumes reload page 1 for the current Flag. The service is
	 * bound again on every resume, and a tap on the no-network layer opens the system settings.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (active == 1) {
			alls.clear();
			pageNum = 1;
			loadData(pageNum, 10, 122);

		}
		scrollview.smoothScrollTo(scrollX, scrollY);
		bind();
		layout_no_network.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_SETTINGS));

			}
		});

	}

	private void setOnClickListener() {
		iv_user_center.setOnClickListener(new View.OnClickListener() {
			private Intent intent;
			private String uid;

			@Override
			public void onClick(View v) {
				// An empty uid cookie means no login, so the user is sent to the login screen
				// instead of the user center.
				uid = CookieTask.getCookie("uid", getActivity());
				if (TextUtils.isEmpty(uid)) {
					intent = new Intent(getActivity(), UserloginActivity.class);
				} else {
					intent = new Intent(getActivity(), UsercenterActivity.class);
				}
				startActivity(intent);
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// Image loading pauses while the grid scrolls and while it flings.
		gv_show.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		// 下拉刷新、上拉加载更多的监听器
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				alls.clear();
				pageNum = 1;
				loadData(pageNum, 10, 122);
				mPullToRefreshView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// All three tabs page the same way: with PageCount 3 and pageNum 3 a toast says
				// there is no more data, while with pageNum 2 page 3 is requested. The data
				// arrives later through parseJson, which sets a new adapter over alls.
				switch (Flag) {
				case 1:
					if (PageCount <= pageNum) {
						Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
					} else {
						loadData(++pageNum, 10, 122);
						if (showadapter != null) {
							showadapter.notifyDataSetChanged();
						}
					}
					break;
				case 2:
					if (PageCount <= pageNum) {
						Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
					} else {
						loadData(++pageNum, 10, 122);
						if (showmostlikeadapter != null) {
							showmostlikeadapter.notifyDataSetChanged();
						}
					}

					break;
				case 3:
					if (PageCount <= pageNum) {
						Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
					} else {
						loadData(++pageNum, 10, 122);
						if (showmostlikepeopleadapter != null) {
							showmostlikepeopleadapter.notifyDataSetChanged();
						}
					}
					break;
				}
				mPullToRefreshView.onRefreshComplete();
			}
		});

		// Returns false so the scroll view still scrolls; only the position at the end of each
		// touch is kept.
		scrollview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// 抬起时记录滚动位置
				case MotionEvent.ACTION_UP:
					scrollX = scrollview.getScrollX();
					scrollY = scrollview.getScrollY();
					break;

				}
				return false;
			}
		});
		/**
		 * 各标签按钮的点击事件
		 */
		show_index_showhouse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (Flag != 1) {
					resetView();
					pageNum = 1;
					Flag = 1;
					CURRENTLIST = "show";
					imageList.clear();
					lastPosition = 0;
					if (picUrls != null && picUrls.size() > 0) {
						showViewPager(picUrls, 1);
					}
					alls.clear();
					if (showadapter != null) {
						showadapter.notifyDataSetChanged();
					}
					setSelect(1);
				}

			}
		});
		// Switches the carousel to the people ads and selects list 2, whose sub-bar starts on the
		// treasure label.
		show_index_mostlike.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Flag != 2) {
					resetView();
					pageNum = 1;
					Flag = 2;
					alls.clear();
					lastPosition = 0;
					imageList.clear();

					CURRENTLIST = "people";
					if (peoplePicUrls != null && peoplePicUrls.size() > 0) {
						showViewPager(peoplePicUrls, 2);
					}
					if (showadapter != null) {
						showadapter.notifyDataSetChanged();
					}
					setSelect(2);
				}
			}
		});

		// Selects list 2 without touching the carousel; it only acts when coming from list 3,
		// since list 2 is otherwise already selected.
		mostlike_treasure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Flag != 2) {
					resetView();
					pageNum = 1;
					Flag = 2;
					alls.clear();
					if (showadapter != null) {
						showadapter.notifyDataSetChanged();
					}
					setSelect(2);
				}
			}
		});
		// Selects list 3; parseJson reads no shareurl for this list.
		mostlike_people.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Flag != 3) {
					resetView();
					pageNum = 1;
					Flag = 3;
					alls.clear();
					if (showadapter != null) {
						showadapter.notifyDataSetChanged();
					}
					setSelect(3);
				}
			}
		});
		// Uploading needs a uid cookie; without one a toast asks for login and the login screen
		// opens.
		show_index_ishow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uid = CookieTask.getCookie("uid", getActivity());
				if (TextUtils.isEmpty(uid)) {
					Toast.makeText(getActivity(),
							"请先登录" , Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getActivity(), UserloginActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(), UploadShowStep1Activity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Sends order = Flag, page, Pagesize and source 2; the vcode is
	 * MD5(MD5(Flag)+MD5("2")+MD5(page)), so Flag 2, page 3 gives MD5(MD5("2")+MD5("2")+MD5("3")).
	 * Its parts are ordered differently from the ad request's vcode.
	 */
	private void loadData(int page, int pagesize, int flag) {
		new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("order", Flag + ""));
		params.addBodyParameter(new BasicNameValuePair("page", page + ""));
		params.addBodyParameter(new BasicNameValuePair("Pagesize", pagesize
				+ ""));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(new StringBuilder(String.valueOf(Md5Utils.MD5(Flag + "")))
						.append(Md5Utils.MD5("2")).append(
								Md5Utils.MD5(page + "")).toString())));

		// The tab at request time is captured so the reply can be checked: a request sent on tab 1
		// whose reply comes after a switch to tab 2 has order 1 but Flag 2. Replies with other
		// codes are always passed on.
		final int order = Flag;
		Handler listHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				// A list reply for a tab that is no longer selected is dropped.
				if (msg.what == showFlag && order != Flag) {
					ProgressDialog.getInstance().stopProgressDialog();
					return;
				}
				// The message is handed on by a direct call, so it is handled now rather than
				// queued again.
				showHandler.handleMessage(msg);
			}
		};
		HttpNetUtils.loadDataFromNet(getActivity(), UrlPath.SHOW_LIST, params,
				listHandler, flag);

	}

	/**
	 * A reply counts only with status "ok". PageCount is stored, each entry becomes a ShowBean
	 * with an empty shareurl on list 3, and duplicates by equals are skipped. Then a new adapter
	 * for the current Flag is built over alls. A missing field throws, which stops the loop and
	 * skips the adapter, but entries already added stay in alls.
	 */
	private void parseJson(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("status").equals("ok")) {
				PageCount = jsonObject.getInt("pagecount");
				JSONArray mtgoodArray = jsonObject.getJSONArray("data");
				System.out.println(new StringBuilder(String.valueOf(mtgoodArray.toString()))
						.append("==========").toString());
				for (int i = 0; i < mtgoodArray.length(); i++) {
					JSONObject object = (JSONObject) mtgoodArray.get(i);
					String id = object.getString("id");
					String name = object.getString("name");
					String picpath = object.getString("picpath");
					String clickcount = object.getString("clickcount");
					String shareurl = "";
					if (Flag != 3) {
						shareurl = object.getString("shareurl");
					}
					ShowBean goods = new ShowBean(id, name, picpath,
							clickcount, shareurl);
					if (!alls.contains(goods)) {
						alls.add(goods);
					}
				}
				switch (Flag) {
				case 1:
					showadapter = new ShowAdapter(getActivity(), alls,
							getActivity());
					gv_show.setAdapter(showadapter);
					break;
				case 2:
					showmostlikeadapter = new ShowMostlikeAdapter(getActivity(),
							alls, getActivity());
					gv_show.setAdapter(showmostlikeadapter);
					break;
				case 3:
					showmostlikepeopleadapter = new ShowMostlikePeopleAdapter(
							getActivity(), alls, getActivity());
					gv_show.setAdapter(showmostlikepeopleadapter);
					break;
				}
			} else {
				// For a status other than "ok", the server's msg text is shown as a toast and the
				// list is left as it is.
				String msg = jsonObject.getString("msg");
				Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
			}
			ProgressDialog.getInstance().stopProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
			ProgressDialog.getInstance().stopProgressDialog();
		}
	}

	/**
	 * Puts all three tabs back to normal icons and dark grey text; setSelect then highlights one.
	 */
	private void resetView() {
		show_index_showhouse_p
				.setImageResource(R.drawable.show_index_showhouse_normal);
		show_index_mostlike_p
				.setImageResource(R.drawable.show_index_mostlike_normal);
		show_index_ishow_p.setImageResource(R.drawable.show_index_ishow_normal);
		show_index_showhouse_t.setTextColor(Color.rgb(0x1e, 0x1e, 0x1e));
		show_index_mostlike_t.setTextColor(Color.rgb(0x1e, 0x1e, 0x1e));
		show_index_ishow_t.setTextColor(Color.rgb(0x1e, 0x1e, 0x1e));
	}

	/**
	 * Highlights the chosen tab and loads pageNum for the current Flag. Cases 2 and 3 both
	 * highlight the most-liked tab and show its sub-bar, and differ only in which sub-label is
	 * orange and which top line is visible; case 1 hides the sub-bar.
	 */
	private void setSelect(int i) {
		switch (i) {
		case 1:
			show_index_showhouse_p
					.setImageResource(R.drawable.show_index_showhouse_pressed);
			show_index_showhouse_t.setTextColor(Color.rgb(0xff, 0x00, 0x00));
			mostlike_c.setVisibility(View.GONE);
			loadData(pageNum, 10, showFlag);
			break;
		case 2:
			show_index_mostlike_p
					.setImageResource(R.drawable.show_index_mostlike_pressed);
			show_index_mostlike_t.setTextColor(Color.rgb(0xff, 0x00, 0x00));
			mostlike_c.setVisibility(View.VISIBLE);

			mostlike_treasure.setTextColor(Color.rgb(0xf2, 0x62, 0x02));
			treasure_line_top.setVisibility(View.VISIBLE);
			people_line_top.setVisibility(View.GONE);
			mostlike_people.setTextColor(Color.rgb(0x1e, 0x1e, 0x1e));
			loadData(pageNum, 10, showFlag);
			break;
		case 3:
			show_index_mostlike_p
					.setImageResource(R.drawable.show_index_mostlike_pressed);
			show_index_mostlike_t.setTextColor(Color.rgb(0xff, 0x00, 0x00));
			mostlike_c.setVisibility(View.VISIBLE);

			mostlike_people.setTextColor(Color.rgb(0xf2, 0x62, 0x02));
			people_line_top.setVisibility(View.VISIBLE);
			treasure_line_top.setVisibility(View.GONE);
			mostlike_treasure.setTextColor(Color.rgb(0x1e, 0x1e, 0x1e));
			loadData(pageNum, 10, showFlag);
			break;
		}
	}

	/**
	 * 0 until the first onPause, after which each onResume reloads the list.
	 */
	private int active = 0;

	@Override
	public void onPause() {
		super.onPause();
		active = 1;
		unbind();
	}

	/**
	 * Pending ticks are not removed here; each loop runs at most one more tick and then stops,
	 * because that tick no longer reschedules.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
		isPersonCountRunning = false;
	}
}
