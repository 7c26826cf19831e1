/*
 * Shows a paged list of nearby shops around the device's stored location, fetched by POST from a
 * server and shown in a list inside a pull-to-refresh scroll view. onCreate finds the views,
 * starts the first-level material request, binds a connectivity service and loads page 1. Pulling
 * down resets to page 1 with no filter; pulling up advances currentPage until it passes the
 * server's pagecount. Filtering runs through two popups: tapping a top-level material fetches its
 * children, and confirming a child clears the list and reloads page 1 with that child's mid as the
 * filter. Each row can dial the shop or open a route to it in the Baidu map SDK.
 */
package com.mirevio.antique;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.adapter.CategoryAdapter;
import com.mirevio.antique.adapter.CategoryTwoAdapter;
import com.mirevio.antique.bean.AntiqueWeiFriendShop;
import com.mirevio.antique.bean.Material;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.service.ReceiveMsgService;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.view.DrawableCenterTextView;
import com.mirevio.antique.view.ListViewForScrollView;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NearByWeiShangActivity extends BaseActivity {
	private TextView tv_back;
	private ListViewForScrollView lv_near_friend;
	private NearFriendAdapter adapter;
	private Intent intent;
	private ReceiveMsgService receiveMsgService;
	private RelativeLayout layout;
	private LinearLayout ll_no_antique_city;
	// 一级材质
	private ArrayList<Material> materialsOne = new ArrayList<Material>();
	// 二级材质
	private ArrayList<Material> materialsTwo = new ArrayList<Material>();
	// 选择的材质：一级
	private Material selectMaterialOne;
	// 选择的材质：二级
	private Material selectMaterialTwo;
	// 分类：两级popupwindow
	private PopupWindow categoryOnePop;
	// 分类：两级popupwindow
	private PopupWindow categoryTwoPop;
	/**
	 * Set true when a second-level request starts, and false again on request failure, on confirm,
	 * or on either back button; while it is true, taps in the first-level list start no further
	 * child request.
	 */
	private boolean popIsShowing = false;
	// 我想卖东西的入口图标
	private ImageView iv_i_want_sale;
	private PullToRefreshScrollView refreshableView;
	/**
	 * Holds every page loaded since the last reset. The adapter reads this list directly by
	 * position, so each clear is followed by notifyDataSetChanged when an adapter exists.
	 */
	private ArrayList<AntiqueWeiFriendShop> nearFriendBeans = new ArrayList<AntiqueWeiFriendShop>();
			/**
			 * The last "pagecount" value returned by the server. It stays 0 until the first
			 * successful response, so a pull-up before then shows the no-more-data toast.
			 */
			protected int nearByFriendPageCount;
			// 当前页
			private int currentPage = 1;
			// 当前筛选的材质
			private String currentMaterial;
			/**
			 * A single intent reused for every row tap; its extras are overwritten on each tap.
			 */
			private Intent babyIntent;
			private ImageView rl1_iv_right;


			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				setContentView(R.layout.activity_near_friend);
				initView();
				// Banner shown while the connectivity service reports no network; the handler
				// toggles it.
				layout = (RelativeLayout) findViewById(R.id.layout_no_network);

				// 加载一级材质
				loadMaterial();
				bind();
				babyIntent = new Intent(NearByWeiShangActivity.this, BobyZhuRenActivity.class);
				layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(Settings.ACTION_SETTINGS));
					}
				});
				// Initial load: type 4, no material filter, page 1, ten items per page.
				loadData(4, null, currentPage, 10);
				setOnClickListner();
			}
			/**
			 * Starts true, so a first report of "connected" changes nothing, while a first report
			 * of "disconnected" shows the banner.
			 */
			private boolean conncetState=true;
			private boolean isBound=false;
			private ServiceConnection serviceConnection=
					new ServiceConnection()
			{

				@Override
				public void onServiceDisconnected(ComponentName name) {
				}

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					// Assumes the bound service hands back a ReceiveMsgService.MyBinder; any other
					// binder type would throw a ClassCastException here.
					receiveMsgService=((ReceiveMsgService.MyBinder)service).getService();
					receiveMsgService.setOnGetConnectState(new ReceiveMsgService.GetConnectState() {
						@Override
						public void GetState(boolean IS) {
							// Only changes are forwarded: repeated reports of the same state post
							// no message.
							if(conncetState!=IS){
								conncetState=IS;
								if(conncetState){
									// The change goes through the handler so that the banner view
									// is touched on the main thread that created the handler.
									handler.sendEmptyMessage(1);
								}else{
									handler.sendEmptyMessage(2);
								}
							}
						}

					});
				}

			};

			/**
			 * Message 1 hides the no-network banner and message 2 shows it; any other code is
			 * ignored.
			 */
			private Handler handler=new Handler(){

				public void handleMessage(android.os.Message msg) {
					switch(msg.what){
					case 1:
						layout.setVisibility(View.GONE);
						break;
					case 2:
						layout.setVisibility(View.VISIBLE);
						break;
					}
				}
			};
			@Override
			protected void onResume() {
				super.onResume();
			}

			private void bind() {
				Intent intent=new Intent(NearByWeiShangActivity.this,ReceiveMsgService.class);
				// Stores bindService's result so that unbind calls unbindService only when the
				// bind succeeded.
				isBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			}
			private void unbind() {
				if(isBound){
					unbindService(serviceConnection);
					isBound = false;
				}
			}
			@Override
			protected void onDestroy() {
				super.onDestroy();
				// Pairs with bind() in onCreate, so the service connection lives exactly as long
				// as the activity.
				unbind();
			}
			@Override
			public void setOnClickListner() {
				// 点击条目，查看好友店铺
				lv_near_friend.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Uses the row position as a direct index into nearFriendBeans, which
						// assumes row positions match list indexes.
						AntiqueWeiFriendShop antiqueWeiFriendShop=nearFriendBeans.get(position);

						babyIntent.putExtra("userId" , antiqueWeiFriendShop.getUserid());
						babyIntent.putExtra("userphoto" , antiqueWeiFriendShop.getUserphoto());
						NearByWeiShangActivity.this.startActivity(babyIntent);

					}
				});


				// 我想要卖东西
				iv_i_want_sale.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showCategoryOnePopup();
					}
				});

				// 滚动listview
				lv_near_friend.setOnScrollListener(new OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}
				});
				// 返回
				tv_back.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

				// 个人中心
				rl1_iv_right.setOnClickListener(new OnClickListener() {
					private String uid;
					private Intent intent;

					@Override
					public void onClick(View view) {
						// An empty or missing "uid" cookie sends the user to login; any other
						// value opens the user center.
						uid = CookieTask.getCookie("uid", NearByWeiShangActivity.this);
						if (TextUtils.isEmpty(uid)) {
							intent = new Intent(NearByWeiShangActivity.this, UserloginActivity.class);
						} else {
							intent = new Intent(NearByWeiShangActivity.this, UsercenterActivity.class);
						}
						startActivity(intent);
					}
				});

				// 下拉刷新
				refreshableView.setOnRefreshListener(new OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						// Pull-down clears the list and resets both the page and the filter, then
						// reloads page 1. onRefreshComplete is called right after the request
						// starts, so the spinner ends before any data arrives.
						nearFriendBeans.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						currentPage = 1;
						currentMaterial = null;
						loadData(4, null, 1, 10);
						refreshableView.onRefreshComplete();
					}            

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// The page is advanced before the check. Example: with pagecount 3 and
						// currentPage 3, it becomes 4, 3 < 4 shows the toast, and currentPage
						// stays 4 until a pull-down or a filter reset. A failed load rolls it back
						// in loadData's onFailure.
						currentPage++;
						if (nearByFriendPageCount < currentPage) {
							Toast.makeText(NearByWeiShangActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
							refreshableView.onRefreshComplete();
						} else {
							loadData(4, currentMaterial, currentPage, 10);
							refreshableView.onRefreshComplete();
						}
					}
				});
			}

			@Override
			public void initView() {
				iv_i_want_sale = (ImageView) findViewById(R.id.iv_i_want_sale);
				refreshableView = (PullToRefreshScrollView) findViewById(R.id.refreshable_view);
				// BOTH enables pull-down (refresh) and pull-up (next page), which the listener in
				// setOnClickListner handles.
				refreshableView.setMode(Mode.BOTH);
				lv_near_friend = (ListViewForScrollView) findViewById(R.id.lv_near_friend);
				tv_back = (TextView)findViewById(R.id.tv_back);
				rl1_iv_right = (ImageView) findViewById(R.id.rl1_iv_right);
				ll_no_antique_city = (LinearLayout) findViewById(R.id.ll_no_antique_city);
			}

			/**
			 * Reads the activity's nearFriendBeans directly. getItem returns null and getItemId
			 * returns 0, so click code indexes nearFriendBeans itself.
			 */
			class NearFriendAdapter extends BaseAdapter {

				private Context context;


				@Override
				public int getCount() {
					return nearFriendBeans.size();
				}

				@Override
				public Object getItem(int position) {
					return null;
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				public NearFriendAdapter(Context context) {
					this.context = context;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					final ViewHolder holder;
					if (convertView == null) {
						// The first use of a row inflates it and caches its child views in a
						// holder stored as the tag; recycled rows reuse that holder.
						convertView = View.inflate(context, R.layout.antique_city_item, null);
						holder = new ViewHolder();
						holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_logo);
						holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
						holder.tv_distance_count = (TextView) convertView.findViewById(R.id.tv_distance_count);
						holder.tv_go_there = (DrawableCenterTextView) convertView.findViewById(R.id.tv_go_there);
						holder.tv_phone = (DrawableCenterTextView) convertView.findViewById(R.id.tv_phone);
						holder.tv_pinmu = (TextView) convertView.findViewById(R.id.tv_pinmu);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder)convertView.getTag();
					}
					final AntiqueWeiFriendShop friendBean = nearFriendBeans.get(position);
					// position + 1 gives 1-based numbering: position 0 with name "A" shows "1.A".
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							holder.tv_name.setText((position + 1) + "." + friendBean.getFoundname());
							holder.tv_distance_count.setText(friendBean.getDistance() + "");
							holder.tv_phone.setText(friendBean.getUsermobile());
							holder.tv_pinmu.setText("主营:" + friendBean.getMname());
						}
					});
					// Listeners are reattached on every getView, so a recycled row acts on the
					// shop it currently shows.
					holder.tv_phone.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_CALL);
							intent.setData(Uri.parse("tel:" + friendBean.getUsermobile()));
							// NEW_TASK is required because the adapter is built with the
							// application context, not an activity; ACTION_CALL dials straight
							// away without a dialer confirmation.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							context.startActivity(intent);
						}
					});
					holder.tv_go_there.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {

								// The start point comes from GlobalParams.LOCATION. A null
								// location, or a null lat or lng on the shop when it is unboxed,
								// throws here; the catch below swallows it and nothing opens.
								LatLng pt1=new LatLng(GlobalParams.LOCATION.getLatitude(),GlobalParams.LOCATION.getLongitude());
								Double lat = friendBean.getLat();
								Double lng =friendBean.getLng();
								final LatLng pt2=new LatLng(lat,lng);
								// The destination is reverse-geocoded only to get its address as
								// the route's end name. The geocoder is destroyed once a result
								// arrives, on both success and failure.
								final GeoCoder geoCoder=GeoCoder.newInstance();
								OnGetGeoCoderResultListener reverseGeoCoderResultListener = new OnGetGeoCoderResultListener() {

									@Override
									public void onGetReverseGeoCodeResult(
											ReverseGeoCodeResult result) {
										System.out.println("resuly ======="+result);
										if(result!=null&&result.error== SearchResult.ERRORNO.NO_ERROR){
											System.out.println("jie gu bu we =======");
											// If the map app's data directory exists, a transit
											// route opens in the app; otherwise web navigation
											// opens between the same two points.
											boolean isInstallByread=isInstallByread("com.baidu.BaiduMap");
											if(isInstallByread){
												RouteParaOption para=new RouteParaOption().startPoint(pt1).endPoint(pt2).startName
														(GlobalParams.LOCATION.getAddrStr()).endName(result.getAddress());
												BaiduMapRoutePlan.openBaiduMapTransitRoute(para, getApplicationContext()); 
											}else{

												System.out.println("no ======="); 
												NaviParaOption para=new NaviParaOption().startPoint(pt1).endPoint(pt2);
												BaiduMapNavigation.openWebBaiduMapNavi(para, getApplicationContext());
											}
										}else{
											System.out.println("jie guo weik kong-------");
										}
										geoCoder.destroy();
									}

									@Override
									public void onGetGeoCodeResult(GeoCodeResult arg0) {
									}
								};
								geoCoder.setOnGetGeoCodeResultListener(reverseGeoCoderResultListener);
								geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(pt2));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					// Loads the shop photo asynchronously at 150x150. The listener writes the
					// bitmap into this holder's ImageView, or falls back to the default shop
					// drawable if loading fails.
					ImageSize targetSize = new ImageSize(150, 150);
					ImageLoader.getInstance().loadImage(friendBean.getUserphoto(), targetSize, options,
							new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							holder.iv_icon.setImageBitmap(loadedImage);
						}
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							holder.iv_icon.setImageResource(R.drawable.antique_city_shop);
						}
					});
					return convertView;
				}

				class ViewHolder {
					ImageView iv_icon;
					TextView tv_name;
					TextView tv_distance_count;
					DrawableCenterTextView tv_go_there;
					DrawableCenterTextView tv_phone;
					TextView tv_pinmu;
				}
			}

			/**
			 * Returns true when the directory /data/data/<packageName> exists on the device.
			 */
			private boolean isInstallByread(String packageName) {
				return new File("/data/data/" + packageName).exists();
			}

			/**
			 * 加载一级材质
			 */
			private void loadMaterial() {
				// Cleared before the request so that a repeated load does not duplicate entries.
				materialsOne.clear();
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				// pid "0" asks for top-level materials. vcode is MD5(MD5(source) + MD5(pid));
				// loadMaterialTwo uses the same scheme with the parent's mid as pid.
				NameValuePair nameValuePairs = new BasicNameValuePair("pid", "0");
				params.addBodyParameter(nameValuePairs);
				params.addBodyParameter(new BasicNameValuePair("source",
						"2"));
				params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
						.MD5(Md5Utils.MD5("2")
								+ Md5Utils.MD5("0"))));
				httpUtils.send(HttpMethod.POST, UrlPath.MATERIAL_ONE_URL, params,
						new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						parseMaterialOneJson(response.result);
					}
				});
			}

			/**
			 * 解析一级材质
			 */
			private void parseMaterialOneJson(String result) {
				// Each element of "rs" becomes an unselected Material(mid, mname, mpid). If
				// parsing fails partway, the items added before the failure remain.
				ProgressDialog.getInstance().stopProgressDialog();
				try {
					JSONObject object = new JSONObject(result);
					JSONArray mtgoodArray = object.getJSONArray("rs");
					Gson gson = new Gson();
					for (int i = 0; i < mtgoodArray.length(); i++) {
						object = (JSONObject) mtgoodArray.get(i);
						String mid = object.getString("mid");
						String mname = object.getString("mname");
						String mpid = object.getString("mpid");
						Material material = new Material(mid, mname, mpid, false);
						materialsOne.add(material);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}
			}

			/**
			 * 一级目录popupwindow
			 */
			public void showCategoryOnePopup() {
				// Builds a new popup, adapter and view on every call, reusing the shared
				// materialsOne list and its selected flags.
				final CategoryAdapter adapter = new CategoryAdapter(this, materialsOne);
				View viewCategoryOne = LayoutInflater.from(this).inflate(R.layout.pop_material_one, null);
				ListView lv_category_one = (ListView) viewCategoryOne.findViewById(R.id.lv_category_one);
				TextView tv_category_one_back = (TextView) viewCategoryOne .findViewById(R.id.tv_category_one_back);
				TextView tv_category_one_ok = (TextView) viewCategoryOne .findViewById(R.id.tv_category_one_ok);
				// 加载一级材质
				if (materialsOne.size() > 0) {
					lv_category_one.setAdapter(adapter);
				}
				// The factor 1.0 makes the popup exactly the screen width, so it covers the screen
				// from the right edge.
				int screenWidth = (int) (GlobalParams.SCREENWIDTH * 1.0);
				categoryOnePop = new PopupWindow(viewCategoryOne, screenWidth,
						LayoutParams.MATCH_PARENT);
				// The popup and its showing flag are published in GlobalParams, so code outside
				// this activity can find and close it.
				GlobalParams.CATEGORYONEPOP = categoryOnePop;
				categoryOnePop
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				categoryOnePop.setOutsideTouchable(true);
				categoryOnePop.setFocusable(true);
				categoryOnePop.update();
				categoryOnePop.showAtLocation(viewCategoryOne, Gravity.RIGHT
						| Gravity.TOP, 0, 0);
				GlobalParams.IS_CATEGORY_ONE_SHOWING = true;
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.right_in);
				categoryOnePop.setFocusable(true);
				viewCategoryOne.startAnimation(animation);
				lv_category_one.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Single selection: every item is cleared, then the tapped one is marked.
						// The loop below reads the mpid of the marked item, and children are
						// requested only for a top-level item (mpid "0") and only while no
						// second-level request or popup is active.
						selectMaterialOne = materialsOne.get(position);
						for (Material materailSelect : materialsOne) {
							materailSelect.setSelected(false);
						}
						selectMaterialOne.setSelected(true);
						adapter.notifyDataSetChanged();
						if (selectMaterialOne != null) {
							String mpid = null;
							for (Material material : materialsOne) {
								if (material.isSelected()) {
									mpid = material.getMpid();
								}
							}
							// Emptied before the child request so that the second list holds only
							// the children of this tap.
							materialsTwo.clear();

							if (mpid.equals("0") && !popIsShowing) {
								loadMaterialTwo(selectMaterialOne.getMid());
							}
						} else {
							Toast.makeText(NearByWeiShangActivity.this, "请选择材质",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
				tv_category_one_back.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closing the first level also closes any open second level and resets
						// both global flags and popIsShowing.
						if (categoryOnePop.isShowing()) {
							if (categoryTwoPop != null && categoryTwoPop.isShowing()) {
								categoryTwoPop.dismiss();
							}
							categoryOnePop.dismiss();
							GlobalParams.IS_CATEGORY_ONE_SHOWING = false;
							GlobalParams.IS_CATEGORY_TWO_SHOWING = false;
							popIsShowing = false;
						}
					}
				});
			}

			/**
			 * 加载二级材质
			 * 
			 * @param mid
			 */
			protected void loadMaterialTwo(String mid) {
				// Set before sending, so further first-level taps are ignored until this request
				// fails or the second popup is confirmed or closed.
				popIsShowing = true;
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				NameValuePair nameValuePairs = new BasicNameValuePair("pid", mid);
				params.addBodyParameter(nameValuePairs);
				params.addBodyParameter(new BasicNameValuePair("source",
						"2"));
				params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
						.MD5(Md5Utils.MD5("2")
								+ Md5Utils.MD5(mid + ""))));
				// Uses the same endpoint as the top-level load; only pid and vcode differ.
				httpUtils.send(HttpMethod.POST, UrlPath.MATERIAL_ONE_URL, params,
						new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressDialog.getInstance().stopProgressDialog();
						popIsShowing = false;
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						ProgressDialog.getInstance().stopProgressDialog();
						try {
							JSONObject object = new JSONObject(response.result);
							JSONArray mtgoodArray = object.getJSONArray("rs");
							Gson gson = new Gson();
							for (int i = 0; i < mtgoodArray.length(); i++) {
								object = (JSONObject) mtgoodArray.get(i);
								String mid = object.getString("mid");
								String mname = object.getString("mname");
								String mpid = object.getString("mpid");
								Material material = new Material(mid, mname, mpid, false);
								materialsTwo.add(material);
							}
							// The popup opens only after every child has parsed; a parse error
							// leaves it closed.
							showCategoryTwoPopup();
						} catch (Exception e) {
							e.printStackTrace();
							ProgressDialog.getInstance().stopProgressDialog();
						}
					}
				});
			}

			/**
			 * 显示二级目录
			 */
			private void showCategoryTwoPopup() {
				final CategoryTwoAdapter adapter = new CategoryTwoAdapter(this, materialsTwo);
				View contentView = LayoutInflater.from(this).inflate(R.layout.pop_two,
						null);
				ListView lv_category_two = (ListView) contentView .findViewById(R.id.lv_category_two);
				TextView tv_category_two_back = (TextView) contentView .findViewById(R.id.tv_category_two_back);
				TextView tv_category_two_ok = (TextView) contentView .findViewById(R.id.tv_category_two_ok);
				lv_category_two.setAdapter(adapter);
				int screenWidth = (int) (GlobalParams.SCREENWIDTH * 1.0);
				categoryTwoPop = new PopupWindow(contentView, screenWidth,
						LayoutParams.MATCH_PARENT);
				GlobalParams.CATEGORYTWOPOP = categoryTwoPop;
				categoryTwoPop
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				categoryTwoPop.setOutsideTouchable(true);
				categoryTwoPop.setFocusable(true);
				categoryTwoPop.update();
				categoryTwoPop.showAtLocation(contentView, Gravity.RIGHT | Gravity.TOP,
						0, 0);
				GlobalParams.IS_CATEGORY_TWO_SHOWING = true;
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_in);
				categoryTwoPop.setFocusable(true);
				contentView.startAnimation(animation);
				final ArrayList<Material> materials = new ArrayList<Material>();
				lv_category_two.setOnItemClickListener(new OnItemClickListener() {
					int count = 0;

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Single selection among the children: all flags are cleared, then the
						// tapped item is marked and remembered in selectMaterialTwo.
						Material material = materialsTwo.get(position);
						selectMaterialTwo = materialsTwo.get(position);
						for (Material materailSelect : materialsTwo) {
							materailSelect.setSelected(false);
						}
						selectMaterialTwo.setSelected(true);
						adapter.notifyDataSetChanged();
						count++;
					}
				});
				tv_category_two_ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirm requires a selected child. It then closes both popups, empties
						// the shop list, sets the filter to the child's mid and reloads from page
						// 1.
						if (selectMaterialTwo == null) {
							Toast.makeText(NearByWeiShangActivity.this, "请选择材质",
									Toast.LENGTH_SHORT).show();
						} else {
							// Cleared so the next first-level tap starts from an empty child list.
							materialsTwo.clear();
							categoryTwoPop.dismiss();
							categoryOnePop.dismiss();
							nearFriendBeans.clear();
							if (NearByWeiShangActivity.this.adapter != null) {
								NearByWeiShangActivity.this.adapter.notifyDataSetChanged();
							}
							currentMaterial = selectMaterialTwo.getMid();
							currentPage = 1;
							loadData(4, currentMaterial, 1, 10);
						}

						popIsShowing = false;
					}
				});
				tv_category_two_back.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (categoryTwoPop.isShowing()) {
							categoryTwoPop.dismiss();
							GlobalParams.IS_CATEGORY_TWO_SHOWING = false;
						}
						// Back clears the children's selected flags, but selectMaterialTwo keeps
						// its last value.
						for (Material material : materialsTwo) {
							material.setSelected(false);
						}
						popIsShowing = false;
					}
				});

			}

			/**
			 * 加载数据
			 * 
			 * @param page
			 */
			private void loadData(int type, String material, int page, int pagesize) {
				// When the network state is "error", only page 1 swaps in the empty placeholder;
				// later pages still attempt the request.
				if (GlobalParams.NETWORKSTATE.equals("error") && page == 1) {
					refreshableView.setVisibility(View.GONE);
					ll_no_antique_city.setVisibility(View.VISIBLE);
				} else {
					refreshableView.setVisibility(View.VISIBLE);
					ll_no_antique_city.setVisibility(View.GONE);
					// With no stored location, no request is sent; the placeholder is shown and
					// the list stays visible.
					if (GlobalParams.LOCATION == null) {
						ll_no_antique_city.setVisibility(View.VISIBLE);
					} else {
						HttpUtils httpUtils = new HttpUtils();
						RequestParams params = new RequestParams();
						params.addBodyParameter(new BasicNameValuePair("type", type + ""));
						// material is null for the unfiltered list.
						params.addBodyParameter(new BasicNameValuePair("material",
								material));
						// 本人的纬度
						params.addBodyParameter(new BasicNameValuePair("lat",
								GlobalParams.LOCATION.getLatitude() + ""));
						// 本人的经度
						params.addBodyParameter(new BasicNameValuePair("lng",
								GlobalParams.LOCATION.getLongitude() + ""));
						params.addBodyParameter(new BasicNameValuePair("page", page + ""));
						params.addBodyParameter(new BasicNameValuePair("pagesize",
								pagesize + ""));
						params.addBodyParameter(new BasicNameValuePair("source",
								"2"));
						// vcode is the MD5 of the concatenated MD5s of type, latitude, longitude,
						// page and source, in that order; material and pagesize are not part of
						// it.
						params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
								.MD5(Md5Utils.MD5(type + "")
										+ Md5Utils.MD5(GlobalParams.LOCATION.getLatitude() + "")
										+ Md5Utils.MD5(GlobalParams.LOCATION.getLongitude() + "")
										+ Md5Utils.MD5(page + "")
										+ Md5Utils.MD5("2"))));
						httpUtils.send(HttpMethod.POST, UrlPath.HOST + "/api/found_nearuser.php", params,
								new RequestCallBack<String>() {
							private AntiqueWeiFriendShop friendBean;

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								ProgressDialog.getInstance().stopProgressDialog();
								// Rolls back only when this failed request is the newest page.
								// Example: a pull-up to page 3 fails, so currentPage goes from 3
								// back to 2 and the next pull-up retries page 3. Page 1 is never
								// rolled back.
								if (page > 1 && page == currentPage) {
									currentPage--;
								}
								if (nearFriendBeans.size() <= 0) {
									ll_no_antique_city.setVisibility(View.VISIBLE);
									refreshableView.setVisibility(View.GONE);
								} else {
									ll_no_antique_city.setVisibility(View.GONE);
									refreshableView.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void onSuccess(ResponseInfo<String> response) {
								ProgressDialog.getInstance().stopProgressDialog();
								try {
									JSONObject obj = new JSONObject(response.result);
									// pagecount is read before the data array. Each array entry is
									// deserialised by Gson and appended to whatever was loaded
									// before.
									nearByFriendPageCount = obj.getInt("pagecount");
									JSONArray arr = obj.getJSONArray("data");
									String status=obj.getString("status");
									Gson gson = new Gson();


									for (int i = 0; i < arr.length(); i++) {
										JSONObject json = (JSONObject) arr.get(i);

										friendBean = gson.fromJson(json.toString(),
												AntiqueWeiFriendShop.class);
										nearFriendBeans.add(friendBean);
									}
									if (nearFriendBeans.size() <= 0) {
										ll_no_antique_city.setVisibility(View.VISIBLE);
										refreshableView.setVisibility(View.GONE);
									} else {
										ll_no_antique_city.setVisibility(View.GONE);
										refreshableView.setVisibility(View.VISIBLE);
										// Page 1 builds a new adapter and attaches it; later pages
										// only notify the existing one. The adapter is built with
										// the application context, so the call button above needs
										// NEW_TASK.
										if (page == 1) {
											adapter = new NearFriendAdapter(
													getApplicationContext());
											lv_near_friend.setAdapter(adapter);
										} else {
											adapter.notifyDataSetChanged();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									ProgressDialog.getInstance().stopProgressDialog();
									// After a parse error the list is still refreshed with any
									// entries added before the failure; the placeholder appears
									// only if nothing has loaded.
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
									if (nearFriendBeans.size() <= 0) {
										ll_no_antique_city.setVisibility(View.VISIBLE);
										refreshableView.setVisibility(View.GONE);
									}
								}
							}
						});
					}
				}
			}
		}
