/*
 * Loads an existing show entry by the "id" extra, lets the user edit its topic, description,
 * picture, video, two-level material and style, and posts the changes back. onCreate calls
 * initData, which fetches the entry's details, fills the views and seeds the material and style
 * fields. It then starts loadMaterialOne and loadStyle; loadMaterialOne starts loadMaterialTwo
 * once it finds the stored first-level material. New picture and video choices arrive through
 * onActivityResult and set flags that decide which files the submit handler attaches. The submit
 * request runs on a background thread, and its outcome reaches the UI as toasts through the
 * handler.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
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

public class EditShowActivity extends Activity {
	/**
	 * Entry id taken from the intent; sent as "sid" to both the detail and edit endpoints and
	 * folded into their vcode hashes.
	 */
	private String id;
	private TextView tv_back;
	private ImageView uploadtreasure_p;
	/**
	 * Ids copied from the detail reply. material1 preselects spinner_01, material_ preselects
	 * spinner_02 and style_ preselects spinner_style_one.
	 */
	protected String material1;
	protected String material_;
	protected String style_;
	/**
	 * Video length in whole seconds as a string, first from the detail reply's "vdolength" and
	 * later from onActivityResult when a new video is picked.
	 */
	protected String videolength;
	private TextView rl1_iv_right;
	private TextView videopath_tx;
	private TextView editvideobutton;
	private EditText name_ed;
	private TextView upload_show_sure;
	private EditText desc_ed;
	/**
	 * Filled once by loadMaterialOne; materialTwos is cleared and refilled on every
	 * loadMaterialTwo reply, and styleLists is filled by loadStyle.
	 */
	private ArrayList<Material> materialOnes = new ArrayList<Material>();

	private ArrayList<Material> materialTwos = new ArrayList<Material>();
	private ArrayList<StyleEntity> styleLists = new ArrayList<StyleEntity>();
	private UploadMateraCategoryAdapter adapter;
	/**
	 * First-level item currently chosen; the spinner_01 listener compares against it by reference
	 * to skip redundant second-level reloads.
	 */
	private Material materialOne;
	/**
	 * These two, with styleEntity, are the values submitted. They start as placeholders holding
	 * only the stored ids, so submit works even if the spinners are never touched, and are later
	 * replaced by spinner listener picks.
	 */
	private Material materialTwo;
	private StyleEntity styleEntity;
	private Spinner spinner_01, spinner_02,spinner_style_one;
	/**
	 * "1" when the first dialog item (take photo) is chosen, "2" otherwise; passed to
	 * GetPhotoActivity.
	 */
	private String pictureCome;
	/**
	 * Request codes for the picker activities; onActivityResult acts on either only when the
	 * result code is 300.
	 */
	private final static int GET_PICTURE = 100;
	private final static int GET_VIDEO = 400;
	private String videoCome;
	private String videopath;
	/**
	 * Both chooser dialogs are built lazily on first use and then reused.
	 */
	private AlertDialog dialog;
	private AlertDialog dialogVideo;
	/**
	 * Set once the user picks a different first-level material; after that loadMaterialTwo no
	 * longer preselects the stored material_, since it belongs to the old parent.
	 */
	private boolean isChange = false;
	/**
	 * True only after a new video was read successfully; only then does submit attach the video
	 * file.
	 */
	private boolean isVideo = false;
	/**
	 * Holds the newly picked photo; it is uploaded only while isSelectFirstPhoto is true.
	 */
	private File fistPhotoFile = null;
	/**
	 * The show_16_9 drawable stands in while loading, for an empty URI and on failure. RGB_565
	 * uses 2 bytes per pixel instead of 4, and power-of-two sampling keeps decoding cheap.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.show_16_9)
			.showImageForEmptyUri(R.drawable.show_16_9)
			.showImageOnFail(R.drawable.show_16_9).resetViewBeforeLoading(false)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new SimpleBitmapDisplayer())
			.handler(new Handler())
			.build();
	private boolean isSelectFirstPhoto = false;
	/**
	 * Codes for the handler below; NET_ERROR and UPLOAD_ERROR expect msg.obj to hold the text to
	 * show.
	 */
	private final int NET_ERROR = 1;
	private final int UPLOAD_OK = 2;
	private final int UPLOAD_ERROR = 3;
	/**
	 * Created as a field of the activity, so it is bound to the main looper and its toasts run on
	 * the UI thread whatever thread posts to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case UPLOAD_OK:
				Toast.makeText(getApplicationContext(), "修改成功",
						Toast.LENGTH_SHORT).show();
				break;
			case NET_ERROR:// 网络异常
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_ERROR:// 上传失败
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	private String picStr;
	private LoadingDialog loadingDialog;
	/**
	 * Passed unchanged to GetPhotoActivity as the "Configue" extra.
	 */
	private int Configue = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		id=intent.getStringExtra("id");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_show);
		initView();
		loadingDialog = new LoadingDialog(this,"载入中");
		loadingDialog.setCanceledOnTouchOutside(false);
		initData();
		setOnClickListener();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog that is still showing from outliving its window when the
		// activity closes mid-request.
		super.onDestroy();
		if(loadingDialog!=null&&loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

	private void initView() {
		uploadtreasure_p = (ImageView) findViewById(R.id.uploadtreasure_p);
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		upload_show_sure=(TextView) findViewById(R.id.upload_show_sure);
		spinner_01 = (Spinner) findViewById(R.id.spinner_01);
		spinner_02 = (Spinner) findViewById(R.id.spinner_02);
		spinner_style_one=(Spinner) findViewById(R.id.spinner_style_one);
		videopath_tx=(TextView) findViewById(R.id.videopath);
		editvideobutton=(TextView) findViewById(R.id.editvideobutton);
		name_ed=(EditText) findViewById(R.id.name);
		desc_ed=(EditText) findViewById(R.id.desc);
	}
	
	/**
	 * Posts sid, source "2" and vcode = MD5(MD5(id) + MD5("2")). Because of id+"", a null id is
	 * sent as the text "null". Any missing key in the reply throws inside the try and only
	 * dismisses the dialog.
	 */
	private void initData() {
		loadingDialog.show();
		// 这里是通过网络接口申请初始化数据
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
        params.addBodyParameter(new BasicNameValuePair("sid", id+""));
        params.addBodyParameter(new BasicNameValuePair("source", "2"));
        params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(id+"")+Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.SHOW_DETAIL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(EditShowActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
						if(loadingDialog!=null&&loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(loadingDialog!=null&&loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							// Any status other than "ok" shows the server's "msg" text and leaves
							// every view and field untouched.
							if (jsonObject.getString("status").equals("ok")) {
							JSONObject detailObject=jsonObject.getJSONObject("data");
							material_=detailObject.getString("material");
							style_=detailObject.getString("style");
							material1=detailObject.getString("material1");
							// Placeholders with only the stored ids; the null names are never read
							// here, and the objects are replaced when the user or the spinner
							// listeners pick real items.
							styleEntity=new StyleEntity(style_, null, null, true);
							materialTwo=new Material(material_, null, null, true);
							// Both requests run asynchronously, and material1, material_ and
							// style_ are already assigned above, so their replies can compare
							// against the stored ids.
							loadMaterialOne();
							loadStyle();
							
							picStr=detailObject.getString("pic");
							// The listener sets the loaded bitmap on the view directly as well; on
							// failure the options' fail drawable remains.
							ImageLoader.getInstance().displayImage(picStr, uploadtreasure_p,options,new SimpleImageLoadingListener(){

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									uploadtreasure_p.setImageBitmap(loadedImage);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									super.onLoadingFailed(imageUri, view, failReason);
								}
								
							});
							String define = detailObject.getString("define");
							desc_ed.setText(define);
							String topic=detailObject.getString("topic");
							name_ed.setText(topic);
							// Putting the stored video path in the text view also satisfies the
							// empty check in the submit handler when no new video is picked.
							videopath=detailObject.getString("video");
							videopath_tx.setText(videopath);
							videolength=detailObject.getString("vdolength");
							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(EditShowActivity.this, msg, Toast.LENGTH_SHORT)
								.show();
							}
						if(loadingDialog!=null&&loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						} catch (Exception e) {
							e.printStackTrace();
							if(loadingDialog!=null&&loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
						}
					}
				});
	}

	private void setOnClickListener() {
		uploadtreasure_p.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getPhoto();
			}

		});
		// Opens the login screen when there is no "uid" cookie, otherwise the user center.
		rl1_iv_right.setOnClickListener(new View.OnClickListener() {
			private String uid;
			private Intent intent;

			@Override
			public void onClick(View arg0) {
				uid = CookieTask.getCookie("uid", EditShowActivity.this);
				if (TextUtils.isEmpty(uid)) {
					intent = new Intent(EditShowActivity.this, UserloginActivity.class);
				} else {
					intent = new Intent(EditShowActivity.this, UsercenterActivity.class);
				}
				startActivity(intent);
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		editvideobutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVideo();
			}
		});
		// Validation runs in order: video path, topic, description, then the loaded material and
		// style. The first failure shows a toast and nothing is sent.
		upload_show_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String videopath=videopath_tx.getText().toString().trim();
				if (TextUtils.isEmpty(videopath)) {
					Toast.makeText(EditShowActivity.this, "视频地址不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					final String name = name_ed.getText().toString().trim();
					if (TextUtils.isEmpty(name)) {
						Toast.makeText(EditShowActivity.this, "主题不能为空", Toast.LENGTH_SHORT)
								.show();
					} else {

						final String desc = desc_ed.getText().toString().trim();
						if (TextUtils.isEmpty(desc)) {
							Toast.makeText(EditShowActivity.this, "自定义不能为空", Toast.LENGTH_SHORT)
									.show();
						} else if (materialTwo == null || styleEntity == null) {
							Toast.makeText(EditShowActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT)
									.show();
						} else {
							// Replaces the field, so onDestroy and the callbacks below dismiss
							// this "上传中" dialog rather than the initial one.
							loadingDialog = new LoadingDialog(EditShowActivity.this,"上传中");
							loadingDialog.show();
							// The request parameters are built off the UI thread. Only final
							// locals and fields are read here, and the result is relayed through
							// handler.
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The uid cookie is sent as read; it is not checked for
									// emptiness before the request.
									String uid = CookieTask.getCookie("uid",
											getApplicationContext());
									RequestParams requestParams = new RequestParams();
									// The picture and video are sent as file parts only when new
									// ones were picked. The video file comes from the text view's
									// path, which onActivityResult overwrites with the new local
									// path.
									if (isSelectFirstPhoto) {
										requestParams.addBodyParameter("pic",
												fistPhotoFile);
									}
									if (isVideo) {
										File videfile=new File(videopath);
										requestParams.addBodyParameter("video",
												videfile);
									}
									requestParams.addBodyParameter("sid", id);
									requestParams.addBodyParameter("videolength", videolength);
									requestParams.addBodyParameter(new BasicNameValuePair("uid",uid));
									requestParams.addBodyParameter("topic", name);
									requestParams.addBodyParameter("material", materialTwo.getMid());
									requestParams.addBodyParameter("style", styleEntity.getSid());
									requestParams.addBodyParameter("udefine", desc);
									requestParams.addBodyParameter(new BasicNameValuePair("source", "2"));
									// vcode hashes each of id, material mid, style sid and "2"
									// separately, then hashes their concatenation in that order.
									requestParams.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(id)+Md5Utils.MD5(materialTwo.getMid())+Md5Utils.MD5(styleEntity.getSid())+Md5Utils.MD5("2"))));
									// One Message per submission; exactly one branch of the
									// callback fills it and sends it once.
									final Message msg = Message.obtain();
									HttpUtils httpUtils = new HttpUtils();
									httpUtils.send(
											HttpRequest.HttpMethod.POST,
											UrlPath.USER_SHOW_EDIT,
											requestParams,
											new RequestCallBack<String>() {

												@Override
												public void onFailure(
														HttpException error,
														String err) {
													msg.what = NET_ERROR;
													msg.obj = err;
													handler.sendMessage(msg);
													if(loadingDialog!=null&&loadingDialog.isShowing()){
														loadingDialog.dismiss();
													}
												}

												@Override
												public void onSuccess(
														ResponseInfo<String> responseInfo) {
													JSONObject jsonObject;
													try {
														jsonObject = new JSONObject(
																responseInfo.result);
														if (jsonObject
																.getString("status")
																.equals("ok")) {
															msg.what = UPLOAD_OK;
															handler.sendMessage(msg);
															// The success toast uses the application context, so
															// it still shows after this activity finishes.
															finish();
														} else {
															String msgStr = jsonObject
																	.getString("msg");
															msg.what = UPLOAD_ERROR;
															msg.obj = msgStr;
															handler.sendMessage(msg);
														}
														if(loadingDialog!=null&&loadingDialog.isShowing()){
															loadingDialog.dismiss();
														}
													} catch (JSONException e) {
														e.printStackTrace();
														msg.what = UPLOAD_ERROR;
														msg.obj = "修改失败";
														handler.sendMessage(msg);
														if(loadingDialog!=null&&loadingDialog.isShowing()){
															loadingDialog.dismiss();
														}
													}
												}
											});
								}
							}).start();
						}
					}
				}
			}
		});
	}
	/**
	 * Both dialog items launch GetVideoActivity with GET_VIDEO and differ only in the "videoCome"
	 * extra: "1" for recording a new video, "2" for picking an existing one.
	 */
	public void getVideo() {
		if (dialogVideo == null) {
			dialogVideo = new AlertDialog.Builder(EditShowActivity.this)
					.setItems(new String[] { "自己录制视频", "选择已拍视频" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {

										videoCome = "1";
										Intent intent = new Intent(
												EditShowActivity.this,
												GetVideoActivity.class);
										intent.putExtra("videoCome", videoCome);
										startActivityForResult(intent, GET_VIDEO);
										
									} else {
										videoCome = "2";
										Intent intent = new Intent(
												EditShowActivity.this,
												GetVideoActivity.class);
										intent.putExtra("videoCome", videoCome);
										startActivityForResult(intent, GET_VIDEO);
									}
								}
							}).create();
		}
		// The show guard stops a second tap from stacking the same dialog while it is already
		// open.
		if (!dialogVideo.isShowing()) {
			dialogVideo.show();
		}
	}
	/**
	 * Same pattern as getVideo, for GetPhotoActivity with GET_PICTURE. The Configue extra is also
	 * sent, and only the "pictureCome" value depends on the item chosen.
	 */
	public void getPhoto() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(EditShowActivity.this)
					.setItems(new String[] { "拍照", "从相册选择" },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										pictureCome = "1";

									} else {
										pictureCome = "2";
									}
									Intent intent = new Intent(
											EditShowActivity.this,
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
	 * Requests top-level styles with pid 0. Here vcode is MD5(MD5("2") + MD5("0")), with source
	 * hashed first, unlike the detail request.
	 */
	private void loadStyle() {
		// 这里是通过网络接口申请初始化数据
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("pid", 0 + "");
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
        params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5("2")+Md5Utils.MD5(0+""))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.STYLE_URL, params,
				new RequestCallBack<String>() {
					private UploadStyleAdapter uploadStyleAdapter;

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(EditShowActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
						if(loadingDialog!=null&&loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(loadingDialog!=null&&loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(
									responseInfo.result);
							JSONArray mtgoodArray = jsonObject
									.getJSONArray("rs");
							// Each "rs" entry maps sid, sname and spid into a StyleEntity. The
							// list is appended to, not cleared, and this runs once per initData.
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
							uploadStyleAdapter = new UploadStyleAdapter(EditShowActivity.this, styleLists);
							spinner_style_one.setAdapter(uploadStyleAdapter);
							int size = styleLists.size();
							// If no style matches style_, the spinner keeps its default position
							// and styleEntity keeps the placeholder from initData until a user
							// pick replaces it.
							for (int i = 0; i < size; i++) {
								if (style_.equals(styleLists.get(i).getSid())) {
									spinner_style_one.setSelection(i,true);
									break;
								}
							}
							// The listener is attached after the preselection; whenever it fires
							// it overwrites styleEntity with the list item at that position.
							spinner_style_one.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									styleEntity = styleLists
											.get(position);
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> arg0) {

								}

							});
						} catch (Exception e) {
							e.printStackTrace();
							if(loadingDialog!=null&&loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
						}
					}
				});
	}

	/**
	 * Same request shape as loadStyle (pid 0) against the material endpoint; the reply fills the
	 * first-level spinner.
	 */
	private void loadMaterialOne() {
		// 这里是通过网络接口申请初始化数据
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("pid", 0 + "");
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
        params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5("2")+Md5Utils.MD5(0+""))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.MATERIAL_ONE_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(EditShowActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
						if(loadingDialog!=null&&loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(loadingDialog!=null&&loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(
									responseInfo.result);
							JSONArray mtgoodArray = jsonObject
									.getJSONArray("rs");
							for (int i = 0; i < mtgoodArray.length(); i++) {
								JSONObject object = (JSONObject) mtgoodArray
										.get(i);
								String mid = object.getString("mid");
								String mname = object.getString("mname");
								String mpid = object.getString("mpid");

								Material material = new Material(mid,
										mname, mpid, false);
								materialOnes.add(material);

							}
							adapter = new UploadMateraCategoryAdapter(EditShowActivity.this, materialOnes);
							spinner_01.setAdapter(adapter);
							int size = materialOnes.size();
							// For example, if material1 matches the mid at index 3, the spinner
							// jumps there, materialOne becomes that object, and its children are
							// requested. With no match, no second-level list is loaded until the
							// user picks.
							for (int i = 0; i < size; i++) {
								if (material1.equals(materialOnes.get(i).getMid())) {
									spinner_01.setSelection(i,true);
									materialOne = materialOnes.get(i);
									loadMaterialTwo(materialOnes.get(i));
									break;
								}
							}

							spinner_01.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									// This reference check lets the listener fire for the
									// preselected item without reloading or setting isChange.
									// Example: materialOne is materialOnes.get(3), so a report for
									// position 3 returns at once.
									if (materialOnes.get(position) == materialOne) {
										return;
									}
									isChange=true;
									materialOne = materialOnes
											.get(position);
									loadMaterialTwo(materialOne);
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> arg0) {

								}

							});
						} catch (Exception e) {
							e.printStackTrace();
							if(loadingDialog!=null&&loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
						}
					}
				});
	}
	/**
	 * pid is the parent's mid; the reply replaces materialTwos once it arrives, so the spinner
	 * never draws an emptied list.
	 */
	private void loadMaterialTwo(final Material materialOne) {
		// 这里是通过网络接口申请初始化数据
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Uses the same endpoint as the first level, with the parent's mid as pid, so the reply
		// holds that parent's children.
		NameValuePair nameValuePairs = new BasicNameValuePair("pid",
				materialOne.getMid());
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
        //将materialOne的mid进行md5加密
        params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5("2")+Md5Utils.MD5(materialOne.getMid()))));
        
		
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.MATERIAL_ONE_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						Toast.makeText(EditShowActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
						if(loadingDialog!=null&&loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if(loadingDialog!=null&&loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							JSONArray mtgoodArray = jsonObject
									.getJSONArray("rs");
							// If the reply fails to parse before this point, the previous child
							// list and spinner stay as they were.
							materialTwos.clear();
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
							// Reuses the shared adapter field, which from here on points at the
							// second-level adapter.
							adapter = new UploadMateraCategoryAdapter(EditShowActivity.this, materialTwos);
							spinner_02.setAdapter(adapter);
							// The stored material_ is preselected only for the initial load; after
							// a parent change the spinner starts at its default and the listener
							// supplies materialTwo.
							if(!isChange){
								int size = materialTwos.size();
								for (int i = 0; i < size; i++) {
									if (material_.equals(materialTwos.get(i).getMid())) {
										spinner_02.setSelection(i,true);
										break;
									}
								}
							}
							spinner_02.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									materialTwo = materialTwos
											.get(position);
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> arg0) {

								}

							});
						} catch (Exception e) {
							e.printStackTrace();
							if(loadingDialog!=null&&loadingDialog.isShowing()){
								loadingDialog.dismiss();
							}
						}
					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==GET_VIDEO&&resultCode==300){
			//返回视频信息
			if(data!=null){
				String videopath=data.getStringExtra("videopath");
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				String timelength;
				try {
					// setDataSource throws a RuntimeException for a path it cannot open. That
					// case, like a missing duration, leaves timelength null and isVideo unchanged.
					retriever.setDataSource(videopath);
					timelength=retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//时长(毫秒)
				} catch (RuntimeException e) {
					timelength = null;
				} finally {
					try {
						// release is declared to throw IOException on newer platform versions,
						// hence the nested catch; it runs whether or not reading succeeded.
						retriever.release();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (timelength == null) {
					Toast.makeText(EditShowActivity.this, "视频获取失败", Toast.LENGTH_SHORT).show();
					return;
				}
				isVideo=true;
				// The duration is in milliseconds and integer division truncates. For example,
				// "65432" becomes 65, and "65" is sent as videolength.
				int tlength=Integer.parseInt(timelength);
				tlength=tlength/1000;
				videolength=tlength+"";
				videopath_tx.setText(videopath);
			}
			}
		if (requestCode == GET_PICTURE && resultCode == 300) {
			// 返回图片信息
			if (data != null) {
				// "photopath" is read as a URI string and converted through java.net.URI to a
				// File. A malformed URI leaves photofile null, and the result is ignored silently.
				String photopath = data.getStringExtra("photopath");
				File photofile = null;
				try {
					photofile = new File(new URI(photopath));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				if (photofile != null) {
					Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(photofile));
					// The flag and file are set only when the image actually decodes, so an
					// unreadable file is never uploaded.
					if (bitmap != null) {
						isSelectFirstPhoto = true;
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
	 * Opens the URI through the content resolver and decodes the whole image at full size. It
	 * returns null when the file cannot be opened or the data is not a decodable image, and the
	 * stream is closed in every case.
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
