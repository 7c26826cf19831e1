/*
 * Shows the detail page for one item, whose id arrives in the intent extra "id", and lets the user
 * like, collect, send flowers, share, play the video and chat about it. onCreate sizes the video
 * view, then loadData fills the counts, title, owner and pictures, isCollect sets the collect
 * icon, and setOnClickListener wires the buttons. Each onResume joins the chatroom "s_"+id, copies
 * up to five cached text messages into latestMessages, and getMessageUserInfo fetches the senders'
 * names and photos and pairs them with those messages for the list. Every request carries a vcode
 * built as the MD5 of the concatenated MD5s of its values. Success dialogs are closed two seconds
 * later by a myThread that posts to updateBarHandler.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.adapter.MessageAdapter;
import com.mirevio.antique.bean.ChatMsgEntity;
import com.mirevio.antique.bean.MessageInfo;
import com.mirevio.antique.bean.UserInfo;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.utils.ShareUtils;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShowdetailActivity extends Activity {
	/**
	 * COLLECT and SENDGOOD are the arg1 values that myThread posts and updateBarHandler switches
	 * on to choose which dialog to dismiss.
	 */
	protected static final int COLLECT = 0;
	protected static final int SENDGOOD = 1;
	private VideoView video_view;// 宣传视频
	private ImageView iv_show_video; // 播放按钮
	private ImageView iv_user_photo;// 用户头像
	private TextView tv_no_conversation; // 显示文字
	private TextView show_detail_name;// 视频的名字
	private TextView show_detail_click;// 视频的浏览次数
	private TextView tv_share;// 分享视频
	/**
	 * Item id from the launching intent. It is sent as sid, gid or id depending on the endpoint,
	 * and it is the suffix of the chatroom id "s_"+id.
	 */
	private String id;
	private TextView flower_num;// 显示花朵的个数
	private TextView good_num;// 显示点赞的个数
	private TextView et_sendmessage;
	private TextView tv_back;// 返回
	private FrameLayout fr_video;
	private LinearLayout ll_loading;
	// 下方的按钮
	private LinearLayout show_detail_flower; // 送花
	private LinearLayout show_detail_good; // 点赞
	private LinearLayout show_detail_collect; // 收藏
	private ImageView collectpic; // 收藏的图标
	private LinearLayout rl_bottom; // 底部的布局

	private ListView lv_show; // 对话的列表
	private ListView mListView;
	/**
	 * Never read or filled in this class; the visible chat list is backed by messageInfos instead.
	 */
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	/**
	 * Created in onCreate, but its userId and userphoto extras are only added when loadData
	 * succeeds, so a tap on the owner area before then starts the activity without them.
	 */
	private Intent babyIntent;
	private TextView tv_zhuren; // 宝主的名字设置
	/**
	 * Stays "" until loadData succeeds, and the play button passes whatever value it holds at the
	 * time of the tap.
	 */
	private String video = "";

	// 定义对话框
	private AlertDialog dialog;
	private AlertDialog dialog_collect;
	private AlertDialog dialog_sendgood;
	// 顶栏里面的属性设置
	private int isCollect; // 这个视频是否被收藏
	private String pic; // 视屏的图片
	/**
	 * goodnum and flowernum are parsed once in loadData. After a successful like or flower they
	 * are raised by one locally, with no refetch.
	 */
	private int goodnum; // 赞的数量
	private int flowernum; // 送花的数量
	private String myuid; // 得到我的id
	private Uri uri; // 聊天使用的uri
	private TextView buy;
	private TextView cancel;
	private LinearLayout ll_baozhu_info; // 点击头像，显示宝主信息

	/**
	 * Logged-in user id, read from the cookie once in initView. An empty value means not logged in
	 * and makes the like, collect and flower buttons send the user to login.
	 */
	protected String uid; // 用户的uid
	/**
	 * The same default logo covers loading, empty and failed URLs. RGB_565 uses 2 bytes per pixel
	 * instead of the 4 of ARGB_8888. The Handler is created while the activity is constructed, so
	 * it posts results to that thread.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.advertaise_default_logo) // 图片加载中显示的
			.showImageForEmptyUri(R.drawable.advertaise_default_logo) // 空时显示的
			.showImageOnFail(R.drawable.advertaise_default_logo) // 加载失败显示的
			.imageScaleType(ImageScaleType.EXACTLY)
			.resetViewBeforeLoading(false)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.handler(new Handler())
			.build();
	private StringBuffer sendUid = new StringBuffer("[");
	private ArrayList<String> messageContents = new ArrayList<String>();
	/**
	 * Rebuilt from scratch by each successful getMessageUserInfo response, and handed to a new
	 * MessageAdapter.
	 */
	private ArrayList<MessageInfo> messageInfos = new ArrayList<MessageInfo>();
	/**
	 * Incremented on every onResume, including the first one after onCreate.
	 */
	private int loadMessageTimes = 0;
	/**
	 * Set as a side effect of each successful findUserById call, so it holds the last user looked
	 * up.
	 */
	private UserInfo chatuser; // 发送消息的用户信息
	/**
	 * Both threads are kept in fields so that updateBarHandler can interrupt the one whose message
	 * it handles.
	 */
	private myThread thread;
	private myThread thread_sendgood;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_detail);
		// initView must run before the 16:9 sizing below and before any request callback, because
		// those write to the views it looks up.
		initView();
		// The height is a 16:9 share of the screen width, computed in integer math: a width of
		// 1080 gives 1080*9/16 = 607.
		FrameLayout.LayoutParams pagerparams = new FrameLayout.LayoutParams(
				GlobalParams.SCREENWIDTH, GlobalParams.SCREENWIDTH * 9 / 16);
		video_view.setLayoutParams(pagerparams);
		// If the extra is absent, id is null and string concatenation turns the chatroom id into
		// "s_null".
		id = getIntent().getStringExtra("id");
		iv_user_photo = (ImageView) findViewById(R.id.iv_user_photo);
		tv_no_conversation = (TextView) findViewById(R.id.tv_no_conversation);
		ll_baozhu_info = (LinearLayout) findViewById(R.id.ll_baozhu_info);
		tv_zhuren = (TextView) findViewById(R.id.tv_zhuren);
		// Built before loadData so that the response callback has an intent to put the owner's
		// extras into.
		babyIntent = new Intent(ShowdetailActivity.this,
				BobyZhuRenActivity.class);
		// 加载数据
		loadData();
		// 判断是否被收藏
		isCollect();
		// 设置监听
		setOnClickListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the chat preview loads on first display and
		// reloads on every return to this screen.
		loadMessageTimes++;
		getMessageFromRong();
	}

	/**
	 * Re-registers the user info provider and then joins the chatroom with a count of 5. Only
	 * after a successful join does it reload latestMessages from local history and request sender
	 * details. onError does nothing, so the list keeps what it showed before.
	 */
	private void getMessageFromRong() {
		// 提供用户信息
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

			@Override
			public io.rong.imlib.model.UserInfo getUserInfo(String UserId) {
				// Passing true asks the IM kit to cache the user info this provider returns, so
				// findUserById is not repeated for every message.
				return findUserById(UserId);
			}
		}, true);
		// 加入聊天室，得到最近的5条聊天消息
		RongIMClientWrapper.getInstance().joinChatRoom("s_" + id, 5,
				new RongIMClient.OperationCallback() {

					@Override
					public void onSuccess() {
						// 先清空已经存在的消息
						if (latestMessages != null) {
							// Clearing the list first stops each resume from adding the same
							// messages again.
							latestMessages.clear();
						}
						// 从本地缓存获取该聊天室最近的聊天消息。
						io.rong.imkit.RongIM.getInstance().getRongIMClient();
						// Reads from local storage up to 5 messages of this chatroom, with -1 as
						// the oldest id so the read starts from the newest.
						List<io.rong.imlib.model.Message> historyMessages = RongIMClientWrapper
								.getInstance().getHistoryMessages(
										Conversation.ConversationType.CHATROOM, "s_" + id,
										-1, 5);
						if (historyMessages != null) {
							for (io.rong.imlib.model.Message message : historyMessages) {
								MessageContent content = message.getContent();
								// Only text messages are kept, because getMessageUserInfo casts
								// each kept message's content to TextMessage.
								if (content instanceof TextMessage) {
									TextMessage message2 = (TextMessage) content;
									latestMessages.add(message);
								}
							}
							// 得到消息的用户信息
							getMessageUserInfo();
						}
					}

					@Override
					public void onError(RongIMClient.ErrorCode arg0) {

					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Emptied on pause and refilled by the next onResume, so the list never holds messages
		// from an earlier visit.
		latestMessages.clear();
	}

	/**
	 * Sends the sender ids as a bracketed, comma-separated list, so ids 12 and 34 become
	 * "[12,34]". The vcode is MD5(MD5("[12,34]") + MD5("2")). Entry i of the returned data is
	 * paired with latestMessages.get(i), which requires the response to list senders in the same
	 * order as the ids sent.
	 */
	private void getMessageUserInfo() {
		// 首先得到发消息的用户列表的id信息
		StringBuffer sendUid = new StringBuffer("[");
		// The first id is appended without a comma and every later one with a leading comma, so
		// the list has no trailing separator.
		for (int j = 0; j < latestMessages.size(); j++) {
			if (j == 0) {
				sendUid.append(latestMessages.get(j).getSenderUserId());
			} else {
				sendUid.append("," + latestMessages.get(j).getSenderUserId());
			}
		}
		sendUid.append("]");
		// 根据每一个id，得到他们的昵称，头像信息
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uidlist", sendUid
				.toString()));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5(sendUid.toString())
						+ Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				UrlPath.HOST + "/api/user_picname.php", params,
				new RequestCallBack<String>() {
					private MessageAdapter messageAdapter;

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						ProgressDialog.getInstance().stopProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(
									arg0.result);
							String status = jsonObject.getString("status");
							if (status.equals("ok")) {
								JSONArray detailObject = jsonObject
										.getJSONArray("data");
								// Cleared before the loop so that repeated responses replace the
								// list rather than grow it.
								messageInfos.clear();
								for (int i = 0; i < detailObject.length(); i++) {
									JSONObject jsonObject2 = (JSONObject) detailObject
											.get(i);
									String uid = jsonObject2.getString("uid");
									String uname = jsonObject2
											.getString("uname");
									String upic = jsonObject2.getString("upic");
									// 同时得到用户发送的消息的内容
									io.rong.imlib.model.Message message = latestMessages
											.get(i);
									TextMessage textMessage = (TextMessage) message
											.getContent();
									MessageInfo messageInfo = new MessageInfo(
											uid,
											uname,
											upic,
											textMessage
													.getContent());
									messageInfos.add(messageInfo);
								}
								// With no entries, the placeholder text is shown and the method
								// returns before a new adapter is set, so the old adapter stays
								// attached but hidden.
								if (messageInfos.size() > 0) {
									tv_no_conversation.setVisibility(View.GONE);
									lv_show.setVisibility(View.VISIBLE);
								} else {
									tv_no_conversation
											.setVisibility(View.VISIBLE);
									lv_show.setVisibility(View.GONE);
									return;
								}
								// A new adapter is made for each response instead of notifying the
								// old one.
								messageAdapter = new MessageAdapter(
										ShowdetailActivity.this, messageInfos);
								lv_show.setAdapter(messageAdapter);
							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(ShowdetailActivity.this,
										msg, Toast.LENGTH_SHORT).show();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							ProgressDialog.getInstance().stopProgressDialog();
						}

					}
				});
	}

	/**
	 * Looks up the views that the request callbacks and listeners use. uid is read here only once,
	 * so a login made later is not seen by the like, collect and flower checks until the activity
	 * is created again.
	 */
	private void initView() {
		uid = CookieTask.getCookie("uid",
				ShowdetailActivity.this);
		collectpic = (ImageView) findViewById(R.id.collectpic);
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl_bottom = (LinearLayout) findViewById(R.id.rl_bottom);
		tv_share = (TextView) findViewById(R.id.tv_share);
		flower_num = (TextView) findViewById(R.id.flower_num);
		good_num = (TextView) findViewById(R.id.good_num);
		show_detail_name = (TextView) findViewById(R.id.show_detail_name);
		show_detail_click = (TextView) findViewById(R.id.show_detail_click);
		show_detail_flower = (LinearLayout) findViewById(R.id.show_detail_flower);
		show_detail_good = (LinearLayout) findViewById(R.id.show_detail_good);
		show_detail_collect = (LinearLayout) findViewById(R.id.show_detail_collect);
		video_view = (VideoView) findViewById(R.id.video_view);
		iv_show_video = (ImageView) findViewById(R.id.iv_show_video);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		lv_show = (ListView) findViewById(R.id.lv_show);
		et_sendmessage = (TextView) findViewById(R.id.et_sendmessage);
		fr_video = (FrameLayout) findViewById(R.id.fr_video);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Queued dismiss messages are dropped, and the showing dialogs are dismissed so that their
		// windows are not left attached to a destroyed activity.
		latestMessages.clear();
		updateBarHandler.removeCallbacksAndMessages(null);
		if (dialog_collect != null) {
			dialog_collect.dismiss();
		}
		if (dialog_sendgood != null) {
			dialog_sendgood.dismiss();
		}
	}

	// 判断是否被收藏
	private void isCollect() {
		// A visitor who is not logged in gets the not-collected icon without any request.
		if (TextUtils.isEmpty(uid)) {
			collectpic.setImageResource(R.drawable.send_collect);
		} else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter(new BasicNameValuePair("uid", uid));
			params.addBodyParameter(new BasicNameValuePair("gid", id));
			params.addBodyParameter(new BasicNameValuePair("type", "3"));
			params.addBodyParameter(new BasicNameValuePair("source", "2"));
			// The hash joins the MD5s in the order uid, type, gid, source. That order differs from
			// the order the parameters are added, so it must be kept as written.
			params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
					.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("3")
							+ Md5Utils.MD5(id) + Md5Utils.MD5("2"))));
			httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_CAN_COLLECT, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							ProgressDialog.getInstance().stopProgressDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							ProgressDialog.getInstance().stopProgressDialog();
							try {
								JSONObject jsonObject = new JSONObject(
										arg0.result);
								String status = jsonObject.getString("status");
								if (status.equals("ok")) {
									JSONObject detailObject = jsonObject
											.getJSONObject("data");
									isCollect = detailObject.getInt("collect");
									if (isCollect == 0) {
										collectpic
												.setImageResource(R.drawable.send_collect);
									} else {
										collectpic
												.setImageResource(R.drawable.collectionyes);
									}
								} else {
									String msg = jsonObject.getString("msg");
									Toast.makeText(ShowdetailActivity.this,
											msg, Toast.LENGTH_SHORT).show();
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								ProgressDialog.getInstance().stopProgressDialog();
							}

						}
					});
		}

	}

	// 加载数据
	private void loadData() {
		// Fetches the item details and fills the counters, title, view count, owner name and
		// photo, and the video background. It also stores the video path, picture and share URL
		// that the play and share actions read later. Any parse failure lands in the catch, which
		// leaves the remaining views unset.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("sid", id));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5(id) + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.SHOW_DETAIL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						ProgressDialog.getInstance().stopProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(
									arg0.result);
							String status = jsonObject.getString("status");
							if (status.equals("ok")) {
								JSONObject detailObject = jsonObject
										.getJSONObject("data");
								// The counts arrive as strings and go through Integer.parseInt. A
								// value such as "12" becomes 12, while a non-numeric value throws
								// and skips every later step in this callback.
								goodnum = Integer.parseInt(detailObject
										.getString("praisecount"));
								good_num.setText(goodnum + "");
								flowernum = Integer.parseInt(detailObject
										.getString("flowercount"));
								flower_num.setText(flowernum + "");
								show_detail_name.setText(detailObject
										.getString("topic"));
								// Stored in a static global that showShare and the play button
								// read, so it always holds the share URL of the detail loaded most
								// recently.
								GlobalParams.SHARE_URL = detailObject
										.getString("shareurl");
								String userphoto = detailObject
										.getString("userphoto");
								String username = detailObject
										.getString("username");
								// This local uid is the item owner's id and shadows the logged-in
								// uid field. Only this local value goes into babyIntent.
								String uid = detailObject.getString("uid");
								show_detail_click.setText("浏览量："
										+ detailObject.getString("clickcount")
										+ "次");
								babyIntent.putExtra("userId", uid);
								babyIntent.putExtra("userphoto", userphoto);
								// 设置背景图片
								pic = detailObject.getString("pic");
								// loadImage only fetches the bitmap, and the listener turns it
								// into the background of the video view as the poster picture.
								ImageLoader.getInstance().loadImage(pic, options,
										new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(
													String imageUri, View view,
													Bitmap loadedImage) {
												Drawable drawable = new BitmapDrawable(loadedImage);
												video_view.setBackgroundDrawable(drawable);
											}
										}); // 异步加载视频的图片
								// 设置初始视屏的地址
								video = detailObject.getString("video");
								// 设置宝主的昵称
								tv_zhuren.setText(username);
								// 设置头像的图片
								ImageLoader.getInstance().displayImage(
										userphoto, iv_user_photo, options,
										new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(
													String imageUri, View view,
													Bitmap loadedImage) {
												super.onLoadingComplete(
														imageUri, view,
														loadedImage);
												iv_user_photo
														.setImageBitmap(loadedImage);
											};

											@Override
											public void onLoadingFailed(
													String imageUri,
													View view, FailReason failReason) {
												// 当加载失败时，显示默认的图片
												iv_user_photo
														.setBackgroundResource(R.drawable.peopla_default);
											}
										});
							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(ShowdetailActivity.this,
										msg, Toast.LENGTH_SHORT).show();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							ProgressDialog.getInstance().stopProgressDialog();
						}

					}
				});
	}

	// 设置监听
	private void setOnClickListener() {
		// 点击头像，显示宝主信息
		ll_baozhu_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(babyIntent);
			}
		});

		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShowdetailActivity.this.finish();
			}
		});

		// 赞的监听
		show_detail_good.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(uid)) {
					Toast.makeText(ShowdetailActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ShowdetailActivity.this,
							UserloginActivity.class);
					startActivity(intent);
					ShowdetailActivity.this.finish();
				} else {
					sendGood(); // 发送点赞
				}
			}
		});

		// 收藏的监听
		show_detail_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(uid)) {
					Toast.makeText(ShowdetailActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ShowdetailActivity.this,
							UserloginActivity.class);
					startActivity(intent);
					ShowdetailActivity.this.finish();
				} else {
					sendCollect();
				}
			}
		});

		// 消息列表的点击效果
		lv_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Every row opens the same chatroom, and the tapped position is not used.
				showStartConversation();
			}
		});

		// 说点什么的点击效果
		et_sendmessage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showStartConversation();
			}
		});

		// 分享按钮的点击效果
		tv_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});

		// 送花的点击效果
		show_detail_flower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(uid)) {
					Toast.makeText(ShowdetailActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ShowdetailActivity.this,
							UserloginActivity.class);
					startActivity(intent);
					ShowdetailActivity.this.finish();
				} else {
					// Confirm dialog for sending a flower. Its confirm button calls sendFlower and
					// then dismisses the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ShowdetailActivity.this);
					View convertView = getLayoutInflater().inflate(
							R.layout.dialog_buyflower, null);
					TextView tv_contentOne = (TextView) convertView
							.findViewById(R.id.tv_contentOne);
					TextView tv_contentTwo = (TextView) convertView
							.findViewById(R.id.tv_contentTwo);
					tv_contentOne.setText("是否确认送花?\n" + "一次送花等于10个赞"
							+ "，等于1人气");
					tv_contentTwo.setVisibility(View.GONE);
					builder.setView(convertView);
					TextView ok = (TextView) convertView
							.findViewById(R.id.buy);
					TextView cancel = (TextView) convertView
							.findViewById(R.id.cancel);
					ok.setText("确定");
					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// dialog is shared with the long-press dialog, so both buttons dismiss
							// whichever of the two dialogs was shown last.
							dialog.dismiss();
						}
					});
					ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 送花的处理事件
							sendFlower();
							dialog.dismiss();
						}
					});
					dialog = builder.show();
				}
			}

		});

		// 长按送花
		show_detail_flower.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (TextUtils.isEmpty(uid)) {
					Toast.makeText(ShowdetailActivity.this, "请先登录",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ShowdetailActivity.this,
							UserloginActivity.class);
					startActivity(intent);
					ShowdetailActivity.this.finish();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ShowdetailActivity.this);
					View convertView = getLayoutInflater().inflate(
							R.layout.dialog_buyflower, null);
					builder.setView(convertView);
					buy = (TextView) convertView.findViewById(R.id.buy);
					// 设置button的信息
					cancel = (TextView) convertView.findViewById(R.id.cancel);
					cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					buy.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The long-press dialog leads to the flower purchase screen instead of
							// spending a flower.
							Intent intent = new Intent(ShowdetailActivity.this,
									BuyFlowerStep1Activity.class);
							startActivity(intent);
							dialog.dismiss();
						}
					});
					dialog = builder.show();
				}
				return true;
			}
		});

		// 视屏播放按钮的点击事件
		iv_show_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ShowdetailActivity.this,
						PlayVideoActivity.class);
				// The path and picture are "" and null if loadData has not succeeded yet.
				intent.putExtra("path", video);
				intent.putExtra("pic", pic);
				intent.putExtra("shareurl", GlobalParams.SHARE_URL);
				startActivity(intent);
			}
		});
	}

	// 分享按钮的点击效果
	private void showShare() {
		// The share uses the item picture as its image and the global share URL as its link.
		// initSDK runs before the OnekeyShare object is configured and shown. pic is null if the
		// details have not loaded.
		OnekeyShare oks = new OnekeyShare();
		String icon = pic;
		ShareSDK.initSDK(this);
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(
				R.string.sharing));
		ShareUtils.hiddenSharePlateform(oks);
		oks.setUrl(GlobalParams.SHARE_URL);
		oks.setImageUrl(icon);
		oks.setText("可以用文顽派来展示文玩，拍卖文玩哦 小伙伴们用文顽派来展示文玩，拍卖文玩哦！ "
				+ GlobalParams.SHARE_URL);
		oks.setTitle("可以用文顽派来展示文玩，拍卖文玩哦");
		oks.setTitleUrl(GlobalParams.SHARE_URL);
		oks.setSite("文顽派");
		oks.setSiteUrl(GlobalParams.SHARE_URL);
		oks.setCallback(new OneKeyShareCallback());
		oks.setSilent(false);
		oks.disableSSOWhenAuthorize();
		oks.show(this);
	}

	/**
	 * Share results are only reported on error, as a printed stack trace. Completion and cancel
	 * are silent.
	 */
	public class OneKeyShareCallback implements PlatformActionListener {
		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			t.printStackTrace();
		}

		@Override
		public void onCancel(Platform platform, int action) {
		}
	}

	/**
	 * Filled by getMessageFromRong, read by index in getMessageUserInfo, and cleared in onPause
	 * and onDestroy.
	 */
	public List<io.rong.imlib.model.Message> latestMessages = new ArrayList<io.rong.imlib.model.Message>();
	int active = 0;

	/**
	 * RongCloud函数,为用户提供完整信息
	 */
	private io.rong.imlib.model.UserInfo findUserById(String UserId) {
		// 在这里通告服务器id,得到并返回用户的资料信息
		NameValuePair pair1 = new BasicNameValuePair("uid", UserId);
		// The source value "2" also feeds the vcode, which is MD5(MD5(UserId) + MD5("2")).
		NameValuePair pair2 = new BasicNameValuePair("source", "2");
		NameValuePair pair3 = new BasicNameValuePair("vcode",
				Md5Utils.MD5(Md5Utils.MD5(UserId)
						+ Md5Utils.MD5("2")));
		// 将NameValuePair保存到list集合中
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(pair1);
		pairList.add(pair2);
		pairList.add(pair3);

		// A new client is created for each call, and the finally block shuts down its connection
		// manager whether the call succeeds or throws. The request blocks the calling thread until
		// the response is read.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// 实例化urlEntityForm
		UrlEncodedFormEntity requestHttpEntity;
		try {
			requestHttpEntity = new UrlEncodedFormEntity(
					pairList);
			// 创建HttpPost对象
			HttpPost httpPost = new HttpPost(UrlPath.GET_USER_INFO);
			// 设置提交信息
			httpPost.setEntity(requestHttpEntity);
			// 执行请求并获得响应数据
			HttpResponse response = httpClient
					.execute(httpPost);
			HttpEntity httpEntity = response.getEntity();
			try {
				InputStream inputStream = httpEntity.getContent();
				BufferedReader bufferedReader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line = "";
				String result = "";
				// Lines are joined without their line breaks. That is harmless for JSON but makes
				// the string grow by copying on every line.
				while ((line = bufferedReader.readLine()) != null) {
					result = result + line;
				}
				bufferedReader.close();
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				// data is read as an object before status is checked, so a failure response whose
				// data is not an object throws and also ends in the final return null.
				JSONObject userObject = jsonObject.getJSONObject("data");
				if (status.equals("ok")) {
					Gson gson = new Gson();
					chatuser = gson.fromJson(
							userObject.toString(),
							UserInfo.class);
					// 传递userinfo的信息依次包括id,名字,头像url
					return new io.rong.imlib.model.UserInfo(UserId,
							chatuser.getUsername(),
							Uri.parse(chatuser.getPhotourl()));
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	// 点击点赞的逻辑
	private void sendGood() {
		// Aborts with a toast when the global network state is "error". Otherwise it posts a like,
		// and on status "ok" it adds one to the local count, shows the like dialog and starts a
		// SENDGOOD timer that closes it after two seconds. The vcode order is id, uid, rtype,
		// otype, source.
		if (GlobalParams.NETWORKSTATE.equals("error")) {
			Toast.makeText(ShowdetailActivity.this, "网络已经断开，请检查网络联接",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter(new BasicNameValuePair("id", id));
			params.addBodyParameter(new BasicNameValuePair("uid", uid));
			params.addBodyParameter(new BasicNameValuePair("rtype", "1"));
			params.addBodyParameter(new BasicNameValuePair("otype", "3"));
			params.addBodyParameter(new BasicNameValuePair("source", "2"));
			params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
					.MD5(Md5Utils.MD5(id) + Md5Utils.MD5(uid)
							+ Md5Utils.MD5("1") + Md5Utils.MD5("3")
							+ Md5Utils.MD5("2"))));
			httpUtils.send(HttpRequest.HttpMethod.POST,
					UrlPath.HOST + "/api/pra_collect.php",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							ProgressDialog.getInstance().stopProgressDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							try {
								JSONObject jsonObject = new JSONObject(
										arg0.result);
								String status = jsonObject.getString("status");
								if (status.equals("ok")) {
									// 在赞的后面加一，数量加1
									goodnum = goodnum + 1;
									good_num.setText(goodnum + "");
									AlertDialog.Builder builder = new AlertDialog.Builder(
											ShowdetailActivity.this);
									View convertView = getLayoutInflater()
											.inflate(R.layout.dialog_sendgood,
													null);
									builder.setView(convertView);
									dialog_sendgood = builder.show();
									thread_sendgood = new myThread(SENDGOOD);
									thread_sendgood.start();
								} else {
									String msg = jsonObject.getString("msg");
									Toast.makeText(ShowdetailActivity.this,
											msg, Toast.LENGTH_SHORT).show();
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								ProgressDialog.getInstance().stopProgressDialog();
							}
						}
					});
		}

	}

	// 点击收藏的逻辑
	private void sendCollect() {
		// Posts to the same endpoint as sendGood but with rtype "2". The response field add
		// decides the outcome: 1 shows the collected icon and a dialog closed two seconds later by
		// a COLLECT timer, while any other value shows a toast and the not-collected icon.
		if (GlobalParams.NETWORKSTATE.equals("error")) {
			Toast.makeText(ShowdetailActivity.this, "网络已经断开，请检查网络联接",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter(new BasicNameValuePair("id", id));
			params.addBodyParameter(new BasicNameValuePair("uid", uid));
			params.addBodyParameter(new BasicNameValuePair("rtype", "2"));
			params.addBodyParameter(new BasicNameValuePair("otype", "3"));
			params.addBodyParameter(new BasicNameValuePair("source", "2"));
			params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
					.MD5(Md5Utils.MD5(id) + Md5Utils.MD5(uid)
							+ Md5Utils.MD5("2") + Md5Utils.MD5("3")
							+ Md5Utils.MD5("2"))));
			httpUtils.send(HttpRequest.HttpMethod.POST,
					UrlPath.HOST + "/api/pra_collect.php",
					params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							ProgressDialog.getInstance().stopProgressDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							ProgressDialog.getInstance().stopProgressDialog();
							try {
								JSONObject jsonObject = new JSONObject(
										arg0.result);
								String status = jsonObject.getString("status");
								if (status.equals("ok")) {
									// 判断是添加收藏还是取消收藏:0 取消 1收藏
									int add = jsonObject.getInt("add");
									if (add == 1) {
										collectpic
												.setImageResource(R.drawable.collectionyes);
										// 显示收藏完成对话框，定时2秒关闭
										AlertDialog.Builder builder = new AlertDialog.Builder(
												ShowdetailActivity.this);
										View convertView = getLayoutInflater()
												.inflate(
														R.layout.dialog_showcollect,
														null);
										builder.setView(convertView);
										dialog_collect = builder.show();
										thread = new myThread(COLLECT);
										thread.start();
									} else {
										Toast.makeText(
												ShowdetailActivity.this,
												"取消收藏成功", Toast.LENGTH_SHORT)
												.show();
										collectpic
												.setImageResource(R.drawable.send_collect);
									}
								} else {
									String msg = jsonObject.getString("msg");
									Toast.makeText(ShowdetailActivity.this,
											msg, Toast.LENGTH_SHORT).show();
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								ProgressDialog.getInstance().stopProgressDialog();
							}

						}
					});
		}

	}

	// 设置送花逻辑的函数
	private void sendFlower() {
		// On status "ok" it shows a toast and adds one to the local flower count. The status
		// string "007" gets its own toast that points to the long press, and any other status
		// shows the server's msg.
		if (GlobalParams.NETWORKSTATE.equals("error")) {
			Toast.makeText(ShowdetailActivity.this, "网络已经断开，请检查网络联接",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter(new BasicNameValuePair("gid", id));
			params.addBodyParameter(new BasicNameValuePair("uid", uid));
			params.addBodyParameter(new BasicNameValuePair("source", "2"));
			params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
					.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(id)
							+ Md5Utils.MD5("2"))));
			httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.SHOW_SEND_FLOWER, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							ProgressDialog.getInstance().stopProgressDialog();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							ProgressDialog.getInstance().stopProgressDialog();
							try {
								JSONObject jsonObject = new JSONObject(
										arg0.result);
								String status = jsonObject.getString("status");
								if (status.equals("ok")) {
									Toast.makeText(ShowdetailActivity.this,
											"送花成功", Toast.LENGTH_SHORT).show();
									// 花朵的个数+1
									flowernum = flowernum + 1;
									flower_num.setText(flowernum + "");
								} else if (status.equals("007")) {
									Toast.makeText(ShowdetailActivity.this,
											"请长按花朵跳转到购买花朵界面",
											Toast.LENGTH_SHORT).show();
								} else {
									String msg = jsonObject.getString("msg");
									Toast.makeText(ShowdetailActivity.this,
											msg, Toast.LENGTH_SHORT).show();
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								ProgressDialog.getInstance().stopProgressDialog();
							}

						}
					});
		}

	}

	/**
	 * Timer thread that sleeps for 2000 ms and then posts its flag as arg1. If it is interrupted
	 * while sleeping, it prints the trace and posts nothing.
	 */
	class myThread extends Thread {

		private int flag;

		public myThread(int flag) {
			super();
			this.flag = flag;
		}

		@Override
		public void run() {
			try {
				Thread.sleep(2000);
				Message msg = new Message();
				msg.arg1 = flag;
				updateBarHandler.sendMessage(msg);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}

	}

	// 在handler里定时关闭对话框
	Handler updateBarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case COLLECT:
				dialog_collect.dismiss();
				thread.interrupt();
				break;
			case SENDGOOD:
				dialog_sendgood.dismiss();
				thread_sendgood.interrupt();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 展示开始聊天说明
	private void showStartConversation() {
		String uid = CookieTask.getCookie("uid",
				ShowdetailActivity.this);
		if (TextUtils.isEmpty(uid)) {
			Intent intent = new Intent(ShowdetailActivity.this,
					UserloginActivity.class);
			startActivity(intent);
		} else {
			RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

				@Override
				public io.rong.imlib.model.UserInfo getUserInfo(String UserId) {
					return findUserById(UserId);
				}
			}, true);
			// Opens the chatroom screen for "s_"+id, the same room whose history is previewed on
			// this page.
			RongIM.getInstance().startConversation(ShowdetailActivity.this,
					Conversation.ConversationType.CHATROOM, "s_" + id, "秀宝");
		}
	}
}
