package com.mirevio.antique;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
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
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.bean.UserInfo;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.GetUserInfo;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.XHttpUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserinfoActivity extends BaseActivity {
	private RelativeLayout  update_password,update_mobile,identity_veri,myaddress,rl_photo;
	private RelativeLayout rl_update_username;
	private TextView tv_back,rl1_iv_right;
	private ImageView iv_photo,iv_have_message,iv_center_have_message;
	private com.mirevio.antique.bean.UserInfo userInfo;
    private TextView tv_username;
    private LinearLayout tv_chat;
    private String uid;
    
    private static int UPDADE_OK = 100;
    private static final int GET_PICTURE = 100;
    private AlertDialog dialog;
    private String pictureCome;
    private static int VERI_IDEN = 200;
    
    private PopupWindow popupWindow;
    
  // 设置默认的图片
  	private DisplayImageOptions options_ = new DisplayImageOptions.Builder()
  			.showImageOnLoading(R.drawable.box_index_photo)
  			.showImageForEmptyUri(R.drawable.box_index_photo)
  			.showImageOnFail(R.drawable.box_index_photo)
  			.resetViewBeforeLoading(false).cacheInMemory(true)
  			.cacheOnDisk(true).considerExifParams(true)
  			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
  			.bitmapConfig(Bitmap.Config.RGB_565)
  			.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
  			.build();
  	private boolean isOpenPop = false;
  	private Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.user_info);
    initView();
    
    iv_center_have_message = (ImageView) findViewById(R.id.iv_center_have_message);
    RongIM.setUserInfoProvider(new RongIM.UserInfoProvider(){
    	@Override
    	public io.rong.imlib.model.UserInfo getUserInfo(String UserId) {
    		return GetUserInfo.findUserById(UserId);
    	}
    	
    }, true);
    RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
    if (GlobalParams.ISHAVEMESSAGE) {
    	iv_center_have_message.setVisibility(View.VISIBLE);
    }else {
    	iv_center_have_message.setVisibility(View.GONE);//GONE表示不占用空间
	}
    
    initUserInfo();
    setOnClickListner();
    getMessageCount();
    timer = new Timer();
    timer.schedule(new TimerTask() {
		
		@Override
		public void run() {
			getMessageCount();
		}
	}, 5000, 5000);
    }
    /**
	 * 获取总消息
	 */
	private void getMessageCount() {
		String uid = CookieTask.getCookie("uid", this);
		HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePair = new BasicNameValuePair("uid", uid);
		params.addBodyParameter(nameValuePair);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid)+Md5Utils.MD5("2"))));
		mHttpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/user_msgcount.php", params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				
				 try {
					 	JSONObject jsonObject = new JSONObject(arg0.result);
						String status = jsonObject.getString("status");
						if (status.equals("ok")) {
							String data = jsonObject.getString("count");
							if (!data.equals("0")) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										iv_center_have_message.setVisibility(View.VISIBLE);
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});
	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (timer != null) {
    		timer.cancel();
    	}
    	GlobalParams.ISHAVEMESSAGE = false;
    }
    private void initUserInfo() {
    	HttpUtils mHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		uid = CookieTask.getCookie("uid", getApplicationContext());
		NameValuePair nameValuePair = new BasicNameValuePair("uid", uid);
		params.addBodyParameter(nameValuePair);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid)+Md5Utils.MD5("2"))));
		mHttpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.GET_USER_INFO, params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				 
				 try {
					 	JSONObject jsonObject = new JSONObject(arg0.result);
						String status = jsonObject.getString("status");
						JSONObject userObject = jsonObject.getJSONObject("data");
						if (status.equals("ok")) {
							Gson gson = new Gson();
							userInfo = gson.fromJson(userObject.toString(), UserInfo.class);
							if (userInfo != null) {
								if (userInfo.getUsername()==null) {
									tv_username.setText(userInfo.getMobile());
								}else {
									tv_username.setText(userInfo.getUsername());
								}
							}
							
							ImageLoader.getInstance().displayImage(userInfo.getPhotourl(), iv_photo, options_,new SimpleImageLoadingListener(){

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									iv_photo.setImageBitmap(loadedImage);
								}
								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									super.onLoadingFailed(imageUri, view, failReason);
								}
							});
							
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		});
	}

	@Override
	public void initView(){
    	tv_back = (TextView) findViewById(R.id.tv_back);
    	rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
    	update_password = (RelativeLayout) findViewById(R.id.update_password);
    	update_mobile = (RelativeLayout) findViewById(R.id.update_mobile);
    	myaddress = (RelativeLayout) findViewById(R.id.myaddress);
    	identity_veri = (RelativeLayout) findViewById(R.id.identity_veri);
    	rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
    	tv_username = (TextView) findViewById(R.id.tv_username);
    	iv_photo = (ImageView) findViewById(R.id.iv_photo);
    	rl_update_username = (RelativeLayout) findViewById(R.id.rl_update_username);
    }
    
    
    
	/**
	 * 显示信息菜单
	 * @param v
	 */
	private void showPopwindow(View v) {
		if (popupWindow == null) {

			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			View view = layoutInflater.inflate(R.layout.user_info_top, null);

			popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

			LinearLayout tv_info = (LinearLayout) view.findViewById(R.id.tv_info);
			LinearLayout tv_top_first = (LinearLayout) view.findViewById(R.id.tv_top_first);
			tv_chat = (LinearLayout) view.findViewById(R.id.tv_chat);
			iv_have_message = (ImageView) view.findViewById(R.id.iv_have_message);
			if (GlobalParams.ISHAVEMESSAGE) {
				iv_have_message.setVisibility(View.VISIBLE);
			}else {
				iv_have_message.setVisibility(View.GONE);
			}
			// 聊天按钮
			tv_chat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					
					RongIM.getInstance().startConversationList(UserinfoActivity.this);
					iv_have_message.setVisibility(View.GONE);
					iv_center_have_message.setVisibility(View.GONE);
				}
			});
			// 活动按钮
			tv_top_first.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UserinfoActivity.this, PlayActivity.class);
					startActivity(intent);
				}
			});
			tv_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
					Intent intent = new Intent(UserinfoActivity.this, UserMessageActivity.class);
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
				hidePopwindow();
			}
		});
		popupWindow.update();
		popupWindow.showAsDropDown(v,10,10);
	}
    
    /**
    * 隐藏信息菜单
    */
   private void hidePopwindow() {
	   isOpenPop = false;
		Drawable drawable = getResources().getDrawable(R.drawable.user_more);
		/// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		rl1_iv_right.setCompoundDrawables(null, null, drawable, null);
	}
    
    @Override
    public void setOnClickListner(){
    	//个人信息右上角按钮
    	rl1_iv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String uid = CookieTask.getCookie("uid", UserinfoActivity.this);
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(UserinfoActivity.this, UserloginActivity.class);
					startActivity(intent);
				}else {
					isOpenPop = !isOpenPop;
					if (isOpenPop) {
						Drawable drawable = getResources().getDrawable(R.drawable.user_more_o);
						/// 这一步必须要做,否则不会显示.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
						rl1_iv_right.setCompoundDrawables(null, null, drawable, null);
						showPopwindow(view);
					}else {
						if (popupWindow != null) {
							Drawable drawable = getResources().getDrawable(R.drawable.user_more);
							/// 这一步必须要做,否则不会显示.
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							rl1_iv_right.setCompoundDrawables(null, null, drawable, null);
							popupWindow.dismiss();
						}
					}
				}
				
			}
		});
    	
    	tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	//修改密码按钮
    	update_password.setOnClickListener(new View.OnClickListener() {
			
    		@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(UserinfoActivity.this, UserUpdatePasswordActivity.class);
				startActivity(intent);
				
			}
		});
    	//修改手机按钮
    	update_mobile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(UserinfoActivity.this, UserUpdateMobileStep1Activity.class);
				startActivity(intent);
				
			}
		});
    	//身份验证
    	identity_veri.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserinfoActivity.this, UserIdenVeriActivity.class);
				startActivity(intent);
			}
		});
    	//我的发货地址
    	myaddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(UserinfoActivity.this, UserMyaddressActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
		});
    	
    	rl_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getPhoto();
			}
		});
    	
    	rl_update_username.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(tv_username.getText())) {
					Toast.makeText(UserinfoActivity.this, "网络链接出错，请检查网络链接", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(UserinfoActivity.this, UpdateUsernameActivity.class);
					uid = CookieTask.getCookie("uid", getApplicationContext());
					intent.putExtra("uid", uid);
					if (userInfo != null) {
						if (userInfo.getUsername()==null) {
							intent.putExtra("username", userInfo.getMobile());
						}else {
							intent.putExtra("username", userInfo.getUsername());
						}
					}
					startActivityForResult(intent, UPDADE_OK);
				}
				
			}
		});
    	
    }
    

    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == UPDADE_OK && resultCode == VERI_IDEN && data != null) {
			String username = data.getStringExtra("name");
			if (!TextUtils.isEmpty(username)) {
				tv_username.setText(username);
				if (userInfo != null) {
					userInfo.setUsername(username);
				}
			}
		}
		
		if (requestCode == GET_PICTURE && resultCode == 300) {
			if (data != null) {
				String phothpath = data.getStringExtra("photopath");
				File photoFile = null;
				try {
					photoFile = new File (new URI(phothpath));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				if (photoFile != null) {
					Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(photoFile));
					if (bitmap != null) {
						bitmap_ = bitmap;
						uploadPicture(photoFile);
					}
				}
			}
		}
		
	}
    
    Bitmap bitmap_ = null;
	private void uploadPicture(File file){//上传图片
		String url = UrlPath.UPDATE_PHOTO;
		RequestParams requestParams = new RequestParams();
		String uid = CookieTask.getCookie("uid", this);
		requestParams.addBodyParameter(new BasicNameValuePair("uid", uid));
		requestParams.addBodyParameter("pic",file);
		requestParams.addBodyParameter(new BasicNameValuePair("source", "2"));
		requestParams.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid)+Md5Utils.MD5("2"))));
		XHttpUtils.getInstance().upload(url, requestParams, new XHttpUtils.OnUploadSuccessListener() {

			@Override
			public void onUploadSuccess(String result) {
				iv_photo.setImageBitmap(bitmap_);
			}

			@Override
			public void onUploadFailure(String msg) {
				Toast.makeText(UserinfoActivity.this, "网络链接出错，请检查网络链接", Toast.LENGTH_SHORT).show();
			}
		});
	}
    
    private int Configue = 0;
	public void getPhoto() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).setItems(
					new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								pictureCome = "1";
							} else {
								pictureCome = "2";
							}
							Intent intent = new Intent(UserinfoActivity.this,
									GetPhotoActivity.class);
							intent.putExtra("pictureCome", pictureCome);
							intent.putExtra("Configue", Configue);
							startActivityForResult(intent, GET_PICTURE);
						}
					}).create();
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	public Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener{

		@Override
		public boolean onReceived(Message message, int count_) {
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
