/*
 * Screen where the user picks material and style items to collect, then submits the picks to the
 * server. onCreate seeds the selection list `selectplays` from the collections passed in the
 * intent. It then posts a request for the categories and builds, for each category, a title, a
 * divider and a 4-column icon grid inside `ll_content`. Tapping an icon flips its highlight and
 * toggles the item in `selectplays` through getJsonArrayStr, with a cap of 8 selected items.
 * Confirm serializes `selectplays`, encodes and signs it, posts it, and closes the screen once a
 * response arrives.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.bean.PlayCollection;
import com.mirevio.antique.bean.PlayMaterialOne;
import com.mirevio.antique.bean.PlayMaterialTwo;
import com.mirevio.antique.bean.SelectPlay;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.EncryptionUtils;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.mirevio.antique.global.UrlPath;

/**
 * 通过添加器物页面
 */
public class AddAntiqueActivity extends Activity {

	private Button btn_cancel;
	private Button btn_confirm;
	private TextView tv_back;
	private ImageView rl1_iv_right;
	private LinearLayout ll_content;
	private TextView tv_no_style_material;

	/**
	 * 使用UIL 来展示图片
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.add_play_default_logo)
			.showImageOnFail(R.drawable.add_play_default_logo)
			.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
			.considerExifParams(true).imageScaleType(ImageScaleType.NONE)
			.bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler())
			.build(); // 创建配置过得DisplayImageOption对象
	/**
	 * Each category found in the response is appended here, and each of its items goes into
	 * `materaListsTwo`; onResume clears both lists before reloading so entries are not doubled.
	 */
	private ArrayList<PlayMaterialOne> materaListsOne = new ArrayList<PlayMaterialOne>();
	private ArrayList<PlayMaterialTwo> materaListsTwo = new ArrayList<PlayMaterialTwo>();
	private MateraCategoryAdapter adapter;
	private ArrayList<PlayCollection> playColections;
	private ArrayList<PlayMaterialTwo> styleEntities = new ArrayList<PlayMaterialTwo>();
	private JSONArray dataJsonArray = new JSONArray();
	/**
	 * Stays 0 until the first onPause. Because onResume also runs right after onCreate, this flag
	 * keeps the categories from being loaded twice on first start.
	 */
	private int active = 0;
	/**
	 * 这个参数用户负责接收用户选中的器物
	 */
	private CopyOnWriteArrayList<SelectPlay> selectplays = new CopyOnWriteArrayList<SelectPlay>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_antique);

		// This can be null when the starting intent carries no such extra; the seeding loop below
		// is guarded for that.
		playColections = this.getIntent().getParcelableArrayListExtra(
				"playColections");

		/**
		 * 初始化View
		 */
		initView();

		/**
		 * 加载材质和风格
		 */
		loadMaterialAndStyle();

		/**
		 * 用用户已收藏的器物初始化选中列表
		 */
		if (playColections != null) {
			for (PlayCollection userCollect : playColections) {
				// gtype "2" is stored as selection type 5 and "1" as type 4; any other gtype is
				// skipped. Because the list starts empty, each collection is added, but a pair
				// with the same gid and type appearing twice would toggle itself back out.
				if (userCollect.getGtype().equals("2")) {
					getJsonArrayStr(Integer.parseInt(userCollect.getGid()), 5);
				} else if (userCollect.getGtype().equals("1")) {
					getJsonArrayStr(Integer.parseInt(userCollect.getGid()), 4);
				}
			}
		}

		/**
		 * 设置OnClickListner
		 */
		setOnClickListner();
	}

	/**
	 * 加载喜好风格和材质
	 */
	private void loadMaterialAndStyle() {
		// When called on the UI thread, as from onCreate and onResume, runOnUiThread runs the
		// Runnable at once, so the request is sent synchronously from here.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				/**
				 * 传输服务器参数--加载喜好和材质
				 */
				String uid = CookieTask.getCookie("uid",
						getApplicationContext());
				// An empty uid cookie is sent as "0", and the same value feeds the vcode below so
				// both stay consistent.
				if (TextUtils.isEmpty(uid)) {
					uid = "0";
				}
				HttpUtils httpUtils = new HttpUtils();
				RequestParams params = new RequestParams();

				NameValuePair nameValuePairs = new BasicNameValuePair("uid",
						uid);
				params.addBodyParameter(nameValuePairs);
				params.addBodyParameter(new BasicNameValuePair("source", "2"));
				// The signature is MD5 of the hex digest of the source value "2" followed by the
				// hex digest of uid. If the source parameter changes, this line must change with
				// it.
				params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
						.MD5(Md5Utils.MD5("2") + Md5Utils.MD5(uid))));
				httpUtils.send(HttpRequest.HttpMethod.POST,
						UrlPath.HOST + "/api/material_listall.php",
						params, new RequestCallBack<String>() {

							// On a network failure the grid area is hidden and the "no data" text
							// is shown instead.
							@Override
							public void onFailure(HttpException error,
									String msg) {
								ll_content.setVisibility(View.GONE);
								tv_no_style_material.setVisibility(View.VISIBLE);
								ProgressDialog.getInstance()
										.stopProgressDialog();
							}

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								String res = info.result;
								try {
									JSONObject jsonObject = new JSONObject(res);
									String status = jsonObject
											.getString("status");
									// Each element of `rs` is one category with `mid`, `mname`,
									// `mtype` and its items under `datas`. Any missing key throws
									// JSONException and stops the loop, leaving the categories
									// already built in place.
									if (status.equals("ok")) {
										ll_content.setVisibility(View.VISIBLE);
										tv_no_style_material
												.setVisibility(View.GONE);
										JSONArray array = jsonObject
												.getJSONArray("rs");

										for (int i = 0; i < array.length(); i++) {
											JSONObject materialOrStyleObj = (JSONObject) array
													.get(i);
											String midStr = materialOrStyleObj
													.getString("mid");
											String mname = materialOrStyleObj
													.getString("mname");
											int mtype = materialOrStyleObj
													.getInt("mtype");
											JSONArray mOStleArray = materialOrStyleObj
													.getJSONArray("datas");

											PlayMaterialOne materialOne = new PlayMaterialOne(
													midStr, mname, mtype);
											materaListsOne.add(materialOne);
											// The title and divider are added before the grid
											// created below, so `ll_content` ends up as title,
											// divider, grid for each category in response order.
											addMaterialOneView(mname);

											// A separate list per category means each grid shows
											// only its own items. The category's `mtype` is copied
											// into every item, and clicks later use it as the
											// selection type.
											ArrayList<PlayMaterialTwo> tempMateraListsTwo = new ArrayList<PlayMaterialTwo>();
											for (int j = 0; j < mOStleArray
													.length(); j++) {
												JSONObject mOStleObject = (JSONObject) mOStleArray
														.get(j);
												String dataid = mOStleObject
														.getString("dataid");
												String dataname = mOStleObject
														.getString("dataname");
												String datapic = mOStleObject
														.getString("datapic");
												int ismatertialTwocollect = mOStleObject
														.getInt("iscollect");
												PlayMaterialTwo playMaterialTwo = new PlayMaterialTwo(
														dataid, dataname,
														datapic,
														ismatertialTwocollect,
														mtype);
												materaListsTwo
														.add(playMaterialTwo);
												tempMateraListsTwo
														.add(playMaterialTwo);
											}
											// Each grid keeps its own adapter, while this field
											// ends up holding only the last category's adapter.
											adapter = new MateraCategoryAdapter(
													getApplicationContext(),
													tempMateraListsTwo);
											NoScrollGridView gridView = new NoScrollGridView(
													getApplicationContext());
											LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
													LinearLayout.LayoutParams.FILL_PARENT,
													LinearLayout.LayoutParams.WRAP_CONTENT);
											// Margins and spacings here are raw pixel values, not
											// density-scaled.
											params.setMargins(10, 20, 10, 20);
											gridView.setHorizontalSpacing(10);
											gridView.setNumColumns(4);
											gridView.setLayoutParams(params);
											gridView.setVerticalSpacing(20);
											gridView.setAdapter(adapter);

											ll_content.addView(gridView);
										}
									} else {
										ll_content.setVisibility(View.GONE);
										tv_no_style_material
												.setVisibility(View.VISIBLE);
									}
									// The progress dialog is stopped whether or not the status is
									// "ok", and also in the JSON error path below.
									ProgressDialog.getInstance()
											.stopProgressDialog();
								} catch (JSONException e) {
									e.printStackTrace();
									ProgressDialog.getInstance()
											.stopProgressDialog();
								}
							}
						});
			}
		});

	}

	/**
	 * 添加材质布局
	 * 
	 * @param mname
	 */
	protected void addMaterialOneView(String mname) {
		// The title is drawn in the same orange used for selected items, with a 1-pixel grey
		// divider added after it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TextView tv = new TextView(AddAntiqueActivity.this);
				tv.setText(mname);
				tv.setTextColor(Color.parseColor("#f26202"));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(20, 20, 0, 20);
				tv.setLayoutParams(params);
				tv.setTextSize(20);
				tv.setSingleLine(true);
				ll_content.addView(tv);

				// 添加分割线
				View view = new View(AddAntiqueActivity.this);
				LinearLayout.LayoutParams viewparams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 1);
				view.setLayoutParams(viewparams);
				view.setBackgroundColor(Color.parseColor("#696969"));// 分割线
				ll_content.addView(view);
			}
		});
	}

	/**
	 * 切换器物的选中状态：已选中则移除，否则加入
	 */
	private void getJsonArrayStr(Integer mid, int type) {
		// The pair (mid, type) is compared against each entry by dataid and type. The first match
		// is removed and the method returns; if nothing matches, the pair is appended. Calling it
		// twice with the same pair therefore leaves the list unchanged, and the same id with a
		// different type counts as a separate entry.
		SelectPlay play = new SelectPlay(mid, type);
		if (selectplays.size() > 0) {
			for (int i = 0; i < selectplays.size(); i++) {
				SelectPlay selectPlay = selectplays.get(i);
				if (selectPlay.getDataid() == play.getDataid()
						&& selectPlay.getType() == play.getType()) {
					// Removing while looping by index works because the method returns immediately
					// after the removal.
					selectplays.remove(selectplays.get(i));
					return;// 如果集合中存在相同的就移除当前一个，不再添加
				} else {
					continue;
				}
			}
			selectplays.add(play);
		} else {
			selectplays.add(play);
		}
	}

	JSONArray array = new JSONArray();
	JSONObject jsonObject = new JSONObject();

	public void setOnClickListner() {
		// 取消按钮,结束掉此Activity
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The top-right icon opens the login screen when there is no uid cookie, otherwise the
		// user center.
		rl1_iv_right.setOnClickListener(new View.OnClickListener() {
			private Intent intent;
			private String uid;

			@Override
			public void onClick(View v) {
				uid = CookieTask.getCookie("uid",
						AddAntiqueActivity.this);
				if (TextUtils.isEmpty(uid)) {
					intent = new Intent(AddAntiqueActivity.this,
							UserloginActivity.class);
				} else {
					intent = new Intent(AddAntiqueActivity.this,
							UsercenterActivity.class);
				}
				startActivity(intent);
			}
		});

		// 确认按钮，结束掉此Activity
		btn_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a null uid sends the user to login here. An empty string still goes on to
				// the request, unlike the load request, which turns an empty uid into "0".
				String uid = CookieTask.getCookie("uid",
						getApplicationContext());
				if (uid != null) {
					JSONArray array = new JSONArray();
					for (SelectPlay selectPlay : selectplays) {
						try {
							// Each SelectPlay's text form is parsed as a JSON object. An entry
							// whose text does not parse is skipped, with only a stack trace.
							JSONObject jsonObject = new JSONObject(
									selectPlay.toString());
							array.put(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					HttpUtils httpUtils = new HttpUtils();
					// The JSON array text is passed to EncryptionUtils.encode as bytes, and the
					// result is turned back into a String with the platform default charset before
					// being sent as `collect`.
					String content = new String(EncryptionUtils.encode(array
							.toString().getBytes()));
					RequestParams params = new RequestParams();
					params.addBodyParameter(new BasicNameValuePair("uid", uid));
					params.addBodyParameter(new BasicNameValuePair("collect",
							content));
					params.addBodyParameter(new BasicNameValuePair("source", "2"));
					// The signature order here is uid, content, source, which differs from the
					// load request. Each part is MD5-hashed first, then the concatenation is
					// hashed again.
					params.addBodyParameter(new BasicNameValuePair("vcode",
							Md5Utils.MD5(Md5Utils.MD5(uid)
									+ Md5Utils.MD5(content)
									+ Md5Utils.MD5("2"))));
					httpUtils.send(HttpRequest.HttpMethod.POST,
							UrlPath.HOST + "/api/user_collectvoladd.php", params,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// On a network failure only the dialog is stopped, so the
									// screen stays open and confirm can be pressed again.
									ProgressDialog.getInstance()
											.stopProgressDialog();
								}

								@Override
								public void onSuccess(ResponseInfo<String> info) {
									try {
										String res = info.result;
										JSONObject jsonObject = new JSONObject(
												res);
										String status = jsonObject
												.getString("status");
										// Both outcomes close the screen. The status is read only
										// so that a response that fails to parse falls into the
										// catch, where the screen stays open.
										if (status.equals("ok")) {
											finish();
										} else {
											finish();
										}
										ProgressDialog.getInstance()
												.stopProgressDialog();
									} catch (JSONException e) {
										e.printStackTrace();
										ProgressDialog.getInstance()
												.stopProgressDialog();
									}
								}
							});
				} else {
					// Without a uid the user is sent to login, and this screen closes so it is
					// rebuilt fresh afterwards.
					Intent intent = new Intent(AddAntiqueActivity.this,
							UserloginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	/**
	 * 加载控件
	 */
	public void initView() {
		// These views must be bound before loadMaterialAndStyle and setOnClickListner run, since
		// both dereference them.
		this.btn_confirm = (Button) findViewById(R.id.btn_confirm);
		this.btn_cancel = (Button) findViewById(R.id.btn_cancel);
		this.tv_back = (TextView) findViewById(R.id.tv_back);
		this.rl1_iv_right = (ImageView) findViewById(R.id.rl1_iv_right);
		this.ll_content = (LinearLayout) findViewById(R.id.ll_content);
		this.tv_no_style_material = (TextView) findViewById(R.id.tv_no_style_material);
	}

	/**
	 * Backs one category's grid. getItem and getItemId return placeholders, so callers work from
	 * the position index directly.
	 */
	class MateraCategoryAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<PlayMaterialTwo> tempMateraListsTwo;

		public MateraCategoryAdapter(Context context,
				ArrayList<PlayMaterialTwo> tempMateraListsTwo) {
			super();
			this.context = context;
			this.tempMateraListsTwo = tempMateraListsTwo;
		}

		@Override
		public int getCount() {
			return tempMateraListsTwo.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final MaterialViewHolder holder;
			// Inflated rows keep their child views in a holder set as the tag, so recycled rows
			// skip the lookups.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.materia_item, null);
				holder = new MaterialViewHolder();
				holder.tv_matera_name = (TextView) convertView
						.findViewById(R.id.tv_matera_name);
				holder.iv_play_icon = (ImageView) convertView
						.findViewById(R.id.iv_play_icon);
				convertView.setTag(holder);
			} else {
				holder = (MaterialViewHolder) convertView.getTag();
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Only items with iscollect of 1 get the highlighted colour and ring; there is
					// no branch that resets the default style for other items.
					if (tempMateraListsTwo.get(position).getIscollect() == 1) {
						holder.tv_matera_name.setTextColor(Color
								.parseColor("#f26202"));
						holder.iv_play_icon
								.setBackgroundResource(R.drawable.circle_imageview_bg);
					}
					holder.tv_matera_name.setText(tempMateraListsTwo.get(
							position).getDataname());
					ImageLoader.getInstance().displayImage(
							tempMateraListsTwo.get(position).getDatapic(),
							holder.iv_play_icon, options,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(
										String imageUri, View view,
										Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									holder.iv_play_icon
											.setImageBitmap(loadedImage);
								}

							});
					// A fresh listener, with its click counter back at 0, is attached on every
					// getView call, so the counter's parity is measured from the item's initial
					// server state.
					holder.iv_play_icon
							.setOnClickListener(new View.OnClickListener() {
								/**
								 * 用户点击次数
								 */
								int materialclickCount = 0;

								@Override
								public void onClick(View v) {

									// An odd count means the item is flipped away from its initial
									// state. A collected item goes grey on clicks 1, 3 and so on,
									// and turns orange again on clicks 2, 4 and so on. An
									// uncollected item does the opposite.
									materialclickCount++;
									/**
									 * 获取到对象
									 */
									PlayMaterialTwo material = tempMateraListsTwo
											.get(position);
									Integer mid = Integer.parseInt(material.getDataid());
									/**
									 * 根据收藏状态和点击次数切换显示状态
									 */
									if (material.getIscollect() == 1) {
										if (materialclickCount % 2 != 0) {
											holder.tv_matera_name
													.setTextColor(Color
															.parseColor("#3e3a39"));
											holder.iv_play_icon
													.setBackgroundResource(R.drawable.circle_imageview_bg_default);
										} else {
											// Re-selecting is refused once 8 items are selected.
											// The counter is stepped back so the next click
											// retries the same transition, and the selection list
											// is left untouched.
											if (selectplays.size() >= 8) {
												Toast.makeText(
														AddAntiqueActivity.this,
														"容器已经满了，不能再选了",
														Toast.LENGTH_SHORT)
														.show();
												materialclickCount--;
												return;
											}
											holder.tv_matera_name
													.setTextColor(Color
															.parseColor("#f26202"));
											holder.iv_play_icon
													.setBackgroundResource(R.drawable.circle_imageview_bg);
										}
									} else {
										if (materialclickCount % 2 != 0) {
											// Same 8-item cap as above, applied when an
											// uncollected item is first selected.
											if (selectplays.size() >= 8) {
												Toast.makeText(
														AddAntiqueActivity.this,
														"容器已经满了，不能再选了",
														Toast.LENGTH_SHORT)
														.show();
												materialclickCount--;
												return;
											}
											holder.tv_matera_name
													.setTextColor(Color
															.parseColor("#f26202"));
											holder.iv_play_icon
													.setBackgroundResource(R.drawable.circle_imageview_bg);
										} else {
											holder.tv_matera_name
													.setTextColor(Color
															.parseColor("#3e3a39"));
											holder.iv_play_icon
													.setBackgroundResource(R.drawable.circle_imageview_bg_default);
										}
									}
									// The toggle uses the category's mtype. Deselecting a
									// collected item removes its seeded entry only if that mtype
									// equals the 4 or 5 chosen for it in onCreate; otherwise the
									// click adds a new entry instead.
									getJsonArrayStr(mid, tempMateraListsTwo
											.get(position).getMtype());
								}
							});

				}
			});
			return convertView;
		}

	}

	/**
	 * Holds the name and icon views of one inflated grid cell so recycled cells avoid repeated
	 * findViewById calls.
	 */
	class MaterialViewHolder {
		TextView tv_matera_name;
		ImageView iv_play_icon;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, including opening login or the user center from this screen, marks the grid
		// for reload on return.
		active = 1;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The views and category lists are rebuilt from the server, but `selectplays` is kept.
		// After a reload, highlights come from the server's iscollect values, not from the user's
		// current picks.
		if (active == 1) {
			ll_content.removeAllViews();
			materaListsOne.clear();
			materaListsTwo.clear();
			/**
			 * 加载材质和风格
			 */
			loadMaterialAndStyle();
		}
	}

	/**
	 * Only defers to the superclass; no state is released here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
