/*
 * Shows a list of notices fetched once from the server and opens a detail screen for a tapped one.
 * onCreate binds the views, sends one POST request and wires the listeners. On success, each
 * element of the JSON "data" array is mapped by Gson into a GongGaoBean and appended to
 * gonggaoLists. The adapter renders that same list, so a row's position indexes straight into it
 * on click. An empty text view takes the list's place when nothing can be shown.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.bean.GongGaoBean;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.view.ListViewForScrollView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import com.mirevio.antique.global.UrlPath;

/**
 *
 * 消息页面
 *
 */
public class GongGaoActivity extends Activity {

	/**
	 * tv_no_gonggao is the empty-state text shown in place of the list.
	 */
	private TextView tv_back, tv_no_gonggao;

	// 数据
	private ArrayList<GongGaoBean> gonggaoLists = new ArrayList<GongGaoBean>();

	private PullToRefreshScrollView mPullToRefreshView;

	// 关于第三方ListView中的View的小工具
	private ListViewForScrollView lv_gonggao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gonggao);

		initView();

		loadData();

		setOnClickListener();
	}

	/**
	 * 初始化布局视图
	 */
	private void initView() {

		tv_no_gonggao = (TextView) findViewById(R.id.tv_no_gonggao);
		tv_back = (TextView) findViewById(R.id.tv_back);
		mPullToRefreshView = (PullToRefreshScrollView) findViewById(R.id.main_pull_refresh_view);
		lv_gonggao = (ListViewForScrollView) findViewById(R.id.lv_gonggao);

		// Pulling in both directions is enabled, but the listeners below only end the refresh; the
		// data is loaded once in onCreate.
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

	}

	/**
	 * 加载数据
	 */
	private void loadData() {

		HttpUtils httpUtils = new HttpUtils();

		// 向网络请求发送的参数
		RequestParams params = new RequestParams();
		// The body carries source "2" and vcode, the MD5 of the MD5 of that same value.
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5("2"))));

		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				UrlPath.HOST + "/api/common_list.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

						lv_gonggao.setVisibility(View.VISIBLE);
						tv_no_gonggao.setVisibility(View.GONE);

						Toast.makeText(GongGaoActivity.this, "失败",
								Toast.LENGTH_SHORT).show();
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						// Closes the progress dialog on each successful reply before parsing.
						ProgressDialog.getInstance().stopProgressDialog();
						try {

							// 获取返回结果
							String result = arg0.result;

							JSONObject jsonObject = new JSONObject(result);
							Log.i("11111", jsonObject.toString());

							// 返回状态
							String status = jsonObject.getString("status");

							// 根据网络请求状态进行逻辑处理
							if (GlobalParams.NETWORKSTATE.equals("error")) {

								lv_gonggao.setVisibility(View.GONE);
								tv_no_gonggao.setVisibility(View.VISIBLE);

							} else {

								// 请求结果正确
								if (status.equals("ok")) {

									// 获取Array的Json对象
									JSONArray pushInfoArray = jsonObject
											.getJSONArray("data");

									Gson gson = new Gson();

									GongGaoBean gaoBean;

									// 获取每一行的详细信息
									for (int i = 0; i < pushInfoArray.length(); i++) {

										JSONObject obj = (JSONObject) pushInfoArray
												.get(i);

										gaoBean = gson.fromJson(obj.toString(),
												GongGaoBean.class);

										// 添加到实体集合
										gonggaoLists.add(gaoBean);
									}

									// An ok reply with an empty data array shows the empty text
									// instead.
									if (gonggaoLists.size() > 0) {

										mPullToRefreshView
												.setVisibility(View.VISIBLE);
										tv_no_gonggao.setVisibility(View.GONE);

										// 创建Adapter实例
										UserMessageAdapter adapter = new UserMessageAdapter(
												GongGaoActivity.this,
												gonggaoLists);

										lv_gonggao.setAdapter(adapter);

									} else {
										mPullToRefreshView
												.setVisibility(View.GONE);
										tv_no_gonggao
												.setVisibility(View.VISIBLE);
									}

								}
							}

						} catch (Exception e) {

							// Any JSON error, such as a missing "status" or "data" key or a wrong
							// type, ends here and shows the empty text.
							e.printStackTrace();

							lv_gonggao.setVisibility(View.GONE);
							tv_no_gonggao.setVisibility(View.VISIBLE);

							ProgressDialog.getInstance().stopProgressDialog();

						}

					}
				});
	}

	/**
	 * 点击事件信息
	 */
	private void setOnClickListener() {

		lv_gonggao.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(GongGaoActivity.this,
						GongGaoDetailActivity.class);

				// position indexes the list the adapter renders, so the row and its bean match.
				intent.putExtra("url", gonggaoLists.get(position).getUrl());

				GongGaoActivity.this.startActivity(intent);
			}
		});

		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// 刷新和加载更多设置
		mPullToRefreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

						// Nothing is reloaded; completing at once just hides the refresh
						// indicator.
						mPullToRefreshView.onRefreshComplete();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {

						// Pull-up also loads nothing and shows a toast that there is no more data.
						mPullToRefreshView.onRefreshComplete();

						Toast.makeText(GongGaoActivity.this, "没有等多数据了",
								Toast.LENGTH_SHORT).show();
					}

				});

	}

	/**
	 * 定义内部消息界面公告的消息的适配器
	 */
	public class UserMessageAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<GongGaoBean> gongGaoBeans;

		/**
		 * Keeps a reference to the caller's list, not a copy, so appends made there are what it
		 * renders.
		 */
		public UserMessageAdapter(Context context,
				ArrayList<GongGaoBean> gongGaoBeans) {
			this.context = context;
			this.gongGaoBeans = gongGaoBeans;
		}

		@Override
		public int getCount() {
			return gongGaoBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return gongGaoBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			// Reuses recycled rows: a row is inflated only when none is offered, and its TextView
			// is cached in the tag so later binds skip findViewById.
			if (convertView == null) {

				convertView = LayoutInflater.from(context).inflate(
						R.layout.gonggao_adapter_item, null);
				viewHolder = new ViewHolder();

				viewHolder.message_title = (TextView) convertView
						.findViewById(R.id.message_title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			GongGaoBean info = gongGaoBeans.get(position);
			viewHolder.message_title.setText(info.getTitle());
			return convertView;
		}

		public class ViewHolder {
			TextView message_title;
		}
	}

}
