/*
 * Shows one user's profile page: a header with name, photo and four counts, and three paged grids
 * (treasures, shows, auctions), one visible at a time. onCreate binds the views, reads userId and
 * userphoto from the launching Intent, fetches the counts, loads page 1 of the treasure grid, then
 * wires the listeners. Each grid has its own backing list, page number and server page count. The
 * flag field picks which set the tab clicks and pull gestures act on. Each loader POSTs uid, page,
 * pagesize, source and a derived vcode, then appends deduplicated items and creates or notifies
 * the matching adapter.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.adapter.AuctionAdapter;
import com.mirevio.antique.adapter.MarketAdapter;
import com.mirevio.antique.adapter.ShowAdapter;
import com.mirevio.antique.bean.AuctionBean;
import com.mirevio.antique.bean.BaoZhuBean;
import com.mirevio.antique.bean.MtGoods;
import com.mirevio.antique.bean.ShowBean;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.view.NoScrollGridView;
import com.mirevio.antique.view.RoundAngleImageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import com.mirevio.antique.global.UrlPath;

public class BobyZhuRenActivity extends Activity {

	private RoundAngleImageView iv_user_photo;
	private TextView his_treasure;
	private TextView his_treasure_num;
	private TextView his_show;
	private TextView his_show_num;
	private TextView his_auction;
	private TextView his_auction_num;
	private TextView his_jiaoyi;
	private TextView his_jiaoyi_num;
	private TextView box_index_name;
	private NoScrollGridView gv_baozhu;
	private NoScrollGridView gv_baozhu_show;
	private NoScrollGridView gv_baozhu_auction;
	private TextView tv_no_baby;
	private LinearLayout linearLayout;
	private PullToRefreshScrollView main_pull_refresh_view;
	// 显示选项
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.detail_default_logo)// 设置图片在下载期间显示的图片
			.showImageForEmptyUri(R.drawable.detail_default_logo)// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.detail_default_logo)// 设置图片加载/解码过程中错误时候显示的图片
			.imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(false)// 默认设置只在对应的图片被加载的时候容许视图的重置
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler())// 图片的解码类型
			.build();
	/**
	 * Current page for each grid, starting at 1. Pull-up raises these before requesting, and the
	 * failure handlers roll them back.
	 */
	private int messurePageNum = 1;
	private int showPageNum = 1;
	private int auctionNum = 1;
	private String userId;
	private TextView tv_back;
	private int flag = 1;// 1代表珍品；2代表晒宝；3代表拍卖宝贝
	/**
	 * Total page counts taken from the server's pagecount field. Each stays 0 until a load for its
	 * grid succeeds, so a pull-up before then always reports no more data.
	 */
	private int messurePagecount;
	private int showPagecount;
	private int auctionPagecount;
	/**
	 * The same list objects go to the adapters on page 1 and are then changed in place, followed
	 * by notifyDataSetChanged. Item clicks index into them by grid position.
	 */
	private ArrayList<MtGoods> mtGoods = new ArrayList<MtGoods>();
	private ArrayList<ShowBean> showBeans = new ArrayList<ShowBean>();
	private ArrayList<AuctionBean> auctionBeans = new ArrayList<AuctionBean>();
	private MarketAdapter marketAdapter;
	private ShowAdapter showAdapter;
	private String userphoto;
	private AuctionAdapter auctionAdapter;
	private View view1;
	private View view2;
	private View view3;
	private View view4;
	private ImageView iv_user_center;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_baby_zhuren);
		// Runs before any listener setup or load, since those dereference the bound view fields.
		initView();
		// Gives the title bar the initial focus, so no view inside the pull-to-refresh scroll view
		// starts focused.
		linearLayout = (LinearLayout) findViewById(R.id.title_bg);
		linearLayout.setFocusable(true);
		linearLayout.setFocusableInTouchMode(true);
		linearLayout.requestFocus();
		Intent intent = getIntent();
		// If this extra is missing, userId is null and initUserThingsCount skips its request.
		userId = intent.getStringExtra("userId");
		userphoto = intent.getStringExtra("userphoto");
		initUserThingsCount();
		// Highlights the treasure tab to match flag 1, the grid that is loaded first.
		his_treasure.setTextColor(Color.rgb(242, 98, 2));
		flag = 1;
		loadData(messurePageNum, 10);
		setOnClickListner();

	}

	// 加载拍卖
	private void loadAuction(final int page, int pagesize) {
		// Empties the other two grids' lists but keeps auctionBeans. It is emptied only by the
		// other loaders and by pull-down refresh, so later auction pages append to it.
		showBeans.clear();
		mtGoods.clear();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("uid", userId);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("page", page + ""));
		params.addBodyParameter(new BasicNameValuePair("pagesize", pagesize + ""));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// vcode is the MD5 of the concatenated MD5 results of userId, the page number and the
		// source value "2"; for page 3 that is MD5(MD5(userId)+MD5("3")+MD5("2")). pagesize is not
		// part of it.
		params.addBodyParameter(
				new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(userId) + "" + Md5Utils.MD5(page + "") + ""
						+ Md5Utils.MD5("2") + "" + "")));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/uan_list.php", params,
				new RequestCallBack<String>() {

					// Holds the bean built in each loop pass; only the latest one is kept here.
					private AuctionBean auctionBean;

					@Override
					public void onFailure(HttpException exception, String msg) {
						// Rolls back the pull-up step so the same page is asked for again. For
						// example, if auctionNum is 3 and page 3 fails, auctionNum drops to 2 and
						// the next pull-up requests 3. Page 1 is never rolled back, and a late
						// failure for a page the counter has already left changes nothing.
						if (page > 1 && auctionNum == page) auctionNum--;
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// Any status other than ok leaves the list and grid as they were and
							// only stops the dialog.
							if (jsonObject.getString("status").equals("ok")) {
								JSONArray mtgoodArray = jsonObject.getJSONArray("rs");
								// This bounds paging in onPullUpToRefresh. If pagecount is
								// missing, getInt throws and the catch below absorbs it.
								auctionPagecount = jsonObject.getInt("pagecount");
								for (int i = 0; i < mtgoodArray.length(); i++) {
									JSONObject object = (JSONObject) mtgoodArray.get(i);
									String gid = object.getString("gid");
									String gname = object.getString("gname");
									String gsalemode = object.getString("gsalemode");
									String gpicpath = object.getString("gpicpath");
									String gprice = object.getString("gprice");
									String gpracount = object.getString("gpracount");
									auctionBean = new AuctionBean(gid, gname, gsalemode, gpicpath, gprice, gpracount);
									// Skips items the list already holds, as judged by
									// AuctionBean's equals, so a page loaded again adds no
									// duplicates.
									if (auctionBeans.contains(auctionBean) == false) {
										auctionBeans.add(auctionBean);
									}
								}
								// An empty list after parsing swaps the grid for the no-items
								// text.
								if (auctionBeans.size() <= 0) {
									gv_baozhu_auction.setVisibility(View.GONE);
									tv_no_baby.setVisibility(View.VISIBLE);
								} else {
									gv_baozhu_auction.setVisibility(View.VISIBLE);
									tv_no_baby.setVisibility(View.GONE);
									// Page 1 builds a new adapter over auctionBeans and attaches
									// it; later pages only notify the existing adapter.
									if (page == 1) {
										auctionAdapter = new AuctionAdapter(BobyZhuRenActivity.this, auctionBeans);
										gv_baozhu_auction.setAdapter(auctionAdapter);
									} else {
										auctionAdapter.notifyDataSetChanged();
									}
								}
							}
							ProgressDialog.getInstance().stopProgressDialog();
						} catch (Exception e) {
							e.printStackTrace();
							ProgressDialog.getInstance().stopProgressDialog();
						}
					}
				});
	}

	// 加载珍品
	private void loadData(final int page, int pagesize) {
		// Clears the auction and show lists but leaves mtGoods, so treasure pages accumulate.
		// Parsing is handed to parseJson.
		auctionBeans.clear();
		showBeans.clear();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("uid", userId);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("page", page + ""));
		params.addBodyParameter(new BasicNameValuePair("pagesize", pagesize + ""));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(
				new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(userId) + "" + Md5Utils.MD5(page + "") + ""
						+ Md5Utils.MD5("2") + "" + "")));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/umt_list.php", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				// Same rollback rule as in loadAuction, applied to messurePageNum.
				if (page > 1 && messurePageNum == page) messurePageNum--;
				ProgressDialog.getInstance().stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Passes the requested page so parseJson can tell a first page from an appended
				// one.
				parseJson(page, responseInfo.result);
			}

		});
	}

	// 加载晒宝
	private void loadShow(final int page, int pagesize) {
		// Keeps showBeans and clears the other two lists, following the same pattern as the other
		// loaders.
		auctionBeans.clear();
		mtGoods.clear();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("uid", userId);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("page", page + ""));
		params.addBodyParameter(new BasicNameValuePair("pagesize", pagesize + ""));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(
				new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(userId) + "" + Md5Utils.MD5(page + "") + ""
						+ Md5Utils.MD5("2") + "" + "")));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/usw_list.php", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				// Same rollback rule, applied to showPageNum.
				if (page > 1 && showPageNum == page) showPageNum--;
				ProgressDialog.getInstance().stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					if (jsonObject.getString("status").equals("ok")) {
						JSONArray mtgoodArray = jsonObject.getJSONArray("rs");
						// Sets the bound that pull-up paging checks showPageNum against.
						showPagecount = jsonObject.getInt("pagecount");
						for (int i = 0; i < mtgoodArray.length(); i++) {
							JSONObject object = (JSONObject) mtgoodArray.get(i);
							String id = object.getString("id");
							String name = object.getString("name");
							String picpath = object.getString("picpath");
							String clickcount = object.getString("clickcount");
							String shareurl = object.getString("shareurl");
							ShowBean showBean = new ShowBean(id, name, picpath, clickcount, shareurl);
							// Deduplication relies on ShowBean's equals.
							if (showBeans.contains(showBean) == false) {
								showBeans.add(showBean);
							}
						}
						if (showBeans.size() <= 0) {
							gv_baozhu_show.setVisibility(View.GONE);
							tv_no_baby.setVisibility(View.VISIBLE);
						} else {
							gv_baozhu_show.setVisibility(View.VISIBLE);
							tv_no_baby.setVisibility(View.GONE);
							// First page attaches a new ShowAdapter over showBeans; later pages
							// only notify it.
							if (page == 1) {
								showAdapter = new ShowAdapter(BobyZhuRenActivity.this, showBeans,
										BobyZhuRenActivity.this);
								gv_baozhu_show.setAdapter(showAdapter);
							} else {
								showAdapter.notifyDataSetChanged();
							}
						}
					}
					ProgressDialog.getInstance().stopProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}
			}

		});
	}

	// 解析
	private void parseJson(int page, String result) {
		// Parses a treasure page: rs holds the items, and pagecount sets messurePagecount for
		// pull-up paging.
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("status").equals("ok")) {
				JSONArray mtgoodArray = jsonObject.getJSONArray("rs");
				messurePagecount = jsonObject.getInt("pagecount");
				for (int i = 0; i < mtgoodArray.length(); i++) {
					JSONObject object = (JSONObject) mtgoodArray.get(i);
					String mtgid = object.getString("mtgid");
					String mtgname = object.getString("mtgname");
					String mtgpraise = object.getString("mtgpraise");
					String mtgprice = object.getString("mtgprice");
					String mtgpicpath = object.getString("mtgpicpath");
					String count = object.getString("mtgcount");
					// mtgcount is the only field converted to a number. A non-integer value throws
					// NumberFormatException, which is caught below; the page's earlier items stay
					// added but the grid is not refreshed.
					int counts = Integer.parseInt(count);
					MtGoods goods = new MtGoods(mtgid, mtgname, mtgpraise, mtgprice, mtgpicpath, counts);
					// Skips goods already present, as judged by MtGoods' equals, so reloading page
					// 1 does not duplicate entries.
					if (mtGoods.contains(goods) == false) {
						mtGoods.add(goods);
					}
				}
				if (mtGoods.size() <= 0) {
					gv_baozhu.setVisibility(View.GONE);
					tv_no_baby.setVisibility(View.VISIBLE);
				} else {
					gv_baozhu.setVisibility(View.VISIBLE);
					tv_no_baby.setVisibility(View.GONE);
					// The first page creates the adapter over mtGoods; later pages only notify it.
					if (page == 1) {
						marketAdapter = new MarketAdapter(BobyZhuRenActivity.this, mtGoods, BobyZhuRenActivity.this, 1);
						gv_baozhu.setAdapter(marketAdapter);
					} else {
						marketAdapter.notifyDataSetChanged();
					}
				}
			}
			ProgressDialog.getInstance().stopProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
			ProgressDialog.getInstance().stopProgressDialog();
		}
	}

	private void initUserThingsCount() {
		// Fetches the header counts once per screen. Nothing is requested when userId is absent.
		if (userId != null) {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			NameValuePair nameValuePairs = new BasicNameValuePair("uid", userId);
			params.addBodyParameter(nameValuePairs);
			params.addBodyParameter(new BasicNameValuePair("source", "2"));
			// This vcode has no page part: it is the MD5 of MD5(userId) followed by MD5("2").
			params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(userId) + ""
					+ Md5Utils.MD5("2") + "" + "")));
			httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/ugoods_count.php", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException exception, String msg) {
					ProgressDialog.getInstance().stopProgressDialog();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						String status = jsonObject.getString("status");
						// optJSONObject returns null when data is missing. If status is still ok,
						// that null throws on the first getString and the catch below absorbs it.
						JSONObject countObject = jsonObject.optJSONObject("data");
						if (status.equals("ok")) {
							String mtcount = countObject.getString("mtcount");
							String ancount = countObject.getString("ancount");
							String swcount = countObject.getString("swcount");
							String uocount = countObject.getString("uocount");
							String upic = countObject.getString("upic");
							String uname = countObject.getString("uname");
							// The bean only carries the six strings from the response to the
							// header views.
							BaoZhuBean baoZhuBean = new BaoZhuBean(mtcount, ancount, swcount, uocount, upic, uname);
							his_treasure_num.setText(baoZhuBean.getMtcount());
							his_show_num.setText(baoZhuBean.getSwcount());
							his_auction_num.setText(baoZhuBean.getAncount());
							his_jiaoyi_num.setText(baoZhuBean.getUocount());
							box_index_name.setText(baoZhuBean.getUname());
							// The photo URL comes from upic in this response, not from the
							// userphoto extra. The options supply the placeholder image while
							// loading, for an empty URI and on failure.
							ImageLoader.getInstance().displayImage(baoZhuBean.getUpic(), iv_user_photo, options,
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											super.onLoadingComplete(imageUri, view, loadedImage);
											iv_user_photo.setImageBitmap(loadedImage);
										}

										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
											// On failure, the default person drawable is also set
											// as the background, behind the failure image from the
											// options.
											iv_user_photo.setBackgroundResource(R.drawable.peopla_default);
										};
									});
						} else {
							// A non-ok response shows the server's msg text. If msg is missing,
							// getString throws and the error is caught below.
							String msg = jsonObject.getString("msg");
							Toast.makeText(BobyZhuRenActivity.this, msg, Toast.LENGTH_SHORT).show();
						}
						ProgressDialog.getInstance().stopProgressDialog();
					} catch (Exception e) {
						e.printStackTrace();
						ProgressDialog.getInstance().stopProgressDialog();
					}
				}

			});
		}
	}

	private void setOnClickListner() {
		tv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_user_center.setOnClickListener(new OnClickListener() {
			private Intent intent;
			private String uid;

			@Override
			public void onClick(View v) {
				// A non-empty uid cookie counts as logged in and opens the user center; an empty
				// one opens the login screen.
				uid = CookieTask.getCookie("uid", BobyZhuRenActivity.this);
				if (TextUtils.isEmpty(uid)) {
					intent = new Intent(BobyZhuRenActivity.this, UserloginActivity.class);
				} else {
					intent = new Intent(BobyZhuRenActivity.this, UsercenterActivity.class);
				}
				startActivity(intent);
			}
		});
		// 点击珍品
		gv_baozhu.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mtGoods directly. This holds because the grid's adapter was
				// built over this same list.
				MtGoods good = mtGoods.get(position);
				Intent intent = new Intent(BobyZhuRenActivity.this, AntiqueDetailInfoActivity.class);
				intent.putExtra("firstPic", good.getMtgpicpath());
				intent.putExtra("goodId", good.getMtgid());
				startActivity(intent);
			}
		});
		// 点击晒宝
		gv_baozhu_show.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes showBeans by position and passes only the item id on.
				ShowBean good = showBeans.get(position);
				Intent intent = new Intent(BobyZhuRenActivity.this, ShowdetailActivity.class);
				intent.putExtra("id", good.getId());
				startActivity(intent);
			}
		});
		// 点击拍卖
		gv_baozhu_auction.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AuctionBean auctionBean = auctionBeans.get(position);
				// Sale mode "1" opens NowAuctionActivity with the picture under key fistPic. Mode
				// "2" opens SevenAuctionActivity with key firstPic. Any other mode does nothing.
				if (auctionBean.getGsalemode().equals("1")) {
					Intent intent = new Intent(BobyZhuRenActivity.this, NowAuctionActivity.class);
					intent.putExtra("gid", auctionBean.getGid());
					intent.putExtra("fistPic", auctionBean.getGpicpath());
					startActivity(intent);
				} else if (auctionBean.getGsalemode().equals("2")) {
					Intent intent = new Intent(BobyZhuRenActivity.this, SevenAuctionActivity.class);
					intent.putExtra("gid", auctionBean.getGid());
					intent.putExtra("firstPic", auctionBean.getGpicpath());
					startActivity(intent);
				}
			}
		});
		// Both callbacks dispatch on flag; a value other than 1, 2 or 3 does nothing.
		main_pull_refresh_view.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Refresh restarts the active grid: clear its list, notify so the grid empties at
				// once, reset its page to 1 and request that page.
				switch (flag) {
				case 1:
					mtGoods.clear();
					if (marketAdapter != null) marketAdapter.notifyDataSetChanged();
					messurePageNum = 1;
					loadData(messurePageNum, 10);
					// onRefreshComplete runs right after the request is sent, so the indicator
					// closes before the response arrives.
					main_pull_refresh_view.onRefreshComplete();
					break;
				case 2:
					showBeans.clear();
					if (showAdapter != null) showAdapter.notifyDataSetChanged();
					showPageNum = 1;
					loadShow(showPageNum, 10);
					main_pull_refresh_view.onRefreshComplete();
					break;
				case 3:
					auctionBeans.clear();
					if (auctionAdapter != null) auctionAdapter.notifyDataSetChanged();
					auctionNum = 1;
					loadAuction(auctionNum, 10);
					main_pull_refresh_view.onRefreshComplete();
					break;

				default:
					break;
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// 上拉加载更多
				switch (flag) {
				case 1:
					// Advances first, then compares with the server count. With messurePagecount 3
					// and page 3 shown, the page becomes 4, and since 4 > 3 it goes back to 3 and
					// the no-more-data toast appears instead of a request.
					messurePageNum++;
					if (messurePagecount < messurePageNum) {
						messurePageNum--;
						Toast.makeText(BobyZhuRenActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
						main_pull_refresh_view.onRefreshComplete();
					} else {
						loadData(messurePageNum, 10);
						main_pull_refresh_view.onRefreshComplete();
					}
					break;
				case 2:
					// Same bound check, using showPageNum against showPagecount.
					showPageNum++;
					if (showPagecount < showPageNum) {
						showPageNum--;
						Toast.makeText(BobyZhuRenActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
						main_pull_refresh_view.onRefreshComplete();
					} else {
						loadShow(showPageNum, 10);
						main_pull_refresh_view.onRefreshComplete();
					}

					break;
				case 3:
					// Same bound check, using auctionNum against auctionPagecount.
					auctionNum++;
					if (auctionPagecount < auctionNum) {
						auctionNum--;
						Toast.makeText(BobyZhuRenActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
						main_pull_refresh_view.onRefreshComplete();
					} else {
						loadAuction(auctionNum, 10);
						main_pull_refresh_view.onRefreshComplete();
					}

					break;

				default:
					break;
				}
			}
		});
		his_treasure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tab click sets flag, shows only its grid and reloads page 1. The chosen tab
				// gets text and indicator colour 242,98,2; the others get 30,30,30 text and
				// 105,105,105 indicators.
				flag = 1;
				gv_baozhu.setVisibility(View.VISIBLE);
				gv_baozhu_show.setVisibility(View.GONE);
				gv_baozhu_auction.setVisibility(View.GONE);
				// mtGoods is not cleared here. Clicking this tab again while it is showing keeps
				// the items already loaded, and the reloaded page 1 builds a new adapter over that
				// list.
				messurePageNum = 1;
				loadData(1, 10);
				his_treasure.setTextColor(Color.rgb(242, 98, 2));
				his_show.setTextColor(Color.rgb(30, 30, 30));
				his_auction.setTextColor(Color.rgb(30, 30, 30));
				his_jiaoyi.setTextColor(Color.rgb(30, 30, 30));
				view1.setBackgroundColor(Color.rgb(242, 98, 2));
				view2.setBackgroundColor(Color.rgb(105, 105, 105));
				view3.setBackgroundColor(Color.rgb(105, 105, 105));
				view4.setBackgroundColor(Color.rgb(105, 105, 105));

			}
		});
		his_show.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Show tab: the same pattern, with flag 2 and view2 highlighted.
				flag = 2;
				gv_baozhu.setVisibility(View.GONE);
				gv_baozhu_show.setVisibility(View.VISIBLE);
				gv_baozhu_auction.setVisibility(View.GONE);
				showPageNum = 1;
				loadShow(1, 10);
				his_treasure.setTextColor(Color.rgb(30, 30, 30));
				his_show.setTextColor(Color.rgb(242, 98, 2));
				his_auction.setTextColor(Color.rgb(30, 30, 30));
				his_jiaoyi.setTextColor(Color.rgb(30, 30, 30));
				view2.setBackgroundColor(Color.rgb(242, 98, 2));
				view1.setBackgroundColor(Color.rgb(105, 105, 105));
				view3.setBackgroundColor(Color.rgb(105, 105, 105));
				view4.setBackgroundColor(Color.rgb(105, 105, 105));
			}
		});

		his_auction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Auction tab: flag 3 and view3 highlighted. his_jiaoyi and view4 are only ever
				// given the unselected colours.
				flag = 3;
				gv_baozhu.setVisibility(View.GONE);
				gv_baozhu_show.setVisibility(View.GONE);
				gv_baozhu_auction.setVisibility(View.VISIBLE);
				auctionNum = 1;
				loadAuction(1, 10);
				his_treasure.setTextColor(Color.rgb(30, 30, 30));
				his_show.setTextColor(Color.rgb(30, 30, 30));
				his_auction.setTextColor(Color.rgb(242, 98, 2));
				his_jiaoyi.setTextColor(Color.rgb(30, 30, 30));
				view3.setBackgroundColor(Color.rgb(242, 98, 2));
				view2.setBackgroundColor(Color.rgb(105, 105, 105));
				view1.setBackgroundColor(Color.rgb(105, 105, 105));
				view4.setBackgroundColor(Color.rgb(105, 105, 105));
			}
		});

	}

	private void initView() {
		// Binds every view field that the listeners and loaders use; onCreate calls it before
		// touching any of them.
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		view3 = findViewById(R.id.view3);
		view4 = findViewById(R.id.view4);
		iv_user_photo = (RoundAngleImageView) findViewById(R.id.box_index_photo);
		his_treasure = (TextView) findViewById(R.id.his_treasure);
		his_treasure_num = (TextView) findViewById(R.id.his_treasure_num);
		his_show = (TextView) findViewById(R.id.his_show);
		his_show_num = (TextView) findViewById(R.id.his_show_num);
		his_auction = (TextView) findViewById(R.id.his_auction);
		his_auction_num = (TextView) findViewById(R.id.his_auction_num);
		his_jiaoyi = (TextView) findViewById(R.id.his_jiaoyi);
		his_jiaoyi_num = (TextView) findViewById(R.id.his_jiaoyi_num);
		box_index_name = (TextView) findViewById(R.id.box_index_name);
		gv_baozhu = (NoScrollGridView) findViewById(R.id.gv_baozhu);
		gv_baozhu_show = (NoScrollGridView) findViewById(R.id.gv_baozhu_show);
		gv_baozhu_auction = (NoScrollGridView) findViewById(R.id.gv_baozhu_auction);
		tv_no_baby = (TextView) findViewById(R.id.tv_no_baby);
		// Its mode is set to BOTH below, which enables both the pull-down and the pull-up
		// callbacks.
		main_pull_refresh_view = (PullToRefreshScrollView) findViewById(R.id.main_pull_refresh_view);
		tv_back = (TextView) findViewById(R.id.tv_back);
		iv_user_center = (ImageView) findViewById(R.id.iv_user_center);
		/* 设置上拉下拉支持模式 */
		main_pull_refresh_view.setMode(Mode.BOTH);

	}
}
