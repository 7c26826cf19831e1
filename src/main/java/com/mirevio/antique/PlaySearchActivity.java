/*
 * Shows a paged grid of market goods that match one category filter read from the launching
 * intent. onCreate splits the "idAndType" extra, and loadData posts the search with the id as
 * either mid or sid. parseJson then appends the returned goods to allAntiques and rebinds the
 * grid. Pull-down resets to page 1 and clears the list, while pull-up advances materialCurrentPage
 * until it passes the page count from the last response. The item, user-centre and back listeners
 * are attached only when the extra has enough fields.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.adapter.MarketAdapter;
import com.mirevio.antique.bean.MtGoods;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.view.NoScrollGridView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 播放搜索结果
 *
 */
public class PlaySearchActivity extends Activity{
	private TextView tv_material_name;
	private NoScrollGridView gv_concert;
	private ImageView tv_usercenter;
    /**
     * Page number of the next request. It starts at 1 and is shared by the refresh handlers and
     * the failure callback in loadData.
     */
    private int materialCurrentPage = 1;	
    private PullToRefreshScrollView refreshable_view;
    
    private MarketAdapter marketAdapter;
    
    /**
     * Backs the grid: click positions index into this list. parseJson appends to it rather than
     * replacing it, so only a pull-down empties it.
     */
    private ArrayList<MtGoods> allAntiques = new ArrayList<MtGoods>();//所有古董市场的古董集合
    /**
     * Total pages from the latest "pagecount" field. It stays 0 until a response is parsed, so a
     * pull-up before that always shows the no-more-data toast.
     */
    private int marketAntiquePageCount;
    private String type;//1：朝代 2：材质
    private String id;
    protected Intent intent;
    private TextView tv_back;
    
    private LinearLayout ll_none_baby;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_play_seach_antique);
		initView();
		// The extra is dash-separated: field 0 is the id, field 1 the type ("1" or "2"), field 3
		// the title text. With three or fewer fields nothing loads and no listeners are attached.
		String intentStr = getIntent().getStringExtra("idAndType");
		String[] splits = intentStr.split("-");
	     if(splits!=null&&splits.length>3){
			id=splits[0];
			type=splits[1];
			tv_material_name = (TextView) findViewById(R.id.tv_material_name);
			tv_material_name.setText(splits[3]);
			if(type.equals("1")){
				// Type "1" sends the id as mid and type "2" sends it as sid. Any other type loads
				// nothing, but the listeners are still attached.
				loadData(materialCurrentPage,10,id+"",null,null);
			}else if(type.equals("2")){
				loadData(materialCurrentPage,10,null,id+"",null);
			}
			setOnClickListner();
		}
		
				
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setOnClickListner(){
		gv_concert.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MtGoods goods = allAntiques.get(position);
				Intent intent = new Intent(PlaySearchActivity.this,AntiqueDetailInfoActivity.class);
				intent.putExtra("goodId", goods.getMtgid());
				intent.putExtra("firstPic", goods.getMtgpicpath());
				startActivity(intent);
			}
		});
	
		refreshable_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// The list is cleared before the request goes out, so the page-1 response fills it
				// from empty. onRefreshComplete runs right away, not when the response arrives.
				materialCurrentPage = 1;
				if (type.equals("1")) {
					allAntiques.clear();
					loadData(1	, 10,id + "", null, null);
				} else if (type.equals("2")) {
					allAntiques.clear();
					loadData(1, 10,null ,id + "",  null);
				}
				
				refreshable_view.onRefreshComplete();
			}

			@Override// 加载数据
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				materialCurrentPage++;
				// Example: with pagecount 3 and the counter at 3, a pull-up makes the counter 4.
				// Since 3 < 4 holds, the toast shows and the counter goes back to 1.
				if (marketAntiquePageCount < materialCurrentPage) {
					Toast.makeText(PlaySearchActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
					materialCurrentPage = 1;
					refreshable_view.onRefreshComplete();
				} else {
					if (type.equals("1")) {
						loadData(materialCurrentPage, 10,id + "" , null,null);
					} else if (type.equals("2")) {
						loadData(materialCurrentPage, 10,null, id + "",  null);
					}
					// The adapter is notified here, before the new page has arrived. The response
					// itself binds a fresh adapter in parseJson.
					marketAdapter.notifyDataSetChanged();
					refreshable_view.onRefreshComplete();
				}
				
			}
		});
	
		tv_usercenter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty or absent uid cookie counts as logged out and opens the login screen;
				// otherwise the user centre opens.
				String uid = CookieTask.getCookie("uid", getApplicationContext());
				if(TextUtils.isEmpty(uid)){
					intent = new Intent(getApplicationContext(), UserloginActivity.class);
				}else{
					intent = new Intent(getApplicationContext(), UsercenterActivity.class);
				}
		        startActivity(intent);
			}
		});
		
		tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

    
	private void initView() {
		gv_concert = (NoScrollGridView) findViewById(R.id.gv_concert);
		ll_none_baby = (LinearLayout) findViewById(R.id.ll_none_baby);
		refreshable_view = (PullToRefreshScrollView) findViewById(R.id.refreshable_view);
		// BOTH enables pull-down and pull-up, which drive the two OnRefreshListener2 callbacks
		// below.
		refreshable_view.setMode(PullToRefreshBase.Mode.BOTH);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_usercenter = (ImageView) findViewById(R.id.tv_usercenter);
	}

    private void loadData(final int page,int pagesize,String mid,String sid,String price) {
		// When the network state is "error", no request is sent. The empty view is shown and the
		// grid hidden, while the scroll view stays visible.
		if(GlobalParams.NETWORKSTATE.equals("error")){
			ll_none_baby.setVisibility(View.VISIBLE);
			gv_concert.setVisibility(View.GONE);
		}else{
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("mid", mid);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("sid", sid));
		// In every call here, price is null, as is whichever of mid or sid the type did not pick.
		params.addBodyParameter(new BasicNameValuePair("price", price));
		params.addBodyParameter(new BasicNameValuePair("page", page + ""));
		params.addBodyParameter(new BasicNameValuePair("Pagesize", pagesize
				+ ""));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		
		// The check code is the MD5 of the page number's MD5 concatenated with the MD5 of "2", the
		// same value sent as source. It therefore changes with every page.
		String vcode = Md5Utils.MD5(Md5Utils.MD5(page+"")+Md5Utils.MD5("2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", vcode));

		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.SEARCHMARKETURL, params,
				new RequestCallBack<String>() {

					@SuppressWarnings("deprecation")
					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure the dialog is closed and the list stays as it was; the page
						// counter steps back so the failed page is requested again.
						if (page > 1 && page == materialCurrentPage) {
							materialCurrentPage--;
						}
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						parseJson(responseInfo.result);
					}
				});
		}
	}

	@SuppressWarnings("deprecation")
	private void parseJson(String result) {
		JSONArray array = null;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			// A missing key or malformed body throws into the catch below, which only logs and
			// closes the dialog. Goods added before the failure stay in the list.
			marketAntiquePageCount = jsonObject.getInt("pagecount");
			array = jsonObject.getJSONArray("rs");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) array.get(i);
				String mtgid = object.getString("mtgid");
				String mtgname = object.getString("mtgname");
				String mtgpraise = object.getString("mtgpraise");
				String mtgprice = object.getString("mtgprice");
				String mtgpicpath = object.getString("mtgpicpath");
				MtGoods mtGoods = new MtGoods(mtgid, mtgname, mtgpraise, mtgprice, mtgpicpath);
				// Repeats are filtered through contains, so whether a repeated good is skipped
				// depends on MtGoods equality.
				if (!allAntiques.contains(mtGoods)) {
					allAntiques.add(mtGoods);
				}
			}
			// The empty view depends on the whole accumulated list, not on this page, so an empty
			// later page keeps the grid visible.
			if(allAntiques.isEmpty()){
				ll_none_baby.setVisibility(View.VISIBLE);
				refreshable_view.setVisibility(View.GONE);
			}else{
				ll_none_baby.setVisibility(View.GONE);
				refreshable_view.setVisibility(View.VISIBLE);
				gv_concert.setVisibility(View.VISIBLE);
			}
			// Each response sets a new adapter over the same list, so the grid shows every good
			// gathered so far.
			marketAdapter = new MarketAdapter(PlaySearchActivity.this,allAntiques, this,0);
			gv_concert.setAdapter(marketAdapter);
			ProgressDialog.getInstance().stopProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
			ProgressDialog.getInstance().stopProgressDialog();
	
		}
	}
 
}
