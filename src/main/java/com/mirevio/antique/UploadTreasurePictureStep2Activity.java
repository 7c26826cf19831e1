/*
 * This Activity is the second step of listing an item: it collects up to six item photos, a name,
 * price, count, delivery fee, detail text, a two-level material choice and a style, then uploads
 * them together with the cover photo passed in from the previous step. On creation it loads the
 * style list and the first-level materials from the server; choosing a first-level material loads
 * its second-level children into the second spinner. Photos are picked in slot order through
 * GetPhotoActivity, and each result lands in the slot named by whichPhoto. The next button
 * validates the form and posts one multipart request from a background thread, with outcomes
 * reported as toasts through the Handler. One loading dialog is shared by all requests.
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
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.mirevio.antique.utils.NumberUtils;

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

/**
 *上传宝贝图片，第2步
 * 
 */
public class UploadTreasurePictureStep2Activity extends Activity {

	private TextView tv_back;

	/**
	 * URI string of the cover photo, read from the "photoPath" Intent extra; the next button
	 * parses it with java.net.URI, so it must be a file URI string, and an empty value blocks the
	 * upload.
	 */
	private String photoPath = "";
	/**
	 * Rebuilt from photoPath on each press of the next button and sent as the "pic" part.
	 */
	private File fistPhotoFile = null;

	private TextView uploadtreasure2_next;
	private Spinner spinner_01, spinner_02, spinner_style_one;

	/**
	 * Shared by both material spinners; after the first second-level load it holds the second
	 * spinner's adapter, not the first one's.
	 */
	private UploadMateraCategoryAdapter adapter;
	private LoadingDialog loadingDialog;
	/**
	 * Current spinner selections; materialTwo is reset to null whenever the first-level choice
	 * changes, and the upload is refused until a second-level item is selected again.
	 */
	private Material materialOne, materialTwo;
	private ArrayList<Material> materialOnes = new ArrayList<Material>();
	private ArrayList<Material> materialTwos = new ArrayList<Material>();
	/**
	 * Filled once by loadStyle and never cleared, because loadStyle runs only from onCreate.
	 */
	private ArrayList<StyleEntity> styleLists = new ArrayList<StyleEntity>();
	private StyleEntity styleEntity;
	/**
	 * Built lazily on the first getPhoto call and then reused for every slot.
	 */
	private AlertDialog dialog;
	/**
	 * Photo slot from 1 to 6, set by the slot's click listener just before getPhoto;
	 * onActivityResult reads it to decide which ImageView, file field and flag receive the picked
	 * picture.
	 */
	private int whichPhoto;
	/**
	 * "1" for the camera and "2" for the album, passed to GetPhotoActivity as the "pictureCome"
	 * extra.
	 */
	private String pictureCome;

	/**
	 * Never reassigned in this class; it is forwarded unchanged as the "Configue" extra.
	 */
	private int Configue = 0;
	
	private ImageView uploadtreasure_p1,uploadtreasure_p2,uploadtreasure_p3,uploadtreasure_p4,uploadtreasure_p5,uploadtreasure_p6;
	
	private EditText tv_bady_name,tv_baby_price,tv_baby_count,tv_baby_detail_info,ed_deliverfee;
	
	//图片1-6
	private File p1_file = null,p2_file = null,p3_file=null,p4_file=null,p5_file=null,p6_file=null;
	/**
	 * Incremented once for each successful decode in onActivityResult, whatever the slot, and
	 * reset in onDestroy; the next button requires it to be at least 1.
	 */
	private int counts = 0;
	//获取图片是否成功
	public boolean one_b=false,two_b=false,three_b=false,four_b=false,five_b=false,six_b=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_treasure_picture_step2);
		initView();
		photoPath = getIntent().getStringExtra("photoPath");

		loadingDialog = new LoadingDialog(this,"上传中");
		loadingDialog.setCanceledOnTouchOutside(false);

		// Both requests run at the same time against the one dialog, so whichever response arrives
		// first dismisses it and the other callback's isShowing check then finds it closed.
		loadMaterialOne();
		loadStyle();
		setOnClickListener();
	}

	// 加载风格
	private void loadStyle() {
		// Fetches the list of styles and binds it to spinner_style_one; the chosen entry is kept
		// in styleEntity for the upload.
		loadingDialog.show();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// A pid of "0" asks the server for the top level of the list.
		NameValuePair nameValuePairs = new BasicNameValuePair("pid", "0");
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source",
				"2"));
		// vcode is the MD5 of the concatenated MD5 hex strings of source and pid, in that order:
		// MD5(MD5("2") + MD5("0")).
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5("2")
						+ Md5Utils.MD5("0"))));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				UrlPath.STYLE_URL,
				params, new RequestCallBack<String>() {

					private UploadStyleAdapter uploadStyleAdapter;

					@Override
					public void onFailure(HttpException exception, String errorMsg) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {

						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(
									response.result);
							// The response is expected as {"rs":[{"sid","sname","spid"}, ...]}; a
							// missing key throws JSONException, which the catch below logs,
							// leaving the spinner without an adapter.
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
								styleLists.add(material);
							}
							uploadStyleAdapter = new UploadStyleAdapter(
									UploadTreasurePictureStep2Activity.this,
									styleLists);
							// Setting the adapter makes the spinner report its initial selection,
							// so styleEntity is normally set to the first style without any tap
							// when the list is not empty.
							spinner_style_one.setAdapter(uploadStyleAdapter);
							spinner_style_one
									.setOnItemSelectedListener(new OnItemSelectedListener() {
										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position, long id) {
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

	// 加载材质一级目录
	private void loadMaterialOne() {
		// Fetches the first-level materials and binds them to spinner_01; each selection there
		// triggers loadMaterialTwo.
		loadingDialog.show();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		// pid "0" requests the root materials; loadMaterialTwo uses the same URL with a parent's
		// mid instead.
		NameValuePair nameValuePairs = new BasicNameValuePair("pid", "0");
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source",
				"2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5("2")
						+ Md5Utils.MD5("0"))));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				UrlPath.MATERIAL_ONE_URL,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String errorMsg) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(
									response.result);
							// Entries are read as {"mid","mname","mpid"} objects under "rs".
							JSONArray mtgoodArray = jsonObject
									.getJSONArray("rs");
							Gson gson = new Gson();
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
									UploadTreasurePictureStep2Activity.this,
									materialOnes);
							spinner_01.setAdapter(adapter);
							spinner_01
									.setOnItemSelectedListener(new OnItemSelectedListener() {
										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position, long id) {
											// On each first-level change the old children are
											// dropped before the new request, so the second
											// spinner never shows children of a different parent
											// while the response is pending.
											materialOne = materialOnes
													.get(position);
											materialTwos.clear();
											materialTwo = null;
											// spinner_02 has no adapter until the first
											// loadMaterialTwo succeeds, so the null check covers
											// the first, automatic selection.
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

	// 加载材料二级目录
	private void loadMaterialTwo(Material materialOne) {
		// Loads the children of the given first-level material into spinner_02; materialTwo is set
		// only when that spinner reports a selection.
		loadingDialog.show();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		// The parent's mid is sent as pid, so this call differs from loadMaterialOne only in that
		// value.
		NameValuePair nameValuePairs = new BasicNameValuePair("pid",
				materialOne.getMid());
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source",
				"2"));
		// Signed like the first-level request, with the parent's mid in place of "0": MD5(MD5("2")
		// + MD5(mid)).
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5("2")
						+ Md5Utils.MD5(materialOne.getMid()))));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				UrlPath.MATERIAL_ONE_URL,
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String errorMsg) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						try {
							JSONObject jsonObject = new JSONObject(
									response.result);
							JSONArray mtgoodArray = jsonObject
									.getJSONArray("rs");
							Gson gson = new Gson();
							for (int i = 0; i < mtgoodArray.length(); i++) {
								JSONObject object = (JSONObject) mtgoodArray
										.get(i);
								String mid = object.getString("mid");
								String mname = object.getString("mname");
								String mpid = object.getString("mpid");
								Material material = new Material(mid, mname,
										mpid, false);
								// Appends to the list that the first spinner's listener cleared
								// just before this request was sent.
								materialTwos.add(material);
							}
							// A new adapter is built on each load and replaces the shared adapter
							// field.
							adapter = new UploadMateraCategoryAdapter(
									UploadTreasurePictureStep2Activity.this,
									materialTwos);
							// As with the style spinner, binding the adapter normally selects the
							// first child, which sets materialTwo.
							spinner_02.setAdapter(adapter);
							spinner_02
									.setOnItemSelectedListener(new OnItemSelectedListener() {
										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position, long id) {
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

	/**
	 * Binds every view field; all later methods assume these lookups have already run.
	 */
	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		uploadtreasure2_next = (TextView) findViewById(R.id.uploadtreasure2_next);
		spinner_01 = (Spinner) findViewById(R.id.spinner_01);
		spinner_02 = (Spinner) findViewById(R.id.spinner_02);
		spinner_style_one = (Spinner) findViewById(R.id.spinner_style_one);
		
		uploadtreasure_p1 = (ImageView) findViewById(R.id.uploadtreasure_p1);
		uploadtreasure_p2 = (ImageView) findViewById(R.id.uploadtreasure_p2);
		uploadtreasure_p3 = (ImageView) findViewById(R.id.uploadtreasure_p3);
		uploadtreasure_p4 = (ImageView) findViewById(R.id.uploadtreasure_p4);
		uploadtreasure_p5 = (ImageView) findViewById(R.id.uploadtreasure_p5);
		uploadtreasure_p6 = (ImageView) findViewById(R.id.uploadtreasure_p6);
		
		tv_bady_name = (EditText) findViewById(R.id.tv_bady_name);//宝贝的名字
		tv_baby_price = (EditText) findViewById(R.id.tv_baby_price);//宝贝的价格
		tv_baby_count = (EditText) findViewById(R.id.tv_baby_count);//宝贝的数量
		tv_baby_detail_info = (EditText) findViewById(R.id.tv_baby_detail_info);//宝贝的详细信息
		ed_deliverfee = (EditText)findViewById(R.id.ed_deliverfee);

	}

	/**
	 * Wires the next and back buttons and the six photo slots.
	 */
	private void setOnClickListener() {
		uploadtreasure2_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//首先上传封面图片
				if (!TextUtils.isEmpty(photoPath)) {
					try {
						// new URI throws URISyntaxException on a malformed string, which is only
						// logged, so validation continues with whatever fistPhotoFile held before.
						fistPhotoFile = new File(new URI(photoPath));
						if (fistPhotoFile == null) {
							Toast.makeText(getApplicationContext(), " 请返回重新选择首页图片", Toast.LENGTH_SHORT).show();
							return;
						}
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					// Slot 2 and above can only be picked after slot 1 succeeded, so the first
					// successful pick is always slot 1; counts of at least 1 therefore means
					// p1_file is set.
					if (counts<1) {
						Toast.makeText(getApplicationContext(), "请输入1张以上图片", Toast.LENGTH_SHORT).show();
					}else{
						// All fields are trimmed, so input of only spaces counts as empty.
						String badyName = tv_bady_name.getText().toString().trim();
						String badyPrice = tv_baby_price.getText().toString().trim();
						String badyCount = tv_baby_count.getText().toString().trim();
						String badyDetailInfo = tv_baby_detail_info.getText().toString().trim();
						String deliverfee = ed_deliverfee.getText().toString().trim();
						
						// The checks run in this order so that each field is tested for emptiness
						// before it is parsed. Price and count must be above zero. The delivery
						// fee is parsed as a decimal number and may be zero.
						if (TextUtils.isEmpty(badyName)) {
							Toast.makeText(UploadTreasurePictureStep2Activity.this, "请输入宝贝名称", Toast.LENGTH_SHORT).show();
						}else if (TextUtils.isEmpty(badyPrice)) {
							Toast.makeText(UploadTreasurePictureStep2Activity.this, "请输入宝贝价格", Toast.LENGTH_SHORT).show();
						}else if (!NumberUtils.isNumber(badyPrice)) {
							Toast.makeText(UploadTreasurePictureStep2Activity.this, "请输入正确的宝贝价格", Toast.LENGTH_SHORT).show();
						}else if (Double.parseDouble(badyPrice)<=0) {
							Toast.makeText(UploadTreasurePictureStep2Activity.this, "宝贝价格不能小于等于零", Toast.LENGTH_SHORT).show();
						}else if (TextUtils.isEmpty(badyCount)) {
							Toast.makeText(UploadTreasurePictureStep2Activity.this, "请输入宝贝数量", Toast.LENGTH_SHORT).show();
						}else if (!NumberUtils.isInteger(badyCount)) {
							Toast.makeText(UploadTreasurePictureStep2Activity.this, "请输入正确的宝贝数量", Toast.LENGTH_SHORT).show();
						}else if (Integer.parseInt(badyCount)<=0) {
							Toast.makeText(UploadTreasurePictureStep2Activity.this, "宝贝数量不能小于等于零", Toast.LENGTH_SHORT).show();
						}else if (TextUtils.isEmpty(deliverfee)){
							Toast.makeText(UploadTreasurePictureStep2Activity.this, "请输入运费", Toast.LENGTH_SHORT).show();
						} else if(!NumberUtils.isNumber(deliverfee)){
							Toast.makeText(UploadTreasurePictureStep2Activity.this, "请输入正确的运费", Toast.LENGTH_SHORT).show();
						} else if(Double.parseDouble(deliverfee) < 0){
							Toast.makeText(UploadTreasurePictureStep2Activity.this, "运费不能小于零", Toast.LENGTH_SHORT).show();
						}else if (TextUtils.isEmpty(badyDetailInfo)) {
							Toast.makeText(UploadTreasurePictureStep2Activity.this, "请输入宝贝详情", Toast.LENGTH_SHORT).show();
						}else if(GlobalParams.NETWORKSTATE.equals("error")){
							Toast.makeText(UploadTreasurePictureStep2Activity.this, "网络已经断开，请检查网络联接", Toast.LENGTH_SHORT).show();
						}else if (materialTwo == null || styleEntity == null) {
							Toast.makeText(UploadTreasurePictureStep2Activity.this, "请选择材质和风格", Toast.LENGTH_SHORT).show();
						}else{
							loadingDialog.show();
							final HttpUtils httpUtils = new HttpUtils();
							// The request is built and sent on a new thread; the uid is read from
							// the stored cookie there.
							new Thread(new Runnable() {
								public void run() {
									String uid = CookieTask.getCookie("uid",UploadTreasurePictureStep2Activity.this);
									RequestParams requestParams = new RequestParams();
									requestParams.addBodyParameter("pic", fistPhotoFile);
									// "pic1" is always added, since the counts check guarantees
									// slot 1 holds a file.
									requestParams.addBodyParameter("pic1", p1_file);
									// Each flag is set only after its picture decoded, and slots
									// fill in order, so the extra parts form a run from pic2
									// upward, for example pic2 and pic3 when three slots are
									// filled.
									if (two_b) {
										requestParams.addBodyParameter("pic2", p2_file);
									}
									if (three_b) {
										requestParams.addBodyParameter("pic3", p3_file);	
									}
									if (four_b) {
										requestParams.addBodyParameter("pic4", p4_file);	
									}
									if (five_b) {
										requestParams.addBodyParameter("pic5", p5_file);	
									}
									if (six_b) {
										requestParams.addBodyParameter("pic6", p6_file);	
									}
									requestParams.addBodyParameter(new BasicNameValuePair("uid", uid));
									requestParams.addBodyParameter(new BasicNameValuePair("source", "2"));
									// The signature is the MD5 of the concatenated MD5 strings of
									// uid, material mid, style sid, price, count, delivery fee and
									// "2", in exactly this order, so any change to a field sent
									// here must also change this chain.
									requestParams.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(materialTwo.getMid())+Md5Utils.MD5(styleEntity.getSid())+Md5Utils.MD5(badyPrice)+Md5Utils.MD5(badyCount)+Md5Utils.MD5(deliverfee)+Md5Utils.MD5("2"))));
									requestParams.addBodyParameter("deliverfee",deliverfee);
									requestParams.addBodyParameter("name", badyName);
									requestParams.addBodyParameter("price", badyPrice);
									requestParams.addBodyParameter("count", badyCount);
									requestParams.addBodyParameter("material", materialTwo.getMid());
									requestParams.addBodyParameter("style", styleEntity.getSid());
									requestParams.addBodyParameter("content", badyDetailInfo);
									// One Message per upload, filled in by whichever callback runs
									// and then sent to handler.
									final Message msg = Message.obtain();
									
									httpUtils.send(HttpRequest.HttpMethod.POST,
											UrlPath.USER_UPLOAD_BABY_PIC,
											requestParams,
											new RequestCallBack<String>() {
												@Override
												public void onFailure(HttpException e,
														String s) {
													// The error text from the HTTP library is passed
													// through as the toast text.
													msg.what=NET_ERROR;
													msg.obj = s;
													handler.sendMessage(msg);
													if (loadingDialog != null
															&& loadingDialog.isShowing()) {
														loadingDialog.dismiss();
													}
												}
												
												@Override
												public void onLoading(long total,
														long current,
														boolean isUploading) {
													super.onLoading(total, current, isUploading);
													// Upload progress as a whole percentage, e.g. 512 of
													// 2048 bytes gives 25.
													int progress = (int) ((current * 100) / total);
													loadingDialog.getProgressbar().setProgress(progress);
												}
												@Override
												public void onSuccess(
														ResponseInfo<String> responseInfo) {
													if (loadingDialog != null
															&& loadingDialog.isShowing()) {
														loadingDialog.dismiss();
													}
													try {
														JSONObject jsonObject = new JSONObject(
																responseInfo.result);
														// Only a "status" of "ok" counts as success; any
														// other value shows the server's "msg" field.
														String flg = jsonObject.getString("status");
														if(flg.equals("ok")){
															msg.what = UPLOAD_OK;
															handler.sendMessage(msg);
															// On success the step 3 screen opens and the earlier
															// upload screens are closed through their static
															// instance fields, so going back does not return to
															// the filled form.
															startActivity(new Intent(UploadTreasurePictureStep2Activity.this, UploadTreasurePictureStep3Activity.class));
															if (UploadTreasureBeginActivity.instance != null)
																UploadTreasureBeginActivity.instance.finish();
															if (UploadTreasurePictureStep1Activity.instance != null)
																UploadTreasurePictureStep1Activity.instance.finish();
															UploadTreasurePictureStep2Activity.this.finish();
														}else {
															String msgs = jsonObject.getString("msg");
															msg.what = UPLOAD_ERROR;
															msg.obj = msgs;
															handler.sendMessage(msg);
														}
														if (loadingDialog != null	&& loadingDialog.isShowing()) {
															loadingDialog.dismiss();
														}
													} catch (JSONException e) {
														e.printStackTrace();
														msg.what = UPLOAD_ERROR;
														msg.obj = "上传失败";
														handler.sendMessage(msg);
														if (loadingDialog != null	&& loadingDialog.isShowing()) {
															loadingDialog.dismiss();
														}
													}
												}
											});
								}
							}).start();
						}
						
					}
				}else{
					Toast.makeText(getApplicationContext(), " 请返回重新选择首页图片", Toast.LENGTH_SHORT).show();
				}

			}
		});

		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		//上传图片1
		uploadtreasure_p1.setOnClickListener(new OnClickListener(){
			// Slot 1 has no prerequisite; it can be replaced at any time.
			@Override
			public void onClick(View v) {
					//第一张传入固定为1号
					whichPhoto = 1;
					getPhoto();
				
			}
		});
		// Slots 2 to 6 each require the previous slot's flag, which forces the pictures to be
		// filled in order.
		uploadtreasure_p2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!one_b) {
					Toast.makeText(UploadTreasurePictureStep2Activity.this, "请按照顺序选择图片", Toast.LENGTH_SHORT).show();
					return;
				}else{
					whichPhoto = 2;
					getPhoto();
				}
			}
		});
		uploadtreasure_p3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!two_b) {
					Toast.makeText(UploadTreasurePictureStep2Activity.this, "请按照顺序选择图片", Toast.LENGTH_SHORT).show();
					return;
				}else{
					whichPhoto = 3;
					getPhoto();
				}
				
			}
		});
		uploadtreasure_p4.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!three_b) {
					Toast.makeText(UploadTreasurePictureStep2Activity.this, "请按照顺序选择图片", Toast.LENGTH_SHORT).show();
					return;
				}else{
					whichPhoto = 4;
					getPhoto();
				}
				
			}
		});
		uploadtreasure_p5.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!four_b) {
					Toast.makeText(UploadTreasurePictureStep2Activity.this, "请按照顺序选择图片", Toast.LENGTH_SHORT).show();
					return;
				}else{
					whichPhoto = 5;
					getPhoto();
				}
			}
		});
		uploadtreasure_p6.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!five_b) {
					Toast.makeText(UploadTreasurePictureStep2Activity.this, "请按照顺序选择图片", Toast.LENGTH_SHORT).show();
					return;
				}else{
					whichPhoto = 6;
					getPhoto();
				}
			}
		});


	}
	
	////////////////////////////////////---------------------选择图片Begin---------------------////////////////////////////////////
	public void getPhoto() {
		// Shows the source choice; the picked item decides pictureCome and the dialog opens
		// GetPhotoActivity for a result.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this)
					.setItems(new String[] { "拍照", "从相册选择" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Item 0 is the camera entry, every other index the album.
									if (which == 0) {
										pictureCome = "1";
									} else {
										pictureCome = "2";
									}
									Intent intent = new Intent(
											UploadTreasurePictureStep2Activity.this,
											GetPhotoActivity.class);
									intent.putExtra("pictureCome", pictureCome);
									intent.putExtra("Configue", Configue);
									// Request code 100 is the only one onActivityResult accepts,
									// together with result code 300.
									startActivityForResult(intent, 100);
								}
							}).create();
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Message codes shared by the upload callbacks and handler.
	 */
	private final int NET_ERROR = 1;
	private final int UPLOAD_OK = 2;
	private final int UPLOAD_ERROR = 3;
	/**
	 * Created as a field on the main thread, so the toasts for upload results are shown from there
	 * even though the request was started on a worker thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_ERROR:
				// For NET_ERROR and UPLOAD_ERROR, msg.obj carries the text to show.
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_OK:
				Toast.makeText(getApplicationContext(), "上传成功", Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_ERROR:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, including a cancelled picker or a missing Intent, shows the failure
		// toast and leaves the slot and counts unchanged.
		if (requestCode == 100 && resultCode == 300 && data != null) {
			// The key here is "photopath" in lower case, unlike the "photoPath" extra read in
			// onCreate.
			String photopath = data.getStringExtra("photopath");
			File file = null;
			boolean IS_SUCCESS = false;
			try {
				file = new File(new URI(photopath));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

			if (file != null) {
				// Decoding the full image both fills the preview and confirms the file is a
				// readable picture; only then are the slot's file and flag set.
				Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(file));
				if (bitmap != null) {
					IS_SUCCESS = true;
					// A whichPhoto outside 1 to 6 matches no case, yet counts is still incremented
					// below because IS_SUCCESS was already set.
					switch (whichPhoto){				
					case 1:
						uploadtreasure_p1.setImageBitmap(bitmap);
						p1_file = file;
						one_b = true;
						break;
					case 2:
						uploadtreasure_p2.setImageBitmap(bitmap);
						p2_file = file;
						two_b = true;
						break;
					case 3:
						uploadtreasure_p3.setImageBitmap(bitmap);	
						p3_file = file;
						three_b = true;
						break;
					case 4:
						uploadtreasure_p4.setImageBitmap(bitmap);
						p4_file = file;
						four_b = true;
						break;
					case 5:
						uploadtreasure_p5.setImageBitmap(bitmap);
						p5_file = file;
						five_b = true;
						break;
					case 6:
						uploadtreasure_p6.setImageBitmap(bitmap);
						p6_file = file;
						six_b = true;
						break;
					}
				}
			}
			// Picking the same slot twice raises counts twice, e.g. slot 1 picked two times gives
			// 2.
			if (IS_SUCCESS) {
				counts ++;
			}
		} else {
			Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns null when the stream cannot be opened or when BitmapFactory cannot decode the data;
	 * the image is decoded at full size.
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

	////////////////////////////////////---------------------选择图片End---------------------////////////////////////////////////

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the picture count and closes the loading dialog if it is still open.
		counts = 0 ;
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	

}
