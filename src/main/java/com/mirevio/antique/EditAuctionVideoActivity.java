/*
 * Loads an existing auction listing that carries a video, lets the user edit it, and posts the
 * edited listing back. onCreate reads the listing id from the intent, binds the views, requests
 * the listing detail and wires the click handlers. The detail response fills the form and starts
 * the first-level category and style requests, and the first-level response in turn starts the
 * second-level request for the matching parent. The server ids kept in material1, material_ and
 * style_ preselect the spinners, while materialTwo and styleEntity hold what the submit sends. The
 * photo and video pickers return through onActivityResult and set the flags that decide which
 * files the upload attaches.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

public class EditAuctionVideoActivity extends Activity {

	private LoadingDialog loadingDialog;
	private TextView tv_back;
	private TextView rl1_iv_right;
	private TextView sure;
	private ImageView qt_p;
	private ImageView js_p;
	private LinearLayout qt;
	private LinearLayout js;
	/**
	 * Set from the detail response. A value of 1 or 2 decides which of qt_p and js_p gets the
	 * selected icon, and any other value leaves both icons as laid out.
	 */
	private int salemode = 0;
	private EditText ed_name;
	private EditText ed_count;
	private EditText ed_priceinterval;
	private EditText ed_pricestart;
	private EditText ed_detail;
	private EditText ed_deliverfee;
	private TextView videopath_tx;
	private TextView editvideobutton;
	/**
	 * Video string from the detail response, also copied into videopath_tx. The submit reads the
	 * path back from videopath_tx rather than from this field.
	 */
	private String videopath;

	private Spinner spinner_02;

	private Spinner spinner_01;
	/**
	 * First-level category currently chosen. Its identity is compared in the spinner_01 listener
	 * so that a report of the same item triggers no reload.
	 */
	private Material materialOne;
	/**
	 * Second-level category sent as material on submit. It starts as a placeholder built from the
	 * server's material id, so a submit can still send that id if the second-level list never
	 * loads.
	 */
	private Material materialTwo;
	/**
	 * Reassigned by both the first-level and the second-level load, so it holds whichever adapter
	 * was built last.
	 */
	private UploadMateraCategoryAdapter adapter;
	/**
	 * Filled by appending in the load callbacks. Only materialTwos is cleared before a reload.
	 */
	private ArrayList<Material> materialOnes = new ArrayList<Material>();
	private ArrayList<Material> materialTwos = new ArrayList<Material>();
	private ArrayList<StyleEntity> styleLists = new ArrayList<StyleEntity>();
	/**
	 * Style sent on submit. Like materialTwo, it starts as an id-only placeholder from the detail
	 * response and is replaced by whatever spinner_style_one reports.
	 */
	private StyleEntity styleEntity;

	/**
	 * Request code for GetPhotoActivity. onActivityResult acts on it only when the result code is
	 * 300.
	 */
	private static final int GET_PICTURE = 100;
	private String pictureCome;
	private String videoCome;
	private File file;
	private AlertDialog dialog;
	private ImageView uploadtreasure_p;
	/**
	 * Every picture URL from the detail response, in server order. Only the first one is displayed
	 * here.
	 */
	private ArrayList<String> picUrls = new ArrayList<String>();
	/**
	 * Listing id from the intent extra "id". It is sent in the detail request and the upload, and
	 * is hashed into both vcodes.
	 */
	private String id;

	// 原来二级分类，分类
	protected String material_;
	// 原来一级分类
	protected String material1;
	// 原来风格
	protected String style_;
	/**
	 * Once set to true it is never reset in this class, so every later second-level load keeps the
	 * spinner's default instead of restoring material_.
	 */
	private boolean isChange = false; // 用来标识 是否修改了分类,如果是就不用复原二级分类了
	private Spinner spinner_style_one;
	// 拍照
	private File fistPhotoFile = null;
	/**
	 * Set once GetVideoActivity returns a video. Only then does the upload attach the path in
	 * videopath_tx as a file; otherwise no video part is sent.
	 */
	private boolean isVideo = false;

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.market_antique_default_logo) // 设置图片下载期间显示的图片
			.showImageForEmptyUri(R.drawable.market_antique_default_logo) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.market_antique_default_logo) // 设置图片加载或解码过程中发生错误显示的图片
			.resetViewBeforeLoading(false) // 设置图片在下载前是否重置，复位
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 设置图片以如何的编码方式显示
			.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
			.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
			.build(); // 构建完成

	/**
	 * True once a picked photo has decoded. The submit then attaches fistPhotoFile as the pic
	 * part; otherwise no pic part is sent.
	 */
	public boolean first = false;
	/**
	 * Message codes that the upload callbacks post to handler.
	 */
	private final int NET_ERROR = 1;
	private final int UPLOAD_OK = 2;
	private final int UPLOAD_ERROR = 3;
	/**
	 * Passed unchanged as the "Configue" extra to GetPhotoActivity. This class assigns it only
	 * here.
	 */
	private int Configue = 0;
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may show toasts. NET_ERROR and UPLOAD_ERROR call toString on msg.obj, so their
	 * senders must set obj. UPLOAD_OK shows fixed text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_ERROR:
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_OK:
				Toast.makeText(getApplicationContext(), "修改成功",
						Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_ERROR:
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Built lazily by getVideo and reused on later taps.
	 */
	private AlertDialog dialogVideo;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_auction_video);
		id = this.getIntent().getStringExtra("id");
		loadingDialog = new LoadingDialog(EditAuctionVideoActivity.this, "载入中");
		loadingDialog.setCanceledOnTouchOutside(false);
		initView();
		initData();
		setOnClickListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Posts the id and source "2" to the detail endpoint, signed with vcode = MD5(MD5(id) +
	 * MD5("2")). The response fills the form and chains the category and style loads.
	 */
	private void initData() {
		loadingDialog.show();
		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();

		params.addBodyParameter(new BasicNameValuePair("id", String.valueOf(id)
				+ ""));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// The hash order here is id first, then source. The category and style requests hash
		// source first, then pid, so each request keeps its own order.
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5(String.valueOf(id)) + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				UrlPath.HOST + "/api/angoods_detail_w.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(EditAuctionVideoActivity.this,
								"数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}

					private UploadStyleAdapter uploadStyleAdapter;

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						// Dismissed before parsing, so the spinner loads started below run without
						// the dialog.
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}

						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(arg0.result);
							String state = jsonObject.getString("status");
							// Any status other than "ok" shows the server's msg and leaves the
							// form empty.
							if (state.equals("ok")) { // 成功
								JSONObject detailObject = jsonObject
										.getJSONObject("data");
								material_ = detailObject.getString("material");
								style_ = detailObject.getString("style");
								material1 = detailObject
										.getString("material1");

								styleEntity = new StyleEntity(style_, null,
										null, true);
								// The placeholders carry only ids. Both list loads start here,
								// before the rest of the response is parsed, so they still run if
								// a later field fails to parse.
								materialTwo = new Material(material_, null,
										null, true);

								// 一级分类,分类
								loadMaterialOne();
								// 风格
								loadStyle();

								// 照片
								JSONArray picArray = detailObject
										.getJSONArray("pic");
								// Each array element is cast to String. A non-string element
								// throws into the catch below, and the fields after it stay
								// unfilled.
								int piclen = picArray.length();
								for (int i = 0; i < piclen; i++) {
									String picStr = (String) picArray.get(i);
									picUrls.add(picStr);

								}

								// 显示第一张图片
								if (piclen > 0
										&& !TextUtils.isEmpty(picUrls.get(0))) {

									// 加载图片
									ImageLoader.getInstance().displayImage(
											picUrls.get(0), uploadtreasure_p,
											options,
											new SimpleImageLoadingListener() {
												// Sets the decoded bitmap on the view again once
												// loading completes.
												@Override
												public void onLoadingComplete(
														String imageUri,
														View view,
														final Bitmap loadedImage) {
													super.onLoadingComplete(
															imageUri, view,
															loadedImage);
													uploadtreasure_p
															.setImageBitmap(loadedImage);
												}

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
								// 视频地址
								videopath = detailObject.getString("video");
								// Shows the server's video string. A submit without a new video
								// sends only this text's emptiness check, not a file, because
								// isVideo is still false.
								videopath_tx.setText(videopath);

								// 销售方式
								String salemode_ = detailObject
										.getString("salemode");
								// A non-numeric salemode throws NumberFormatException into the
								// catch below. That leaves the name, count, prices, fee and
								// description fields empty.
								salemode = Integer.parseInt(salemode_);
								// Example: salemode "2" gives qt_p the pay_method_icon and js_p
								// the default_address_icon, and "1" swaps them.
								if (salemode == 2) {
									qt_p.setBackgroundResource(R.drawable.pay_method_icon);
									js_p.setBackgroundResource(R.drawable.default_address_icon);
								}
								if (salemode == 1) {
									js_p.setBackgroundResource(R.drawable.pay_method_icon);
									qt_p.setBackgroundResource(R.drawable.default_address_icon);
								}

								// 商品名称
								String goodname_ = detailObject
										.getString("goodname");
								ed_name.setText(goodname_);

								// 商品数量
								String count_ = detailObject.getString("count");
								ed_count.setText(count_);

								// 起始价
								String pricestart_ = detailObject
										.getString("pricestart");
								ed_pricestart.setText(pricestart_);

								// 价格区间
								String priceinterval_ = detailObject
										.getString("priceinterval");
								ed_priceinterval.setText(priceinterval_);

								// 运费
								String deliverfee_ = detailObject
										.getString("deliverfee");
								ed_deliverfee.setText(deliverfee_);

								// 详细描述
								String detail_ = detailObject
										.getString("descript");
								ed_detail.setText(detail_);

							} else {
								// On this path materialTwo and styleEntity stay null, so a later
								// submit stops at their null check.
								String msg = jsonObject.getString("msg");
								Toast.makeText(EditAuctionVideoActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}

						} catch (Exception e) {
							// Parse errors are only logged. The dialog is dismissed so the screen
							// is not left blocked.
							e.printStackTrace();
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}

					}

				});

	}

	// 加载风格
	private void loadStyle() {
		// Fetches the top-level style list (pid "0"), fills spinner_style_one, and selects the
		// entry whose sid equals style_ from the detail.
		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("pid", "0");
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5("2") + Md5Utils.MD5(nameValuePairs.getValue()))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.STYLE_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(EditAuctionVideoActivity.this,
								"数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}

					private UploadStyleAdapter uploadStyleAdapter;

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							JSONArray mtgoodArray = jsonObject
									.getJSONArray("rs");
							for (int i = 0; i < mtgoodArray.length(); i++) {
								JSONObject object = (JSONObject) mtgoodArray
										.get(i);
								String mid = object.getString("sid");
								String mname = object.getString("sname");
								String mpid = object.getString("spid");
								StyleEntity material = new StyleEntity(mid,
										mname, mpid, false);
								// The list is appended to and never cleared here.
								styleLists.add(material);
							}
							uploadStyleAdapter = new UploadStyleAdapter(
									EditAuctionVideoActivity.this, styleLists);
							spinner_style_one.setAdapter(uploadStyleAdapter);

							int k = styleLists.size();
							for (int i = 0; i < k; i++) {
								StyleEntity m_t = styleLists.get(i);
								// Only the first matching sid is selected. If none matches, the
								// spinner keeps its default position.
								if (style_.equals(m_t.getSid())) {
									spinner_style_one.setSelection(i, true);
									break;
								}
							}

							// The listener is attached after the preselection. From then on,
							// styleEntity takes the full entry the spinner reports, replacing the
							// id-only placeholder.
							spinner_style_one
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											styleEntity = styleLists
													.get(position);

										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {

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

	// 加载一级分类
	private void loadMaterialOne() {
		// Fetches the first-level categories (pid "0") into spinner_01. It then selects the entry
		// matching material1 and loads that entry's children.
		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("pid", "0");
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5("2") + Md5Utils.MD5(nameValuePairs.getValue()))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.MATERIAL_ONE_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(EditAuctionVideoActivity.this,
								"数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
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
							JSONArray mtgoodArray = jsonObject
									.getJSONArray("rs");
							for (int i = 0; i < mtgoodArray.length(); i++) {
								JSONObject object = (JSONObject) mtgoodArray
										.get(i);
								String mid = object.getString("mid");
								String mname = object.getString("mname");
								String mpid = object.getString("mpid");
								Material material = new Material(mid, mname,
										mpid, false);
								materialOnes.add(material);
							}
							adapter = new UploadMateraCategoryAdapter(
									EditAuctionVideoActivity.this, materialOnes);
							spinner_01.setAdapter(adapter);

							int k = materialOnes.size();
							for (int i = 0; i < k; i++) {
								Material m_t = materialOnes.get(i);
								// On the first match, this selects the entry and remembers it in
								// materialOne. It then empties materialTwos and starts the child
								// load, so spinner_02 does not keep rows from another parent.
								if (material1.equals(m_t.getMid())) {
									spinner_01.setSelection(i, true);
									materialOne = materialOnes.get(i);
									materialTwos.clear();
									// Notifies spinner_02's adapter, if one has been set yet, that
									// materialTwos was emptied.
									if (spinner_02.getAdapter() != null) ((UploadMateraCategoryAdapter) spinner_02.getAdapter()).notifyDataSetChanged();
									loadMaterialTwo(materialOnes.get(i));
									break;
								}
							}

							spinner_01
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// Reference comparison. A report of the item already
											// held, such as the one just restored from material1,
											// returns early and keeps the restored second-level
											// choice.
											if (materialOnes.get(position) == materialOne) {
												return;
											}
											// Marks the user's change so that loadMaterialTwo
											// skips restoring material_.
											isChange = true; // 已经修改了
											materialOne = materialOnes
													.get(position);
											materialTwos.clear();
											if (spinner_02.getAdapter() != null) ((UploadMateraCategoryAdapter) spinner_02.getAdapter()).notifyDataSetChanged();
											loadMaterialTwo(materialOne);
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {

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

	// 加载二级分类
	private void loadMaterialTwo(Material materialOne) {
		// Loads the children of the given first-level entry. Its mid is used as pid both in the
		// body and in the vcode. The parameter shadows the field of the same name.
		HttpUtils httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("pid",
				materialOne.getMid());
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5("2") + Md5Utils.MD5(materialOne.getMid()))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.MATERIAL_ONE_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(EditAuctionVideoActivity.this,
								"数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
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
							JSONArray mtgoodArray = jsonObject
									.getJSONArray("rs");
							for (int i = 0; i < mtgoodArray.length(); i++) {
								JSONObject object = (JSONObject) mtgoodArray
										.get(i);
								String mid = object.getString("mid");
								String mname = object.getString("mname");
								String mpid = object.getString("mpid");
								Material material = new Material(mid, mname,
										mpid, false);
								// Appends to materialTwos. Both callers clear the list before
								// calling, so it holds only this parent's children.
								materialTwos.add(material);
							}
							// A new adapter over materialTwos replaces the one on spinner_02 for
							// each load.
							adapter = new UploadMateraCategoryAdapter(
									EditAuctionVideoActivity.this, materialTwos);
							spinner_02.setAdapter(adapter);

							// Example: on the initial load, material1 selects the parent, and this
							// loop selects the child whose mid equals material_. After the user
							// picks another parent, isChange is true and the new list keeps its
							// default position.
							if (!isChange) { // 默认得从服务器拿 一级分类和二级分类
												// 否则用户选择了一级分类就不能用了

								int k = materialTwos.size();
								for (int i = 0; i < k; i++) {
									Material m_t = materialTwos.get(i);
									if (material_.equals(m_t.getMid())) {
										spinner_02.setSelection(i, true);
										break;
									}
								}
							}

							spinner_02
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// The reported child becomes the material sent on
											// submit.
											materialTwo = materialTwos
													.get(position);
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {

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

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		sure = (TextView) findViewById(R.id.sure);
		qt_p = (ImageView) findViewById(R.id.qt_p);
		js_p = (ImageView) findViewById(R.id.js_p);
		qt = (LinearLayout) findViewById(R.id.qt);
		js = (LinearLayout) findViewById(R.id.js);

		spinner_01 = (Spinner) findViewById(R.id.spinner_01);
		spinner_02 = (Spinner) findViewById(R.id.spinner_02);

		spinner_style_one = (Spinner) findViewById(R.id.spinner_style_one);

		uploadtreasure_p = (ImageView) findViewById(R.id.uploadtreasure_p);
		ed_name = (EditText) findViewById(R.id.ed_name);
		ed_priceinterval = (EditText) findViewById(R.id.ed_priceinterval);
		ed_count = (EditText) findViewById(R.id.ed_count);
		ed_pricestart = (EditText) findViewById(R.id.ed_pricestart);
		ed_detail = (EditText) findViewById(R.id.ed_detail);
		ed_deliverfee = (EditText) findViewById(R.id.ed_deliverfee);
		videopath_tx = (TextView) findViewById(R.id.videopath);
		editvideobutton = (TextView) findViewById(R.id.editvideobutton);
	}

	private void setOnClickListener() {
		editvideobutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVideo();
			}
		});
		// Opens the login screen when the "uid" cookie is empty, and the user center otherwise.
		rl1_iv_right.setOnClickListener(new View.OnClickListener() {
			private String uid;
			private Intent intent;

			public void onClick(View arg0) {
				uid = CookieTask.getCookie("uid",
						EditAuctionVideoActivity.this);
				if (TextUtils.isEmpty(uid)) {
					intent = new Intent(EditAuctionVideoActivity.this,
							UserloginActivity.class);
				} else {
					intent = new Intent(EditAuctionVideoActivity.this,
							UsercenterActivity.class);
				}
				startActivity(intent);
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closes the editor without saving.
				finish();
			}
		});

		uploadtreasure_p.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getPhoto();
			}
		});

		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// All fields are trimmed. The local videopath shadows the field and holds what
				// videopath_tx currently shows.
				final String name = ed_name.getText().toString().trim();
				final String priceinterval = ed_priceinterval.getText()
						.toString().trim();
				final String count = ed_count.getText().toString().trim();
				final String pricestart = ed_pricestart.getText().toString()
						.trim();

				final String detail = ed_detail.getText().toString().trim();
				final String deliverfee = ed_deliverfee.getText().toString()
						.trim();
				final String videopath = videopath_tx.getText().toString()
						.trim();

				// The checks run in this order, and the first empty field stops the submit with
				// its own toast. Only emptiness is checked, not number format.
				if (TextUtils.isEmpty(videopath)) {
					Toast.makeText(EditAuctionVideoActivity.this, "视频地址不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(name)) {
					Toast.makeText(EditAuctionVideoActivity.this, "请输入宝贝名称",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(count)) {
					Toast.makeText(EditAuctionVideoActivity.this, "请输入数量",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(pricestart)) {
					Toast.makeText(EditAuctionVideoActivity.this, "请输入起始价",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(priceinterval)) {
					Toast.makeText(EditAuctionVideoActivity.this, "请输入价格区间",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(deliverfee)) {
					Toast.makeText(EditAuctionVideoActivity.this, "请输入运费",
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (TextUtils.isEmpty(detail)) {
					Toast.makeText(EditAuctionVideoActivity.this, "请输入详细描述",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Both values are null only if the detail request did not succeed, so the
				// network-error text is shown.
				if (materialTwo == null || styleEntity == null) {
					Toast.makeText(EditAuctionVideoActivity.this,
							"数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
					return;
				}

				// Replaces the field with a new dialog, so the callbacks and onDestroy dismiss
				// this one.
				loadingDialog = new LoadingDialog(EditAuctionVideoActivity.this,
						"上传中");
				loadingDialog.show();
				// The request parameters, including any file parts, are assembled off the main
				// thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						RequestParams requestParams = new RequestParams();
						// Attaches the new photo only when one has decoded since the screen
						// opened.
						if (first) {
							requestParams.addBodyParameter("pic",
									fistPhotoFile);
						}
						// The file is built from the path that GetVideoActivity returned, which is
						// the text now shown in videopath_tx.
						if (isVideo) {
							File videfile = new File(videopath);
							requestParams.addBodyParameter("video", videfile);
						}
						requestParams.addBodyParameter(new BasicNameValuePair("source", "2"));
						requestParams.addBodyParameter("id", String.valueOf(id)
								+ "");
						requestParams.addBodyParameter("name", name);

						requestParams.addBodyParameter("priceinterval",
								priceinterval);
						requestParams.addBodyParameter("count", count);
						requestParams.addBodyParameter("deliverfee", deliverfee);
						requestParams.addBodyParameter("pricestart", pricestart);
						// Sends the second-level id, which is either the placeholder from the
						// detail or the item reported by spinner_02.
						requestParams.addBodyParameter("material",
								materialTwo.getMid());
						requestParams.addBodyParameter("style",
								styleEntity.getSid());
						requestParams.addBodyParameter("content", detail);

						// Same signature as the detail request: MD5(MD5(id) + MD5("2")).
						requestParams.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
								.MD5(Md5Utils.MD5(id) + Md5Utils.MD5("2"))));

						// A single Message is obtained per submit, and each path through the
						// callbacks sends it exactly once.
						final Message msg = Message.obtain();
						HttpUtils httpUtils = new HttpUtils();
						httpUtils.send(HttpRequest.HttpMethod.POST,
								UrlPath.USER_EDIT_SHOW_VIDEO, requestParams,
								new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException arg0,
											String arg1) {
										// obj carries the failure text, because the handler calls
										// toString on it.
										msg.what = NET_ERROR;
										msg.obj = arg1;
										handler.sendMessage(msg);
										if (loadingDialog != null
												&& loadingDialog.isShowing()) {
											loadingDialog.dismiss();
										}

									}

									@Override
									public void onSuccess(
											ResponseInfo<String> arg0) {
										try {
											JSONObject jsonObject = new JSONObject(
													arg0.result);
											String state = jsonObject
													.getString("status");
											if (state.equals("ok")) { // 成功

												// UPLOAD_OK sets no obj, and the handler does not
												// read obj for this code. finish() closes the editor
												// after the success toast is posted.
												msg.what = UPLOAD_OK;
												handler.sendMessage(msg);
												finish();

											} else {
												// A non-ok status shows the server's msg and keeps
												// the editor open for another try.
												String msgStr = jsonObject
														.getString("msg");
												msg.what = UPLOAD_ERROR;
												msg.obj = msgStr;
												handler.sendMessage(msg);
											}
											if (loadingDialog != null
													&& loadingDialog
															.isShowing()) {
												loadingDialog.dismiss();
											}
										} catch (JSONException e) {
											e.printStackTrace();
											// A response that is not valid JSON is reported with
											// the generic failure text.
											msg.what = UPLOAD_ERROR;
											msg.obj = "修改失败";
											handler.sendMessage(msg);
											if (loadingDialog != null
													&& loadingDialog
															.isShowing()) {
												loadingDialog.dismiss();
											}
										}
									}
								});

					}
				}).start();

			}
		});
	}

	// 获取视频
	public void getVideo() {
		// Built once and reused. Choice 0 sends videoCome "1" and the other choice sends "2"; both
		// open GetVideoActivity with request code GET_VIDEO.
		if (dialogVideo == null) {
			dialogVideo = new AlertDialog.Builder(this).setItems(new String[] {
					"自己录制视频", "选择已拍视频" },
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								videoCome = "1";
								Intent intent = new Intent(
										EditAuctionVideoActivity.this,
										GetVideoActivity.class);
								intent.putExtra("videoCome", videoCome);
								startActivityForResult(intent, GET_VIDEO);
							} else {
								videoCome = "2";
								Intent intent = new Intent(
										EditAuctionVideoActivity.this,
										GetVideoActivity.class);
								intent.putExtra("videoCome", videoCome);
								startActivityForResult(intent, GET_VIDEO);
							}
						}
					}).create();
		}
		// Skips show() while the dialog is already visible, so repeated taps do not stack it.
		if (!dialogVideo.isShowing()) {
			dialogVideo.show();
		}
	}

	/**
	 * Offers taking a photo ("1") or picking one from the album ("2"), then opens GetPhotoActivity
	 * with that choice and Configue. The dialog is built once and reused.
	 */
	public void getPhoto() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).setItems(new String[] {
					"拍照", "从相册选择" }, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						pictureCome = "1";
					} else {
						pictureCome = "2";
					}
					Intent intent = new Intent(EditAuctionVideoActivity.this,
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

	/**
	 * Request code for GetVideoActivity. Like the photo request, it is acted on only when the
	 * result code is 300.
	 */
	private static final int GET_VIDEO = 400;

	/**
	 * Either request code is handled only with result code 300 and a non-null intent. Any other
	 * result leaves the form and flags as they were.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 视频
		if (requestCode == GET_VIDEO && resultCode == 300) {
			if (intent != null) {
				// isVideo is set even if the extra is missing. In that case setText(null) leaves
				// the text empty, and the submit stops at the empty-path check.
				isVideo = true;
				String videopath = intent.getStringExtra("videopath");
				videopath_tx.setText(videopath);
			}
		}

		// 照相
		if (requestCode == GET_PICTURE && resultCode == 300) {
			if (intent != null) {
				String photopath = intent.getStringExtra("photopath");
				File photofile = null;
				try {
					// photopath must be a URI string. On a syntax error photofile stays null, and
					// nothing changes.
					photofile = new File(new URI(photopath));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				if (photofile != null) {
					// Decoding also serves as a check that the file is a readable image before it
					// is accepted.
					Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(photofile));
					if (bitmap != null) {
						// first and fistPhotoFile change only on a successful decode. A failed
						// pick keeps any earlier photo for the upload.
						first = true;
						fistPhotoFile = photofile;
						uploadtreasure_p.setImageBitmap(bitmap);
					} else {
						Toast.makeText(getApplicationContext(), "获取图片失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Opens the URI through the content resolver and decodes it at full size. The stream is closed
	 * in finally. Returns null if the file cannot be opened or the data cannot be decoded.
	 */
	public Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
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
