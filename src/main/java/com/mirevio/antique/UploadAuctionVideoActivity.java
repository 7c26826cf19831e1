/*
 * Lists an item for auction with a video. The screen loads style and two-level material choices
 * from the server into three spinners, and gets a video path and a cover picture from helper
 * activities. It then checks the typed fields and posts everything as one multipart request. The
 * style list and the first-level material list are requested in onCreate, and each first-level
 * pick clears and reloads the second-level list. Submitting needs the cover file decoded in
 * onActivityResult, a video path shown in videopath_tx, and a second-level material and a style
 * chosen. Results come back as handler messages shown as toasts, and success finishes this screen.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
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
import com.mirevio.antique.view.RoundProgressBar;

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

public class UploadAuctionVideoActivity extends Activity {
	/**
	 * Request codes for the two helper activities; onActivityResult accepts their results only
	 * when the result code is 300 and data is present.
	 */
	private static final int GET_PICTURE = 100;
	private static final int GET_VIDEO = 400;
	private LoadingDialog loadingDialog;
	private TextView tv_back;
	private TextView sure;
	private ImageView qt_p;
	private ImageView js_p;
	private LinearLayout qt;
	private LinearLayout js;
	private AlertDialog dialog;
	private AlertDialog dialogVideo;
	private TextView videobutton;
	private TextView rl1_iv_right;
	private UploadMateraCategoryAdapter adapter;
	private Material materialOne;
	private Material materialTwo;
	private StyleEntity styleEntity;
	private Spinner spinner_01;
	/**
	 * Starts at 2 to match the qt option, which is the default; the js option sets 1. The value is
	 * sent as "salemode" and is also part of the vcode hash.
	 */
	private int salemode = 2;
	private Spinner spinner_02;
	private Spinner spinner_style_one;
	private ImageView uploadtreasure_p;
	private String videoCome;
	private String pictureCome;
	/**
	 * Set together with firstPhotoFile, and only after the chosen image decodes; the submit button
	 * checks both before reading any field.
	 */
	private boolean isSelectFirstPhoto = false;
	private File firstPhotoFile = null;
	private File file;
	/**
	 * Backing lists for the spinner adapters, filled by the network callbacks; materialTwos is
	 * cleared each time the first-level selection changes.
	 */
	private ArrayList<Material> materialOnes = new ArrayList<Material>();
	private ArrayList<Material> materialTwos = new ArrayList<Material>();
	private ArrayList<StyleEntity> styleLists=new ArrayList<StyleEntity>();
	/**
	 * Handler message codes: NET_ERROR and UPLOAD_ERROR expect msg.obj to hold the text to toast.
	 */
	private final int NET_ERROR = 1;
	private final int UPLOAD_OK = 2;
	private final int UPLOAD_ERROR = 3;
	/**
	 * Built in a field initializer, so it is bound to the thread that creates the activity (the
	 * main thread), and its toasts run there whichever thread posts the message.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NET_ERROR:
				// 执行网络错误处理
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_OK:
				// 上传成功处理
				Toast.makeText(getApplicationContext(), "上传成功",
						Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_ERROR:
				// 上传错误处理
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	private EditText ed_deliverfee;
	private EditText ed_name;
	private EditText ed_priceinterval;
	private EditText ed_count;
	private EditText ed_pricestart;
	private EditText ed_detail;
	private RoundProgressBar progress_bar;
	private TextView videopath_tx;
	/**
	 * Passed to GetPhotoActivity as the "Configue" extra; nothing in this class changes it from 0.
	 */
	private int Configue = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_auction_video);
		// One dialog is shared by the material loads and the upload; getProgressbar() is driven
		// during upload, and outside taps cannot dismiss it.
		loadingDialog = new LoadingDialog(UploadAuctionVideoActivity.this, "上传中");
		loadingDialog.setCanceledOnTouchOutside(false);
		// Views must be looked up before the loads start, because their callbacks write to
		// spinner_01 and spinner_style_one, and before listeners are attached.
		initView();
		loadMaterialOne();
		loadStyle();
		setOnClickListener();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing a dialog that is still showing keeps it from outliving its activity's window.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void getVideo() {
		// Built once on first use and reused; later calls only show it if it is not already
		// visible.
		if (dialogVideo == null) {
			dialogVideo = new AlertDialog.Builder(UploadAuctionVideoActivity.this)
					.setItems(new String[] { "自己录制视频", "选择已拍视频" },
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Item 0 means record a new video and any other item means
									// pick an existing one; both open GetVideoActivity, passing
									// "1" or "2" as videoCome, and the path comes back under
									// GET_VIDEO.
									if(which==0){
										videoCome="1";
										// 拍视频
										Intent intent=new Intent(UploadAuctionVideoActivity.this, GetVideoActivity.class);
										intent.putExtra("videoCome", videoCome);
										startActivityForResult(intent, GET_VIDEO);
									}else{
										videoCome="2";
										// 选择已拍视频
										Intent intent=new Intent(UploadAuctionVideoActivity.this, GetVideoActivity.class);
										intent.putExtra("videoCome", videoCome);
										startActivityForResult(intent, GET_VIDEO);
									}
								}
							}).create();
		}
		if (!dialogVideo.isShowing()) {
			dialogVideo.show();
		}
	}

	/**
	 * 上传封面图
	 */
	public void getPhoto() {
		// Same lazy single dialog as getVideo: item 0 sets pictureCome "1" (take a photo) and the
		// other item sets "2" (choose from the album).
		if (dialog == null) {
			dialog = new AlertDialog.Builder(UploadAuctionVideoActivity.this)
					.setItems(new String[] { "拍照", "从相册选择" },
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									if(which==0){
										pictureCome="1";
										//拍照
									}else{
										pictureCome="2";
										//从相册选择
										}
										// Runs for either choice, so GetPhotoActivity decides from
										// pictureCome how to obtain the image; the result arrives
										// under GET_PICTURE.
										Intent intent=new Intent(UploadAuctionVideoActivity.this,GetPhotoActivity.class);
										intent.putExtra("pictureCome", pictureCome);
										intent.putExtra("Configue", Configue);
										startActivityForResult(intent, GET_PICTURE);
									}
							})
					.create();
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	/**
	 * 加载风格
	 */
		private void loadStyle(){
			HttpUtils httpUtils=new HttpUtils();
			  RequestParams params=new RequestParams();
			  // pid 0 asks for the top-level style entries; source is always 2 on this screen.
			  NameValuePair nameValuePairs=new BasicNameValuePair("pid", 0+"");
			  params.addBodyParameter(nameValuePairs);
			  params.addBodyParameter(new BasicNameValuePair("source", 2+""));
			  // vcode is derived from the same values as the pid and source parameters:
			  // MD5(MD5("2") + MD5("0")).
			  params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(2+"")+Md5Utils.MD5(0+""))));
			   httpUtils.send(HttpMethod.POST, UrlPath.STYLE_URL, params, new RequestCallBack<String>() {
				private UploadStyleAdapter uploadStyleAdapter;

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					  try{
						  // Expects {"rs":[{"sid","sname","spid"},...]}; any parse or key error is
						  // only printed, leaving the spinner with no adapter.
						  JSONObject obj=new JSONObject(responseInfo.result);
					  JSONArray mtgoodArray = obj.getJSONArray("rs");
					for(int i=0;i<mtgoodArray.length();i++){
					JSONObject object=(JSONObject) mtgoodArray.get(i);
					String mid=object.getString("sid");
					String mname=object.getString("sname");
					String mpid=object.getString("spid");
					StyleEntity material=new StyleEntity(mid, mname, mpid, false);
					styleLists.add(material);
					}
					uploadStyleAdapter=new UploadStyleAdapter(UploadAuctionVideoActivity.this, styleLists);
					spinner_style_one.setAdapter(uploadStyleAdapter);
					// 添加事件Spinner事件监听
					spinner_style_one.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							styleEntity=styleLists.get(position);
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}});
				}catch(Exception e){
					e.printStackTrace();
				      }
				}
					// A failed request is silent; styleEntity then stays null and the submit check
					// shows the "choose material and style" toast.
					@Override
				   public void onFailure(HttpException exception, String msg){
					}
				   });
			
		}
		
	/**
	 * 加载一级材质
	 */
	private void loadMaterialOne() {
		// Shown here and dismissed in each callback, including the parse-error path, so a failed
		// load does not leave the screen blocked.
		loadingDialog.show();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// pid 0 requests the first-level materials; loadMaterialTwo uses the same endpoint with a
		// parent mid instead.
		NameValuePair nameValuePairs = new BasicNameValuePair("pid", 0 + "");
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", 2 + ""));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5(2 + "") + Md5Utils.MD5(0 + ""))));
		httpUtils.send(HttpMethod.POST, UrlPath.MATERIAL_ONE_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// Each entry must carry mid, mname and mpid strings; a missing key
							// throws and ends the loop, leaving the entries read so far without an
							// adapter.
							JSONArray mtgoodArray = obj.getJSONArray("rs");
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
							adapter = new UploadMateraCategoryAdapter(UploadAuctionVideoActivity.this,
									materialOnes);
							spinner_01.setAdapter(adapter);
							// 添加事件Spinner事件监听
							spinner_01
									.setOnItemSelectedListener(new OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position, long id) {
											// For each first-level pick: remember it, drop the old
											// second-level choice, empty the list, refresh the old
											// adapter so spinner_02 shows no stale rows, then
											// fetch the children. Until spinner_02 reports a
											// selection, materialTwo stays null and submit is
											// refused.
											materialOne = materialOnes.get(position);
											materialTwo = null;
											materialTwos.clear();// 先要将下列数据清空
											// On the first selection spinner_02 has no adapter
											// yet, so the refresh is skipped.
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

	/**
	 * 加载二级材质
	 * 
	 * @param materialOne
	 */
	private void loadMaterialTwo(Material materialOne) {
		// Same endpoint as the first level, keyed by the parent's mid. For mid "7" it sends pid
		// "7" and vcode MD5(MD5("2") + MD5("7")).
		loadingDialog.show();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("pid",
				materialOne.getMid());
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", 2 + ""));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5(2 + "")
						+ Md5Utils.MD5(materialOne.getMid()))));
		httpUtils.send(HttpMethod.POST, UrlPath.MATERIAL_ONE_URL, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							JSONArray mtgoodArray = obj.getJSONArray("rs");
							for (int i = 0; i < mtgoodArray.length(); i++) {
								JSONObject object = (JSONObject) mtgoodArray.get(i);
								String mid = object.getString("mid");
								String mname = object.getString("mname");
								String mpid = object.getString("mpid");
								Material material = new Material(mid, mname,mpid, false);
								materialTwos.add(material);
							}
							// A new adapter over the same materialTwos list is made on every load,
							// replacing the shared adapter field, which until then held the
							// first-level adapter.
							adapter = new UploadMateraCategoryAdapter(UploadAuctionVideoActivity.this,materialTwos);
							spinner_02.setAdapter(adapter);
							// 添加事件Spinner事件监听
							spinner_02.setOnItemSelectedListener(new OnItemSelectedListener() {
										@Override
										public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
											materialTwo = materialTwos.get(position);
										}
										@Override
										public void onNothingSelected(AdapterView<?> parent) {}
									});
						} catch (Exception e) {
							e.printStackTrace();
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						}
					}
				});
	}
	/**
	 * 实例化控件
	 */
	private void initView() {
		// Looks up every view that the listeners, loads and upload code use from the
		// upload_auction_video layout.
		tv_back = (TextView)this.findViewById(R.id.tv_back);
		rl1_iv_right=(TextView)this.findViewById(R.id.rl1_iv_right);
		sure = (TextView) this.findViewById(R.id.sure);
		videobutton=(TextView)this.findViewById(R.id.videobutton);
		videopath_tx=(TextView)this.findViewById(R.id.videopath);
		qt_p = (ImageView)this.findViewById(R.id.qt_p);
		js_p = (ImageView)this.findViewById(R.id.js_p);
		qt = (LinearLayout)this.findViewById(R.id.qt);
		js = (LinearLayout)this.findViewById(R.id.js);
		spinner_01 = (Spinner) this.findViewById(R.id.spinner_01);
		spinner_02 = (Spinner) this.findViewById(R.id.spinner_02);
		spinner_style_one=(Spinner)findViewById(R.id.spinner_style_one);
		uploadtreasure_p=(ImageView)this.findViewById(R.id.uploadtreasure_p);
		ed_name=(EditText)this.findViewById(R.id.ed_name);
		ed_priceinterval=(EditText)this.findViewById(R.id.ed_priceinterval);
		ed_count=(EditText)this.findViewById(R.id.ed_count);
		ed_pricestart=(EditText)this.findViewById(R.id.ed_pricestart);
		ed_detail=(EditText)this.findViewById(R.id.ed_detail);
		ed_deliverfee=(EditText)this.findViewById(R.id.ed_deliverfee);
	}
	
	
	private void setOnClickListener() {
		rl1_iv_right.setOnClickListener(new OnClickListener() {
			private String uid;
			private Intent intent;

			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty covers both a null and an empty uid, so a missing cookie leads
				// to the login screen and a present one to the user center.
				uid=CookieTask.getCookie("uid", UploadAuctionVideoActivity.this);
				if(TextUtils.isEmpty(uid)){
					intent=new Intent(UploadAuctionVideoActivity.this,UserloginActivity.class);
				}else{
					intent=new Intent(UploadAuctionVideoActivity.this,UsercenterActivity.class);
				}
				startActivity(intent);
			}
	  });
	tv_back.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	});
	videobutton.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			getVideo();	
		}
	});
	 uploadtreasure_p.setOnClickListener(new OnClickListener() {
		 @Override
		 public void onClick(View v) {
			 getPhoto();
		 }
	});
	 // qt and js act as a two-way choice: the picked row gets pay_method_icon, the other gets
	 // default_address_icon, and salemode becomes 2 or 1.
	 qt.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			qt_p.setBackgroundResource(R.drawable.pay_method_icon);
			js_p.setBackgroundResource(R.drawable.default_address_icon);
			salemode = 2;
		}
	});
	 js.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			js_p.setBackgroundResource(R.drawable.pay_method_icon);
			qt_p.setBackgroundResource(R.drawable.default_address_icon);
			salemode = 1;
		}
	});
	 sure.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Nothing else is checked until a cover image has been accepted; otherwise the outer
			// else shows "please choose the cover image".
			if(isSelectFirstPhoto&&firstPhotoFile!=null){
				final String  name=ed_name.getText().toString().trim();
				final String  priceinterval=ed_priceinterval.getText().toString().trim();
				final String  count=ed_count.getText().toString().trim();
				final String  pricestart=ed_pricestart.getText().toString().trim();
				final String  detail=ed_detail.getText().toString().trim();
				final String  deliverfee=ed_deliverfee.getText().toString().trim();
				// The video path is read from the text view that onActivityResult fills, so the
				// field checks cannot pass until a video has been returned.
				final String  videopath=videopath_tx.getText().toString().trim();
				// Checks run in order: video path, name, count, start price, price step, delivery
				// fee, description, material and style, network state. The first failure shows its
				// toast and nothing is sent.
				if(TextUtils.isEmpty(videopath)){
					Toast.makeText(UploadAuctionVideoActivity.this, "视频地址不能为空", Toast.LENGTH_SHORT).show();
				}else{
				if(TextUtils.isEmpty(name)){
					Toast.makeText(UploadAuctionVideoActivity.this, "请输入宝贝名称", Toast.LENGTH_SHORT).show();
				}else{
			    if(TextUtils.isEmpty(count)){
			    	Toast.makeText(UploadAuctionVideoActivity.this, "请输入数量", Toast.LENGTH_SHORT).show();
			    }else{
			    	// The format is checked before parseInt so that a non-integer count gets a
			    	// toast rather than reaching the parse.
			    	if(!NumberUtils.isInteger(count)){
			    		Toast.makeText(UploadAuctionVideoActivity.this, "请输入正确的数量", Toast.LENGTH_SHORT).show();
			    		return;
			    	}
			    	int countint=Integer.parseInt(count);
			    	// Zero and negative counts are refused; "1" is the smallest count accepted.
			    	if(countint<=0){
			    		Toast.makeText(UploadAuctionVideoActivity.this, "宝贝数量不能小于等于零", Toast.LENGTH_SHORT).show();
			    	}else{
			    		if(TextUtils.isEmpty(pricestart)){
			    			Toast.makeText(UploadAuctionVideoActivity.this, "请输入起始价", Toast.LENGTH_SHORT).show();
			    		}else{
			    		 if(!NumberUtils.isNumber(pricestart)){
			    		  Toast.makeText(UploadAuctionVideoActivity.this, "请输入正确的起始价", Toast.LENGTH_SHORT).show();
			    		  return;
			    		 }
			    		 // Start price and price step must be strictly positive, but the delivery
			    		 // fee only must not be negative, so "0" passes as a free delivery fee.
			    		 if(Double.parseDouble(pricestart)<=0){
			    		  Toast.makeText(UploadAuctionVideoActivity.this, "起始价不能小于等于零", Toast.LENGTH_SHORT).show();
			    		 }else{
			    		  if(TextUtils.isEmpty(priceinterval)){
			    			Toast.makeText(UploadAuctionVideoActivity.this, "请输入价格区间", Toast.LENGTH_SHORT).show();
			    		   }else{
			    		   if(!NumberUtils.isNumber(priceinterval)){
			    		    Toast.makeText(UploadAuctionVideoActivity.this, "请输入正确的加价区间", Toast.LENGTH_SHORT).show();
			    		    return;
			    		   }
			    		   if(Double.parseDouble(priceinterval)<=0){
			    		    Toast.makeText(UploadAuctionVideoActivity.this, "加价区间不能小于等于零", Toast.LENGTH_SHORT).show();
			    		   }else{
			    			if(TextUtils.isEmpty(deliverfee)){
			    			 Toast.makeText(UploadAuctionVideoActivity.this, "请输入运费", Toast.LENGTH_SHORT).show();
			    			}else{
			    			if(!NumberUtils.isNumber(deliverfee)){
			    				Toast.makeText(UploadAuctionVideoActivity.this, "请输入正确的运费", Toast.LENGTH_SHORT).show();
			    				return;
			    			}
			    			if(Double.parseDouble(deliverfee)<0){
			    				Toast.makeText(UploadAuctionVideoActivity.this, "运费不能小于零", Toast.LENGTH_SHORT).show();
			    			}else{
			    				if(TextUtils.isEmpty(detail)){
				    				Toast.makeText(UploadAuctionVideoActivity.this, "请输入详细描述", Toast.LENGTH_SHORT).show();
								 }else{
				    				// Both values are set only by spinner selections, so a failed
				    				// or still-running style or second-level load blocks the
				    				// upload here.
				    				if(materialTwo==null||styleEntity==null){
				    					Toast.makeText(UploadAuctionVideoActivity.this, "请选择材质和风格", Toast.LENGTH_SHORT).show();
				    					return;
				    				}
				    				// GlobalParams.NETWORKSTATE holds "error" when the network is
				    				// known to be down; any other value lets the upload proceed.
				    				if(GlobalParams.NETWORKSTATE.equals("error")){
						    			Toast.makeText(UploadAuctionVideoActivity.this, "网络已经断开，请检查网络联接", Toast.LENGTH_SHORT).show();
								    	}else{
								    		loadingDialog.show();
								    		final HttpUtils httpUtils=new HttpUtils();
								        	new Thread(new Runnable() {

												@Override
												public void run() {
													    // The path from the text view is wrapped as a File
													    // for the multipart "video" part, next to the cover
													    // file in "pic".
													    final File videfile = new File(videopath);
														// The uid cookie is read at send time, and its MD5
														// is the first element of vcode.
														String uid=CookieTask.getCookie("uid", UploadAuctionVideoActivity.this);
								    	    			RequestParams para = new RequestParams();
														para.addBodyParameter(
														 "pic", firstPhotoFile);
														para.addBodyParameter("video",
														 videfile);
														para.addBodyParameter(new BasicNameValuePair("uid", uid));
														para.addBodyParameter(new BasicNameValuePair("source", "2"));
														para.addBodyParameter("name", name);
														para.addBodyParameter("priceinterval", priceinterval);
														para.addBodyParameter("count", count);
														para.addBodyParameter("deliverfee",deliverfee);
														para.addBodyParameter("pricestart",pricestart);
														para.addBodyParameter("material",materialTwo.getMid());
														para.addBodyParameter("style",styleEntity.getSid());
														para.addBodyParameter("content",detail);
														para.addBodyParameter("salemode",salemode+"");
														// vcode is MD5 of the concatenated MD5s of uid,
														// deliverfee, material mid, style sid, pricestart,
														// priceinterval, count, salemode and "2", in that
														// order. Name, content and the two files are not
														// covered, and changing the order or the set of
														// fields changes the hash.
														para.addBodyParameter(new BasicNameValuePair("vcode",Md5Utils.MD5(Md5Utils.MD5(uid) +Md5Utils.MD5(deliverfee)+Md5Utils.MD5(materialTwo.getMid())+Md5Utils.MD5(styleEntity.getSid())+Md5Utils.MD5(pricestart)+Md5Utils.MD5(priceinterval)+Md5Utils.MD5(count)+Md5Utils.MD5(salemode+"")+Md5Utils.MD5("2"))));
														// One Message is filled by whichever callback runs
														// and sent once per upload.
														final Message msg = Message.obtain();
														httpUtils.send(
														 HttpMethod.POST,
														 UrlPath.USER_UPLOAD_AU_VIDEO,
														 para,
														 new RequestCallBack<String>() {
														@Override
														 public void onFailure(HttpException exception, String msg1) {
														 msg.what=NET_ERROR;
														 msg.obj=msg1;
														 handler.sendMessage(msg);
														 if (loadingDialog != null&& loadingDialog.isShowing()) {
															 loadingDialog.dismiss();
														 	 }
														 }
														@Override
														public void onLoading(long total,long current,boolean isUploading) {
														 super.onLoading(total, current,isUploading);
														 // Converts the byte counts to a percentage for the
														 // dialog's progress bar; for 512 of 2048 bytes it is
														 // 512*100/2048 = 25.
														 int progress = (int) ((current * 100) / total);
														loadingDialog.getProgressbar().setProgress(progress);
														}
														 @Override
														 public void onSuccess(ResponseInfo<String> res) {
														 if (loadingDialog != null&& loadingDialog.isShowing()) {
														 loadingDialog.dismiss();
														 	 }
														 JSONObject jsonObject;
														 try {
														 jsonObject = new JSONObject(res.result);
														 // A "status" of "ok" means success; any other status
														 // shows the server's "msg" text through
														 // UPLOAD_ERROR.
														 if (jsonObject.getString("status").equals("ok")) {
														 msg.what=UPLOAD_OK;
														 handler.sendMessage(msg);
														 // On success the earlier UploadAuctionBeginActivity
														 // is closed through its static instance, if set, and
														 // then this screen closes.
														 if(UploadAuctionBeginActivity.instance!=null)
														 UploadAuctionBeginActivity.instance.finish();
														 UploadAuctionVideoActivity.this.finish();
														 } else {
														 String msgStr=jsonObject.getString("msg");
														 msg.what=UPLOAD_ERROR;
														 msg.obj=msgStr;
														 handler.sendMessage(msg);
														 }
														if (loadingDialog != null&& loadingDialog.isShowing()) {
														loadingDialog.dismiss();
														 	 }
														 } catch (JSONException e) {
														 // A reply that is not valid JSON, or lacks "status"
														 // or "msg", ends as the generic "upload failed"
														 // toast.
														 e.printStackTrace();
														 msg.what=UPLOAD_ERROR;
														 msg.obj="上传失败";
														 handler.sendMessage(msg);
														if (loadingDialog != null&& loadingDialog.isShowing()) {
														loadingDialog.dismiss();
														 	 }
														}}});}}).start();}}}}}}}}}}}
				}
			}else{
				Toast.makeText(UploadAuctionVideoActivity.this, "请选择首页图片", Toast.LENGTH_SHORT).show();
			}
		}
	});
	}
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // A returned video path is shown, and the button is relabelled and made unclickable, so the
      // video cannot be picked again on this screen.
      if(requestCode==GET_VIDEO&&resultCode==300&&data!=null){//视频地址
    	  String videopath=data.getStringExtra("videopath");
          videopath_tx.setText(videopath);
          videobutton.setText("视频文件");
          videobutton.setClickable(false);
      }
      if(requestCode==GET_PICTURE&&resultCode==300&&data!=null){//首页图片地址
    	 String photopath=data.getStringExtra("photopath");
         File photofile=null;
         try {
			// photopath must be a URI string; a syntax error is printed and leaves photofile null,
			// so the image is ignored without a toast.
			photofile=new File(new URI(photopath));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
         if(photofile!=null){//如果界面给了地址，文件不为空，才执行
        	 // Decoding the whole image checks that the file is a readable picture and also gives
        	 // the preview; the cover state changes only when decoding succeeds.
        	 Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(photofile));
        	 if(bitmap!=null){
        		isSelectFirstPhoto=true;
     			firstPhotoFile=photofile;
        		uploadtreasure_p.setImageBitmap(bitmap);		 
        	 }else{
     			Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_SHORT).show();
     		}
         }
      }
      
 }  
	 
 /**
  * Opens the URI through the ContentResolver and decodes it. Returns null when the file cannot be
  * opened or BitmapFactory cannot decode the stream, and always closes the stream in finally.
  */
 public Bitmap decodeUriAsBitmap(Uri uri) {
     Bitmap bitmap = null;
     InputStream in = null;
     try {
         in = getContentResolver().openInputStream(uri);
         bitmap = BitmapFactory.decodeStream(in);
     } catch (FileNotFoundException e) {
         e.printStackTrace();
         bitmap = null;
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
