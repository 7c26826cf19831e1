/*
 * Collects the details of a listing whose cover photo and video were picked on earlier screens,
 * then sends everything to the server as one multipart request. onCreate reads the photo URI and
 * video path from the launching Intent, fills a style spinner and a first-level material spinner
 * from the server, and picking a first-level material fetches its second-level list into a second
 * spinner. The chosen second-level material and style are kept in fields, which the submit click
 * reads after checking the text inputs in a fixed order. Upload results come back as Messages to a
 * Handler that shows toasts, and on success the flow moves to step 4 and closes earlier screens.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.adapter.UploadMateraCategoryAdapter;
import com.mirevio.antique.adapter.UploadStyleAdapter;
import com.mirevio.antique.bean.Material;
import com.mirevio.antique.bean.StyleEntity;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.LoadingDialog;
import com.mirevio.antique.utils.Md5Utils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传宝贝短视频第三步
 */
public class UploadTreasureVideoStep3Activity extends Activity {

	private TextView tv_back;

	private Spinner spinner_01;
	private Spinner spinner_02;
	private Spinner spinner_style_one;
	private TextView videopath_tx;
	private TextView uploadtreasure_video_next;
	/**
	 * These hold the current selections; materialTwo is reset to null whenever a new first-level
	 * item is picked, so submitting is blocked until a second-level item is reported again.
	 */
	private Material materialOne;
	private Material materialTwo;
	/**
	 * Backing lists for the spinner adapters; the loaders only append to them, so materialTwos is
	 * cleared before each reload.
	 */
	private ArrayList<Material> materialOnes = new ArrayList<Material>();
	private ArrayList<Material> materialTwos = new ArrayList<Material>();
	private ArrayList<StyleEntity> styleLists = new ArrayList<StyleEntity>();
	/**
	 * Reassigned by both material loads, so it holds whichever adapter was built last.
	 */
	private UploadMateraCategoryAdapter adapter;
	private EditText tv_bady_name;
	private EditText tv_baby_price;
	private EditText tv_baby_count;
	private EditText tv_baby_detail_info;
	/**
	 * One dialog is shared by every request; each callback dismisses it only if it is showing, so
	 * whichever startup request answers first hides it while the other may still be running.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Stays null until the style spinner reports a selection; submit refuses to upload while it is
	 * null.
	 */
	private StyleEntity styleEntity;
	/**
	 * Holds a URI string, not a plain path, and is turned into a File through java.net.URI on
	 * submit; onCreate overwrites the "" with the extra, which is null if the extra is absent.
	 */
	private String photoPath = "";
	private File fistPhotoFile = null;
	private EditText ed_deliverfee;
	/**
	 * Shown in videopath_tx; the submit handler reads the path back from that view rather than
	 * from this field.
	 */
	private String videopath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_treasure_video_step3);

		// The previous step must put these extras under exactly these keys.
		photoPath = getIntent().getStringExtra("photoPath");
		videopath = getIntent().getStringExtra("videopath");

		// Must run before the loaders, which use the spinner fields, and after videopath is read,
		// since initView writes it into the text view.
		initView();

		// Created before the two loads because both call show() at once.
		loadingDialog = new LoadingDialog(this, "上传中");
		loadingDialog.setCanceledOnTouchOutside(false);

		// Both requests run at the same time and may answer in either order.
		loadMaterialOne();
		loadStyle();
		setOnClickListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from staying attached to a window that is being
		// destroyed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);

		spinner_01 = (Spinner) findViewById(R.id.spinner_01);
		spinner_02 = (Spinner) findViewById(R.id.spinner_02);

		spinner_style_one = (Spinner) findViewById(R.id.spinner_style_one);

		videopath_tx = (TextView) findViewById(R.id.videopath);
		// This view is the source of the video path when submitting.
		videopath_tx.setText(videopath);

		uploadtreasure_video_next = (TextView) findViewById(R.id.uploadtreasure_video_next);

		tv_bady_name = (EditText) findViewById(R.id.tv_bady_name);
		tv_baby_price = (EditText) findViewById(R.id.tv_baby_price);
		tv_baby_count = (EditText) findViewById(R.id.tv_baby_count);
		tv_baby_detail_info = (EditText) findViewById(R.id.tv_baby_detail_info);
		ed_deliverfee = (EditText) findViewById(R.id.ed_deliverfee);
	}

	/**
	 * 加载风格
	 */
	private void loadStyle() {
		// Every path of the callback, whether failure, success or parse error, dismisses the
		// dialog.
		loadingDialog.show();

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Body is pid "0" for the top level, source "2", and vcode = MD5(MD5("2") + MD5("0")), the
		// same layout the material requests use with their own pid.
		NameValuePair nameValuePairs = new BasicNameValuePair("pid", "0");
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source",
				"2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5("2")
						+ Md5Utils.MD5("0"))));

		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.STYLE_URL, params,
				new RequestCallBack<String>() {
					// Kept in the callback so the adapter built on success stays referenced by it.
					private UploadStyleAdapter uploadStyleAdapter;

					@Override
					public void onFailure(HttpException error, String message) {
						if (UploadTreasureVideoStep3Activity.this.loadingDialog != null
								&& UploadTreasureVideoStep3Activity.this.loadingDialog
										.isShowing())
							UploadTreasureVideoStep3Activity.this.loadingDialog
									.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (UploadTreasureVideoStep3Activity.this.loadingDialog != null
								&& UploadTreasureVideoStep3Activity.this.loadingDialog
										.isShowing())
							UploadTreasureVideoStep3Activity.this.loadingDialog
									.dismiss();

						try {
							JSONObject object1 = new JSONObject(
									response.result);
							// Expects an object with an "rs" array whose entries carry sid, sname
							// and spid; a missing key throws JSONException, which goes to the
							// catch and leaves the spinner with no adapter even if some entries
							// were already appended.
							JSONArray mtgoodArray = object1.getJSONArray("rs");
							for (int i = 0; i < mtgoodArray.length(); i++) {
								JSONObject object = (JSONObject) mtgoodArray
										.get(i);
								String mid = object.getString("sid");
								String mname = object.getString("sname");
								String mpid = object.getString("spid");

								StyleEntity material = new StyleEntity(mid,
										mname, mpid, false);
								styleLists.add(material);

							}

							uploadStyleAdapter = new UploadStyleAdapter(
									UploadTreasureVideoStep3Activity.this,
									styleLists);
							spinner_style_one.setAdapter(uploadStyleAdapter);
							// This listener is the only place that sets styleEntity; Android
							// spinners usually report the first item once an adapter is set, so a
							// style is normally chosen without a touch, while an empty list leaves
							// it null.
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
							// Catches JSON errors and cast failures alike; the dialog check
							// repeats here because the success path's dismissal may not have
							// closed it yet.
							e.printStackTrace();
							if (UploadTreasureVideoStep3Activity.this.loadingDialog != null
									&& UploadTreasureVideoStep3Activity.this.loadingDialog
											.isShowing())
								UploadTreasureVideoStep3Activity.this.loadingDialog
										.dismiss();
						}
					}
				});
	}

	/**
	 * 加载原材料一级目录
	 */
	private void loadMaterialOne() {
		loadingDialog.show();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Same pid "0", source "2" and vcode layout as loadStyle, but sent to the material
		// endpoint.
		NameValuePair nameValuePairs = new BasicNameValuePair("pid", "0");
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source",
				"2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5("2")
						+ Md5Utils.MD5("0"))));

		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.MATERIAL_ONE_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String message) {
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
						try {
							JSONObject object1 = new JSONObject(
									response.result);
							JSONArray mtgoodArray = object1.getJSONArray("rs");
							Gson gson = new Gson();
							for (int i = 0; i < mtgoodArray.length(); i++) {
								JSONObject object = (JSONObject) mtgoodArray
										.get(i);
								// Material entries use the keys mid, mname and mpid, unlike the
								// sid/sname/spid keys of styles.
								String mid = object.getString("mid");
								String mname = object.getString("mname");
								String mpid = object.getString("mpid");
								Material material = new Material(mid, mname,
										mpid, false);
								materialOnes.add(material);
							}

							adapter = new UploadMateraCategoryAdapter(
									UploadTreasureVideoStep3Activity.this,
									materialOnes);
							spinner_01.setAdapter(adapter);
							spinner_01
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// Position indexes materialOnes directly, which
											// matches because the adapter was built from that
											// list.
											materialOne = materialOnes
													.get(position);

											// Clearing before the new request keeps a second-level
											// item from the old category from being submitted
											// under the new one; the notify asks the existing
											// second-level adapter, if any, to redraw from the
											// emptied list.
											materialTwo = null;
											materialTwos.clear();
											if (spinner_02.getAdapter() != null) ((UploadMateraCategoryAdapter) spinner_02.getAdapter()).notifyDataSetChanged();

											// Each first-level selection, including the one
											// Android reports when the adapter is set, starts a
											// new second-level request.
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
									&& loadingDialog.isShowing())
								loadingDialog.dismiss();
						}
					}
				});

	}

	/**
	 * 加载原材料二级目录
	 * 
	 * @param materialOne
	 *            所选的原材料一级目录
	 */
	private void loadMaterialTwo(Material materialOne) {

		loadingDialog.show();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// pid is the chosen first-level mid, and vcode hashes it the same way: MD5(MD5("2") +
		// MD5(mid)).
		NameValuePair nameValuePairs = new BasicNameValuePair("pid",
				materialOne.getMid());
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source",
				"2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5("2")
						+ Md5Utils.MD5(materialOne.getMid()))));

		// Same endpoint as the first level; only pid tells the server which level to return.
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.MATERIAL_ONE_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String message) {
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (loadingDialog != null && loadingDialog.isShowing())
							loadingDialog.dismiss();
						try {
							JSONObject object1 = new JSONObject(
									response.result);
							JSONArray mtgoodArray = object1.getJSONArray("rs");
							Gson gson = new Gson();
							for (int i = 0; i < mtgoodArray.length(); i++) {
								JSONObject object = (JSONObject) mtgoodArray
										.get(i);
								String mid = object.getString("mid");
								String mname = object.getString("mname");
								String mpid = object.getString("mpid");
								Material material = new Material(mid, mname,
										mpid, false);
								materialTwos.add(material);
							}

							// A new adapter replaces spinner_02's adapter on each load; it is the
							// one the first-level listener notifies before the next load.
							adapter = new UploadMateraCategoryAdapter(
									UploadTreasureVideoStep3Activity.this,
									materialTwos);

							spinner_02.setAdapter(adapter);
							spinner_02
									.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// The submit handler requires this value and sends its
											// mid as the material id.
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
									&& loadingDialog.isShowing())
								loadingDialog.dismiss();
						}
					}
				});
	}

	/**
	 * 设置响应
	 */
	private void setOnClickListener() {
		// Back finishes only this activity; earlier steps stay on the stack.
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UploadTreasureVideoStep3Activity.this.finish();
			}
		});
		uploadtreasure_video_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// If the URI does not parse, fistPhotoFile keeps its earlier value, which is
					// null on the first click, so the check below then stops the upload.
					fistPhotoFile = new File(new URI(photoPath));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}

				if (fistPhotoFile == null) {
					Toast.makeText(UploadTreasureVideoStep3Activity.this,
							"首页图片为空请返回重新设置", Toast.LENGTH_SHORT).show();
					return;
				} else {

					// All inputs are trimmed, and these trimmed strings, not parsed numbers, are
					// what gets sent and hashed into vcode.
					final String badyName = tv_bady_name.getText().toString()
							.trim();// 宝贝名称
					final String badyPrice = tv_baby_price.getText().toString()
							.trim();// 宝贝价格
					final String badyCount = tv_baby_count.getText().toString()
							.trim();// 宝贝数量
					final String badyDetailInfo = tv_baby_detail_info.getText()
							.toString().trim();// 宝贝详情
					final String deliverfee = ed_deliverfee.getText()
							.toString().trim();// 运费
					final String videopath = videopath_tx.getText().toString()
							.trim();// 视频文件
					// Checks run in order and stop at the first failure with a single toast, so
					// the user sees one problem at a time.
					if (TextUtils.isEmpty(videopath)) {
						Toast.makeText(UploadTreasureVideoStep3Activity.this,
								"视频地址不能为空", Toast.LENGTH_SHORT).show();
						return;
					}

					if (TextUtils.isEmpty(badyName)) {
						Toast.makeText(UploadTreasureVideoStep3Activity.this,
								"请输入宝贝名称", Toast.LENGTH_SHORT).show();
						return;
					}
					if (TextUtils.isEmpty(badyPrice)) {
						Toast.makeText(UploadTreasureVideoStep3Activity.this,
								"请输入宝贝价格", Toast.LENGTH_SHORT).show();
						return;
					}

					// Parsing only validates: "12.5" passes, "abc" gives the invalid-price toast,
					// and "0" or "-3" parse but are rejected just below.
					double price;
					try {
						price = Double.parseDouble(badyPrice);
					} catch (NumberFormatException e) {
						Toast.makeText(UploadTreasureVideoStep3Activity.this,
								"请输入正确的宝贝价格", Toast.LENGTH_SHORT).show();
						return;
					}
					if (price <= 0) {
						Toast.makeText(UploadTreasureVideoStep3Activity.this,
								"宝贝价格不能小于等于零", Toast.LENGTH_SHORT).show();
						return;
					}
					if (TextUtils.isEmpty(badyCount)) {
						Toast.makeText(UploadTreasureVideoStep3Activity.this,
								"请输入宝贝数量", Toast.LENGTH_SHORT).show();
						return;
					}
					// parseInt rejects decimals, so "2" passes while "2.0" gives the invalid-count
					// toast.
					int countint;
					try {
						countint = Integer.parseInt(badyCount);
					} catch (NumberFormatException e) {
						Toast.makeText(UploadTreasureVideoStep3Activity.this,
								"请输入正确的宝贝数量", Toast.LENGTH_SHORT).show();
						return;
					}
					if (countint <= 0) {
						Toast.makeText(UploadTreasureVideoStep3Activity.this,
								"宝贝数量不能小于等于零", Toast.LENGTH_SHORT).show();
						return;
					}
					// Only emptiness is checked here, so any non-empty text is accepted and sent
					// exactly as typed.
					if (TextUtils.isEmpty(deliverfee)) {
						Toast.makeText(UploadTreasureVideoStep3Activity.this,
								"请输入运费", Toast.LENGTH_SHORT).show();
						return;
					}
					if (TextUtils.isEmpty(badyDetailInfo)) {
						Toast.makeText(UploadTreasureVideoStep3Activity.this,
								"请输入宝贝详情", Toast.LENGTH_SHORT).show();
						return;
					}


					// equals is called on NETWORKSTATE, so that value must be non-null when this
					// runs.
					if (GlobalParams.NETWORKSTATE.equals("error")) {
						Toast.makeText(UploadTreasureVideoStep3Activity.this,
								"网络已经断开，请检查网络联接", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// Material and style are checked last, after every text field and the
						// network check.
						if (materialTwo == null || styleEntity == null) {
							Toast.makeText(UploadTreasureVideoStep3Activity.this,
									"请选择材质和风格", Toast.LENGTH_SHORT).show();
							return;
						}
						// The same dialog shows upload progress through onLoading.
						loadingDialog.show();

						final HttpUtils httpUtils = new HttpUtils();

						// The request is built on a new thread, which reads the final locals and
						// the selection fields after the click handler returns.
						new Thread(new Runnable() {

							@Override
							public void run() {
								File videfile = new File(videopath);

								// The uid from the cookie store is sent as a field and also hashed
								// first in vcode.
								String uid = CookieTask.getCookie("uid",
										getApplicationContext());

								RequestParams requestParams = new RequestParams();
								requestParams.addBodyParameter("uid", uid);// 用户
								// Adding File values makes the request body multipart, carrying
								// the cover photo and the video.
								requestParams.addBodyParameter("pic",
										UploadTreasureVideoStep3Activity.this.fistPhotoFile);// 首页图片
								requestParams.addBodyParameter("video", videfile);
								requestParams.addBodyParameter("deliverfee",
										deliverfee);
								requestParams.addBodyParameter("name", badyName);// 宝贝名称

								requestParams.addBodyParameter("price",
										badyPrice);// 宝贝价格
								requestParams.addBodyParameter("count",
										badyCount);// 商品数量

								requestParams.addBodyParameter("material",
										UploadTreasureVideoStep3Activity.this.materialTwo
												.getMid());// 材质Id
								requestParams.addBodyParameter("style",
										UploadTreasureVideoStep3Activity.this.styleEntity
												.getSid());// 风格Id

								requestParams.addBodyParameter("content",
										badyDetailInfo);// 商品详情

								requestParams
										.addBodyParameter(new BasicNameValuePair(
												"source", "2"));
								// vcode is MD5 over the MD5 hex strings of uid, material id, style
								// id, price, count, deliverfee and "2", joined in that order;
								// name, content and the files are not hashed, and reordering the
								// parts changes the result.
								requestParams
										.addBodyParameter(new BasicNameValuePair(
												"vcode",
												Md5Utils.MD5(
														Md5Utils.MD5(uid)
																+ Md5Utils
																		.MD5(UploadTreasureVideoStep3Activity.this.materialTwo
																				.getMid())
																+ Md5Utils
																		.MD5(UploadTreasureVideoStep3Activity.this.styleEntity
																				.getSid())
																+ Md5Utils.MD5(
																		badyPrice)
																+ Md5Utils.MD5(badyCount)
																+ Md5Utils.MD5(deliverfee)
																+ Md5Utils.MD5("2"))));

								// One pooled Message per upload; every callback path sends it at
								// most once.
								final Message msg = Message.obtain();

								httpUtils
										.send(HttpRequest.HttpMethod.POST,
												UrlPath.USER_TREASURE_VIDEO_ADD,
												requestParams,
												new RequestCallBack<String>() {

													// The library's failure text becomes msg.obj, which
													// the handler shows as a toast.
													public void onFailure(
															HttpException error,
															String message) {
														msg.what = NET_ERROR;
														msg.obj = message;
														handler.sendMessage(msg);
														if (UploadTreasureVideoStep3Activity.this.loadingDialog != null
																&& UploadTreasureVideoStep3Activity.this.loadingDialog
																		.isShowing())
															UploadTreasureVideoStep3Activity.this.loadingDialog
																	.dismiss();
													}

													@Override
													public void onLoading(
															long total,
															long current,
															boolean isUploading) {
														super.onLoading(total,
																current,
																isUploading);
														// The multiply happens in long before the cast, e.g.
														// current 512 of total 2048 gives 51200 / 2048 = 25.
														int progress = (int) (current * 100 / total);
														UploadTreasureVideoStep3Activity.this.loadingDialog
																.getProgressbar()
																.setProgress(
																		progress);

													}

													@Override
													public void onSuccess(
															ResponseInfo<String> res) {
														if (UploadTreasureVideoStep3Activity.this.loadingDialog != null
																&& UploadTreasureVideoStep3Activity.this.loadingDialog
																		.isShowing())
															UploadTreasureVideoStep3Activity.this.loadingDialog
																	.dismiss();

														try {
															JSONObject jsonObject = new JSONObject(
																	res.result);
															// Only status "ok" counts as success; any other
															// status uses the response's "msg" as the error
															// text, and a missing key throws into the generic
															// "上传失败" path.
															if (jsonObject
																	.getString(
																			"status")
																	.equals("ok")) {
																msg.what = UPLOAD_OK;
																handler.sendMessage(msg);
																// Step 4 is started first, then the begin and step 1
																// screens, found through their static instance
																// fields when set, are finished along with this one.
																startActivity(new Intent(UploadTreasureVideoStep3Activity.this, UploadTreasureVideoStep4Activity.class));

																if (UploadTreasureBeginActivity.instance != null)
																	UploadTreasureBeginActivity.instance
																			.finish();
																if (UploadTreasureVideoStep1Activity.instance != null)
																	UploadTreasureVideoStep1Activity.instance
																			.finish();
																UploadTreasureVideoStep3Activity.this
																		.finish();
															} else {
																String msgStr = jsonObject
																		.getString("msg");
																msg.what = UPLOAD_ERROR;
																msg.obj = msgStr;
																handler.sendMessage(msg);

															}

															if (UploadTreasureVideoStep3Activity.this.loadingDialog != null
																	&& UploadTreasureVideoStep3Activity.this.loadingDialog
																			.isShowing())
																UploadTreasureVideoStep3Activity.this.loadingDialog
																		.dismiss();
														} catch (JSONException e) {
															e.printStackTrace();
															msg.what = UPLOAD_ERROR;
															msg.obj = "上传失败";
															handler.sendMessage(msg);

															if (UploadTreasureVideoStep3Activity.this.loadingDialog != null
																	&& UploadTreasureVideoStep3Activity.this.loadingDialog
																			.isShowing())
																UploadTreasureVideoStep3Activity.this.loadingDialog
																		.dismiss();
														}
													}

												});
							}
						}).start();

					}

				}
			}
		});
	}

	/**
	 * Message codes follow from each other: 1, 2, 3; only being distinct matters to the handler.
	 */
	private final int NET_ERROR = 1;
	private final int UPLOAD_OK = NET_ERROR + 1;
	private final int UPLOAD_ERROR = UPLOAD_OK + 1;

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates it, the main thread
	 * for an activity, so toasts are shown there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// NET_ERROR and UPLOAD_ERROR need a non-null msg.obj because toString is called on it;
			// UPLOAD_OK shows fixed text.
			switch (msg.what) {
			case NET_ERROR:
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_OK:
				Toast.makeText(getApplicationContext(), "上传成功",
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

}
