/*
 * Lets a seller edit an existing auction listing: it fetches the listing's details by id, fills
 * the form, pictures and category spinners from them, and posts the edited form with any newly
 * picked photos back to the server. onCreate builds the image options, reads the id extra, binds
 * the views, starts the detail request and wires the click handlers. The detail response starts
 * the top-level material and style requests, and the chosen top-level material starts the
 * second-level request. Seven picture slots share parallel state (a File, a "new file" flag and a
 * "slot filled" flag), all updated in onActivityResult through the whichPhoto index that the
 * tapped slot set. Network callbacks write the shared lists and selection fields that the submit
 * handler later reads.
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
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.utils.XHttpUtils;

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
 * Every server request adds source=2 and a vcode built from MD5 hashes of its other parameters;
 * the order of the hashed parts differs between requests, as noted at each call.
 */
public class EditAuctionPicActivity extends Activity {
	private TextView tv_back;
	private TextView rl1_iv_right;
	private TextView sure;

	private EditText ed_name;
	private EditText ed_priceinterval;
	private EditText ed_count;
	private EditText ed_pricestart;
	private EditText ed_detail;
	private EditText ed_deliverfee;

	private LinearLayout qt;
	private LinearLayout js;
	private ImageView qt_p;
	private ImageView js_p;

	private Spinner spinner_01;
	private Spinner spinner_02;
	private Spinner spinner_style_one;

	private UploadMateraCategoryAdapter adapter;

	/**
	 * Sale mode from the detail response. Only the values 1 and 2 change the two mode icons; any
	 * other value leaves their backgrounds as laid out.
	 */
	private int salemode = 0;

	private DisplayImageOptions options;

	/**
	 * One flag per slot (cover, then details 1 to 6), set only when the user picks a new local
	 * photo for that slot. The submit handler attaches a file part only for slots whose flag is
	 * true, so images already on the server are not sent again.
	 */
	public boolean first = false;
	public boolean one = false;
	public boolean two = false;
	public boolean three = false;
	public boolean four = false;
	public boolean five = false;
	public boolean six = false;

	/**
	 * Per-slot "has an image" flags, set either by a server picture URL in the detail response or
	 * by a newly picked photo. Slot n's click handler refuses to open the picker until slot n-1's
	 * flag is true, which keeps the pictures in order.
	 */
	public boolean first_b = false;
	public boolean one_b = false;
	public boolean two_b = false;
	public boolean three_b = false;
	public boolean four_b = false;
	public boolean five_b = false;
	public boolean six_b = false;

	private ImageView uploadtreasure_p;
	private ImageView uploadtreasure_p1;
	private ImageView uploadtreasure_p2;
	private ImageView uploadtreasure_p3;
	private ImageView uploadtreasure_p4;
	private ImageView uploadtreasure_p5;
	private ImageView uploadtreasure_p6;
	/**
	 * Local files for the seven slots, set in onActivityResult and read only when the matching
	 * flag in the first group is true.
	 */
	private File fistPhotoFile = null;
	private File photoOneFile = null;
	private File photoTwoFile = null;
	private File photoThreeFile = null;
	private File photoFourFile = null;
	private File photoFiveFile = null;
	private File photoSixFile = null;
	/**
	 * Slot index 0 to 6, recorded by the tapped ImageView just before getPhoto. onActivityResult
	 * reads it to decide which view, file and flags the returned photo belongs to.
	 */
	private int whichPhoto = 0;
	/**
	 * Stays 0 in this class and is only forwarded to GetPhotoActivity as the Configue extra.
	 */
	private int Configue = 0;
	/**
	 * Request code for the photo picker. onActivityResult treats results with any other request
	 * code as a failed pick.
	 */
	private final static int GET_PICTURE = 100;
	private String id;
	/**
	 * Holds "1" or "2" depending on which dialog item was tapped, and is passed on to
	 * GetPhotoActivity.
	 */
	private String pictureCome;
	/**
	 * Built on the first getPhoto call and reused afterwards.
	 */
	private AlertDialog dialog;
	/**
	 * Top-level material list (parent id 0) and the second-level list for the currently chosen
	 * top-level entry. Both back spinner adapters, so the code pairs each change to them with
	 * notifyDataSetChanged or a fresh adapter.
	 */
	private ArrayList<Material> materialOnes = new ArrayList<Material>();
	private ArrayList<Material> materialTwos = new ArrayList<Material>();
	private ArrayList<StyleEntity> styleLists = new ArrayList<StyleEntity>();
	/**
	 * Current selections. materialOne is the chosen top-level entry, while materialTwo and
	 * styleEntity are what the submit handler sends; those two start as placeholders that carry
	 * only the ids from the detail response.
	 */
	private Material materialOne;
	private Material materialTwo;
	private StyleEntity styleEntity;
	/**
	 * Picture URLs from the detail response, in slot order.
	 */
	private ArrayList<String> picUrls = new ArrayList<String>();
	/**
	 * Becomes true once the user picks a different top-level material. After that, loadMaterialTwo
	 * stops preselecting the listing's saved second-level material, because the new list belongs
	 * to another parent.
	 */
	private boolean isChange=false;


	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_auction_pic);
		// Shared display options for server pictures: the default logo while loading, for empty
		// URIs and on failure; memory and disk caching; EXIF orientation; power-of-two
		// downsampling; and RGB_565, which uses 2 bytes per pixel against 4 for ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.market_antique_default_logo) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.market_antique_default_logo)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.market_antique_default_logo) // 设置图片加载/解码过 程中错误时候显示的图片
		.
		resetViewBeforeLoading(false) // 设置图片在加载前是否重置、复位
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.handler(new Handler())
		.build();
		
		// The listing id must be read before initData, which sends it in the detail request and
		// its vcode. A missing extra becomes the text "null" through id + "".
		id=getIntent().getStringExtra("id");
		// Views are bound before initData because the detail callback writes into them.
		initView();
		initData();
		setOnClickListener();

	}

	/**
	 * Dismisses the shared progress dialog in case a request is still pending when the screen
	 * closes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressDialog.getInstance().stopProgressDialog();
	}

	/**
	 * Posts id, source=2 and vcode=MD5(MD5(id)+MD5("2")) to the listing detail endpoint. On status
	 * "ok" it stores the saved material and style ids, starts the material and style requests,
	 * shows the server pictures and fills the form; otherwise it toasts the server's msg. Any JSON
	 * or parse error is caught, so every field after the failing key stays blank.
	 */
	private void initData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("id", id + ""));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
				.MD5(Md5Utils.MD5(id + "") + Md5Utils.MD5("2"))));
		String postUrl = UrlPath.HOST + "/api/angoods_detail_w.php";
		httpUtils.send(HttpRequest.HttpMethod.POST, postUrl, params,
				new RequestCallBack<String>() {
			private UploadStyleAdapter uploadStyleAdapter;

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(EditAuctionPicActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
				ProgressDialog.getInstance().stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				String result = response.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");
					if (status.equals("ok")) {
						JSONObject detailObject = jsonObject
								.getJSONObject("data");
						

						// These must be set before loadMaterialOne and loadStyle run, because
						// their callbacks compare list ids against material1, style_ and material_
						// to preselect spinner rows.
						material_ = detailObject.getString("material");
						style_ = detailObject.getString("style");
						material1=detailObject.getString("material1");
						// Placeholders that hold only the saved ids. Submitting before the lists
						// load, or without touching the spinners, therefore still sends the
						// listing's current style and second-level material.
						styleEntity = new StyleEntity(style_,
								null, null, true);
						
							materialTwo = new Material(material_,
									null, null, true);
							// Both requests run at the same time. The second-level material
							// request is chained from loadMaterialOne once material1 is found.
							loadMaterialOne();
							loadStyle();
							// Each entry is cast to String. A non-string entry throws and lands in
							// the catch below, which skips the rest of the form.
							JSONArray picArray = detailObject.getJSONArray("pic");
							int piclen = picArray.length();
							for(int i=0;i<piclen;i++){
								String picStr=(String) picArray.get(i);
								picUrls.add(picStr);
							}
							
							// Slots are filled in order from the URL list. With 3 URLs, slots 0 to
							// 2 get images and their _b flags, which unlocks tapping slot 3 but
							// not slot 4. An empty URL leaves its slot and flag untouched. The
							// new-file flags stay false, so these images are not uploaded again.
							if(piclen>0&&!TextUtils.isEmpty(picUrls.get(0))){
								first_b=true;
								ImageLoader.getInstance().displayImage(picUrls.get(0),
										uploadtreasure_p,options, new SimpleImageLoadingListener(){
									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										// Sets the loaded bitmap on the view explicitly once
										// loading completes.
										uploadtreasure_p.setImageBitmap(loadedImage);
									}
									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										super.onLoadingFailed(imageUri, view, failReason);
									}

								});
								
							}
							if(piclen>1&&!TextUtils.isEmpty(picUrls.get(1))){
								one_b=true;
								ImageLoader.getInstance().displayImage(picUrls.get(1),
										uploadtreasure_p1,options, new SimpleImageLoadingListener(){
									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										uploadtreasure_p1.setImageBitmap(loadedImage);
									}
									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										super.onLoadingFailed(imageUri, view, failReason);
									}

								});
							}
							if(piclen>2&&!TextUtils.isEmpty(picUrls.get(2))){
								two_b=true;
								ImageLoader.getInstance().displayImage(picUrls.get(2),
										uploadtreasure_p2,options, new SimpleImageLoadingListener(){
									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										uploadtreasure_p2.setImageBitmap(loadedImage);
									}
									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										super.onLoadingFailed(imageUri, view, failReason);
									}

								});
							}
							if(piclen>3&&!TextUtils.isEmpty(picUrls.get(3))){
								three_b=true;
								ImageLoader.getInstance().displayImage(picUrls.get(3),
										uploadtreasure_p3,options, new SimpleImageLoadingListener(){
									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										uploadtreasure_p3.setImageBitmap(loadedImage);
									}
									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										super.onLoadingFailed(imageUri, view, failReason);
									}

								});
							}
							if(piclen>4&&!TextUtils.isEmpty(picUrls.get(4))){
								four_b=true;
								ImageLoader.getInstance().displayImage(picUrls.get(4),
										uploadtreasure_p4,options, new SimpleImageLoadingListener(){
									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										uploadtreasure_p4.setImageBitmap(loadedImage);
									}
									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										super.onLoadingFailed(imageUri, view, failReason);
									}

								});
							}
							if(piclen>5&&!TextUtils.isEmpty(picUrls.get(5))){
								five_b=true;
								ImageLoader.getInstance().displayImage(picUrls.get(5),
										uploadtreasure_p5,options, new SimpleImageLoadingListener(){
									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										uploadtreasure_p5.setImageBitmap(loadedImage);
									}
									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										super.onLoadingFailed(imageUri, view, failReason);
									}

								});
							}
							if(piclen>6&&!TextUtils.isEmpty(picUrls.get(6))){
								six_b=true;
								ImageLoader.getInstance().displayImage(picUrls.get(6),
										uploadtreasure_p6,options, new SimpleImageLoadingListener(){
									@Override
									public void onLoadingComplete(String imageUri,
											View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										uploadtreasure_p6.setImageBitmap(loadedImage);
									}
									@Override
									public void onLoadingFailed(String imageUri,
											View view, FailReason failReason) {
										super.onLoadingFailed(imageUri, view, failReason);
									}

								});
							}
							
							// parseInt throws NumberFormatException on non-numeric text. The catch
							// below absorbs it, which leaves the remaining fields empty.
							String salemode_ = detailObject
									.getString("salemode");
							salemode = Integer.parseInt(salemode_);
							

							// Mode 2 gives qt_p the pay_method_icon and js_p the
							// default_address_icon; mode 1 swaps them.
							if (salemode == 2) {
								qt_p.setBackgroundResource(R.drawable.pay_method_icon);
								js_p.setBackgroundResource(R.drawable.default_address_icon);
							}

							if (salemode == 1) {
								js_p.setBackgroundResource(R.drawable.pay_method_icon);
								qt_p.setBackgroundResource(R.drawable.default_address_icon);
							}
							String goodname_ = detailObject
									.getString("goodname");
							ed_name.setText(goodname_);
							String count_ = detailObject.getString("count");
							ed_count.setText(count_);
							String pricestart_ = detailObject
									.getString("pricestart");
							ed_pricestart.setText(pricestart_);

							String priceinterval_ = detailObject
									.getString("priceinterval");
							ed_priceinterval.setText(priceinterval_);

							String deliverfee_ = detailObject
									.getString("deliverfee");
							ed_deliverfee.setText(deliverfee_);

							String detail_ = detailObject.getString("descript");
							ed_detail.setText(detail_);

					} else {
						// On a non-ok status, the server's msg is shown and the form stays empty.
						String msg = jsonObject.getString("msg");
						Toast.makeText(EditAuctionPicActivity.this, msg,
								Toast.LENGTH_SHORT).show();

					}
					// The dialog is stopped on both status branches and in the catch, so it ends
					// however the response parses.
					ProgressDialog.getInstance().stopProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}

			}

		});
	}
	/**
	 * Ids from the detail response: material1 is the saved top-level material, material_ the saved
	 * second-level material and style_ the saved style. The spinner callbacks read them to
	 * preselect rows.
	 */
	protected String material1;
	protected String style_;
	protected String material_;
	/**
	 * Posts pid=0, source=2 and vcode=MD5(MD5("2")+MD5("0")) to the style endpoint, turns each rs
	 * entry's sid, sname and spid into a StyleEntity, and shows the list in the style spinner. The
	 * row whose sid equals style_ is preselected.
	 */
	private void loadStyle() {
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		NameValuePair nameValuePairs=new BasicNameValuePair("pid", "0");
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", 
				Md5Utils.MD5(Md5Utils.MD5("2") + Md5Utils.MD5("0"))));
		httpUtils.send(HttpRequest.HttpMethod.POST,UrlPath.STYLE_URL,params,new RequestCallBack<String>(){
			private UploadStyleAdapter uploadStyleAdapter;

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(EditAuctionPicActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
				ProgressDialog.getInstance().stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try{
					String result=response.result;
					JSONObject resultObject=new JSONObject(result);
					JSONArray mtgoodArray=resultObject.getJSONArray("rs");

					for(int i=0;i<mtgoodArray.length();i++){
						JSONObject object=(JSONObject) mtgoodArray.get(i);
						String mid=object.getString("sid");
						String mname=object.getString("sname");
						String mpid=object.getString("spid");
						StyleEntity material=new StyleEntity(mid, mname, mpid, false);
						styleLists.add(material);
					}
					uploadStyleAdapter=new UploadStyleAdapter(EditAuctionPicActivity.this, styleLists);
					spinner_style_one.setAdapter(uploadStyleAdapter);
					// Linear search by sid. If nothing matches, no row is explicitly selected and
					// the spinner starts at its first row.
					int k = styleLists.size();
					for(int i=0;i<k;i++){
						if(style_.equals(styleLists.get(i).getSid())){
							spinner_style_one.setSelection(i,true);
							break;
						}
					}
					// Registered after setSelection, so the preselection is applied first. Each
					// later pick replaces styleEntity, which the submit handler sends as style.
					spinner_style_one.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
							styleEntity=styleLists.get(position);

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
					ProgressDialog.getInstance().stopProgressDialog();
				}catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}
			}

		});
	}

	/**
	 * Fetches top-level materials (pid=0) into materialOnes and spinner_01, selects the entry
	 * whose mid equals material1, and immediately requests that entry's children through
	 * loadMaterialTwo. The progress dialog is stopped before parsing, so it ends even if parsing
	 * throws.
	 */
	private void loadMaterialOne(){
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		NameValuePair nameValuePairs=new BasicNameValuePair("pid", "0");
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", 
				Md5Utils.MD5(Md5Utils.MD5("2") + Md5Utils.MD5("0"))));
		httpUtils.send(HttpRequest.HttpMethod.POST,UrlPath.MATERIAL_ONE_URL,params,new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(EditAuctionPicActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
				ProgressDialog.getInstance().stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				ProgressDialog.getInstance().stopProgressDialog();
				try{
					String result=response.result;
					JSONObject resultObject=new JSONObject(result);
					JSONArray mtgoodArray=resultObject.getJSONArray("rs");

					for(int i=0;i<mtgoodArray.length();i++){
						JSONObject object=(JSONObject) mtgoodArray.get(i);
						String mid=object.getString("mid");
						String mname=object.getString("mname");
						String mpid=object.getString("mpid");
						Material material=new Material(mid, mname, mpid, false);
						materialOnes.add(material);
					}
					adapter=new UploadMateraCategoryAdapter(EditAuctionPicActivity.this, materialOnes);
					spinner_01.setAdapter(adapter);
					int k = materialOnes.size();
					for(int i=0;i<k;i++){
						// Selecting the matching row here also sets materialOne, so the listener
						// registered below sees the same object and neither reloads the second
						// list nor sets isChange. If no mid matches, materialOne stays null and no
						// second-level request is made until the user picks.
						if(material1.equals(materialOnes.get(i).getMid())){
							spinner_01.setSelection(i,true);
							materialOne=materialOnes.get(i);
							// The old second-level rows are dropped and any existing adapter is
							// notified before the new request, so spinner_02 does not keep showing
							// children of the previous parent while loading.
							materialTwos.clear();
							if (spinner_02.getAdapter() != null) ((UploadMateraCategoryAdapter) spinner_02.getAdapter()).notifyDataSetChanged();
							loadMaterialTwo(materialOnes.get(i));
							break;
						}
					}
					spinner_01.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
							// The identity check skips callbacks that report the row already
							// chosen, such as the one the spinner reports after the preselection
							// above. Only a real change sets isChange and reloads the second
							// level.
							if(materialOnes.get(position)==materialOne) return;
							isChange=true;
							materialOne=materialOnes.get(position);
							materialTwos.clear();
							if (spinner_02.getAdapter() != null) ((UploadMateraCategoryAdapter) spinner_02.getAdapter()).notifyDataSetChanged();
							loadMaterialTwo(materialOne);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
				}catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}
			}

		});
	}
	/**
	 * Requests the children of the given top-level material from the same endpoint, with pid set
	 * to its mid and vcode=MD5(MD5("2")+MD5(mid)). The result replaces materialTwos and a new
	 * adapter is installed on spinner_02; the shared adapter field is overwritten with it.
	 */
	private void loadMaterialTwo(Material materialOne) {
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		NameValuePair nameValuePairs=new BasicNameValuePair("pid", materialOne.getMid());
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", 
				Md5Utils.MD5(Md5Utils.MD5("2") + Md5Utils.MD5(materialOne.getMid()))));
		httpUtils.send(HttpRequest.HttpMethod.POST,UrlPath.MATERIAL_ONE_URL,params,new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
				Toast.makeText(EditAuctionPicActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
				ProgressDialog.getInstance().stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				ProgressDialog.getInstance().stopProgressDialog();
				try{
					String result=response.result;
					JSONObject resultObject=new JSONObject(result);
					JSONArray mtgoodArray=resultObject.getJSONArray("rs");

					// Cleared again here because the list may have been filled since the clear
					// made before the request. Each response rebuilds the list from scratch.
					materialTwos.clear();
					for(int i=0;i<mtgoodArray.length();i++){
						JSONObject object=(JSONObject) mtgoodArray.get(i);
						String mid=object.getString("mid");
						String mname=object.getString("mname");
						String mpid=object.getString("mpid");
						Material material=new Material(mid, mname, mpid, false);
						materialTwos.add(material);
					}
					adapter=new UploadMateraCategoryAdapter(EditAuctionPicActivity.this, materialTwos);
					spinner_02.setAdapter(adapter);
					// The listing's saved second-level material is preselected only while the user
					// keeps the original top-level choice. After a change, the spinner starts at
					// its first row.
					if(!isChange){
						int k = materialTwos.size();
						for(int i=0;i<k;i++){
							if(material_.equals(materialTwos.get(i).getMid())){
								spinner_02.setSelection(i,true);
								break;
							}
						}
					}
					// Each pick replaces materialTwo, the value sent as material on submit.
					spinner_02.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
							materialTwo=materialTwos.get(position);

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
				}catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}
			}

		});
	}

	/**
	 * Binds every view the rest of the class uses. All lookups assume the edit_auction_pic layout
	 * contains these ids.
	 */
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

		//封面图片
		uploadtreasure_p = (ImageView) findViewById(R.id.uploadtreasure_p);
		//细节图
		uploadtreasure_p1 = (ImageView) findViewById(R.id.uploadtreasure_p1);
		uploadtreasure_p2 = (ImageView) findViewById(R.id.uploadtreasure_p2);
		uploadtreasure_p3 = (ImageView) findViewById(R.id.uploadtreasure_p3);
		uploadtreasure_p4 = (ImageView) findViewById(R.id.uploadtreasure_p4);
		uploadtreasure_p5 = (ImageView) findViewById(R.id.uploadtreasure_p5);
		uploadtreasure_p6 = (ImageView) findViewById(R.id.uploadtreasure_p6);

		ed_name= (EditText) findViewById(R.id.ed_name);
		ed_priceinterval= (EditText) findViewById(R.id.ed_priceinterval);
		ed_count= (EditText) findViewById(R.id.ed_count);
		ed_pricestart= (EditText) findViewById(R.id.ed_pricestart);
		ed_detail= (EditText) findViewById(R.id.ed_detail);
		ed_deliverfee= (EditText) findViewById(R.id.ed_deliverfee);
	}

	/**
	 * Wires navigation, the seven picture slots and the submit button. Slot handlers only record
	 * whichPhoto and open the source dialog; the file itself arrives later in onActivityResult.
	 */
	private void setOnClickListener() {
		rl1_iv_right.setOnClickListener(new View.OnClickListener() {
			private String uid;
			private Intent intent;

			@Override
			public void onClick(View view) {
				// 获取cookies中的用户信息,如果uid为空执行登录操作,否则执行用户中心操作.
				uid = CookieTask.getCookie("uid", EditAuctionPicActivity.this);
				if (TextUtils.isEmpty(uid)) {
					intent = new Intent(EditAuctionPicActivity.this,
							UserloginActivity.class);
				} else {
					intent = new Intent(EditAuctionPicActivity.this,
							UsercenterActivity.class);
				}
				startActivity(intent);
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// The cover slot has no precondition, so it is the only way to start filling an empty set
		// of slots.
		uploadtreasure_p.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				whichPhoto=0;
				getPhoto();
			}
		});
		uploadtreasure_p1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Detail slots unlock one by one: slot 1 needs the cover and each later slot needs
				// the one before it, checked through the _b flags.
				if(!first_b){
					Toast.makeText(EditAuctionPicActivity.this, "请先选择首页图片", Toast.LENGTH_SHORT).show();
					return;
				}
				whichPhoto=1;
				getPhoto();
			}
		});
		uploadtreasure_p2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!one_b){
					Toast.makeText(EditAuctionPicActivity.this, "请按照顺序选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				whichPhoto=2;
				getPhoto();
			}
		});uploadtreasure_p3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!two_b){
					Toast.makeText(EditAuctionPicActivity.this, "请按照顺序选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				whichPhoto=3;
				getPhoto();
			}
		});uploadtreasure_p4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!three_b){
					Toast.makeText(EditAuctionPicActivity.this, "请按照顺序选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				whichPhoto=4;
				getPhoto();
			}
		});uploadtreasure_p5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!four_b){
					Toast.makeText(EditAuctionPicActivity.this, "请按照顺序选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				whichPhoto=5;
				getPhoto();
			}
		});uploadtreasure_p6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!five_b){
					Toast.makeText(EditAuctionPicActivity.this, "请按照顺序选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				whichPhoto=6;
				getPhoto();
			}
		});

		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are trimmed, so input made only of spaces counts as empty.
				String name=ed_name.getText().toString().trim();
				String priceinterval=ed_priceinterval.getText().toString().trim();
				String count=ed_count.getText().toString().trim();
				String pricestart=ed_pricestart.getText().toString().trim();
				String detail=ed_detail.getText().toString().trim();
				String deliverfee=ed_deliverfee.getText().toString().trim();
				// Checked in the order name, count, start price, interval, delivery fee,
				// description. The first empty field shows its toast and stops the submission.
				if(TextUtils.isEmpty(name)){
					Toast.makeText(EditAuctionPicActivity.this, "请输入宝贝名称", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(count)){
					Toast.makeText(EditAuctionPicActivity.this, "请输入数量", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(pricestart)){
					Toast.makeText(EditAuctionPicActivity.this, "请输入起始价", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(priceinterval)){
					Toast.makeText(EditAuctionPicActivity.this, "请输入价格区间", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(deliverfee)){
					Toast.makeText(EditAuctionPicActivity.this, "请输入运费", Toast.LENGTH_SHORT).show();
					return;
				}
				if(TextUtils.isEmpty(detail)){
					Toast.makeText(EditAuctionPicActivity.this, "请输入详细描述", Toast.LENGTH_SHORT).show();
					return;
				}
				// Both are set from the detail response, so they stay null only if that response
				// failed before reaching them.
				if(materialTwo==null||styleEntity==null){
					Toast.makeText(EditAuctionPicActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only slots with a newly picked file add a part, named picpath for the cover and
				// picpath1 to picpath6 for the rest. Unchanged slots send nothing for their
				// picture.
				RequestParams requestParams=new RequestParams();
				if(first){
					requestParams.addBodyParameter("picpath", fistPhotoFile);
				}
				if(one){
					requestParams.addBodyParameter("picpath1", photoOneFile);
				}
				if(two){
					requestParams.addBodyParameter("picpath2", photoTwoFile);
				}
				if(three){
					requestParams.addBodyParameter("picpath3", photoThreeFile);
				}
				if(four){
					requestParams.addBodyParameter("picpath4", photoFourFile);
				}
				if(five){
					requestParams.addBodyParameter("picpath5",photoFiveFile);
				}
				if(six){
					requestParams.addBodyParameter("picpath6", photoSixFile);
				}
				requestParams.addBodyParameter(new BasicNameValuePair("source", "2"));
				requestParams.addBodyParameter("id", id+"");
				requestParams.addBodyParameter("name", name);
				requestParams.addBodyParameter("priceinterval", priceinterval);
				requestParams.addBodyParameter("count", count);
				requestParams.addBodyParameter("deliverfee", deliverfee);
				requestParams.addBodyParameter("pricestart", pricestart);
				// The second-level material id is sent as material; the top-level choice itself is
				// not sent.
				requestParams.addBodyParameter("material", materialTwo.getMid());
				requestParams.addBodyParameter("style", styleEntity.getSid());
				requestParams.addBodyParameter("content", detail);
				// This vcode hashes id without the + "" used in initData; for a non-null id both
				// give the same value.
				requestParams.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(id) + Md5Utils.MD5("2"))));
				// XHttpUtils sends the multipart form. On status ok the screen closes; otherwise
				// the server's msg is shown. Unparsable replies and transport failures show a
				// generic failure toast.
				XHttpUtils.getInstance().upload(UrlPath.USER_EDIT_SHOW_PIC, requestParams, new XHttpUtils.OnUploadSuccessListener() {
					@Override
					public void onUploadSuccess(String result) {
						try{
							JSONObject jsonObject=new JSONObject(result);
							String status=jsonObject.getString("status");
							if(status.equals("ok")){
								Toast.makeText(EditAuctionPicActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
								finish();
							}else{
								String msg=jsonObject.getString("msg");
								Toast.makeText(EditAuctionPicActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
							ProgressDialog.getInstance().stopProgressDialog();
						}catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(EditAuctionPicActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
							ProgressDialog.getInstance().stopProgressDialog();
						}
					}

					@Override
					public void onUploadFailure(String msg) {
						Toast.makeText(EditAuctionPicActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
						ProgressDialog.getInstance().stopProgressDialog();
					}
				});

			}
		});

	}
	/**
	 * Shows a two-item dialog, created on the first call and kept for reuse. The first item sends
	 * pictureCome "1" and any other item sends "2", then GetPhotoActivity is started with
	 * GET_PICTURE. The isShowing check stops repeated taps from showing it twice.
	 */
	public void getPhoto() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).
			setItems(new String[] { "拍照", "从相册选择" },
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
							EditAuctionPicActivity.this,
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
	 * Accepts only GET_PICTURE with result code 300 and non-null data; everything else shows a
	 * failure toast. The photopath extra is parsed as a URI into a File and decoded to check that
	 * it is a readable image. It is then stored in the slot named by whichPhoto, which sets both
	 * that slot's upload flag and its filled flag.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean IS_SUCCESS = false;
		if (requestCode == GET_PICTURE && resultCode == 300 && data != null) {
			String photopath = data.getStringExtra("photopath");
			File photofile = null;
			try {
				// new File(URI) needs an absolute file URI. A malformed string is logged and
				// leaves photofile null, which ends in the failure toast.
				photofile = new File(new URI(photopath));
			} catch (URISyntaxException e1) {
				e1.printStackTrace();
			}
			if (photofile != null) {
				Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(photofile));
				// A null bitmap means the file could not be opened or decoded, so the slot keeps
				// its previous image and flags.
				if (bitmap != null) {
					IS_SUCCESS = true;
					switch (whichPhoto) {
					case 0:
						uploadtreasure_p.setImageBitmap(bitmap);
						fistPhotoFile = photofile;
						first=true;
						first_b=true;
						break;
					case 1:
						uploadtreasure_p1.setImageBitmap(bitmap);
						photoOneFile = photofile;
						one=true;
						one_b=true;
						break;
					case 2:
						uploadtreasure_p2.setImageBitmap(bitmap);
						photoTwoFile = photofile;
						two_b=true;
						two=true;
						break;
					case 3:
						uploadtreasure_p3.setImageBitmap(bitmap);
						photoThreeFile = photofile;
						three_b=true;
						three=true;
						break;
					case 4:
						uploadtreasure_p4.setImageBitmap(bitmap);
						photoFourFile = photofile;
						four_b=true;
						four=true;
						break;
					case 5:
						uploadtreasure_p5.setImageBitmap(bitmap);
						photoFiveFile = photofile;
						five_b=true;
						five=true;
						break;
					case 6:
						uploadtreasure_p6.setImageBitmap(bitmap);
						photoSixFile = photofile;
						six_b=true;
						six=true;
						break;
					// whichPhoto is only ever set to values 0 to 6.
					default:
						break;
					}
				}
			}
			if (IS_SUCCESS) {
				Toast.makeText(getApplicationContext(), "图片选择成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "图片选择失败",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "获取图片失败",
					Toast.LENGTH_SHORT).show();
		}

	}
	/**
	 * Opens the URI through the ContentResolver and decodes the whole image at full size. Returns
	 * null when the stream cannot be opened or BitmapFactory cannot decode it. The stream is
	 * closed in finally either way, and close errors are only logged.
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
