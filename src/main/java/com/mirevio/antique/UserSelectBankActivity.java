package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.adapter.UserMybankcardAdapter;
import com.mirevio.antique.bean.Bankcard;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserSelectBankActivity extends Activity {
	private TextView tv_back;
	private ListView lv_mybankcard;
	private ArrayList<Bankcard> allBankcard = new ArrayList<Bankcard>();
	private UserMybankcardAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_select_bankcard);
		initView();
		loadData();
		setOnClickListener();
	}

	private void setOnClickListener() {
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_mybankcard.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(UserSelectBankActivity.this, UserGetMoneyStep1Activity.class);
				Bankcard thiscard = allBankcard.get(position);
				intent.putExtra("id", thiscard.getCardid() + "");
				intent.putExtra("bankname", thiscard.getBankname());
				intent.putExtra("bankcode", thiscard.getCardcode());
				setResult(300, intent);
				finish();
			}
		});
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		lv_mybankcard = (ListView) findViewById(R.id.lv_mybankcard);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		String uid = CookieTask.getCookie("uid", UserSelectBankActivity.this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_BANK_CARD_LIST, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(UserSelectBankActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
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
				for (int i = 0; i < bankcardArray.length(); i++) {
					JSONObject object = (JSONObject) bankcardArray.get(i);
					String cardid = object.getString("id");
					String carduser = object.getString("user");
					String cardcode = object.getString("code");
					String cardname = object.getString("name");
					String cardplace = object.getString("place");
					String cardpic = object.getString("bankpic");
					String bankname = object.getString("bankname");
					Bankcard bankcard = new Bankcard(cardid, carduser, cardcode, cardname, cardplace, cardpic,bankname);
					if (!allBankcard.contains(bankcard)) {
						allBankcard.add(bankcard);
					}
				}
				adapter = new UserMybankcardAdapter(UserSelectBankActivity.this, allBankcard);
				lv_mybankcard.setAdapter(adapter);
			} else {
				String msg = jsonObject.getString("msg");
				Toast.makeText(UserSelectBankActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(UserSelectBankActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
		}
	}
}
