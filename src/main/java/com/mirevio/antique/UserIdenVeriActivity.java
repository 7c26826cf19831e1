package com.mirevio.antique;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.GetUserInfo;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserIdenVeriActivity extends Activity {

	private EditText ed_name, ed_iden, ed_mobile, ed_vcode;
	private TextView sure, telephone, get_vcode, tv_back;
	private LinearLayout message;
	private String name, iden, mobile, vcode,checkcode;
	private static int flag=0;
	private boolean isFirst;
	private String passUid;
	private TextView rl1_iv_right;
	private boolean isOpenPop;
	private PopupWindow popupWindow;
	private LinearLayout tv_chat;
	private ImageView iv_have_message,iv_center_have_message;
	private CountDownTimer mCountDownTimer;
	private String myphone = "";
	private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_iden_veri);
		initView();
		isUserPhone();
		iv_center_have_message = (ImageView) findViewById(R.id.iv_center_have_message);
		//设置用户信息提供者
				RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
					@Override
					public UserInfo getUserInfo(String UserId) {
						//根据userId查找用户信息
						UserInfo findUserById = GetUserInfo.findUserById(UserId);
						return findUserById;
					}
				}, true);
		RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
		if (GlobalParams.ISHAVEMESSAGE) {
			iv_center_have_message.setVisibility(View.VISIBLE);
		}else{
			iv_center_have_message.setVisibility(View.GONE);
		}
		get_vcode.setClickable(true);
		get_vcode.setText("点击获取验证码");
		setOnClickListener();
		getMessageCount();
		timer = new Timer();
		TimerTask task = new TimerTask() {
			   @Override
			   public void run() {
				   getMessageCount();
			  }
			 };
			//开始执行 5秒之后开始调用 每间隔5秒执行一次
			timer.schedule(task, 5000,5000);
		
	}

	//POST   参数：uid， source ,vcode  uid:当前用户ID,source:客户端类型(android还是ios)
	private void getMessageCount() {
		//App Uid 自己提取的; 注册后第一次设置时还没有登录, 用传过来的uid
		String uid = isFirst ? passUid : CookieTask.getCookie("uid", this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("uid", uid);
		//Android
		NameValuePair source = new BasicNameValuePair("source", "2");
		//加密
		NameValuePair vcode = new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid)+Md5Utils.MD5("2")));
		
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(source);
		params.addBodyParameter(vcode);
		//提交方式   路径  参数   回调函数
		String myUrl = UrlPath.HOST + "/api/user_msgcount.php";
		httpUtils.send(HttpRequest.HttpMethod.POST, myUrl , params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDialog.getInstance().stopProgressDialog();
			}
			
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}

			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				ProgressDialog.getInstance().stopProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					if (jsonObject.getString("status").equals("ok")) {
						if (!jsonObject.getString("count").equals("0")) {
							runOnUiThread(new Runnable() {
								public void run() {
									//显示新消息提示
									iv_center_have_message.setVisibility(View.VISIBLE);
								}
							});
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		mCountDownTimer.cancel();
		GlobalParams.ISHAVEMESSAGE = false;
	}
	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		sure = (TextView) findViewById(R.id.sure);
		ed_name = (EditText) findViewById(R.id.name);
		ed_iden = (EditText) findViewById(R.id.iden);
		ed_mobile = (EditText) findViewById(R.id.mobile);
		ed_vcode = (EditText) findViewById(R.id.vcode);
		message = (LinearLayout) findViewById(R.id.message);
		telephone = (TextView) findViewById(R.id.telephone);
		get_vcode = (TextView) findViewById(R.id.get_vcode);
		mCountDownTimer = new CountDownTimer(120000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				get_vcode.setClickable(false);
				get_vcode.setText("("+ millisUntilFinished / 1000 +"S)后重新获取");
			}
			@Override
			public void onFinish() {
				get_vcode.setClickable(true);
				get_vcode.setText("点击获取验证码");
			}
		};
	}
	//顶部 "更多"中的弹框
	private void showPopwindow(View v){
		if (popupWindow == null) {
			//弹框布局
			LayoutInflater from = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = from.inflate(R.layout.user_info_top, null);
			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			LinearLayout tv_info = (LinearLayout) view.findViewById(R.id.tv_info);
			LinearLayout tv_top_first = (LinearLayout)view.findViewById(R.id.tv_top_first);
			tv_chat = (LinearLayout)view.findViewById(R.id.tv_chat);
			iv_have_message = (ImageView) view.findViewById(R.id.iv_have_message);
			if (GlobalParams.ISHAVEMESSAGE) {
				iv_have_message.setVisibility(View.VISIBLE);
			}else{
				iv_have_message.setVisibility(View.GONE);
			}
			tv_chat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					//聊天列表
					RongIM.getInstance().startConversationList(UserIdenVeriActivity.this);
					iv_have_message.setVisibility(View.GONE);
					iv_center_have_message.setVisibility(View.GONE);
				}
			});
			
			tv_top_first.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UserIdenVeriActivity.this,PlayActivity.class);
					startActivity(intent);
				}
			});
			
			tv_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UserIdenVeriActivity.this,UserMessageActivity.class);
					startActivity(intent);
					
				}
			});
		}
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				//更改图
				hidePopwindow();
				
			}
		});
		popupWindow.update();
		popupWindow.showAsDropDown(v, 10, 10);
		
	}

	private void hidePopwindow() {
		isOpenPop = false;
		Drawable nav_up=getResources().getDrawable(R.drawable.user_more);  
        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());  
        rl1_iv_right.setCompoundDrawables(null, null, nav_up, null); 
	}


	private void setOnClickListener() {
		rl1_iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//首先看用户是否存在 判断登录
				String uid = CookieTask.getCookie("uid", UserIdenVeriActivity.this);
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(UserIdenVeriActivity.this, UserloginActivity.class);
					startActivity(intent);
				}else{
					//更改图
					isOpenPop = !isOpenPop;
					if (isOpenPop) {
						Drawable nav_up=getResources().getDrawable(R.drawable.user_more_o);  
				        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());  
				        rl1_iv_right.setCompoundDrawables(null, null, nav_up, null);  
				        showPopwindow(v);
					}else{
						//隐藏弹框
						if (popupWindow != null) {
							Drawable nav_up=getResources().getDrawable(R.drawable.user_more);  
					        nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),nav_up.getMinimumHeight());  
					        rl1_iv_right.setCompoundDrawables(null, null, nav_up, null);  
							popupWindow.dismiss();
						}
					}
				}
			}
		});
		
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserIdenVeriActivity.this.finish();
			}
		});
		
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				name = ed_name.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					Toast.makeText(UserIdenVeriActivity.this, "请输入您的姓名", Toast.LENGTH_SHORT).show();
				}else{
					iden = ed_iden.getText().toString().trim();
					if (TextUtils.isEmpty(iden)) {
						Toast.makeText(UserIdenVeriActivity.this, "请输入您的身份证号", Toast.LENGTH_SHORT).show();
					}else {
						mobile = ed_mobile.getText().toString().trim();
						if (TextUtils.isEmpty(mobile)) {
							Toast.makeText(UserIdenVeriActivity.this, "请先输入您绑定的手机号", Toast.LENGTH_SHORT).show();
						}else{
							vcode = ed_vcode.getText().toString().trim();
							if (TextUtils.isEmpty(vcode)) {
								Toast.makeText(UserIdenVeriActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
							}else{
								UserIdentify();
							}
						}
					}
				}
			}
		});
		
		get_vcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobile = ed_mobile.getText().toString().trim();
				if (TextUtils.isEmpty(mobile)) {
					Toast.makeText(UserIdenVeriActivity.this, "请先输入您绑定的手机号", Toast.LENGTH_SHORT).show();
				}else{
					if (!myphone.equals(mobile)) {
						flag = 0;
						Toast.makeText(UserIdenVeriActivity.this, "您输入的手机号与您绑定的手机号不符！", Toast.LENGTH_SHORT).show();
					}else {
						flag= 1;
						getVeriCode();
					}			
				}
			}
		});
	}
	
	//用户认证
	private void UserIdentify() {
		//uid vcode
		//App Uid 自己提取的
		String uid = CookieTask.getCookie("uid", this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair mname= new BasicNameValuePair("name", name);
		NameValuePair mobild= new BasicNameValuePair("mobile", mobile);
		NameValuePair midentitycode= new BasicNameValuePair("identitycode", iden);
		NameValuePair mcode= new BasicNameValuePair("code", vcode);
		//necessary param
		NameValuePair source = new BasicNameValuePair("source", "2");
		
		params.addBodyParameter(mname);
		params.addBodyParameter(mobild);
		params.addBodyParameter(midentitycode);
		params.addBodyParameter(mcode);
		params.addBodyParameter(source);
		//如果是第一次登录获取传过来的uid再进行认证
		if (isFirst) {
			passUid = getIntent().getStringExtra("passUid");
			NameValuePair passuid = new BasicNameValuePair("uid", passUid);
			params.addBodyParameter(passuid);
			NameValuePair mvcode = new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(passUid)+Md5Utils.MD5(mobile)
					+Md5Utils.MD5(vcode)+Md5Utils.MD5("2")));
			params.addBodyParameter(mvcode);
		}else{
			NameValuePair muid = new BasicNameValuePair("uid", uid);
			NameValuePair mvcode = new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid)+Md5Utils.MD5(mobile)
					+Md5Utils.MD5(vcode)+Md5Utils.MD5("2")));
			params.addBodyParameter(muid);
			params.addBodyParameter(mvcode);
		}
		
		//提交方式   路径  参数   回调函数
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_IDEN_VERI, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(UserIdenVeriActivity.this, "身份认证失败", Toast.LENGTH_SHORT).show();
				ProgressDialog.getInstance().stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					if (jsonObject.getString("status").equals("ok")) {
						Toast.makeText(UserIdenVeriActivity.this, "身份验证成功", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						String string = jsonObject.getString("msg");
						Toast.makeText(UserIdenVeriActivity.this, string, Toast.LENGTH_SHORT).show();
					}
					ProgressDialog.getInstance().stopProgressDialog();
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}
				
			}
		});
	}
	//获取验证码
	private void getVeriCode() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair muid= new BasicNameValuePair("mobile", mobile);
		//necessary param
		NameValuePair source = new BasicNameValuePair("source", "2");
		NameValuePair vcode = new BasicNameValuePair("vcode", Md5Utils.MD5("2"+Md5Utils.MD5(mobile)));
		
		params.addBodyParameter(muid);
		params.addBodyParameter(source);
		params.addBodyParameter(vcode);
		//提交方式   路径  参数   回调函数
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.GET_CHECK_CODE_URL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(UserIdenVeriActivity.this, "请检查网络联接", Toast.LENGTH_SHORT).show();
				ProgressDialog.getInstance().stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				ProgressDialog.getInstance().stopProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					if (jsonObject.getString("status").equals("ok")) {
						message.setVisibility(View.VISIBLE);
						telephone.setText(mobile);
						JSONObject jsonObject2 = jsonObject.getJSONObject("rs");
						checkcode = jsonObject2.getString("checkcode");
						//点击获取时倒计时
						mCountDownTimer.start();
					}else{
						get_vcode.setClickable(true);
						get_vcode.setText("点击获取验证码");
						String string = jsonObject.getString("msg");
						Toast.makeText(UserIdenVeriActivity.this, string, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}
			}
		});
	}
	//进入身份验证页面后，联网请求数据，判断用户是否已验证，若未验证则显示身份验证页面，若已验证则显示已经验证的页面。
	private void isUserPhone() {
		//uid vcode
		//App Uid 自己提取的
		String uid = CookieTask.getCookie("uid", this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		
		NameValuePair source = new BasicNameValuePair("source", "2");
		
		params.addBodyParameter(source);
		isFirst = getIntent().getBooleanExtra("isFirst", false);
		passUid = getIntent().getStringExtra("passUid");
		System.out.println(passUid+"========="+"++++++++"+isFirst);
		if (isFirst) {
			System.out.println("zhidingdao--------");
			if (passUid != null) {
				NameValuePair muid = new BasicNameValuePair("uid",passUid);
				NameValuePair vcode = new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils
						.MD5(passUid)+Md5Utils.MD5("2")));
				params.addBodyParameter(muid);
				params.addBodyParameter(vcode);
			}
		} else {
			System.out.println(uid+"\\\\\\\\\\\\\\");
			NameValuePair muid= new BasicNameValuePair("uid", uid);
			NameValuePair vcode = new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils
					.MD5(uid)+Md5Utils.MD5("2")));
			
			params.addBodyParameter(muid);
			params.addBodyParameter(vcode);
		}
		//提交方式   路径  参数   回调函数
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.GET_USER_INFO, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(UserIdenVeriActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
				ProgressDialog.getInstance().stopProgressDialog();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				ProgressDialog.getInstance().stopProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(arg0.result);
					if (jsonObject.getString("status").equals("ok")) {
						JSONObject jsonObject2 = jsonObject.getJSONObject("data");
						myphone = jsonObject2.getString("mobile");
						if (!TextUtils.isEmpty(jsonObject2.getString("identityname")) && !TextUtils.isEmpty(jsonObject2.getString("identitycode"))
								&& !jsonObject2.getString("identitycode").equals("null") && !jsonObject2.getString("identityname").equals("null")) {
							Intent intent = new Intent(UserIdenVeriActivity.this, UserIdenInfoActivity.class);
							intent.putExtra("name", jsonObject2.getString("identityname"));
							intent.putExtra("iden", jsonObject2.getString("identitycode"));
							startActivity(intent);
							UserIdenVeriActivity.this.finish();
						}
						
					}else{
						String string = jsonObject.getString("msg");
						Toast.makeText(UserIdenVeriActivity.this, string, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}
			}
		});
	}
	
	//监听消息
	private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
		@Override
		public boolean onReceived(Message message, int left) {
			GlobalParams.ISHAVEMESSAGE = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					iv_center_have_message.setVisibility(View.VISIBLE);
					if (iv_have_message != null) { // 菜单还没打开过时, 打开时按 ISHAVEMESSAGE 显示
						iv_have_message.setVisibility(View.VISIBLE);
					}
				}
			});
			
			return false;
		}
		
	}	
}
