/*
 * Shows a paged list of nearby antique sellers, lets the user filter it through a two-level
 * material picker, and opens a seller's page when an entry is tapped. loadData posts the location,
 * page and optional material to the server and appends the parsed sellers to antiqueCities, which
 * the list adapter reads directly. Pull-down restarts at page 1 without a filter, pull-up asks for
 * the next page, and confirming a second-level material restarts at page 1 with that material kept
 * in currentMaterial for later pages. A bound service reports connectivity changes, which the
 * handler turns into showing or hiding the no-network layout.
 */
package com.mirevio.antique;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.mirevio.antique.adapter.AntiqueWeiFrientAdapter;
import com.mirevio.antique.adapter.CategoryAdapter;
import com.mirevio.antique.adapter.CategoryTwoAdapter;
import com.mirevio.antique.bean.AntiqueWeiFriendShop;
import com.mirevio.antique.bean.Material;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.service.ReceiveMsgService;
import com.mirevio.antique.service.ReceiveMsgService.GetConnectState;
import com.mirevio.antique.service.ReceiveMsgService.MyBinder;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.view.ListViewForScrollView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Views must be found by initView before loadData or setOnClickListner run, since both use the
 * view fields without null checks.
 */
public class AntiqueShopActivity extends BaseActivity {

	private ImageView iv_i_want_sale;
	private PopupWindow categoryTwoPop;
	private PopupWindow categoryOnePop;
	private PullToRefreshScrollView refreshableView;
	private ListViewForScrollView lv_antique_shop;
	private TextView tv_back;
	private AntiqueWeiFrientAdapter adapter;
	private Intent babyIntent;
    private ImageView rl1_iv_right;
	private LinearLayout ll_no_antique_city;
	/**
	 * Shared backing list for the seller adapter; loadData only appends, so callers clear it
	 * before a fresh page-1 load.
	 */
	private ArrayList<AntiqueWeiFriendShop> antiqueCities = new ArrayList<AntiqueWeiFriendShop>();
	/**
	 * Last page requested; pull-up raises it by one, and a failed request for that page lowers it
	 * back so the next pull retries the same page.
	 */
	private int currentPage = 1;
	/**
	 * Total page count taken from the server's "pagecount" on the latest successful load; pull-up
	 * compares against it before fetching.
	 */
	private int nearByFriendPageCount;
	private ArrayList<Material> materialsOne = new ArrayList<Material>();
	private ArrayList<Material> materialsTwo = new ArrayList<Material>();
	private Material selectMaterialOne;
	private Material selectMaterialTwo;
	/**
	 * Set while a second-level request or popup is pending, so repeated taps on a first-level item
	 * do not start more requests; every exit path of the second-level flow resets it.
	 */
	private boolean popIsShowing = false;
	private RelativeLayout layout;// 下载失败时的页面
	private ReceiveMsgService receiveMsgService;
	private boolean isBound = false;
	/**
	 * Second-level material id of the active filter, or null for none; pull-up passes it so later
	 * pages keep the same filter.
	 */
	private String currentMaterial;

	// 接口回调=========================================
	private boolean conncetState = true;

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The service's binder exposes the service itself, letting the activity register its
			// connectivity callback directly.
			MyBinder myBinder = (MyBinder) service;
			receiveMsgService = myBinder.getService();
			receiveMsgService
					.setOnGetConnectState(new GetConnectState() {

						@Override
						public void GetState(boolean bool) {
							// Only a change of state is forwarded; repeated reports of the same
							// state are ignored.
							if (conncetState != bool) {
								conncetState = bool;
								if (conncetState) {
									// Message 1 means connected and hides the no-network layout;
									// message 2 means disconnected and shows it.
									handler.sendEmptyMessage(1);
								} else {
									handler.sendEmptyMessage(2);
								}
							}
						}
					});

		}
	};
	
	// 下载失败后的显示
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Handles the messages posted from the service callback, so the layout change happens
			// through this handler's looper rather than on whatever thread the service calls from.
			switch (msg.what) {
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_antique_shop);
		initView();
		// 下载失败时的显示
		layout = (RelativeLayout) findViewById(R.id.layout_no_network);
		// Starts fetching the first-level materials early so the picker has entries when the sale
		// button is tapped.
		loadMaterial();
		bind();
		babyIntent = new Intent(this, BobyZhuRenActivity.class);
		// Tapping the no-network layout opens the system settings screen.
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
			}
		});
		// Initial load: type 3, no material, page 1, ten items per page.
		loadData(3,null, currentPage,10);
		setOnClickListner();
	}

	private void bind() {
		Intent intent = new Intent(this, ReceiveMsgService.class);
		// Remembers whether binding succeeded so unbind only unbinds a bound connection.
		isBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private void unbind() {
		if (isBound) {
			unbindService(serviceConnection);
			isBound = false;
		}
	}
	
	// 附近的人加古董勾后重新加载数据的接口type为古董的类型material为古董大类id
	private void loadData(int type,String material, final int page, int pagesize) {
		// With a known network error on a first page, the request is skipped and the empty view
		// shown; later pages still try.
		if (GlobalParams.NETWORKSTATE.equals("error") && page==1) {
			refreshableView.setVisibility(View.GONE);
			ll_no_antique_city.setVisibility(View.VISIBLE);
		}else {
			refreshableView.setVisibility(View.VISIBLE);
			ll_no_antique_city.setVisibility(View.GONE);
			// Without a location fix no request is sent, and the empty view is shown while the
			// scroll view stays visible.
			if (GlobalParams.LOCATION == null) {
				ll_no_antique_city.setVisibility(View.VISIBLE);
			}else {
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addBodyParameter(new BasicNameValuePair("type", ""+type));
				params.addBodyParameter(new BasicNameValuePair("material", material));
				params.addBodyParameter(new BasicNameValuePair("lat", ""+GlobalParams.LOCATION.getLatitude()));
				params.addBodyParameter(new BasicNameValuePair("lng", ""+GlobalParams.LOCATION.getLongitude()));
				params.addBodyParameter(new BasicNameValuePair("page", ""+page));
				params.addBodyParameter(new BasicNameValuePair("pagesize", ""+pagesize));
				params.addBodyParameter(new BasicNameValuePair("source", "2"));
				// The check code hashes each of type, latitude, longitude, page and source "2"
				// separately and then hashes their concatenation; material and pagesize are not
				// part of it.
				params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(type+"")+ Md5Utils.MD5(GlobalParams.LOCATION.getLatitude() + "")+ Md5Utils.MD5(GlobalParams.LOCATION.getLongitude() + "")+ Md5Utils.MD5(page+"")+ Md5Utils.MD5("2"))));
				httpUtils.send(HttpMethod.POST, UrlPath.HOST + "/api/found_nearuser.php", params,new RequestCallBack<String>() {
	
					@Override
					public void onFailure(HttpException error, String msg) {
						// Undo the page increment only when this request is still the newest page,
						// e.g. page 2 failing while currentPage is 2 sets it back to 1.
						if (page > 1 && page == currentPage) {
							currentPage = page - 1;
						}
						// Keep what was already loaded visible; show the empty view only if
						// nothing has been loaded yet.
						if (antiqueCities.size() <= 0) {
							ll_no_antique_city.setVisibility(View.VISIBLE);
							refreshableView.setVisibility(View.GONE);
						} else {
							ll_no_antique_city.setVisibility(View.GONE);
							refreshableView.setVisibility(View.VISIBLE);
						}
						ProgressDialog.getInstance().stopProgressDialog();
					}
	
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							// Throws if "pagecount" or "data" is missing, which drops into the
							// catch below without adding any entries.
							nearByFriendPageCount = jsonObject.getInt("pagecount");
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							jsonObject.getString("status");
							Gson gson = new Gson();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = (JSONObject) jsonArray.get(i);
								AntiqueWeiFriendShop antiqueCity = gson.fromJson(object.toString(), AntiqueWeiFriendShop.class);
								// Entries are appended, so page 2 follows page 1 in the same list.
								antiqueCities.add(antiqueCity);
							}
							if (antiqueCities.size() <= 0) {
								ll_no_antique_city.setVisibility(View.VISIBLE);
								refreshableView.setVisibility(View.GONE);
							} else {
								ll_no_antique_city.setVisibility(View.GONE);
								refreshableView.setVisibility(View.VISIBLE);
								// Page 1 binds a new adapter over antiqueCities; later pages only
								// notify, relying on the adapter created by the page-1 load.
								if (page == 1) {
									adapter = new AntiqueWeiFrientAdapter(getApplicationContext(),antiqueCities);
									lv_antique_shop.setAdapter(adapter);
								}else{
									adapter.notifyDataSetChanged();
								}
							}
							ProgressDialog.getInstance().stopProgressDialog();
						} catch (Exception e) {
							e.printStackTrace();
							// On a parse error, entries already added stay, and the empty view
							// appears only if the list is still empty.
							if (antiqueCities.size() <= 0) {
								ll_no_antique_city.setVisibility(View.VISIBLE);
								refreshableView.setVisibility(View.GONE);
							}
							ProgressDialog.getInstance().stopProgressDialog();
						}
					}
				});
			}
		}
	}

	@Override
	public void setOnClickListner() {

		// The position indexes antiqueCities directly because the adapter is built over that same
		// list.
		lv_antique_shop.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 线下商家个人头像跳转
				AntiqueWeiFriendShop antiqueWeiFriendShop = antiqueCities.get(position);
				// The single babyIntent is reused and its extras are overwritten on each tap.
				babyIntent.putExtra("userId", antiqueWeiFriendShop.getUserid());
				babyIntent.putExtra("userphoto", antiqueWeiFriendShop.getUserphoto());
				startActivity(babyIntent);
			}
		});

		iv_i_want_sale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showCategoryOnePopup();
			}
		});

		lv_antique_shop.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		refreshableView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Clears the list and the material filter before reloading page 1 from scratch.
				antiqueCities.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				currentPage = 1;
				currentMaterial = null;
				loadData(3,null, 1,10);
				// Called right after starting the request, so the refresh indicator closes without
				// waiting for the response.
				refreshableView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				currentPage = currentPage+1;
				// Compares the incremented page against the server's count, e.g. pagecount 3 and
				// currentPage 4 rolls back to 3 and shows a no-more-data toast.
				if (nearByFriendPageCount < currentPage) {
					currentPage = currentPage-1;
					Toast.makeText(AntiqueShopActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
					refreshableView.onRefreshComplete();
				}else {
					// Passes currentMaterial so the next page keeps the active filter.
					loadData(3,currentMaterial, currentPage,10);
					refreshableView.onRefreshComplete();	
				}
			}
		});

		tv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rl1_iv_right.setOnClickListener(new OnClickListener() {
			private String uid;
			private Intent intent;
			@Override
			public void onClick(View v) {
				//判断登陆状态的跳转
				uid = CookieTask.getCookie("uid", AntiqueShopActivity.this);
				// An empty or missing uid cookie counts as logged out and leads to the login
				// screen; otherwise the user center opens.
				if (TextUtils
						.isEmpty(uid)) {
					intent = new Intent(AntiqueShopActivity.this,
							UserloginActivity.class);
				} else {
					intent = new Intent(AntiqueShopActivity.this,
							UsercenterActivity.class);
				}
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds only if bind had succeeded, guarded by isBound inside unbind.
		unbind();
	}
	
	@Override
	public void initView() {
		iv_i_want_sale = (ImageView) findViewById(R.id.iv_i_want_sale);
		refreshableView = (PullToRefreshScrollView) findViewById(R.id.refreshable_view);
		lv_antique_shop = (ListViewForScrollView) findViewById(R.id.lv_antique_shop);
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (ImageView) findViewById(R.id.rl1_iv_right);
		ll_no_antique_city = (LinearLayout) findViewById(R.id.ll_no_antique_city);
	}

	private void loadMaterial() {
		// Cleared before the request so a repeat call does not duplicate entries.
		materialsOne.clear();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// A pid of "0" asks for the top-level materials.
		NameValuePair nameValuePairs = new BasicNameValuePair("pid", "0");
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// The check code concatenates the hash of source "2" and the hash of pid "0", in that
		// order, and hashes the result.
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5("2") + Md5Utils.MD5("0"))));
		httpUtils.send(HttpMethod.POST, UrlPath.MATERIAL_ONE_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						parseMaterialOneJson(arg0.result);
					}
				});
	}


	private void parseMaterialOneJson(String result) {
		try {
			// 得到JSONObject对象
			JSONObject jsonObject = new JSONObject(result);
			// Each "rs" entry becomes a Material built from its mid, mname and mpid, starting
			// unselected.
			JSONArray jsonArray = jsonObject.getJSONArray("rs");
			Gson gson = new Gson();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = (JSONObject) jsonArray.get(i);
				String mid = object.getString("mid");
				String mname = object.getString("mname");
				String mpid = object.getString("mpid");
				Material material = new Material(mid, mname, mpid, false);
				materialsOne.add(material);
			}
			ProgressDialog.getInstance().stopProgressDialog();
		} catch (Exception e) {
			// A parse failure keeps any materials added before the bad entry.
			e.printStackTrace();
			ProgressDialog.getInstance().stopProgressDialog();
		}
	}

	/**
	 * 显示一级分类选择的popup
	 */
	public void showCategoryOnePopup() {
		CategoryAdapter adapter = new CategoryAdapter(AntiqueShopActivity.this,
				materialsOne);
		View viewCategoryOne = LayoutInflater.from(AntiqueShopActivity.this).inflate(
				R.layout.pop_material_one, null);
		ListView lv_category_one = (ListView) viewCategoryOne
				.findViewById(R.id.lv_category_one);
		TextView tv_category_one_back = (TextView) viewCategoryOne.findViewById(R.id.tv_category_one_back);
		TextView tv_category_one_ok = (TextView) viewCategoryOne.findViewById(R.id.tv_category_one_ok);

		// If the first-level load has not finished yet, the popup opens with an empty list.
		if (materialsOne.size() > 0) {
			lv_category_one.setAdapter(adapter);
		}
		// Multiplying by 1.0 and truncating gives the full screen width.
		int mwidth=(int)(GlobalParams.SCREENWIDTH*1.0);
		categoryOnePop = new PopupWindow(viewCategoryOne, mwidth,
				LayoutParams.MATCH_PARENT);
		// 将当前popupWindow设置为全局参数
		GlobalParams.CATEGORYONEPOP = categoryOnePop;
		// 透明背景
		categoryOnePop.setBackgroundDrawable(new ColorDrawable(0));
		categoryOnePop.setOutsideTouchable(true);
		categoryOnePop.setFocusable(true);
		categoryOnePop.update();
		categoryOnePop.showAtLocation(iv_i_want_sale, Gravity.TOP | Gravity.RIGHT, 0, 0);
		
		// 标注当前的一级分类窗体已显示
		GlobalParams.IS_CATEGORY_ONE_SHOWING = true;

		Animation animation = AnimationUtils.loadAnimation(AntiqueShopActivity.this,
				R.anim.right_in);
		categoryOnePop.setFocusable(true);
		viewCategoryOne.startAnimation(animation);

		lv_category_one.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Single selection: every item is cleared first, then only the tapped one is
				// marked.
				selectMaterialOne = (Material) materialsOne.get(position);
				
				for (Material m : materialsOne) {
					m.setSelected(false);
				}
				selectMaterialOne.setSelected(true);
				adapter.notifyDataSetChanged();
				
				if (selectMaterialOne != null) {

					String selPid = null;
					// Finds the selected item's parent id; only an item whose mpid is "0", a
					// top-level material, loads its children.
					for (Material material : materialsOne) {
						if (material.isSelected()) {
							selPid = material.getMpid();
						}
					}
					// Cleared before the request because loadMaterialTwo appends its results.
					materialsTwo.clear();
					if (selPid.equals("0")) {				
						if (!popIsShowing) {
							loadMaterialTwo(selectMaterialOne.getMid());
						}
					}

				} else {
					Toast.makeText(AntiqueShopActivity.this, "请选择材质",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		tv_category_one_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the second-level popup first if open, then the first, and resets both
				// global showing flags.
				if (categoryOnePop.isShowing()) {
					if (categoryTwoPop != null && categoryTwoPop.isShowing()) {
						categoryTwoPop.dismiss();
					}
					categoryOnePop.dismiss();

					GlobalParams.IS_CATEGORY_ONE_SHOWING = false;
					GlobalParams.IS_CATEGORY_TWO_SHOWING = false;
				}
			}
		});

	}

	/**
	 * 加载古董分类的二级分类
	 */
	protected void loadMaterialTwo(String mid) {
		// Set before sending so further first-level taps are ignored until this request finishes
		// or its popup closes.
		popIsShowing = true;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("pid", mid);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// Same endpoint as the first level, with pid set to the chosen top-level mid; the check
		// code hashes source "2" then that mid.
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5("2") + Md5Utils.MD5(mid))));
		httpUtils.send(HttpMethod.POST, UrlPath.MATERIAL_ONE_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						popIsShowing = false;
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							// 得到JSONObject对象
							JSONObject jsonObject = new JSONObject(arg0.result);
							JSONArray jsonArray = jsonObject.getJSONArray("rs");
							Gson gson = new Gson();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject object = (JSONObject) jsonArray.get(i);
								String mid = object.getString("mid");
								String mname = object.getString("mname");
								String mpid = object.getString("mpid");
								Material material = new Material(mid, mname, mpid,false);
								// Appends to materialsTwo, which the first-level click handler
								// cleared just before the request.
								materialsTwo.add(material);
							}
							ProgressDialog.getInstance().stopProgressDialog();
							// The popup opens only after a successful parse; popIsShowing then
							// stays true until it is dismissed.
							showCategoryTwoPopup();
						} catch (Exception e) {
							e.printStackTrace();
							popIsShowing = false;
							ProgressDialog.getInstance().stopProgressDialog();
						}
					}
				});
	}

	private void showCategoryTwoPopup() {
		// Built over materialsTwo, so clearing that list later also empties what this adapter
		// shows.
		CategoryTwoAdapter adapter = new CategoryTwoAdapter(AntiqueShopActivity.this,
				materialsTwo);
		View contentView = LayoutInflater.from(AntiqueShopActivity.this).inflate(
				R.layout.pop_two, null);
		ListView lv_category_two = (ListView) contentView
				.findViewById(R.id.lv_category_two);
		TextView tv_category_two_back = (TextView) contentView
				.findViewById(R.id.tv_category_two_back);
		TextView tv_category_two_ok = (TextView) contentView
				.findViewById(R.id.tv_category_two_ok);

		lv_category_two.setAdapter(adapter);
		int mwidth=(int)(GlobalParams.SCREENWIDTH*1.0);
		// Shown at the same anchor and width as the first-level popup, so it covers it.
		categoryTwoPop = new PopupWindow(contentView, mwidth,
				LayoutParams.MATCH_PARENT);
		// 将当前popupWindow设置为全局参数
		GlobalParams.CATEGORYTWOPOP = categoryTwoPop;
		// 透明背景
		categoryTwoPop.setBackgroundDrawable(new ColorDrawable(0));
		categoryTwoPop.setOutsideTouchable(true);
		// Any dismissal, including a tap outside, allows another second-level load.
		categoryTwoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				popIsShowing = false;
			}
		});
		categoryTwoPop.setFocusable(true);
		categoryTwoPop.update();
		categoryTwoPop.showAtLocation(iv_i_want_sale, Gravity.TOP | Gravity.RIGHT, 0, 0);
		
		//表明二级分类已经打开
		GlobalParams.IS_CATEGORY_TWO_SHOWING = true;

		Animation animation = AnimationUtils.loadAnimation(AntiqueShopActivity.this,
				R.anim.right_in);
		categoryTwoPop.setFocusable(true);
		contentView.startAnimation(animation);
		final ArrayList<String> sels = new ArrayList<String>();

		lv_category_two.setOnItemClickListener(new OnItemClickListener() {

			int count = 0;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Single selection as in the first level; the choice is kept in selectMaterialTwo
				// until the user confirms.
				Material material = (Material) materialsTwo.get(position);
				selectMaterialTwo = (Material) materialsTwo.get(position);
				
					
				for (Material m : materialsTwo) {
					m.setSelected(false);
				}
				selectMaterialTwo.setSelected(true);
				adapter.notifyDataSetChanged();
				count++;
			}
		});

		tv_category_two_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// selectMaterialTwo is a field, so a choice from an earlier opening of this popup
				// also counts here.
				if (selectMaterialTwo == null) {
					Toast.makeText(AntiqueShopActivity.this, "请选择材质",
							Toast.LENGTH_SHORT).show();
				} else {
					// Closes both popups, resets paging and stores the chosen mid as the filter
					// before loading page 1 with it.
					materialsTwo.clear();
					popIsShowing = false;
					categoryTwoPop.dismiss();
					categoryOnePop.dismiss();
					antiqueCities.clear();
					// Inside this method the name adapter refers to the local CategoryTwoAdapter,
					// not the seller list adapter field.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					currentPage = 1;
					currentMaterial = selectMaterialTwo.getMid();
					loadData(3,selectMaterialTwo.getMid(), 1,10);
				}
			}

		});

		tv_category_two_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Going back closes only the second-level popup, leaving the first-level one open,
				// and clears the second-level selection marks.
				popIsShowing = false;
				if (categoryTwoPop.isShowing()) {
					categoryTwoPop.dismiss();
					GlobalParams.IS_CATEGORY_TWO_SHOWING = false;
				}
				for(Material m :materialsTwo){
					m.setSelected(false);
				}
			}
		});
	}
	

}
