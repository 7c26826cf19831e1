/*
 * Lists wallet transactions under three tabs (all, income, expense) in pages of 10 inside a
 * pull-to-refresh scroll view. Switching tabs or pulling down calls reload, which clears the
 * shared list and requests page 1 again. Pulling up requests the next page until PageCount is
 * reached. Each request records the tab type and a reload generation, so replies that arrive after
 * a tab switch or reload are dropped instead of being mixed into the list. Tapping an entry opens
 * the income or expense detail screen.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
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
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.view.ListViewForScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资金管理：钱包流水，分全部、收入、支出三个选项卡，分页加载
 */
public class UserFinancialLogActivity extends Activity {

	private TextView tv_back;
	private TextView nothing;
	private RelativeLayout all_log, income, pay;// 全部、收入、支出选项卡
	private TextView all_log_t, income_t, pay_t;
	private View all_line_top, income_line_top, pay_line_top;
	private ListViewForScrollView lv_log;
	private PullToRefreshScrollView mPullToRefreshView;
	/**
	 * The adapter holds this same list object, so clearing or appending here plus
	 * notifyDataSetChanged is all it takes to update the list view.
	 */
	private ArrayList<JSONObject> logs = new ArrayList<JSONObject>();
	private FinancialLogAdapter adapter;
	private String uid;
	private String type = "0";// 流水类型 0--全部 1--收入 2--支出
	/**
	 * Highest page requested so far for the current tab; starts at 1 and is reset by reload.
	 */
	private int pageNum = 1;
	/**
	 * Total pages from the last successful reply; stays 0 until the first reply, so an early
	 * pull-up just shows the no-more toast.
	 */
	private int PageCount;
	private int reloadGen;// 每次从第一页重新加载时递增

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_financial_log);
		initView();
		setOnClickListener();
		selectTab(all_log_t, all_line_top);
		// The first load uses the default type "0" (all), which matches the tab selected on the
		// line above.
		loadData(pageNum, 10);
	}

	private void initView() {
		uid = CookieTask.getCookie("uid", this);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent(this, UserloginActivity.class);
			startActivity(intent);
			// finish() only schedules closing, so the remaining setup here and the first loadData
			// in onCreate still run.
			finish();
		}
		tv_back = (TextView) findViewById(R.id.tv_back);
		nothing = (TextView) findViewById(R.id.nothing);
		all_log = (RelativeLayout) findViewById(R.id.all_log);
		income = (RelativeLayout) findViewById(R.id.income);
		pay = (RelativeLayout) findViewById(R.id.pay);
		all_log_t = (TextView) findViewById(R.id.all_log_t);
		income_t = (TextView) findViewById(R.id.income_t);
		pay_t = (TextView) findViewById(R.id.pay_t);
		all_line_top = findViewById(R.id.all_line_top);
		income_line_top = findViewById(R.id.income_line_top);
		pay_line_top = findViewById(R.id.pay_line_top);
		lv_log = (ListViewForScrollView) findViewById(R.id.lv_log);
		mPullToRefreshView = (PullToRefreshScrollView) findViewById(R.id.main_pull_refresh_view);
		// BOTH enables pull-down to reload and pull-up to load the next page.
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new FinancialLogAdapter(this, logs);
		lv_log.setAdapter(adapter);
	}

	private void setOnClickListener() {
		tv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		all_log.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(all_log_t, all_line_top);
				reload("0");
			}
		});
		income.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(income_t, income_line_top);
				reload("1");
			}
		});
		pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectTab(pay_t, pay_line_top);
				reload("2");
			}
		});
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Reloads the current tab from page 1; the refresh indicator is closed at once and
				// does not wait for the reply.
				reload(type);
				mPullToRefreshView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// For example, with PageCount 3 and pageNum 3 only the toast appears; with pageNum
				// 2, page 3 is requested and pageNum becomes 3 before the reply arrives.
				if (pageNum >= PageCount) {
					Toast.makeText(UserFinancialLogActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
				} else {
					loadData(++pageNum, 10);
				}
				mPullToRefreshView.onRefreshComplete();
			}
		});
	}

	/*
	 * 选中的选项卡文字变橙色并显示下划线，其余重置为深灰色
	 */
	private void selectTab(TextView tab, View line) {
		all_log_t.setTextColor(Color.rgb(30, 30, 30));
		income_t.setTextColor(Color.rgb(30, 30, 30));
		pay_t.setTextColor(Color.rgb(30, 30, 30));
		all_line_top.setVisibility(View.INVISIBLE);
		income_line_top.setVisibility(View.INVISIBLE);
		pay_line_top.setVisibility(View.INVISIBLE);
		tab.setTextColor(Color.rgb(242, 98, 0));
		line.setVisibility(View.VISIBLE);
	}

	/**
	 * 从第一页重新加载某一类流水
	 */
	private void reload(String type) {
		this.type = type;
		// Clearing and notifying before the request empties the list at once, so rows from the
		// previous tab are never shown while the new page loads.
		logs.clear();
		adapter.notifyDataSetChanged();
		pageNum = 1;
		// Bumping the generation marks every request still in flight as stale, even when the type
		// is unchanged, as on pull-down refresh.
		reloadGen++;
		loadData(pageNum, 10);
	}

	/**
	 * 加载钱包流水
	 */
	private void loadData(final int page, int pagesize) {
		// The uid is read again from the cookie on every request.
		uid = CookieTask.getCookie("uid", this);
		// Snapshots of the tab and generation at send time; the callbacks compare them with the
		// fields as they are when the reply arrives.
		final String requestType = type;
		final int requestGen = reloadGen;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("type", type));
		params.addBodyParameter(new BasicNameValuePair("page", page + ""));
		params.addBodyParameter(new BasicNameValuePair("pagesize", pagesize + ""));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// The check code hashes uid, type, source "2", page and pagesize in this order, which
		// differs from the order of the body fields.
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(type)
				+ Md5Utils.MD5("2") + Md5Utils.MD5(page + "") + Md5Utils.MD5(pagesize + ""))));
		ProgressDialog.getInstance().startProgressDialog(this, "加载中");
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_FINANCIAL_LOG, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressDialog.getInstance().stopProgressDialog();
						// Rolls back a failed next-page request so the next pull-up asks for the
						// same page again. For example, if page 3 fails, pageNum returns to 2.
						// Page 1 and stale requests are left alone.
						if (requestGen == reloadGen && page == pageNum && page > 1) {
							pageNum--;
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// 切换了选项卡或重新加载后到达的旧回复不再显示
						if (requestType.equals(type) && requestGen == reloadGen) {
							parseJson(arg0.result);
						} else {
							ProgressDialog.getInstance().stopProgressDialog();
						}
					}
				});
	}

	private void parseJson(String result) {
		ProgressDialog.getInstance().stopProgressDialog();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("status").equals("ok")) {
				// PageCount is refreshed from every successful page, so it follows the server if
				// the total changes between pages.
				PageCount = jsonObject.getInt("pagecount");
				JSONArray logArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < logArray.length(); i++) {
					logs.add(logArray.getJSONObject(i));
				}
				adapter.notifyDataSetChanged();
			} else {
				String msg = jsonObject.getString("msg");
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
			// The empty text and the list swap visibility by whether any rows are loaded after
			// this reply, including after an error status.
			if (logs.size() > 0) {
				nothing.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
			} else {
				nothing.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
			// On a parse error, rows already shown stay visible, and the empty text appears only
			// if nothing has been loaded.
			nothing.setVisibility(logs.size() > 0 ? View.GONE : View.VISIBLE);
			mPullToRefreshView.setVisibility(logs.size() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 钱包流水适配器：收入打开收入详情，支出打开支出详情
	 */
	public class FinancialLogAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<JSONObject> logs;

		public FinancialLogAdapter(Context context, ArrayList<JSONObject> logs) {
			this.context = context;
			this.logs = logs;
		}

		@Override
		public int getCount() {
			return logs.size();
		}

		@Override
		public Object getItem(int position) {
			return logs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.user_financiallog_adapter_item, null);
				holder = new ViewHolder();
				holder.money_name = (TextView) convertView.findViewById(R.id.money_name);
				holder.money_time = (TextView) convertView.findViewById(R.id.money_time);
				holder.money_detail = (TextView) convertView.findViewById(R.id.money_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			JSONObject log = logs.get(position);
			final String id = log.optString("id");
			// Only type "1" counts as income; any other value, including a missing one, is shown
			// as an expense with "-" and opens the expense detail.
			final boolean isIncome = log.optString("type").equals("1");
			holder.money_name.setText(log.optString("name"));
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The server time is in seconds and becomes milliseconds by appending three zeros, so
			// "12" becomes 12000. A missing time falls back to "0", which is formatted as 0 ms.
			holder.money_time.setText(formatter.format(Long.parseLong(log.optString("time", "0") + "000")));
			holder.money_detail.setText((isIncome ? "+" : "-") + log.optString("fee"));
			// The listener is set again on every bind, because recycled rows must open the entry
			// they now show and not the one they showed before.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							isIncome ? DetailIntoMoneyActivity.class : DetailDrawMoneyActivity.class);
					intent.putExtra("id", id);
					context.startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView money_name, money_time, money_detail;
		}
	}
}
