/*
 * Lets a seller edit an existing video listing. It loads the item's details by id, fills the form,
 * and fills three spinners (first-level material, second-level material and style) with the stored
 * choices preselected, then posts the edited fields back. The detail request has to finish first,
 * because its success handler sets the stored ids and only then starts the first-level material
 * and style requests. The first-level material response in turn starts the second-level request. A
 * new photo or video comes back through onActivityResult and is uploaded only when newly chosen,
 * and upload outcomes reach the UI as toasts through a main-thread Handler.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.adapter.UploadMateraCategoryAdapter;
import com.mirevio.antique.adapter.UploadStyleAdapter;
import com.mirevio.antique.bean.Material;
import com.mirevio.antique.bean.StyleEntity;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.LoadingDialog;
import com.mirevio.antique.utils.Md5Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditTreasureVideoActivity extends Activity {
	private TextView tv_back;
	private TextView rl1_iv_right;
	private Spinner spinner_01;
	private Spinner spinner_02;
	private Spinner spinner_style_one;
	/**
	 * These are the current selections that save submits. After a successful detail load they
	 * start as placeholders holding only the stored id, so saving works even if the spinners are
	 * never touched. The spinner listeners later replace them with full list entries.
	 */
	private Material materialOne;// 材质一级分类
	private Material materialTwo;// 材质二级分类
	private StyleEntity styleEntity;// 风格
	private UploadMateraCategoryAdapter adapter;
	private LoadingDialog loadingDialog;
	private ArrayList<Material> materialOnes = new ArrayList<Material>();
	private ArrayList<Material> materialTwos = new ArrayList<Material>();
	private ArrayList<StyleEntity> styleLists = new ArrayList<StyleEntity>();
	/**
	 * Every picture URL from the detail response is appended here, but only the first one is
	 * displayed, and nothing else in this class reads the list.
	 */
	private ArrayList<String> picUrls = new ArrayList<String>();
	private TextView sure;
	private ImageView uploadtreasure_p;// 主图
	/**
	 * Turns true once the user picks a different first-level material. From then on, a reloaded
	 * second-level list is no longer preselected with the stored material id.
	 */
	private boolean isChange = false;

	private EditText ed_name;// 宝贝名称
	private EditText ed_count;// 宝贝数量
	private EditText ed_price;// 宝贝价格
	private EditText ed_detail;// 宝贝详情
	private EditText ed_deliverfee;// 邮费
	protected String material_;
	/**
	 * Holds the replacement main picture accepted in onActivityResult. It is sent as the pic part
	 * only when isSelectFirstPhoto is true.
	 */
	private File fistPhotoFile = null;

	private String id;// 宝贝id
	protected String style_;
	/**
	 * Request codes for GetPhotoActivity and GetVideoActivity. onActivityResult also requires
	 * result code 300 from either one before it reads the returned extras.
	 */
	private static final int GET_PICTURE = 100;
	private static final int GET_VIDEO = 400;
	private String videoCome;
	private AlertDialog dialogVideo;
	protected String material1;
	// 图片来源：1为拍照，2为从相册选择
	private String pictureCome;
	private AlertDialog dialog;

	// 判断是否有获取真实路径
	private boolean isVideo = false;
	/**
	 * Receives the video address from the detail response. Save reads the path back from
	 * videopath_tx rather than from this field.
	 */
	private String videopath;

	/**
	 * Passed to GetPhotoActivity as the Configue extra. No code in this class changes it from 0.
	 */
	private int Configue = 0;

	private TextView videopath_tx;
	private TextView editvideobutton;

	/**
	 * These options give a placeholder logo while loading, for an empty URI and on failure, and
	 * cache in memory and on disk. They subsample by powers of two and decode as RGB_565 at 2
	 * bytes per pixel, so a 4000x3000 image needs about 24,000,000 bytes instead of 48,000,000 at
	 * 4 bytes per pixel.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.market_antique_default_logo)
			.showImageForEmptyUri(R.drawable.market_antique_default_logo)
			.showImageOnFail(com.mirevio.antique.R.drawable.market_antique_default_logo)
			.resetViewBeforeLoading(false).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer())
			.handler(new Handler()).build();
	// 默认为false
	private boolean isSelectFirstPhoto = false;
	private final int NET_ERROR = 1;
	private final int UPLOAD_OK = 2;
	private final int UPLOAD_ERROR = 3;
	/**
	 * This Handler is created while the activity is constructed on the main thread, so its toasts
	 * run on the UI thread. NET_ERROR and UPLOAD_ERROR show msg.obj as text, and UPLOAD_OK shows a
	 * fixed success text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_ERROR:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_ERROR:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_OK:
				Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
				
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_treasure_video);
		// The id has to be read before initData, which sends it both as the item id and inside the
		// vcode.
		id = getIntent().getStringExtra("id");
		// initView must run before initData and setOnClickListener, because both of them use the
		// views it looks up.
		initView();
		// The dialog is created before initData because initData shows it immediately.
		loadingDialog = new LoadingDialog(this, "载入中");
		loadingDialog.setCanceledOnTouchOutside(false);
		initData();
		setOnClickListener();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed here so it does not stay attached to a destroyed activity.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void initData() {
		loadingDialog.show();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("id", id + ""));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// The vcode is built as the MD5 of two MD5 hashes concatenated in this order. For id "17"
		// it is MD5(MD5("17") + MD5("2")).
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(id + "") + Md5Utils
				.MD5("2"))));

		httpUtils.send(HttpMethod.POST, UrlPath.ANTIQUE_DETAIL_INFO, params,
				new RequestCallBack<String>() {
					private UploadStyleAdapter uploadStyleAdapter;

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(EditTreasureVideoActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The dialog is dismissed on any reply before parsing, so it does not stay
						// up even if the JSON is malformed.
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							// getString throws JSONException when a key is missing. The catch
							// below then stops the fill-in partway, leaving the remaining form
							// fields empty.
							String status = jsonObject.getString("status");
							if (status.equals("ok")) {
								JSONObject detailObject = jsonObject
										.getJSONObject("data");

								/** 材质分类 */
								material_ = detailObject.getString("material");
								style_ = detailObject.getString("style");
								material1 = detailObject.getString("material1");
								// These placeholders carry only the stored ids, which is enough
								// for save to read getMid and getSid.
								styleEntity = new StyleEntity(style_, null, null, true);
								materialTwo = new Material(material_, null, null, true);
								// Both list requests start only here, once style_ and material1
								// are known, because their handlers compare list entries against
								// those ids.
								loadMaterialOne();
								loadStyle();

								/** 加载主图 */
								JSONArray picArray = detailObject
										.getJSONArray("pic");
								int piclen = picArray.length();
								for (int i = 0; i < piclen; i++) {
									String picStr = (String) picArray.get(i);
									picUrls.add(picStr);
								}
								// Only the first URL is loaded into the main picture view. An
								// empty first URL leaves the view as it is.
								if (piclen > 0) {
									String pic0 = picUrls.get(0);
									if (!TextUtils.isEmpty(pic0)) {
										ImageLoader.getInstance().displayImage(
												pic0, uploadtreasure_p, options,
												new SimpleImageLoadingListener() {
													@Override
													public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
														super.onLoadingComplete(
																imageUri, view, loadedImage);
														uploadtreasure_p.setImageBitmap(loadedImage);
													};

													@Override
													public void onLoadingFailed(
															String imageUri,
															View view,
															FailReason failReason) {
														super.onLoadingFailed(
																imageUri, view,
																failReason);
													}
												});
									}
								}
								// 视频地址
								videopath = detailObject.getString("video");
								// The text view is what save validates and reads, so this stored
								// address is what passes the empty-path check when no new video is
								// picked.
								videopath_tx.setText(videopath);
								/** 加载宝贝名称 */
								String goodname_ = detailObject
										.getString("goodname");
								ed_name.setText(goodname_);

								/** 加载宝贝价格 */
								String price_ = detailObject.getString("price");
								ed_price.setText(price_);

								/** 加载宝贝数量 */
								String count_ = detailObject.getString("count");
								ed_count.setText(count_);

								/** 加载宝贝运费 */
								String deliverfee_ = detailObject
										.getString("deliverfee");
								ed_deliverfee.setText(deliverfee_);

								/** 加载宝贝描述 */
								String detail_ = detailObject
										.getString("descript");
								ed_detail.setText(detail_);
							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(EditTreasureVideoActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
							if (loadingDialog != null&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					}

				});
	}
	/**
	 * 加载风格
	 */
	private void loadStyle() {
		// Fetches the top-level style list with pid "0". Here the vcode hashes MD5("2") before
		// MD5("0"), so the fixed parameter comes first.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("pid", "0");
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5("2") + Md5Utils.MD5("0"))));
		httpUtils.send(HttpMethod.POST, UrlPath.STYLE_URL, params,
				new RequestCallBack<String>() {
					private UploadStyleAdapter uploadStyleAdapter;

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(EditTreasureVideoActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							// Each entry in rs needs sid, sname and spid strings. One missing key
							// stops the loop, keeps the earlier entries in styleLists and skips
							// the adapter setup below.
							JSONArray mtgoodArray = jsonObject.getJSONArray("rs");
							for (int i = 0; i < mtgoodArray.length(); i++) {
								JSONObject object = (JSONObject) mtgoodArray.get(i);
								String mid = object.getString("sid");
								String mname = object.getString("sname");
								String mpid = object.getString("spid");
								StyleEntity material = new StyleEntity(mid, mname, mpid, false);
								styleLists.add(material);
							}
							// 风格一级分类
							 uploadStyleAdapter = new UploadStyleAdapter(EditTreasureVideoActivity.this, styleLists);
							spinner_style_one.setAdapter(uploadStyleAdapter);
							// The entry whose sid equals the stored style is preselected. If
							// nothing matches, no explicit selection is made.
							int k = styleLists.size();
							for (int i = 0; i < k; i++) {
								StyleEntity entity = styleLists.get(i);
								String id = entity.getSid();
								if (style_.equals(id)) {
									spinner_style_one.setSelection(i, true);
									break;
								}
							}
							// 风格分类监听事件
							spinner_style_one.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									styleEntity = styleLists.get(position);
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					}
				});
	}
	/**
	 * 加载材质一级分类
	 */
	private void loadMaterialOne() {
		// Fetches the first-level materials with pid "0". The vcode is built the same way as in
		// loadStyle.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("pid", "0");
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5("2") + Md5Utils.MD5("0"))));
		httpUtils.send(HttpMethod.POST, UrlPath.MATERIAL_ONE_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(EditTreasureVideoActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT)
								.show();
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							JSONArray mtgoodArray = jsonObject.getJSONArray("rs");
							for (int i = 0; i < mtgoodArray.length(); i++) {
								JSONObject object = (JSONObject) mtgoodArray.get(i);
								String mid = object.getString("mid");
								String mname = object.getString("mname");
								String mpid = object.getString("mpid");
								Material material = new Material(mid, mname,mpid, false);
								materialOnes.add(material);
							}
							// 材质一级分类
							adapter = new UploadMateraCategoryAdapter(EditTreasureVideoActivity.this, materialOnes);
							spinner_01.setAdapter(adapter);
							int k = materialOnes.size();
							for (int i = 0; i < k; i++) {
								Material material = materialOnes.get(i);
								String id = material.getMid();
								// On the entry matching the stored first-level id, the spinner is
								// preselected, materialOne is set, and the matching second-level
								// list is requested right away.
								if (material1.equals(id)) {
									spinner_01.setSelection(i, true);
									materialOne = materialOnes.get(i);
									materialTwos.clear();
									// The second-level list is emptied and any existing adapter is
									// notified, so stale rows from a previous parent are not shown
									// while the new list loads.
									if (spinner_02.getAdapter() != null) ((UploadMateraCategoryAdapter) spinner_02.getAdapter()).notifyDataSetChanged();
									loadMaterialTwo(materialOnes.get(i));
									break;
								}
							}
							// 材质一级分类监听事件
							spinner_01.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									// The comparison is by reference. A report for the entry
									// already held in materialOne, such as the preselected one, is
									// ignored, so it neither sets isChange nor starts a duplicate
									// second-level load.
									if (materialOnes.get(position) == materialOne) {
										return;
									}
									// Marking the change stops loadMaterialTwo from reselecting
									// the stored second-level id, which belongs to the old parent.
									isChange = true;
									materialOne = materialOnes.get(position);
									materialTwos.clear();
									if (spinner_02.getAdapter() != null) ((UploadMateraCategoryAdapter) spinner_02.getAdapter()).notifyDataSetChanged();
									loadMaterialTwo(materialOne);

								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					}
				});
	}
	/**
	 * 加载材质二级分类
	 * @param materialOne
	 */
	private void loadMaterialTwo(Material materialOne) {
		// Fetches the children of the given first-level material from the same endpoint as
		// loadMaterialOne, with pid set to its mid. For mid "8" the vcode is MD5(MD5("2") +
		// MD5("8")).
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("pid", materialOne.getMid());
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode",
				Md5Utils.MD5(Md5Utils.MD5("2") + Md5Utils.MD5(materialOne.getMid()))));
		httpUtils.send(HttpMethod.POST, UrlPath.MATERIAL_ONE_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(EditTreasureVideoActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							JSONArray mtgoodArray = jsonObject.getJSONArray("rs");
							for (int i = 0; i < mtgoodArray.length(); i++) {
								JSONObject object = (JSONObject) mtgoodArray.get(i);
								String mid = object.getString("mid");
								String mname = object.getString("mname");
								String mpid = object.getString("mpid");
								Material material = new Material(mid, mname,mpid, false);
								materialTwos.add(material);
							}
							// 材质二级分类
							adapter = new UploadMateraCategoryAdapter(EditTreasureVideoActivity.this, materialTwos);
							spinner_02.setAdapter(adapter);
							// Only the first load, before any user change, reselects the stored
							// second-level material.
							if (!isChange) {
								int k = materialTwos.size();
								for (int i = 0; i < k; i++) {
									Material material = materialTwos.get(i);
									String id = material.getMid();
									if (material_.equals(id)) {
										spinner_02.setSelection(i, true);
										break;
									}
								}
							}
							// 材质二级分类监听事件
							spinner_02.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									// The chosen entry becomes the material submitted as the
									// material parameter on save.
									materialTwo = materialTwos.get(position);
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});

						} catch (Exception e) {
							e.printStackTrace();
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					}
				});
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		// Looks up every view that the other methods write to or listen on. It must run after
		// setContentView.
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		sure = (TextView) findViewById(R.id.sure_button);
		spinner_01 = (Spinner) findViewById(R.id.spinner_01);
		spinner_02 = (Spinner) findViewById(R.id.spinner_02);
		spinner_style_one = (Spinner) findViewById(R.id.spinner_style_one);
		uploadtreasure_p = (ImageView) findViewById(R.id.uploadtreasure_p);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_count = (EditText) findViewById(R.id.ed_count);
		ed_price = (EditText) findViewById(R.id.ed_price);
		ed_detail = (EditText) findViewById(R.id.ed_detail);
		ed_deliverfee = (EditText) findViewById(R.id.ed_deliverfee);
		videopath_tx = (TextView) findViewById(R.id.videopath);
		editvideobutton = (TextView) findViewById(R.id.editvideobutton);
	}

	private void setOnClickListener() {
		// 点击视频
		editvideobutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getVideo();
			}
		});

		// 点击进入个人中心或登陆界面
		rl1_iv_right.setOnClickListener(new OnClickListener() {
			private String uid;
			private Intent intent;
			@Override
			public void onClick(View view) {
				// An empty uid cookie sends the user to the login screen. Otherwise the user goes
				// to the user center.
				uid = CookieTask.getCookie("uid",EditTreasureVideoActivity.this);
				if (TextUtils.isEmpty(uid)) {
					intent = new Intent(EditTreasureVideoActivity.this,UserloginActivity.class);
				} else {
					intent = new Intent(EditTreasureVideoActivity.this,UsercenterActivity.class);
				}
				startActivity(intent);
			}
		});
		// 点击返回
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 点击主图
		uploadtreasure_p.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				getPhoto();

			}
		});

		// 点击保存
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The inputs are trimmed, so a field holding only spaces counts as empty and fails
				// the checks below.
				final String name = ed_name.getText().toString().trim();
				final String count = ed_count.getText().toString().trim();
				final String price = ed_price.getText().toString().trim();
				final String detail = ed_detail.getText().toString().trim();
				final String deliverfee = ed_deliverfee.getText().toString().trim();
				final String videopath = videopath_tx.getText().toString().trim();
				// The checks run in a fixed order, and only the first failing one shows its toast.
				if (TextUtils.isEmpty(videopath)) {
					Toast.makeText(EditTreasureVideoActivity.this, "视频地址不能为空", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(name)) {
					Toast.makeText(EditTreasureVideoActivity.this, "请输入宝贝名称", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(price)) {
					Toast.makeText(EditTreasureVideoActivity.this, "请输入价格", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(count)) {
					Toast.makeText(EditTreasureVideoActivity.this, "请输入数量", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(deliverfee)) {
					Toast.makeText(EditTreasureVideoActivity.this, "请输入运费", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(detail)) {
					Toast.makeText(EditTreasureVideoActivity.this, "请输入详细描述", Toast.LENGTH_SHORT).show();
				} else if (materialTwo == null || styleEntity == null) {
					Toast.makeText(EditTreasureVideoActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
				} else {
					// A new dialog replaces the field, so the callbacks below dismiss this upload
					// dialog rather than the loading one.
					loadingDialog = new LoadingDialog(EditTreasureVideoActivity.this, "上传中");
					loadingDialog.show();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 编辑提交到网络的对象
							RequestParams requestParams = new RequestParams();
							// The picture is attached only after a new one was accepted in
							// onActivityResult. Otherwise the server receives no pic part.
							if (isSelectFirstPhoto) {
								requestParams.addBodyParameter("pic", fistPhotoFile);
							}
							// The video is sent as a file only when a new one was returned. The
							// stored remote address itself is not sent in any parameter.
							if (isVideo) {
								File videfile = new File(videopath);
								requestParams.addBodyParameter("video", videfile);
							}
							requestParams.addBodyParameter(new BasicNameValuePair("source", "2"));
							 
							 // The form fields go out as id, name, count, price, deliverfee and
							 // content, alongside the second-level material mid and the style sid.
							 requestParams.addBodyParameter("id", id + "");
							 requestParams.addBodyParameter("name", name);
							 requestParams.addBodyParameter("count", count);
							 requestParams.addBodyParameter("price",price);
							 requestParams.addBodyParameter("deliverfee",deliverfee);
							 requestParams.addBodyParameter("material",materialTwo.getMid());
							 requestParams.addBodyParameter("style",styleEntity.getSid());
							 requestParams.addBodyParameter("content",detail);
							 // This vcode uses the same MD5(MD5(id) + MD5("2")) scheme as the
							 // detail request in initData.
							 requestParams.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils .MD5(id) + Md5Utils.MD5("2"))));
							// 创建Message对象
							final Message msg = Message.obtain();
							HttpUtils httpUtils = new HttpUtils();
							httpUtils.send(
									HttpMethod.POST,
									UrlPath.USER_TREASURE_VIDEO_EDIT,
									requestParams,
									new RequestCallBack<String>() {

										@Override
										public void onFailure(HttpException e, String netStr) {
											// 网络请求失败
											msg.what = NET_ERROR;
											msg.obj = netStr;
											handler.sendMessage(msg);
											if (loadingDialog != null && loadingDialog.isShowing()) {
												loadingDialog.dismiss();
											}
										}

										@Override
										public void onSuccess(ResponseInfo<String> res) {
											JSONObject jsonObject;
											try {
												jsonObject = new JSONObject(res.result);
												String status = jsonObject.getString("status");
												if (status.equals("ok")) {
													// 修改成功
													msg.what = UPLOAD_OK;
													handler.sendMessage(msg);
													// The activity finishes right after the message is
													// queued. The toast uses the application context, so
													// it is still shown.
													finish();
												} else {
													// 有错误
													String msgStr = jsonObject.getString("msg");
													msg.what = UPLOAD_ERROR;
													msg.obj = msgStr;
													handler.sendMessage(msg);
												}
												if (loadingDialog != null && loadingDialog.isShowing()) {
													loadingDialog.dismiss();
												}
											} catch (JSONException e1) {
												// A reply that is not valid JSON, or that lacks
												// status or msg, is reported with a fixed failure
												// text.
												e1.printStackTrace();
												msg.what = UPLOAD_ERROR;
												msg.obj = "修改失败";
												handler.sendMessage(msg);
												if (loadingDialog != null && loadingDialog.isShowing()) {
													loadingDialog.dismiss();
												}
											}
										}
									});
						}
					}).start();
				}
			}
		});
	}

	public void getPhoto() {
		// The chooser dialog is built on first use and reused, and it is shown only if not already
		// on screen.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The first item (take a photo) sends "1" and any other item (pick from album)
					// sends "2", matching the pictureCome comment above.
					if (which == 0) {
						pictureCome = "1";
					} else {
						pictureCome = "2";
					}
					Intent intentChoice = new Intent(EditTreasureVideoActivity.this, GetPhotoActivity.class);
					intentChoice.putExtra("pictureCome", pictureCome);
					intentChoice.putExtra("Configue", Configue);
					// The result returns to onActivityResult under GET_PICTURE.
					startActivityForResult(intentChoice, GET_PICTURE);
				}
			}).create();
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Both menu items launch GetVideoActivity for GET_VIDEO. They differ only in the videoCome
	 * value, "1" for recording and "2" for picking an existing video.
	 */
	public void getVideo() {
		if (dialogVideo == null) {
			dialogVideo = new AlertDialog.Builder(this).setItems(new String[]{"自己录制视频", "选择已拍视频"}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						videoCome = "1";
						Intent intent2 = new Intent(EditTreasureVideoActivity.this, GetVideoActivity.class);
						intent2.putExtra("videoCome", videoCome);
						startActivityForResult(intent2, GET_VIDEO);
					} else {
						videoCome = "2";
						Intent intent2 = new Intent(EditTreasureVideoActivity.this, GetVideoActivity.class);
						intent2.putExtra("videoCome", videoCome);
						startActivityForResult(intent2, GET_VIDEO);
					}
				}
			}).create();
		}
		if (!dialogVideo.isShowing()) {
			dialogVideo.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only result code 300 with a non-null intent is accepted, so a cancelled picker leaves
		// the current path unchanged.
		if (requestCode == GET_VIDEO && resultCode == 300) {
			if (intent != null) {
				isVideo = true;
				// This local variable shadows the field, so the videopath field keeps the address
				// from the detail load. Only the text view changes.
				String videopath = intent.getStringExtra("videopath");
				videopath_tx.setText(videopath);

			}
		}
		if (requestCode == GET_PICTURE && resultCode == 300) {
			if (intent != null) {
				String photopath = intent.getStringExtra("photopath");
				File photofile = null;
				try {
					photofile = new File(new URI(photopath));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				if (photofile != null) {
					// The file is decoded first to confirm it is a readable image before it is
					// marked for upload. On failure a toast is shown and the previous selection
					// stays.
					Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(photofile));
					if (bitmap != null) {
						isSelectFirstPhoto = true;
						fistPhotoFile = photofile;
						uploadtreasure_p.setImageBitmap(bitmap);
					} else {
						Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Opens the URI through the ContentResolver and decodes it at full resolution without
	 * sampling, so a 4000x3000 photo takes about 48,000,000 bytes as ARGB_8888. It returns null
	 * when the stream cannot be opened or BitmapFactory cannot decode it, and the stream is closed
	 * in finally either way.
	 */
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

}
