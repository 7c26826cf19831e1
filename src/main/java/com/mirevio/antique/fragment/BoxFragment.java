/*
 * Shows the personal-center page. On view creation it reads the uid cookie, records itself as the
 * current fragment and broadcasts that, then posts two requests whose JSON replies reach
 * boxHandler as messages keyed by userInfoFlag or userThingsCountFlag. The handler fills in the
 * name, the rounded avatar and four counts, and stops the progress dialog on every path; onResume
 * sends the same two requests again. Taps on the avatar or the user-center icon re-read the cookie
 * to choose between the login and user-center screens, and the four tile images each open their
 * own activity.
 */
package com.mirevio.antique.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.MycollectionActivity;
import com.mirevio.antique.MylotActivity;
import com.mirevio.antique.MyshowActivity;
import com.mirevio.antique.MytreasureActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.UsercenterActivity;
import com.mirevio.antique.UserloginActivity;
import com.mirevio.antique.bean.UserInfo;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.HttpNetUtils;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.view.RoundAngleImageView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 描述: 个人中心碎片页面
 */
@SuppressLint("HandlerLeak")
public class BoxFragment extends Fragment {
	private ImageView iv_user_center;
	private TextView tv_back;
	private RoundAngleImageView box_index_photo;
	private ImageView mytreasure;
	private ImageView myshow;
	private ImageView mycollection;
	private ImageView myauction;
	private TextView box_index_name;
	private TextView treasure_num;
	private TextView show_num;
	private TextView lot_num;
	private TextView collection_num;
	/**
	 * Read once in onCreateView and used by both requests, including those repeated in onResume;
	 * the click listeners read the cookie again instead.
	 */
	private String uid;

	/**
	 * Final fields with constant initializers are constant expressions, which lets them serve as
	 * case labels in boxHandler; each must match the flag passed to the request whose reply it
	 * handles.
	 */
	private final int userInfoFlag = 125;
	private final int userThingsCountFlag = 126;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_box, null);
		mytreasure = (ImageView) view
				.findViewById(R.id.box_index_my_treasure);
		myshow = (ImageView) view.findViewById(R.id.box_index_my_show);

		box_index_name = (TextView) view.findViewById(R.id.box_index_name);

		treasure_num = (TextView) view.findViewById(R.id.treasure_num);
		show_num = (TextView) view.findViewById(R.id.show_num);
		lot_num = (TextView) view.findViewById(R.id.lot_num);
		collection_num = (TextView) view.findViewById(R.id.collection_num);

		iv_user_center = (ImageView) view.findViewById(R.id.iv_user_center);
		tv_back = (TextView) view.findViewById(R.id.tv_back);


		// 获取储存在cookie中的用户uid
		uid = CookieTask.getCookie("uid", getActivity());
		box_index_photo = (RoundAngleImageView) view
				.findViewById(R.id.box_index_photo);

		// Global record of which tab is showing, set before the broadcast goes out.
		GlobalParams.CURRENT_FRAGMENT = "box";

		// 发送广播，通知当前显示的是box页面
		Intent receverIntent = new Intent();
		receverIntent.setAction("com.mirevio.antique.boxfragment");
		getActivity().sendBroadcast(receverIntent);

		mycollection = (ImageView) view
				.findViewById(R.id.box_index_my_collection);
		myauction = (ImageView) view.findViewById(R.id.box_index_my_auction);

		// 初始化用户信息(发起本地头像、本地昵称的请求update)
		initUserInfo(userInfoFlag);

		// 初始化用户发布、秀场、竞拍和收藏的信息
		initUserThingsCount(userThingsCountFlag);
		// Listeners are attached only after every view field above has been looked up, since they
		// reference those fields.
		setOnClickListener();

		return view;
	}

	private void setOnClickListener() {
		box_index_photo.setOnClickListener(new OnClickListener() {
			private String uid;
			private Intent intent;

			@Override
			public void onClick(View v) {

				// 判断是否登录
				uid = CookieTask.getCookie("uid", getActivity());
				if (TextUtils.isEmpty(uid)) {
					intent = new Intent(getActivity(),
							UserloginActivity.class);

				} else {
					intent = new Intent(getActivity(),
							UsercenterActivity.class);
				}

				startActivity(intent);
			}

		});
		iv_user_center.setOnClickListener(new OnClickListener() {
			private String uid;
			private Intent intent;

			@Override
			public void onClick(View v) {
				// 判断是否登录
				uid = CookieTask.getCookie("uid", getActivity());
				if (TextUtils.isEmpty(uid)) {
					intent = new Intent(getActivity(),
							UserloginActivity.class);
				} else {
					intent = new Intent(getActivity(),
							UsercenterActivity.class);
				}
				startActivity(intent);
			}
		});
		tv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Each of the four tiles opens a fixed screen, with no login check here.
		mytreasure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MytreasureActivity.class);
				startActivity(intent);
			}
		});
		myshow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MyshowActivity.class);
				startActivity(intent);
			}
		});
		mycollection.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MycollectionActivity.class);
				startActivity(intent);
			}
		});
		myauction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						MylotActivity.class);
				startActivity(intent);
			}
		});
	}

	// 图片获取工具。
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.peopla_default)
			// 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.peopla_default)
			// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.peopla_default)
			// 设置图片加载或解码过程中发生错误显示的图片
			.resetViewBeforeLoading(false)
			.cacheInMemory(true)
			 // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)
			// 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true)
			// 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			// 设置图片以如何的编码方式显示
			.bitmapConfig(Bitmap.Config.RGB_565)
			// 设置图片的解码类型
			.displayer(new RoundedBitmapDisplayer(10))
			// 设置用户加载图片task(这里是圆角图片显示)
			.handler(new Handler()).build();

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment and handleMessage runs there; every case ends by stopping the
	 * progress dialog, including when parsing throws.
	 */
	private Handler boxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case userInfoFlag:

				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					String status = jsonObject.getString("status");
					// data is fetched before status is checked, so a reply without a data object
					// throws here and drops into the catch, which still closes the dialog.
					JSONObject userObject = jsonObject.getJSONObject("data");
					// A status other than ok leaves the name and photo unchanged and shows nothing
					// to the user.
					if (status.equals("ok")) {
						Gson gson = new Gson();
						// Gson maps the data object's fields onto UserInfo, so its field names
						// must match the reply's keys.
						UserInfo userInfo = gson.fromJson(
								userObject.toString(), UserInfo.class);
						box_index_name.setText(userInfo.getUsername());
						// Uses the options above: the default portrait while loading, for an empty
						// URL and on failure, with memory and disk caching and a corner radius of
						// 10.
						ImageLoader.getInstance().displayImage(userInfo.getPhotourl(), box_index_photo, options,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view,
												loadedImage);
										 box_index_photo
										 .setImageBitmap(loadedImage);
									}
								});
					}
					ProgressDialog.getInstance().stopProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}

				break;
			// Codes 100 and 101 only dismiss the progress dialog and touch no views.
			case 100:
				ProgressDialog.getInstance().stopProgressDialog();
				break;
			case 101:
				ProgressDialog.getInstance().stopProgressDialog();
				break;
			case userThingsCountFlag:
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					String status = jsonObject.getString("status");
					JSONObject countObject = jsonObject.getJSONObject("data");
					// getString throws on an absent key, so counts set before a missing key stay
					// updated while later ones keep their old text.
					if (status.equals("ok")) {
						treasure_num.setText(countObject.getString("mtcount"));
						show_num.setText(countObject.getString("swcount"));
						lot_num.setText(countObject.getString("ancount"));
						collection_num.setText(countObject
								.getString("colcount"));
					} else {
						// On a non-ok status, the server's msg text is shown as a short toast.
						String msgstr = jsonObject.getString("msg");
						Toast.makeText(getActivity(), msgstr, Toast.LENGTH_SHORT)
								.show();
					}
					ProgressDialog.getInstance().stopProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}

				break;
			}
		}
	};

	/**
	 * 初始化用户信息
	 */
	private void initUserInfo(int flag) {
		HttpUtils utils = new HttpUtils();

		// Posts uid, source "2" and vcode, where vcode is the MD5 of the MD5 of uid joined to the
		// MD5 of "2"; the flag is what boxHandler switches on, so it must equal userInfoFlag for
		// the reply to be shown.
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("uid", uid);
		params.addBodyParameter(nameValuePairs);// 添加用户uid
		params.addBodyParameter(new BasicNameValuePair("source", "2"));// 添加设备标识
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));// 添加解析码

		HttpNetUtils.loadDataFromNet(getActivity(), UrlPath.GET_USER_INFO,
				params, boxHandler, flag);
	}

	/**
	 * 初始化用户发布、秀场、竞拍和收藏的信息
	 */
	private void initUserThingsCount(int flag) {
		HttpUtils utils = new HttpUtils();

		// Builds the same three body parameters as initUserInfo against the count endpoint; a
		// reply under userThingsCountFlag fills the four counters.
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("uid", uid);
		params.addBodyParameter(nameValuePairs);// 添加用户uid
		params.addBodyParameter(new BasicNameValuePair("source", "2"));// 添加设备标识
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));// 添加解析码

		HttpNetUtils.loadDataFromNet(getActivity(), UrlPath.USER_THINGS_COUNT,
				params, boxHandler, flag);
	}

	/**
	 * Resends both requests whenever the fragment resumes so the name, avatar and counts refresh;
	 * they reuse the uid read in onCreateView rather than a fresh cookie, and on first display
	 * they follow the pair already sent there.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 初始化用户信息(发起本地头像、本地昵称的请求update)
		initUserInfo(userInfoFlag);
		// 动态初始化用户发布、秀场、竞拍和收藏的信息
		initUserThingsCount(userThingsCountFlag);		
	}

}
