/*
 * Shows a discovery screen with a radar frame animation and a spinning scan icon, and opens other
 * screens from its links; the add-me and user-center entries send users with no stored uid cookie
 * to login instead. Building the view starts a location service unless GlobalParams.NETWORKSTATE
 * reads "error". It then, on a background thread, posts the stored location to a distance
 * endpoint. When the server reports a distance above 22, a DISTANCE message reaches the handler,
 * which asks whether to re-add; confirming calls reAddMe, which passes the same handler along. The
 * uid field, GlobalParams.LOCATION and GlobalParams.NETWORKSTATE are the state these steps share.
 */
package com.mirevio.antique.fragment;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.AddMeActivity;
import com.mirevio.antique.AntiqueCityActivity;
import com.mirevio.antique.AntiqueShopActivity;
import com.mirevio.antique.NearByFriendActivity;
import com.mirevio.antique.NearByWeiShangActivity;
import com.mirevio.antique.PlayActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.UsercenterActivity;
import com.mirevio.antique.UserloginActivity;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.manager.TitleManager;
import com.mirevio.antique.service.LocationService;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.HttpNetUtils;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import com.mirevio.antique.global.UrlPath;

public class DiscoverFragment extends Fragment{

	private View view;
	private TextView tv_antique_city;
	private TextView tv_antique_shop;
	private TextView tv_weishang;
	private TextView tv_friend;
	private TextView tv_add_me;
	private TitleManager titleManager;
	private ImageView iv_scan;
	private ImageView iv_user_center;
	private TextView tv_back;
	private PlayActivity activity;
	private Intent serviceIntent;
	private ImageView iv_01;
	private String uid;
	/**
	 * Flag passed with the re-add request; its value 127 is the case the handler matches for that
	 * reply.
	 */
	private final int reAddmeFlag = 127;
	private final int checkDiestanceFlag = 128;
	/**
	 * Kept so the dialog's own buttons can dismiss it; builder.show() assigns it before any button
	 * can be clicked.
	 */
	private AlertDialog dialog;
	/**
	 * Message code posted by checkDistance when the distance passes the threshold, with msg.obj
	 * carrying the distance as a Double.
	 */
	protected static final int DISTANCE = 1;
	/**
	 * Created when the fragment is constructed, so its messages run on that thread's looper;
	 * checkDistance posts here, and reAddMe hands it to HttpNetUtils.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 127:
				try {
					JSONObject object = (JSONObject) msg.obj;
					// Only an "ok" status shows the success toast, but the progress dialog is
					// stopped in every path, including when reading the JSON throws.
					if(object.getString("status").equals("ok")){
						Toast.makeText(getActivity(), "重新添加成功",
								Toast.LENGTH_SHORT).show();
					}
					ProgressDialog.getInstance().stopProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}
				break;
			// Codes 100 and 101 only close the progress dialog.
			case 100:
				ProgressDialog.getInstance().stopProgressDialog();
				break;
			case 101:
				ProgressDialog.getInstance().stopProgressDialog();
				break;
			case DISTANCE:
				final Double distance = (Double) msg.obj;
				// The reply can arrive after the fragment has left its activity; with no activity
				// there is nothing to inflate or show, so the prompt is skipped.
				if (getActivity() == null) {
					break;
				}
				Builder builder = new AlertDialog.Builder(getActivity());

				View convertView = getActivity().getLayoutInflater()
						.inflate(R.layout.dialog_buyflower, null);
				TextView tv_contentOne = (TextView)convertView.findViewById(R.id.tv_contentOne);
				TextView tv_contentTwo = (TextView)convertView.findViewById(R.id.tv_contentTwo);
				tv_contentOne.setText("您的位置发生了变化，是否重新添加");
				// Hiding the second line and relabelling the buy button lets the shared dialog
				// layout serve as a yes/no prompt.
				tv_contentTwo.setVisibility(View.GONE);
				
				builder.setView(convertView);
				TextView buy = (TextView) convertView.findViewById(R.id.buy);
				TextView cancel = (TextView) convertView
						.findViewById(R.id.cancel);
				buy.setText("确定");
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				buy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The distance captured from the message goes to reAddMe with reAddmeFlag,
						// and the dialog closes once the request has been started.
						reAddMe(distance,reAddmeFlag);
						
						dialog.dismiss();
					}
				});
				dialog = builder.show();
				break;
			}
		}
	};
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Sends uid, current latitude and longitude and a fixed source value to the relocation
	 * endpoint through HttpNetUtils, with the handler and flag. It reads GlobalParams.LOCATION
	 * without a null check; that value was non-null when checkDistance sent the request that led
	 * to this prompt.
	 */
	private void reAddMe(Double distance, int flag) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("lat", GlobalParams.LOCATION.getLatitude()+""));
		params.addBodyParameter(new BasicNameValuePair("lng", GlobalParams.LOCATION.getLongitude()+""));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));

		// vcode is the MD5 of the joined MD5 strings of uid, latitude, longitude and "2", each
		// formed exactly as sent above, so it must change together with those parameters.
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid)+Md5Utils.MD5(GlobalParams.LOCATION.getLatitude()+"")+Md5Utils.MD5(GlobalParams.LOCATION.getLongitude()+"")+Md5Utils.MD5("2"))));
		HttpNetUtils.loadDataFromNet(getActivity(), UrlPath.HOST + "/api/found_relocation.php", params,handler, flag);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.fragment_discover, null);
		Intent intent = new Intent();
		intent.setAction("com.mirevio.antique.discoverfragment");
		// Announces with a broadcast that this screen is being shown, before any view setup.
		getActivity().sendBroadcast(intent);
		// initView must run first: startLeida, startAnimation and setOnClickListener all use the
		// views it looks up.
		initView();
		GlobalParams.CURRENT_FRAGMENT = "discover";
		startLeida();
		// uid is read before the thread below starts, so checkDistance sees it; a missing cookie
		// leaves it null and no distance check is sent.
		uid = CookieTask.getCookie("uid", getActivity());
		startAnimation();
		// When the network is flagged as "error", only a toast appears and the location service is
		// not started.
		if(GlobalParams.NETWORKSTATE.equals("error")){
			Toast.makeText(getActivity(), "您的网络链接断开，请检查网络链接", Toast.LENGTH_SHORT).show();
		}else{
			serviceIntent = new Intent(getActivity(), LocationService.class);
			getActivity().startService(serviceIntent);	
		}
		// The check runs once per view creation; if GlobalParams.LOCATION is still null at that
		// moment, nothing is sent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				checkDistance(checkDiestanceFlag);
			}
		}).start();
		setOnClickListener();

		return view;
	}
	private void checkDistance(int flag) {
		
		if (GlobalParams.NETWORKSTATE.equals("error")) {
			
		} else {
			if (GlobalParams.LOCATION != null&&uid!=null) {
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();
				params.addBodyParameter(new BasicNameValuePair("lat",
						GlobalParams.LOCATION.getLatitude() + ""));
				params.addBodyParameter(new BasicNameValuePair("lng",
						GlobalParams.LOCATION.getLongitude() + ""));
				params.addBodyParameter(new BasicNameValuePair("uid", uid));
				params.addBodyParameter(new BasicNameValuePair("source", "2"));

				params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid)+Md5Utils.MD5(GlobalParams.LOCATION.getLatitude()+"")+Md5Utils.MD5(GlobalParams.LOCATION.getLongitude()+"")+Md5Utils.MD5("2"))));
				// Sent with xUtils HttpUtils. onFailure is empty, so a failed request shows no
				// prompt.
				httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/getdistance.php", params, new RequestCallBack<JSONObject>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}
					
					@Override
					public void onSuccess(ResponseInfo<JSONObject> arg0) {
						try {
							JSONObject jsonObject = arg0.result;
							// Only an "ok" status with data.distance above 22 posts DISTANCE. For
							// example, 30.5 triggers the prompt, while 22.0 or a malformed body,
							// which is caught below, leaves the screen unchanged.
							if(jsonObject.getString("status").equals("ok")){
								JSONObject object = jsonObject.getJSONObject("data");
								Double distance = object.getDouble("distance");
								if(distance>22){
									Message message = Message.obtain();
									message.what = DISTANCE;
									message.obj = distance;
									handler.sendMessage(message);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

	}
	private void startLeida() {
		// The resource must be an animation-list, or the cast to AnimationDrawable fails; start()
		// then cycles its frames.
		iv_01.setBackgroundResource(R.anim.leida);
		// 通过AnimationDrawable类获取背景资源
		AnimationDrawable leidaDrawable = (AnimationDrawable) iv_01
				.getBackground();
		leidaDrawable.start();

	}
	private void startAnimation() {
		// Pivots on the image centre, turning 360 degrees every 1000 ms; a repeat count of -1 is
		// Animation.INFINITE, so it spins until cleared.
		RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(1000);
		ra.setRepeatCount(-1);
		iv_scan.startAnimation(ra);
	}
	private void setOnClickListener() {
		tv_antique_city.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						AntiqueCityActivity.class);
				startActivity(intent);
			}
		});
		tv_antique_shop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						AntiqueShopActivity.class);
				startActivity(intent);
			}
		});
		tv_weishang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							NearByWeiShangActivity.class);
					startActivity(intent);
			}
		});
		tv_friend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							NearByFriendActivity.class);
					startActivity(intent);
			}
		});
		tv_add_me.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// The cookie is read again on each click instead of using the field, so a login
				// made after the view was built is seen; a null or empty uid opens login.
				String uid = CookieTask.getCookie("uid", getActivity());
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(getActivity(),UserloginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							AddMeActivity.class);
					startActivity(intent);
				}
			}
		});
		iv_user_center.setOnClickListener(new OnClickListener() {
			private String uid;
			private Intent intent;

			@Override
			public void onClick(View arg0) {
				// Same check as add-me: with no uid the login screen opens, otherwise the user
				// center; the listener's own fields are overwritten on every click.
				uid = CookieTask.getCookie("uid", getActivity());
				if (TextUtils.isEmpty(uid)) {
					intent = new Intent(getActivity(), UserloginActivity.class);

				} else {
					intent = new Intent(getActivity(),
							UsercenterActivity.class);
				}
				startActivity(intent);
			}
		});
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
	}

	/**
	 * Looks up views in the inflated fragment_discover layout; each id must exist there, or later
	 * calls on these fields fail.
	 */
	private void initView() {
		tv_antique_city = (TextView) view.findViewById(R.id.tv_antique_city);
		tv_antique_shop = (TextView) view.findViewById(R.id.tv_antique_shop);
		tv_weishang = (TextView) view.findViewById(R.id.tv_weishang);
		tv_friend = (TextView) view.findViewById(R.id.tv_friend);
		tv_add_me = (TextView) view.findViewById(R.id.tv_add_me);
		iv_scan = (ImageView) view.findViewById(R.id.iv_scan);
		iv_user_center = (ImageView) view.findViewById(R.id.iv_user_center);
		tv_back = (TextView) view.findViewById(R.id.tv_back);
		iv_01 = (ImageView) view.findViewById(R.id.iv_01);
	}
}
