/*
 * Shows the user's pushed messages in a list and marks a message as read when it is tapped.
 * onCreate reads uid from the cookie store, builds the list view with an adapter around the
 * messageLists field, then posts a fetch. The JSON reply is parsed with Gson into Message objects,
 * which are added to that same list. Because the adapter holds the very list the activity fills,
 * each change only needs notifyDataSetChanged. Tapping an unread row posts a read request, and on
 * success that Message's isread becomes "1" in place so its row redraws as read.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息页面：用户的推送消息，点击一条设为已读
 */
public class UserMessageActivity extends Activity {

	private TextView tv_back, tv_no_content;
	private ListView lv_message;
	/**
	 * Read once in onCreate and reused by every request this screen sends, including each
	 * mark-as-read call.
	 */
	private String uid;

	// 数据
	private ArrayList<Message> messageLists = new ArrayList<Message>();
	/**
	 * Wraps messageLists itself, so loadData and readMessage change what it shows by changing that
	 * list or its elements and then calling notifyDataSetChanged.
	 */
	private UserMessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_message);
		// uid must be read before loadData, because both the request body and its vcode are built
		// from it.
		uid = CookieTask.getCookie("uid", this);
		// initView has to run before loadData, since the reply callback uses adapter, lv_message
		// and tv_no_content.
		initView();
		loadData();
		setOnClickListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs whenever this screen is destroyed, whether or not the load succeeded.
		GlobalParams.ISHAVEMESSAGE = false;
	}

	/**
	 * 初始化布局视图
	 */
	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_no_content = (TextView) findViewById(R.id.tv_no_content);
		lv_message = (ListView) findViewById(R.id.lv_message);
		adapter = new UserMessageAdapter(this, messageLists);
		lv_message.setAdapter(adapter);
	}

	/**
	 * 加载消息列表
	 */
	private void loadData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// vcode is the MD5 of the joined MD5s of each sent value, in body order: MD5(MD5(uid) +
		// MD5("2")).
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.GET_TUISONG_INFO, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(UserMessageActivity.this, "数据加载失败，请检查网络联接",
								Toast.LENGTH_SHORT).show();
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						ProgressDialog.getInstance().stopProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							if (jsonObject.getString("status").equals("ok")) {
								JSONArray pushInfoArray = jsonObject.getJSONArray("data");
								Gson gson = new Gson();
								// Clearing first means a repeated load replaces the rows instead
								// of adding to them.
								messageLists.clear();
								for (int i = 0; i < pushInfoArray.length(); i++) {
									JSONObject obj = pushInfoArray.getJSONObject(i);
									// Gson fills Message fields by name from each object's keys,
									// and a missing key leaves that field null.
									messageLists.add(gson.fromJson(obj.toString(), Message.class));
								}
								adapter.notifyDataSetChanged();
								// An empty data array hides the list and shows the no-content
								// text. A non-ok status leaves both views as they were and only
								// toasts the server's msg.
								if (messageLists.size() > 0) {
									lv_message.setVisibility(View.VISIBLE);
									tv_no_content.setVisibility(View.GONE);
								} else {
									lv_message.setVisibility(View.GONE);
									tv_no_content.setVisibility(View.VISIBLE);
								}
							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(UserMessageActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// Any parse error, such as a missing status or data key, falls back to
							// the no-content view.
							e.printStackTrace();
							lv_message.setVisibility(View.GONE);
							tv_no_content.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	/**
	 * 设置消息为已读
	 */
	private void readMessage(final Message message) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		// The id sent is the one Gson read from the server for this row.
		params.addBodyParameter(new BasicNameValuePair("id", message.id));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(message.id) + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.READMESSAGE, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(UserMessageActivity.this, "请检查网络联接", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							if (jsonObject.getString("status").equals("ok")) {
								// This Message is the same object stored in messageLists, so
								// changing it here and notifying the adapter redraws the row as
								// read without reloading.
								message.isread = "1";
								adapter.notifyDataSetChanged();
							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(UserMessageActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 点击事件信息
	 */
	private void setOnClickListener() {
		lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes straight into messageLists, because the adapter's rows are
				// that list in order.
				Message message = messageLists.get(position);
				// Rows already marked "1" send nothing. Any other value, including null, sends the
				// read request.
				if (!"1".equals(message.isread)) {
					readMessage(message);
				}
			}
		});

		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 一条消息：id、内容、时间(秒)、是否已读("1"已读)
	 */
	public static class Message {
		/**
		 * Gson fills these fields from JSON keys of the same names. isread is only ever compared
		 * with "1", and time is expected as a string of whole seconds.
		 */
		String id;
		String title;
		String time;
		String isread;
	}

	/**
	 * 消息列表的适配器
	 */
	public class UserMessageAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<Message> messages;

		public UserMessageAdapter(Context context, ArrayList<Message> messages) {
			this.context = context;
			this.messages = messages;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id. The click listener uses position, not this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Only newly inflated rows look up their TextViews. Recycled rows reuse the ViewHolder
			// kept in the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.user_message_adapter_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.message_title = (TextView) convertView.findViewById(R.id.message_title);
				viewHolder.message_time = (TextView) convertView.findViewById(R.id.message_time);
				viewHolder.message_isread = (TextView) convertView.findViewById(R.id.message_isread);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Message info = messages.get(position);
			viewHolder.message_title.setText(info.title);
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// Appending "000" turns seconds into milliseconds as text before parsing, so
				// "1500000000" becomes 1500000000000. The date is formatted in the device's
				// default time zone.
				viewHolder.message_time.setText(formatter.format(Long.parseLong(info.time + "000")));
			} catch (NumberFormatException e) {
				viewHolder.message_time.setText("");
			}
			// Both the text and the color are set on every bind, so a recycled row never keeps the
			// previous message's read state.
			if ("1".equals(info.isread)) {
				viewHolder.message_isread.setText("已读");
				viewHolder.message_isread.setTextColor(0xff999999);
			} else {
				viewHolder.message_isread.setText("未读");
				viewHolder.message_isread.setTextColor(0xffc0392b);
			}
			return convertView;
		}

		public class ViewHolder {
			TextView message_title;
			TextView message_time;
			TextView message_isread;
		}
	}
}
