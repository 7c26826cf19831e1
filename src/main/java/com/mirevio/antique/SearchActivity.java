/*
 * A search screen for antiques that starts with saved search history shown as a list, which is
 * filtered as the user types. Tapping a history entry or the search bar calls searchGoods.
 * searchGoods clears the old results, resets paging and starts one request whose kind depends on
 * the static GlobalParams.SEARCH_MODE. The asynchronous callbacks add the results to the list for
 * that mode and attach a new adapter to the single grid gv_concert. Pulling up requests the next
 * page and adds it to the same list. Grid taps index into that list. The page numbers, page counts
 * and result lists are shared between the listeners and the network callbacks.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.mirevio.antique.adapter.ConcertAdapter;
import com.mirevio.antique.adapter.NowAuctionAdapter;
import com.mirevio.antique.adapter.SearchAutoAdapter;
import com.mirevio.antique.adapter.SevenDayAdapter;
import com.mirevio.antique.bean.AuctionBean;
import com.mirevio.antique.bean.History;
import com.mirevio.antique.bean.MtGoods;
import com.mirevio.antique.dao.HistoryDao;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends Activity {

	private EditText ed_search_key;
	private ImageView iv_search_antique;
	private LinearLayout ll_none_baby;
	private PullToRefreshScrollView pullToRefreshView;
	private NoScrollGridView gv_concert;
	private LinearLayout ll_style_price;
	/**
	 * The trimmed search text saved by searchGoods; pull-up loads reuse it, so edits to the field
	 * after a search don't change paging until the next search.
	 */
	private String keyStr;
	private ConcertAdapter adapter;
	/**
	 * Last market page requested: searchGoods resets it to 1, pull-up raises it before loading,
	 * and a failed load lowers it again.
	 */
	private int marketPageNum = 1;
	private TextView tv_back ;
	private TextView tv_usercenter;
	private LinearLayout ll_search ;
	/**
	 * Market page total read from the server's "pagecount" in parseJson; it stays 0 until the
	 * first response, so a pull-up before then shows the no-more-data toast.
	 */
	private int marketPageCount;
	private SevenDayAdapter sevenDayAdapter;
	private int sevenAuctionPageNum = 1;
	private NowAuctionAdapter nowAuctionAdapter;
	private int nowAuctionPageNum = 1;
	/**
	 * Both auction modes write to this field, so it holds the pagecount of whichever auction
	 * response came back last.
	 */
	private int sevenAuctionPageCount;
	/**
	 * Market results collected over all loaded pages; in market mode a grid position is an index
	 * into this list, so it must stay in step with the adapter.
	 */
	private ArrayList<MtGoods> allAntiques = new ArrayList<MtGoods>();
	/**
	 * Seven-day auction results collected over the loaded pages; grid taps in that mode index into
	 * this list.
	 */
	ArrayList<AuctionBean> sevenAuctionBeans = new ArrayList<AuctionBean>();
	/**
	 * Current-auction results collected over the loaded pages; grid taps in that mode index into
	 * this list.
	 */
	ArrayList<AuctionBean> nowAuctionBeans = new ArrayList<AuctionBean>();
	/**
	 * Filled by initData with every stored history entry each time a search runs.
	 */
	private ArrayList<History> hisArrayList;
	private SearchAutoAdapter mSearchAutoAdapter;
	private ListView autoListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		initView();
		
		// Focus goes to the field before the delayed keyboard request below, so typing goes
		// straight into the search box.
		ed_search_key.requestFocus();
		
		// History is loaded once here for the suggestion list; only the text watcher's filtering
		// changes what it shows later.
		HistoryDao historydao = new HistoryDao(SearchActivity.this);
		ArrayList<History> arrayList = historydao.selectAll(GlobalParams.HISTORY_DATABASE);

		mSearchAutoAdapter = new SearchAutoAdapter(this, -1, arrayList);
		autoListView = (ListView) findViewById(R.id.auto_listview);
		autoListView.setAdapter(mSearchAutoAdapter);
		// The screen starts with suggestions showing and the results area hidden; each search or
		// successful load reverses this.
		autoListView.setVisibility(View.VISIBLE);
		pullToRefreshView.setVisibility(View.GONE);
		autoListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a suggestion copies its key into the field, and searchGoods then reads
				// the key back from the field.
				History history = (History) mSearchAutoAdapter.getItem(position);
				ed_search_key.setText(history.getKeyStr());
				searchGoods();
			}

		});
		ed_search_key.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Every change in the text, including deletes, passes the whole current text to
				// the adapter for filtering.
				mSearchAutoAdapter.performFiltering(s);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
			
		});
		
		// Runs once, 300 ms after onCreate, on the Timer's own thread rather than the UI thread,
		// and asks the input method to show the keyboard for the search field.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(ed_search_key, 2);
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}, 300);
		// Must come after initView, because every listener set here is attached to a view looked
		// up there.
		setOnClickListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 * Must run after setContentView. Mode.BOTH enables both pull directions, so both callbacks in
	 * setOnClickListener can fire.
	 */
	private void initView() {
		ed_search_key = (EditText) findViewById(R.id.ed_search_key);
		iv_search_antique = (ImageView) findViewById(R.id.iv_search_antique);
		ll_none_baby = (LinearLayout)findViewById(R.id.ll_none_baby);
		pullToRefreshView = (PullToRefreshScrollView) findViewById(R.id.refreshable_view);
		pullToRefreshView.setMode(Mode.BOTH);
		gv_concert = (NoScrollGridView) findViewById(R.id.gv_concert);
		ll_style_price = (LinearLayout) findViewById(R.id.ll_style_price);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_usercenter = (TextView) findViewById(R.id.tv_usercenter);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
	}
	/**
	 * Reads all stored history into hisArrayList and copies each entry's key into a local array.
	 */
	private void initData() {
		HistoryDao dao = new HistoryDao(SearchActivity.this);
		hisArrayList = dao.selectAll(GlobalParams.HISTORY_DATABASE);
		
		String[] data = new String[hisArrayList.size()];
		for (int i = 0; i < data.length; i++) {
			data[i] = hisArrayList.get(i).getKeyStr();
		}
		if (hisArrayList.isEmpty()) {
			return ;
		}
		
	}

	private void setOnClickListener() {
		tv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SearchActivity.this.finish();
			}
		});
		
		tv_usercenter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), UsercenterActivity.class);
				startActivity(intent);
			}
		});
		gv_concert.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

		// Pulling down does not ask the server for new data; it only redraws the adapter for the
		// current mode and ends the refresh animation.
		pullToRefreshView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The mode is read each time the event fires, so it follows
				// GlobalParams.SEARCH_MODE as it is now, which may differ from the mode of the
				// last search.
				if (GlobalParams.SEARCH_MODE == GlobalParams.MARKET_SEARCH) {
					if (adapter != null) adapter.notifyDataSetChanged();
				}else if (GlobalParams.SEARCH_MODE == GlobalParams.SEVEN_AUCTION_SEARCH) {
					if (sevenDayAdapter != null) sevenDayAdapter.notifyDataSetChanged();
				}else if (GlobalParams.SEARCH_MODE == GlobalParams.NOW_AUCTION_SEARCH) {
					if (nowAuctionAdapter != null) nowAuctionAdapter.notifyDataSetChanged();
					
				}
				pullToRefreshView.onRefreshComplete();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (GlobalParams.SEARCH_MODE == GlobalParams.MARKET_SEARCH) {
					// Stops once the page number has reached the server's count. With
					// pagecount 3, pull-ups request pages 2 and 3, and the toast appears on the
					// next pull.
					if (marketPageCount <= marketPageNum) {
						Toast.makeText(SearchActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
						pullToRefreshView.onRefreshComplete();
						return;
					}
					// The page number rises before the request starts, so onFailure can compare it
					// with the failed page and step it back.
					marketPageNum++;
					loadmarketData(marketPageNum,10,keyStr);
					// The request is asynchronous, so this redraw happens before the page arrives;
					// the new rows appear when parseJson attaches a new adapter.
					adapter.notifyDataSetChanged();
					pullToRefreshView.onRefreshComplete();
				}else if (GlobalParams.SEARCH_MODE == GlobalParams.SEVEN_AUCTION_SEARCH) {
					// Same paging guard for seven-day auctions, checked against the shared auction
					// page count.
					if (sevenAuctionPageCount<=sevenAuctionPageNum) {
						Toast.makeText(SearchActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
						pullToRefreshView.onRefreshComplete();
						return;
					}
					sevenAuctionPageNum++;
					loadAuctionData(sevenAuctionPageNum,10,keyStr,"2");
					sevenDayAdapter.notifyDataSetChanged();
					pullToRefreshView.onRefreshComplete();
				}else if (GlobalParams.SEARCH_MODE == GlobalParams.NOW_AUCTION_SEARCH) {
					// the page count of both auction modes is stored in sevenAuctionPageCount
					if (sevenAuctionPageCount<=nowAuctionPageNum) {
						Toast.makeText(SearchActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
						pullToRefreshView.onRefreshComplete();
						return;
					}
					
					// Raised before the request for the same reason as the market page number, so
					// a failure can step it back.
					nowAuctionPageNum++;
					loadAuctionData(nowAuctionPageNum,10,keyStr,"1");
					nowAuctionAdapter.notifyDataSetChanged();
					pullToRefreshView.onRefreshComplete();
				}
				// Also ends the refresh when SEARCH_MODE matches none of the three modes.
				pullToRefreshView.onRefreshComplete();
			}

		});
		gv_concert.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is used directly as an index into the list for the current mode; it
				// matches only while that list is the one behind the grid's adapter.
				if (GlobalParams.SEARCH_MODE == GlobalParams.MARKET_SEARCH) {
					MtGoods mtGoods = allAntiques.get(position);
					Intent intent = new Intent(SearchActivity.this, AntiqueDetailInfoActivity.class);
					intent.putExtra("goodId", mtGoods.getMtgid());
					intent.putExtra("firstPic", mtGoods.getMtgpicpath());
					startActivity(intent);
				}else if (GlobalParams.SEARCH_MODE == GlobalParams.SEVEN_AUCTION_SEARCH) {
					AuctionBean auctionBean = sevenAuctionBeans.get(position);
					Intent seventIntent = new Intent(SearchActivity.this, SevenAuctionActivity.class);
					seventIntent.putExtra("gid", auctionBean.getGid());
					seventIntent.putExtra("firstPic", auctionBean.getGpicpath());
					startActivity(seventIntent);
				}else if (GlobalParams.SEARCH_MODE == GlobalParams.NOW_AUCTION_SEARCH) {
					Intent nowIntent = new Intent(SearchActivity.this, NowAuctionActivity.class);
					nowIntent.putExtra("gid", nowAuctionBeans.get(position).getGid());
					nowIntent.putExtra("fistPic", nowAuctionBeans.get(position).getGpicpath());
					startActivity(nowIntent);
				}
			}
		});
		
		// Tapping the search bar starts a search with whatever text is in the field.
		ll_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				searchGoods();
			}

		});
	}
	
	/**
	 * salemode "2" loads seven-day auctions, "1" loads current auctions.
	 */
	protected void loadAuctionData(final int auctionPageNum, int pagesize, String keyStr,final String salemode) {
		// Builds a POST body with salemode, searchname, page, Pagesize and source "2".
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("salemode",salemode));
		NameValuePair nameValuePairs = new BasicNameValuePair("searchname", keyStr);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("page", auctionPageNum+""));
		params.addBodyParameter(new BasicNameValuePair("Pagesize", pagesize + ""));
		params.addBodyParameter(new BasicNameValuePair("source","2"));

		// The vcode depends only on the page number and the constant "2", not on the keyword: for
		// page 3 it is the MD5 of MD5("3") followed by MD5("2").
		params.addBodyParameter(new BasicNameValuePair("vcode",Md5Utils.MD5(Md5Utils.MD5(auctionPageNum+"")+ Md5Utils.MD5("2"))));
		// send returns at once; one of the callbacks below runs when the response or error
		// arrives.
		httpUtils.send(HttpMethod.POST, UrlPath.HOST + "/api/angoods_list.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// On failure lists and views keep their state; the page number steps back
						// so the failed page is requested again.
						if (salemode.equals("2") && auctionPageNum > 1 && sevenAuctionPageNum == auctionPageNum) {
							sevenAuctionPageNum--;
						} else if (salemode.equals("1") && auctionPageNum > 1 && nowAuctionPageNum == auctionPageNum) {
							nowAuctionPageNum--;
						}
						Toast.makeText(SearchActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> resInfo) {
						try {
							JSONObject jsonObject = new JSONObject(resInfo.result);
							// pagecount is stored before the data is parsed, so it is updated even
							// if parsing "data" then fails.
							sevenAuctionPageCount = jsonObject.getInt("pagecount");
							JSONArray auctionArray = jsonObject.getJSONArray("data");
							if (salemode.equals("2")) {
								// Each response appends to the list rather than replacing it, so
								// pages pile up until searchGoods clears the list.
								for (int i = 0; i < auctionArray.length(); i++) {
									JSONObject object = (JSONObject) auctionArray.get(i);
									Gson gson = new Gson();
									AuctionBean auctionBean = gson.fromJson(object.toString(), AuctionBean.class);
									sevenAuctionBeans.add(auctionBean);
								}
								// A new adapter over the whole list is built for every page, but
								// it is attached to the grid only when the list is not empty.
								sevenDayAdapter = new SevenDayAdapter(SearchActivity.this,sevenAuctionBeans,SearchActivity.this);
								if (sevenAuctionBeans.size() > 0) {
									pullToRefreshView.setVisibility(View.VISIBLE);
									autoListView.setVisibility(View.GONE);
									ll_none_baby.setVisibility(View.GONE);
									ll_style_price.setVisibility(View.VISIBLE);
									gv_concert.setAdapter(sevenDayAdapter);
								} else {

									// An empty result shows the "none" layout and hides the
									// results area and the style/price bar.
									pullToRefreshView.setVisibility(View.GONE);
									ll_none_baby.setVisibility(View.VISIBLE);
									ll_style_price.setVisibility(View.GONE);
								}
							}else if (salemode.equals("1")) {
								for (int i = 0; i < auctionArray.length(); i++) {
									JSONObject object = (JSONObject) auctionArray.get(i);
									Gson gson = new Gson();
									AuctionBean auctionBean = gson.fromJson(object.toString(), AuctionBean.class);
									nowAuctionBeans.add(auctionBean);
								}
								// Same as the seven-day branch, but it fills nowAuctionBeans and
								// builds a NowAuctionAdapter.
								nowAuctionAdapter = new NowAuctionAdapter(SearchActivity.this,nowAuctionBeans,SearchActivity.this);
								if (nowAuctionBeans.size() > 0) {
									pullToRefreshView.setVisibility(View.VISIBLE);
									autoListView.setVisibility(View.GONE);
									ll_none_baby.setVisibility(View.GONE);
									ll_style_price.setVisibility(View.VISIBLE);
									gv_concert.setAdapter(nowAuctionAdapter);
								} else {

									pullToRefreshView.setVisibility(View.GONE);
									ll_none_baby.setVisibility(View.VISIBLE);
									ll_style_price.setVisibility(View.GONE);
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

	/**
	 * 从网络加载文物市场数据
	 */
	private void loadmarketData(final int page, int pagesize, String searchname) {
		// Same body as the auction request but without salemode, sent to the market search URL;
		// the vcode again depends only on the page.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("searchname", searchname);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("page", page + ""));
		params.addBodyParameter(new BasicNameValuePair("Pagesize", pagesize + ""));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode",
				Md5Utils.MD5(Md5Utils.MD5(page + "") + Md5Utils.MD5("2"))));
		httpUtils.send(HttpMethod.POST, UrlPath.SEARCHMARKETURL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Same step-back rule as the auction failure: only when the counter still equals
				// the failed page, and never below 1.
				if (page > 1 && marketPageNum == page) {
					marketPageNum--;
				}
				Toast.makeText(SearchActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
				ProgressDialog.getInstance().stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> resInfo) {
				parseJson(resInfo.result);
			}
		});
	}

	/**
	 * Parses a market response: pagecount, then each element of "rs" read field by field into an
	 * MtGoods, whose constructor takes praise before price.
	 */
	private void parseJson(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			marketPageCount = jsonObject.getInt("pagecount");
			JSONArray mtgoodArray = jsonObject.getJSONArray("rs");
			for (int i = 0; i < mtgoodArray.length(); i++) {
				JSONObject object = (JSONObject) mtgoodArray.get(i);
				String mtgid = object.getString("mtgid");
				String mtgname = object.getString("mtgname");
				String mtgprice = object.getString("mtgprice");
				String mtgpraise = object.getString("mtgpraise");
				String mtgpicpath = object.getString("mtgpicpath");

				MtGoods goods = new MtGoods(mtgid, mtgname, mtgpraise, mtgprice, mtgpicpath);
				// contains relies on MtGoods equality and scans the whole list for each item, so
				// items repeated across pages are skipped.
				if (!allAntiques.contains(goods)) {
					allAntiques.add(goods);
				}
			}
			// As in the auction path, every page builds a new adapter over all items collected so
			// far.
			if (allAntiques.size() > 0) {
				
				pullToRefreshView.setVisibility(View.VISIBLE);
				ll_none_baby.setVisibility(View.GONE);
				ll_style_price.setVisibility(View.VISIBLE);
				autoListView.setVisibility(View.GONE);
				adapter = new ConcertAdapter(SearchActivity.this, allAntiques);
				gv_concert.setAdapter(adapter);
			} else {

				pullToRefreshView.setVisibility(View.GONE);
				ll_none_baby.setVisibility(View.VISIBLE);
				ll_style_price.setVisibility(View.GONE);
			}

			// The progress dialog is closed on both the success path and the exception path.
			ProgressDialog.getInstance().stopProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
			ProgressDialog.getInstance().stopProgressDialog();
		}
	}

	/**
	 * Clears the lists and resets all three page numbers to 1 before loading, so the new results
	 * replace the old ones instead of being added to them.
	 */
	private void searchGoods() {
		pullToRefreshView.setVisibility(View.VISIBLE);
		autoListView.setVisibility(View.GONE);
		initData();
		allAntiques.clear();
		sevenAuctionBeans.clear();
		nowAuctionBeans.clear();
		marketPageNum = sevenAuctionPageNum = nowAuctionPageNum = 1;
		// Trimming turns a field holding only spaces into an empty key.
		keyStr = ed_search_key.getText().toString().trim();
		// In market mode an empty key returns here, skipping the history save and the keyboard
		// hiding; in the auction modes an empty key only skips the load.
		if (GlobalParams.SEARCH_MODE == GlobalParams.MARKET_SEARCH) {
			if (keyStr.isEmpty()) {
				return ;
			}
			loadmarketData(marketPageNum,10,keyStr);
		}else if (GlobalParams.SEARCH_MODE == GlobalParams.SEVEN_AUCTION_SEARCH) {
			if (!keyStr.isEmpty()) {
				loadAuctionData(sevenAuctionPageNum,10,keyStr,"2");
			}
			
		}else if (GlobalParams.SEARCH_MODE == GlobalParams.NOW_AUCTION_SEARCH) {
			if (!keyStr.isEmpty()) {
				loadAuctionData(nowAuctionPageNum,10,keyStr,"1");
			}	
		}
		HistoryDao dao = new HistoryDao(this);
		// The key is stored in history whichever mode ran the search; an empty key is not.
		if (!keyStr.isEmpty())
			dao.addIntoHistory(GlobalParams.HISTORY_DATABASE, keyStr);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ll_search.getWindowToken(), 0); // 隐藏键盘
		dao.selectAll(GlobalParams.HISTORY_DATABASE);
	}

	
}
