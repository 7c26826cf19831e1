/*
 * Shows a pageable list of banks fetched from the server, ten per page, and returns the chosen
 * bank to the caller. loadData posts a page request, and parseJson appends the new entries to
 * bankcards, records the page count and binds a fresh BankcardAdapter. Pull-down resets to page 1,
 * pull-up asks for the next page, and coming back after a pause reloads from page 1. A tap sets
 * result code 100 with the bank's id and name, then finishes. A static instance field exposes the
 * live activity to other classes.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ScrollView;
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
import com.mirevio.antique.adapter.BankcardAdapter;
import com.mirevio.antique.bean.BankcardBean;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.view.ListViewForScrollView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

//选择银行卡列表
public class BankCardListActivity extends Activity {
	private TextView tv_back;
	private ArrayList<BankcardBean> bankcards = new ArrayList<BankcardBean>();
	private ListViewForScrollView lv_bankcardlist;
	private PullToRefreshScrollView mPullToRefreshView;
	private BankcardAdapter adapter;
	/**
	 * pageNum is the last page requested. PageCount is the total from the latest successful reply
	 * and stays 0 until one arrives, so a pull-up before that only shows the no-more-data toast.
	 */
	private int pageNum = 1;
	private int PageCount;
	/**
	 * Becomes 1 on the first pause and stays 1. onResume reloads only then, so the first resume
	 * right after onCreate does not fetch a second time.
	 */
	private int active = 0;
	public static BankCardListActivity instance = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bankcard_list);
		instance = this;
		initView();
		loadData(pageNum, 10);
		setOnClickListner();
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference only if it still points at this activity, since a newer
		// instance may already have replaced it.
		if (instance == this) {
			instance = null;
		}
	}

	public void setOnClickListner() {

		mPullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The list is emptied and the adapter notified before page 1 is fetched
						// again, so old rows disappear at once.
						bankcards.clear();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						pageNum = 1;
						loadData(pageNum, 10);
						// The refresh indicator ends right away; new rows appear later, when
						// parseJson handles the reply.
						mPullToRefreshView.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-up asks for the next page until pageNum has reached the server's
						// pagecount. After that it only shows the "no more data" toast.
						if (PageCount <= pageNum) {
							Toast.makeText(BankCardListActivity.this,
									"没有更多数据了", Toast.LENGTH_SHORT).show();
							mPullToRefreshView.onRefreshComplete();
						} else {
							loadData(++pageNum, 10);
							adapter.notifyDataSetChanged();
							mPullToRefreshView.onRefreshComplete();
						}

					}

				});
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BankCardListActivity.this.finish();

			}
		});
		lv_bankcardlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(BankCardListActivity.this,
						UserAddBankcardStep1Activity.class);
				BankcardBean thiscard = bankcards.get(position);
				intent.putExtra("id", thiscard.getBankId() + "");
				intent.putExtra("bankname", thiscard.getBankName());
				// Result code 100 carries the bank id, as a string, and the bank name back to the
				// activity that started this one.
				BankCardListActivity.this.setResult(100, intent);
				BankCardListActivity.this.finish();
			}
			
		});
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		lv_bankcardlist = (ListViewForScrollView) findViewById(R.id.lv_bankcardlist);
		mPullToRefreshView = (PullToRefreshScrollView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void loadData(final int page, int pagesize) {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("page", page + ""));
		params.addBodyParameter(new BasicNameValuePair("Pagesize", pagesize
				+ ""));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5(page + "") + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.BANK_CARD_LIST, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(BankCardListActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
						// A failed page rolls pageNum back by one so the next pull-up asks for the
						// same page again. For example, a failed request for page 3 leaves pageNum
						// at 2. Page 1 is left alone, and so is a page that a newer request has
						// already superseded.
						if (pageNum == page && page > 1) {
							pageNum = page - 1;
						}
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						parseJson(arg0.result);

					}
				});
	}

	private void parseJson(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("status").equals("ok")) {
				JSONArray bankcardArray = jsonObject.getJSONArray("data");
				// getInt throws if pagecount is absent. The catch below handles it before any
				// entry is added, so the list stays as it was.
				PageCount = jsonObject.getInt("pagecount");
				for (int i = 0; i < bankcardArray.length(); i++) {
					JSONObject object = (JSONObject) bankcardArray.get(i);
					String bankId = object.getString("bid");
					String bankName = object.getString("name");
					String bankPic = object.getString("pic");
					BankcardBean bankcard = new BankcardBean(bankId, bankName, bankPic);
					// contains relies on BankcardBean's equals, so an entry equal to one already
					// held is skipped rather than shown twice.
					if (!bankcards.contains(bankcard)) {
						bankcards.add(bankcard);
					}
				}
				// A new adapter is built over the same bankcards list on every successful page and
				// replaces the previous one.
				adapter = new BankcardAdapter(this, bankcards);
				lv_bankcardlist.setAdapter(adapter);
			} else {
				String msg = jsonObject.getString("msg");
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
			ProgressDialog.getInstance().stopProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
			ProgressDialog.getInstance().stopProgressDialog();
		}

	}
	
	protected void onPause() {
		super.onPause();
		active = 1;
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (active == 1) {
			bankcards.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			pageNum = 1;
			loadData(pageNum, 10);
		}
	}
}
