/*
 * Shows a paged list of nearby users fetched by POST with the current location, and lets the user
 * narrow the list by a two-level material choice shown in slide-in popups. onCreate builds the
 * views, starts the location service, binds the connection-state service, fetches first-level
 * materials and loads page 1. Pull-down resets to page 1 with no material, and pull-up requests
 * the next page while currentPage stays within the server's pagecount. Picking a first-level
 * material fetches its children into a second popup. Confirming there clears the list and reloads
 * page 1 filtered by the chosen child's mid, with nearAntiques, currentPage and currentMaterial
 * shared across all these paths.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.adapter.CategoryAdapter;
import com.mirevio.antique.adapter.CategoryTwoAdapter;
import com.mirevio.antique.adapter.NearAntiqueAdapter;
import com.mirevio.antique.bean.AntiqueWeiFriendShop;
import com.mirevio.antique.bean.Material;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.service.LocationService;
import com.mirevio.antique.service.ReceiveMsgService;
import com.mirevio.antique.service.ReceiveMsgService.GetConnectState;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NearByFriendActivity extends Activity {
	private NearAntiqueAdapter adapter;
	private ImageView iv_i_want_sale;
	private ListView lv_near_antique;
	/**
	 * Backing list for the list adapter. It grows with each successful page and is cleared on
	 * pull-down or on a material change, so row positions in the list view index it directly.
	 */
	private ArrayList<AntiqueWeiFriendShop> nearAntiques = new ArrayList<AntiqueWeiFriendShop>();
	private PopupWindow categoryOnePop;
	private PopupWindow categoryTwoPop;
	/**
	 * Page last requested. Pull-up increments it before loading, and a failed load of that same
	 * page steps it back, so the next pull-up asks for the same page again.
	 */
	private int currentPage = 1;
	private Intent babyIntent;
	private PullToRefreshScrollView refreshableView;
	private TextView tv_back;
	private ImageView rl1_iv_right;
	/**
	 * Page total from the most recent successful response. It stays 0 until a response arrives, so
	 * a pull-up before then only shows the no-more-data toast.
	 */
	private int nearAntiquePageCount;
	private LinearLayout ll_no_antique;
	/**
	 * Set while a second-level fetch is in flight or its popup is open. It blocks another fetch
	 * from the first-level list until that popup is dismissed or its back or OK button is tapped.
	 */
	private boolean popIsShowing = false;

	/**
	 * First-level materials (parent id 0) and the children of the selected one. The selected flag
	 * on each Material drives the highlight in the popup adapters.
	 */
	private ArrayList<Material> materialsOne = new ArrayList<Material>();
	private ArrayList<Material> materialsTwo = new ArrayList<Material>();
	private Material selectMaterialOne;
	private Material selectMaterialTwo;

	// 定位service
	private Intent intent;

	private RelativeLayout layout;
	private ReceiveMsgService receiveMsgService;

	/**
	 * Last reported connection state. It starts true, so the first change that matters is to
	 * false, which shows the no-network banner.
	 */
	private boolean conncetState = true;

	/**
	 * Result of bindService, checked in unbind so that unbindService runs only after a successful
	 * bind.
	 */
	private boolean isBound = false;

	/**
	 * Material id applied to the current list, or null when unfiltered. Pull-up passes it so that
	 * later pages keep the same filter.
	 */
	private String currentMaterial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, otherwise the framework rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_near_antique);
		initView();
		// No-network banner; the handler shows or hides it on connection changes, and tapping it
		// opens the system settings screen.
		layout = (RelativeLayout) findViewById(R.id.layout_no_network);
		// Fetches first-level materials early so the popup has entries when the sale icon is
		// tapped; if the list is still empty, the popup gets no adapter.
		loadMaterial();
		bind();

		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Settings.ACTION_SETTINGS));
			}
		});

		// One intent is reused for every row tap, and its extras are overwritten each time.
		babyIntent = new Intent(this, BobyZhuRenActivity.class);

		// Kept in a field so that onDestroy stops the same service.
		intent = new Intent(getApplicationContext(), LocationService.class);
		startService(intent);

		// Loads type 1, no material, page 1, 10 rows per page. initView must have run first
		// because loadData toggles those views.
		loadData(1, null, 1, 10);// 加载古玩列表
		setOnClickListner();
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Gets the service instance through its binder and registers a listener for
			// connection-state reports.
			receiveMsgService = ((ReceiveMsgService.MyBinder) service).getService();
			receiveMsgService.setOnGetConnectState(new GetConnectState() {

				@Override
				public void GetState(boolean state) {
					// Only a change is forwarded, so repeated reports of the same state post
					// nothing. The handler was created with the activity on the main thread, so it
					// runs the banner change there.
					if(conncetState != state){
						conncetState = state;
						if(conncetState){
							handler.sendEmptyMessage(1);
						}else{
							handler.sendEmptyMessage(2);
						}
					}
				}
			});
		}
	};

	private void bind() {
		Intent intent = new Intent(this,ReceiveMsgService.class);
		isBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	private void unbind(){
		if(isBound){
			unbindService(serviceConnection);
			isBound = false;
		}
	}

	/**
	 * what 1 hides the banner (connected) and what 2 shows it (disconnected); other codes are
	 * ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				layout.setVisibility(View.GONE);
				break;
			case 2:
				layout.setVisibility(View.VISIBLE);
				break;
			}

		};
	};

	/**
	 * Requests one page of nearby users and appends the rows to nearAntiques. index is sent as
	 * type, and material may be null. page decides whether a new adapter is set (page 1) or the
	 * existing one is notified. When the network state is error on page 1, or no location is
	 * known, it only adjusts the views and sends nothing.
	 */
	private void loadData(int index, String material, int page, int pagesize) {
		if(GlobalParams.NETWORKSTATE.equals("error") && page == 1){
			refreshableView.setVisibility(View.GONE);
			ll_no_antique.setVisibility(View.VISIBLE);
		}else{
			refreshableView.setVisibility(View.VISIBLE);
			ll_no_antique.setVisibility(View.GONE);
			// Without a location the scroll view stays visible and the empty view is shown as
			// well; no request is sent.
			if(GlobalParams.LOCATION == null){
				ll_no_antique.setVisibility(View.VISIBLE);
			}else{
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				NameValuePair type = new BasicNameValuePair("type", index + "");
				NameValuePair materialId = new BasicNameValuePair("material", material);
				NameValuePair lat = new BasicNameValuePair("lat", GlobalParams.LOCATION.getLatitude() + "");
				NameValuePair lng = new BasicNameValuePair("lng", GlobalParams.LOCATION.getLongitude() + "");
				NameValuePair source = new BasicNameValuePair("source", 2 + "");
				// vcode is the MD5 of the concatenated MD5 strings of type, latitude, longitude,
				// page and source, in that order. material and pagesize are not part of it. For
				// page 2, MD5("2") is the fourth piece.
				NameValuePair vcode = new BasicNameValuePair("vcode",
						Md5Utils.MD5(Md5Utils.MD5(index+"") + Md5Utils.MD5(GlobalParams.LOCATION.getLatitude() + "") + 
								Md5Utils.MD5(GlobalParams.LOCATION.getLongitude() + "") + Md5Utils.MD5(page+"")  + Md5Utils.MD5(2 + "")));
				NameValuePair pageNo = new BasicNameValuePair("page", page + "");
				NameValuePair pagesiz = new BasicNameValuePair("pagesize", pagesize + "");
				params.addBodyParameter(type);
				params.addBodyParameter(materialId);
				params.addBodyParameter(lat);
				params.addBodyParameter(lng);
				params.addBodyParameter(source);
				params.addBodyParameter(vcode);
				params.addBodyParameter(pageNo);
				params.addBodyParameter(pagesiz);

				String antiqueCityUrl = UrlPath.HOST + "/api/found_nearuser.php";
				httpUtils.send(HttpRequest.HttpMethod.POST, antiqueCityUrl, params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String json) {
						ProgressDialog.getInstance().stopProgressDialog();
						// Rolls back a failed pull-up: moving from page 1 sets currentPage to 2,
						// and if page 2 fails it returns to 1. A failure on page 1, or on a page
						// that is no longer current, leaves the counter alone.
						if(page > 1 && page == currentPage){
							currentPage--;
						}
						// Rows already loaded stay visible after a failed later page; the empty
						// view appears only when nothing has loaded.
						if(nearAntiques.size() <= 0){
							ll_no_antique.setVisibility(View.VISIBLE);
							refreshableView.setVisibility(View.GONE);
						}else{
							ll_no_antique.setVisibility(View.GONE);
							refreshableView.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						ProgressDialog.getInstance().stopProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(response.result);
							// pagecount, data and status must all be present before any row is
							// added; a missing key throws into the catch before nearAntiques
							// changes.
							nearAntiquePageCount = jsonObject.getInt("pagecount");
							JSONArray antiqueCityArray = jsonObject.getJSONArray("data");
							jsonObject.getString("status");

							Gson gson = new Gson();
							for (int i = 0; i < antiqueCityArray.length(); i++) {
								JSONObject antiqueCityObject = (JSONObject) antiqueCityArray.get(i);
								AntiqueWeiFriendShop antique = gson.fromJson(antiqueCityObject.toString(), AntiqueWeiFriendShop.class);
								nearAntiques.add(antique);
							}
							if(nearAntiques.size() <= 0){
								ll_no_antique.setVisibility(View.VISIBLE);
								refreshableView.setVisibility(View.GONE);
							}else{
								ll_no_antique.setVisibility(View.GONE);
								refreshableView.setVisibility(View.VISIBLE);
								// Page 1 gets a fresh adapter over the same list. Later pages only
								// notify, which relies on the adapter created by an earlier page
								// 1.
								if(page == 1){
									adapter = new NearAntiqueAdapter(getApplicationContext(), nearAntiques);
									lv_near_antique.setAdapter(adapter);
								}else{
									adapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							ProgressDialog.getInstance().stopProgressDialog();
							// On a parse error the views change only when the list is empty;
							// otherwise the earlier rows stay as shown.
							if(nearAntiques.size() <= 0){
								ll_no_antique.setVisibility(View.VISIBLE);
								refreshableView.setVisibility(View.GONE);
							}
						}
					}
				});
			}
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the location service started in onCreate and releases the binding made by bind().
		stopService(intent);
		unbind();
	}

	private void setOnClickListner() {
		lv_near_antique.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes nearAntiques directly, which holds because the adapter was
				// built over that same list.
				AntiqueWeiFriendShop antiqueWeiFriendShop = nearAntiques.get(position);
				babyIntent.putExtra("userId", antiqueWeiFriendShop.getUserid());
				babyIntent.putExtra("userphoto", antiqueWeiFriendShop.getUserphoto());
				startActivity(babyIntent);
			}
		});
		
		iv_i_want_sale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示主泡泡层
				showCategoryOnePopup();
			}

		});	
		
		lv_near_antique.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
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
					// 得到cookie中的用户ID
					uid = CookieTask.getCookie("uid",NearByFriendActivity.this);
					// 判断是否已登录
					if (TextUtils.isEmpty(uid)) {
						intent = new Intent(NearByFriendActivity.this, UserloginActivity.class);
					} else {
						intent = new Intent(NearByFriendActivity.this, UsercenterActivity.class);
					}
					startActivity(intent);
			}
		});
		refreshableView.setOnRefreshListener(new OnRefreshListener2<ScrollView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Clears the list and notifies first so stale rows vanish, then reloads page 1
				// unfiltered. currentMaterial is reset so that later pull-ups are unfiltered too.
				nearAntiques.clear();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				currentPage = 1;
				currentMaterial = null;
				loadData(1, null, 1, 10);
				// Ends the refresh gesture at once; the request itself completes later in its
				// callbacks.
				refreshableView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Example: with pagecount 3 and currentPage 3, the next pull-up makes it 4. Since
				// 3 < 4, the toast shows and no request is sent.
				currentPage ++;
				if(nearAntiquePageCount < currentPage){
					Toast.makeText(NearByFriendActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
					refreshableView.onRefreshComplete();
				}else{
					// Passes the active filter so the next page matches the rows already shown.
					loadData(1, currentMaterial, currentPage, 10);
					refreshableView.onRefreshComplete();
				}
			}
		});
	}

	private void initView() {
		iv_i_want_sale = (ImageView) findViewById(R.id.iv_i_want_sale);
		refreshableView = (PullToRefreshScrollView) findViewById(R.id.refreshable_view);
		// BOTH enables pull-down and pull-up, which the refresh and paging listeners below depend
		// on.
		refreshableView.setMode(Mode.BOTH);
		lv_near_antique = (ListView) findViewById(R.id.lv_near_antique);
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (ImageView) findViewById(R.id.rl1_iv_right);
		ll_no_antique = (LinearLayout) findViewById(R.id.ll_no_antique);
	}

	/**
	 * Requests first-level materials with pid 0. vcode is the MD5 of MD5("2") followed by
	 * MD5("0"), that is source then pid. Clearing the list first means a repeat call replaces the
	 * entries instead of appending to them.
	 */
	private void loadMaterial() {
		materialsOne.clear();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("pid", 0+"");
		params.addBodyParameter(nameValuePairs);
		NameValuePair source = new BasicNameValuePair("source", 2+"");
		params.addBodyParameter(source);
		NameValuePair vcode = new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(2+"")+Md5Utils.MD5(0+"")));
		params.addBodyParameter(vcode);
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.MATERIAL_ONE_URL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String s) {
				ProgressDialog.getInstance().stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				parseMaterialOneJson(response.result);
			}
		});
	}

	private void parseMaterialOneJson(String result) {
		// Each rs entry becomes an unselected Material built from its mid, mname and mpid strings.
		// A parse error stops at that entry and keeps the ones already added.
		ProgressDialog.getInstance().stopProgressDialog();
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray mtgoodArray = jsonObject.getJSONArray("rs");

			Gson gson = new Gson();
			for (int i = 0; i < mtgoodArray.length(); i++) {
				JSONObject object = (JSONObject) mtgoodArray.get(i);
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
	 * Builds a new full-screen-width popup on each call and publishes it, with its showing flag,
	 * through GlobalParams.
	 */
	public void showCategoryOnePopup() {
		final CategoryAdapter adapter = new CategoryAdapter(this, materialsOne);
		// material_one 
		View viewCategoryOne = LayoutInflater.from(this).inflate(R.layout.pop_material_one, null);
		ListView lv_category_one = (ListView) viewCategoryOne.findViewById(R.id.lv_category_one);
		TextView tv_category_one_back = (TextView) viewCategoryOne.findViewById(R.id.tv_category_one_back);
		TextView view = (TextView) viewCategoryOne.findViewById(R.id.tv_category_one_ok);
		// With no materials loaded yet, the list gets no adapter and the popup opens empty.
		if (materialsOne.size() > 0) {
			lv_category_one.setAdapter(adapter);
		}
		int width = (int) (GlobalParams.SCREENWIDTH * 1.0);
		categoryOnePop = new PopupWindow(viewCategoryOne, width, LayoutParams.MATCH_PARENT);
		GlobalParams.CATEGORYONEPOP = categoryOnePop;
		// A background is set together with outside-touchable and focusable, so that a touch
		// outside or the back key can close the popup.
		categoryOnePop.setBackgroundDrawable(new ColorDrawable(0));
		categoryOnePop.setOutsideTouchable(true);
		categoryOnePop.setFocusable(true);
		
		categoryOnePop.update();
		// 显示在屏幕右上方
		categoryOnePop.showAtLocation(viewCategoryOne, Gravity.TOP | Gravity.RIGHT, 0, 0);
		GlobalParams.IS_CATEGORY_ONE_SHOWING = true;
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		categoryOnePop.setFocusable(true);
		// 动画效果
		viewCategoryOne.startAnimation(animation);

		lv_category_one.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks only the tapped entry as selected, then reads mpid back from the selected
				// entry.
				selectMaterialOne = materialsOne.get(position);
				for (Material materailSelect : materialsOne) {
					materailSelect.setSelected(false);
				}
				selectMaterialOne.setSelected(true);
				adapter.notifyDataSetChanged();
				String mpid = null;
				if (selectMaterialOne != null) {
					for (Material material : materialsOne) {
						if (material.isSelected()) {
							mpid = material.getMpid();
						}
					}
					materialsTwo.clear();
					// A child fetch starts only for a top-level entry (mpid "0") and only while no
					// other child fetch or popup is active, so rapid taps open a single second
					// popup.
					if (mpid.equals("0")&&!popIsShowing) {
						loadMaterialTwo(selectMaterialOne.getMid());
					}
				} else {
					Toast.makeText(NearByFriendActivity.this, "请选择材质", Toast.LENGTH_SHORT).show();
				}
			}
		});
		tv_category_one_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the first level also closes an open second level and clears both global
				// showing flags.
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
	 * Fetches the children of mid from the same endpoint as the first level. popIsShowing is set
	 * before the request and cleared on failure, on dismissal or by the popup's buttons. vcode is
	 * the MD5 of MD5("2") followed by MD5(mid).
	 */
	protected void loadMaterialTwo(final String mid) {
		popIsShowing = true;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("pid", mid);
		params.addBodyParameter(nameValuePairs);
		NameValuePair source = new BasicNameValuePair("source", 2+"");
		params.addBodyParameter(source);
		NameValuePair vcode = new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(2+"")+ Md5Utils.MD5(mid+"")));
		params.addBodyParameter(vcode);
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.MATERIAL_ONE_URL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String s) {
				ProgressDialog.getInstance().stopProgressDialog();
				popIsShowing = false;
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				ProgressDialog.getInstance().stopProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(response.result);
					JSONArray mtgoodArray = jsonObject.getJSONArray("rs");

					Gson gson = new Gson();
					// Children are appended to materialsTwo, which the first-level click cleared
					// just before this fetch; the second popup then opens over the first.
					for (int i = 0; i < mtgoodArray.length(); i++) {
						JSONObject object = (JSONObject) mtgoodArray.get(i);
						String mid = object.getString("mid");
						String mname = object.getString("mname");
						String mpid = object.getString("mpid");
						Material material = new Material(mid, mname, mpid, false);
						materialsTwo.add(material);
					}
					showCategoryTwoPopup();
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}
			}
		});

	}

	private void showCategoryTwoPopup() {
		// Resets the choice so that tapping OK without a tap on an entry shows the prompt instead
		// of reusing an earlier pick.
		selectMaterialTwo = null;
		final CategoryTwoAdapter adapter = new CategoryTwoAdapter(this, materialsTwo);
		// catefory_two
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_two, null);
		ListView lv_category_two = (ListView) contentView.findViewById(R.id.lv_category_two);
		TextView tv_category_two_back = (TextView) contentView.findViewById(R.id.tv_category_two_back);
		TextView tv_category_two_ok = (TextView) contentView.findViewById(R.id.tv_category_two_ok);
		// Adapter

		lv_category_two.setAdapter(adapter);
		int width = (int) (GlobalParams.SCREENWIDTH * 1.0);
		categoryTwoPop = new PopupWindow(contentView, width, LayoutParams.MATCH_PARENT);
		GlobalParams.CATEGORYTWOPOP = categoryTwoPop;

		categoryTwoPop.setBackgroundDrawable(new ColorDrawable(0));
		categoryTwoPop.setOutsideTouchable(true);
		categoryTwoPop.setFocusable(true);
		// Any dismissal, including a touch outside, clears popIsShowing so that another
		// first-level tap can fetch again.
		categoryTwoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				popIsShowing = false;
			}
		});
		
		categoryTwoPop.update();

		// 显示在屏幕右上方
		categoryTwoPop.showAtLocation(contentView, Gravity.TOP | Gravity.RIGHT, 0, 0);
		GlobalParams.IS_CATEGORY_TWO_SHOWING = true;
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		// 动画效果
		contentView.startAnimation(animation);
		final ArrayList<Material> showmaterial = new ArrayList<Material>();
		lv_category_two.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			int count = 0;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Material material = materialsTwo.get(position);
				selectMaterialTwo = materialsTwo.get(position);
				for (Material materailSelect : materialsTwo) {
					materailSelect.setSelected(false);
				}
				// Single selection: every entry is cleared before the tapped one is marked.
				selectMaterialTwo.setSelected(true);
				adapter.notifyDataSetChanged();
				count++;
			}
		});
		tv_category_two_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popIsShowing = false;
				// Confirming closes both popups, empties the list and reloads page 1 filtered by
				// the child's mid. That mid is also stored in currentMaterial for later pages.
				if (selectMaterialTwo == null) {
					Toast.makeText(NearByFriendActivity.this, "请选择材质", Toast.LENGTH_SHORT).show();
				} else {
					materialsTwo.clear();
					categoryTwoPop.dismiss();
					categoryOnePop.dismiss();
					nearAntiques.clear();
					// Notifies the activity's list adapter, not the popup's local adapter of the
					// same name; it is null until a page 1 load has succeeded.
					if(NearByFriendActivity.this.adapter != null){
						NearByFriendActivity.this.adapter.notifyDataSetChanged();
					}
					currentPage = 1;
					currentMaterial = selectMaterialTwo.getMid();
					loadData(1, selectMaterialTwo.getMid(), 1, 10);// 加载新的数据
				}
			}
		});
		tv_category_two_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popIsShowing = false;
				if (categoryTwoPop.isShowing()) {
					categoryTwoPop.dismiss();
					GlobalParams.IS_CATEGORY_TWO_SHOWING = false;
				}
				// Back closes only the second level and clears its highlight flags, so the first
				// popup stays open for another pick.
				for (Material material : materialsTwo) {
					material.setSelected(false);
				}
			}
		});

	}

}
