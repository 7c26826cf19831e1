/*
 * Lets the signed-in user add themselves to a discovery listing, with a name, phone, listing type,
 * material and map position. onCreate binds the views and, unless GlobalParams.NETWORKSTATE is
 * "error", starts LocationService, loads materials into sp_material, fetches the user profile to
 * prefill the phone and photo, and wires the listeners. Confirm takes coordinates from the map
 * picker started with request code 100, which fills lat, lng and ed_map_loaction in
 * onActivityResult. Failing that, it geocodes the typed address in checkAddress. Both paths end in
 * addMe, which posts the listing and closes the screen once a parsable reply comes back.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.google.gson.Gson;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.adapter.UploadMateraCategoryAdapter;
import com.mirevio.antique.bean.Material;
import com.mirevio.antique.bean.UserInfo;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.service.LocationService;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.view.RoundAngleImageView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddMeActivity extends Activity{
	private TextView tv_back;
	private ImageView rl1_iv_right;
	private ImageView iv_location;
	private EditText ed_map_loaction;
	private EditText ed_enter_location;
	private Button btn_confirm_add;
	private Button btn_cancel;
	private TextView tv_username;
	private Spinner sp_type;
	private Spinner sp_material;
	private RoundAngleImageView iv_user_photo;
	private EditText ed_telephone;
	private EditText tv_username_text;
	/**
	 * Shared by the profile photo load in initUserInfo: box_index_photo shows while loading, for
	 * an empty URI and on failure, and the result is decoded as RGB_565 and drawn with corners
	 * rounded by 10.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.box_index_photo) //设置图片在下载期间显示的图片
	.showImageForEmptyUri(R.drawable.box_index_photo)//设置图片Uri为空或是错误的时候显示的图片
	.showImageOnFail(R.drawable.box_index_photo)  //设置图片加载/解码过程中错误时候显示的图片
	.resetViewBeforeLoading(false)  //设置图片在下载前是否重置，复位
	.cacheInMemory(true) //设置下载的图片是否缓存在内存中
	.cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中  
	.considerExifParams(true)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) //设置图片以如何的编码方式显示 
	.bitmapConfig(Bitmap.Config.RGB_565) //设置图片的解码类型
	.displayer(new RoundedBitmapDisplayer(10))//是否设置为圆角，弧度为多少  
	.handler(new Handler()) //设置任务放入线程的管理
	.build();//构建完成  
	private AlertDialog dialog;
	/**
	 * Boxed so that null means no point has been picked yet; only onActivityResult sets lat and
	 * lng, and confirm refuses the map path while either is still null.
	 */
	private Double lat; //纬度
	private Double lng; //经度
	private String addStr;
	private LatLng location; //经纬度
	/**
	 * The order of these labels fixes the spinner positions that confirm and checkAddress turn
	 * into the type code sent by addMe.
	 */
	private ArrayList<String> typeLists = new ArrayList<>();
	/**
	 * Filled only by parseMaterialJson; its index matches sp_material's position, so the selected
	 * position picks the mid to send.
	 */
	private ArrayList<Material> materialsTwo = new ArrayList<>();
	private UserInfo userInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 将标题栏去掉
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 软键盘弹出时平移界面
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);        
		setContentView(R.layout.activity_discover_add_me);
		initView();

		// Position 0 becomes type 2, position 1 becomes type 3 and position 2 becomes type 1 when
		// a listing is sent.
		typeLists.add("文玩店");
		typeLists.add("微商");
		typeLists.add("玩友");

		// When the network state is "error", no requests start and no click listeners are set, so
		// every button on the screen stays inert.
		if(!GlobalParams.NETWORKSTATE.equals("error")){
			getMyLocation();
			loadMaterial();
			initUserInfo();

			TypeAdapter adapter = new TypeAdapter();
			sp_type.setAdapter(adapter);
			setOnClickListner();
		}
	}
	/**
	 * Requests the material list with pid "-2" and source "2"; the reply goes to
	 * parseMaterialJson, which fills the material spinner.
	 */
	private void loadMaterial() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("pid", "-2");
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// vcode is the MD5 of the concatenated MD5 strings of source then pid, the same nesting
		// that initUserInfo and addMe use for their own fields.
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5("2") + Md5Utils.MD5("-2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.MATERIAL_ONE_URL, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure materialsTwo stays empty, so confirm later stops at the "select
				// material" check.
				ProgressDialog.getInstance().stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String userResult = responseInfo.result;
				parseMaterialJson(userResult);
			}

		});
	}


	/**
	 * Expects a top-level "rs" array whose entries each carry string fields mid, mname and mpid,
	 * and turns each entry into a Material with its flag false.
	 */
	private void parseMaterialJson(String result) {

		try {
			JSONObject object = new JSONObject(result);
			JSONArray mtgoodArray = object.getJSONArray("rs");
			Gson gson = new Gson();
			for (int i = 0; i < mtgoodArray.length(); i++) {
				JSONObject object2 = (JSONObject)mtgoodArray.get(i);
				String mid = object2.getString("mid");
				String mname = object2.getString("mname");
				String mpid = object2.getString("mpid");
				// Entries are appended and the list is never cleared, so a second reply would add
				// duplicates after the first set.
				Material material = new Material(mid, mname, mpid, false);
				materialsTwo.add(material);
			}


			//设置适配器
			UploadMateraCategoryAdapter adapter = new UploadMateraCategoryAdapter(this, materialsTwo);
			// The adapter is set only after every entry has parsed. A malformed entry jumps to the
			// catch, so the spinner gets no adapter, its selection stays invalid, and confirm
			// reports that no material is chosen.
			sp_material.setAdapter(adapter);

			ProgressDialog.getInstance().stopProgressDialog();
		} catch (Exception e) {
			// The progress dialog is dismissed on both paths so a bad reply cannot leave it
			// showing.
			e.printStackTrace();
			ProgressDialog.getInstance().stopProgressDialog();
		}

	}

	/**
	 * Only starts LocationService here. The coordinates used for sending come from the picker
	 * result in onActivityResult, not from this service.
	 */
	private void getMyLocation() {
		// 获取定位服务
		Intent intent = new Intent(AddMeActivity.this, LocationService.class);
		startService(intent);
	}

	/**
	 * Wires cancel, confirm, the map picker, back and the account icon. onCreate calls it only
	 * when the network state is not "error".
	 */
	public void setOnClickListner() {
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
		btn_confirm_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The typed address is read untrimmed while the other fields are trimmed, so a
				// typed address made only of spaces still counts as entered.
				String enter_loaction = ed_enter_location.getText().toString();
				final String map_location = ed_map_loaction.getText().toString().trim();
				final String ed_telephoneStr = ed_telephone.getText().toString().trim();
				final String username = tv_username_text.getText().toString().trim();
				
				if(TextUtils.isEmpty(username)){
					Toast.makeText(AddMeActivity.this, "请输入用户名称", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(TextUtils.isEmpty(ed_telephoneStr)){
					Toast.makeText(AddMeActivity.this, "请输入联系电话", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// At least one source of position is needed: a picked map address or a typed one.
				if(TextUtils.isEmpty(enter_loaction) && TextUtils.isEmpty(map_location)){
					Toast.makeText(AddMeActivity.this, "没有获取到精准信息，请重试", Toast.LENGTH_SHORT).show();
					return;
				}
					int position = sp_type.getSelectedItemPosition();
					// Guards the materialsTwo lookups below. Before the material list loads the
					// size is 0, so any selection, including the invalid position -1, is rejected
					// here.
					if(sp_material.getSelectedItemPosition() < 0 || sp_material.getSelectedItemPosition() >= materialsTwo.size()){
						Toast.makeText(AddMeActivity.this, "请选择材质", Toast.LENGTH_SHORT).show();
						return;
					}
					// A typed address is used only when nothing was picked on the map. A picked
					// address always wins and goes straight to addMe with the stored lat and lng.
					if(TextUtils.isEmpty(map_location) && !TextUtils.isEmpty(enter_loaction)){
						checkAddress(enter_loaction, username,ed_telephoneStr);
					}else if(!TextUtils.isEmpty(map_location)){
							// ed_map_loaction is filled by onActivityResult together with lat and
							// lng, so this catches text entered some other way before a pick has
							// set the coordinates.
							if(lat == null || lng == null){
								Toast.makeText(AddMeActivity.this, "没有获取到精准信息，请重试", Toast.LENGTH_SHORT).show();
								return;
							}
							// Example: picking the second label, position 1, sends type 3. A
							// position outside 0 to 2 sends nothing.
							if(position==0){
								addMe(2, lat, lng, materialsTwo.get(sp_material.getSelectedItemPosition()).getMid(), username, ed_telephoneStr);
							}else if(position == 1){
								addMe(3, lat, lng, materialsTwo.get(sp_material.getSelectedItemPosition()).getMid(), username, ed_telephoneStr);
							}else if(position == 2){
								addMe(1, lat, lng, materialsTwo.get(sp_material.getSelectedItemPosition()).getMid(), username, ed_telephoneStr);
							}
					}
			}
		});
		iv_location.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The location mode is set before the network check, so it changes even when the
				// picker is not opened.
				GlobalParams.LOCATION_MODE = "selectLocation";
				if("error".equals(GlobalParams.NETWORKSTATE)){
					Toast.makeText(AddMeActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent(AddMeActivity.this, FindAddMeLoctionActivity.class);
					// Request code 100 is the one onActivityResult checks to read back the picked
					// position.
					startActivityForResult(intent, 100);
				}
			}
		});
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rl1_iv_right.setOnClickListener(new OnClickListener() {
			Intent intent;
			private String uid;
			@Override
			public void onClick(View v) {
				// The uid cookie is read on every click, so signing in or out elsewhere is
				// reflected: an empty uid opens the login screen, any other value opens the user
				// centre.
				uid = CookieTask.getCookie("uid", AddMeActivity.this);
				if(TextUtils.isEmpty(uid)){
					intent = new Intent(AddMeActivity.this, UserloginActivity.class);
				}else{
					intent = new Intent(AddMeActivity.this, UsercenterActivity.class);
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * Only request code 100 with non-null data is handled. A missing extra reads as 0.0 for lat or
	 * lng and null for the address string.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) { //返回信息
			if (data != null) {
				// Assigning the unboxed doubles makes lat and lng non-null, which unlocks the map
				// path in confirm.
				lat = data.getDoubleExtra("finallat", 0);
				lng = data.getDoubleExtra("finallng", 0);
				addStr = data.getStringExtra("finalAddressStr");
				ed_map_loaction.setText(addStr);
			}
		}
	}

	/**
	 * Fetches the profile for the uid cookie and, on status "ok", fills ed_telephone with the
	 * stored mobile and loads the photo into iv_user_photo using options.
	 */
	private void initUserInfo() {
		HttpUtils httpUtils = new HttpUtils();
		String uid = CookieTask.getCookie("uid", getApplicationContext());
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("uid", uid);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// vcode here is the MD5 of MD5(uid) concatenated with MD5("2").
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.GET_USER_INFO,params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(AddMeActivity.this, "失败", Toast.LENGTH_SHORT).show();
				ProgressDialog.getInstance().stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String userResult = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(userResult);
					String status = jsonObject.getString("status");
					// "data" is read before status is checked, so a reply without a "data" object
					// lands in the catch whatever its status.
					JSONObject userObject = jsonObject.getJSONObject("data");
					if(status.equals("ok")){
						Gson gson = new Gson();
						userInfo = gson.fromJson(userObject.toString(),UserInfo.class);
						if(userInfo != null){
							ed_telephone.setText(userInfo.getMobile());
							// The listener sets the loaded bitmap on iv_user_photo itself once
							// loading completes, and leaves failures to the loader's fallback
							// image from options.
							ImageLoader.getInstance().displayImage(userInfo.getPhotourl(), iv_user_photo, options,new SimpleImageLoadingListener(){
								@Override
								public void onLoadingComplete(String imageUri, View view,
										Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									iv_user_photo.setImageBitmap(loadedImage);
								}

								@Override
								public void onLoadingFailed(String imageUri, View view,
										FailReason failReason) {
									super.onLoadingFailed(imageUri, view, failReason);
								}
							});
						}
					}
					ProgressDialog.getInstance().stopProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}

			}
		});
	}

	private void addAntiqueCity(double lat, double lng, String mobile,String name, String pic) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = CookieTask.getCookie("uid", getApplicationContext());
		NameValuePair nameValuePairs = new BasicNameValuePair("uid", uid);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("lat", lat+""));
		params.addBodyParameter(new BasicNameValuePair("lng", lng+""));
		params.addBodyParameter(new BasicNameValuePair("mobile",mobile));
		params.addBodyParameter(new BasicNameValuePair("name",name));
		params.addBodyParameter(new BasicNameValuePair("pic",pic));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(mobile) + Md5Utils.MD5(lat +"") + Md5Utils.MD5(lng +"") + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/found_addcity.php",params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDialog.getInstance().stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String userResult = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(userResult);
					String status = jsonObject.getString("status");
					if(status.equals("ok")){
						Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
					}else if(status.equals("008")){
						Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
					}
					finish();
					ProgressDialog.getInstance().stopProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}

			}
		});
	}
	/**
	 * Posts the listing to found_addme.php with the uid cookie, coordinates, material mid, type
	 * code, name and mobile. Both confirm and checkAddress call it once the type and position are
	 * known.
	 */
	private void addMe(int type, double lat, double lng, String mid,String name,String mobile) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = CookieTask.getCookie("uid", getApplicationContext());
		NameValuePair nameValuePairs = new BasicNameValuePair("uid", uid);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("lat", lat+""));
		params.addBodyParameter(new BasicNameValuePair("lng", lng+""));
		params.addBodyParameter(new BasicNameValuePair("material",mid));
		params.addBodyParameter(new BasicNameValuePair("type",type+""));
		params.addBodyParameter(new BasicNameValuePair("name",name));
		params.addBodyParameter(new BasicNameValuePair("mobile",mobile));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// vcode covers uid, mid, lat, lng, type and source in that order, each as an MD5 string,
		// but not name or mobile. Numbers are stringified with +"", so a lat of 39.5 is hashed as
		// "39.5".
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(mid) + Md5Utils.MD5(lat +"") + Md5Utils.MD5(lng +"") + Md5Utils.MD5(type +"") + Md5Utils.MD5("2"))));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/found_addme.php",params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDialog.getInstance().stopProgressDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String userResult = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(userResult);
					String status = jsonObject.getString("status");
					// Only "ok" and "008" show a message. Any other status closes the screen
					// silently.
					if(status.equals("ok")){
						Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
					}else if(status.equals("008")){
						Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
					}
					// finish runs for any reply that parses as JSON with a status; a parse error
					// keeps the screen open so the user can retry.
					finish();
					ProgressDialog.getInstance().stopProgressDialog();
				} catch (Exception e) {
					// A request failure or a parse failure only dismisses the progress dialog,
					// with no message to the user.
					e.printStackTrace();
					ProgressDialog.getInstance().stopProgressDialog();
				}
			}
		});
	}

	/**
	 * Looks up every view once. Later code relies on these fields being set before any listener or
	 * callback runs.
	 */
	public void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (ImageView) findViewById(R.id.rl1_iv_right);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		ed_map_loaction = (EditText) findViewById(R.id.ed_map_loaction);
		ed_enter_location = (EditText) findViewById(R.id.ed_enter_location);

		btn_confirm_add = (Button) findViewById(R.id.btn_confirm_add);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		iv_user_photo = (RoundAngleImageView) findViewById(R.id.iv_user_photo);

		// tv_username and tv_username_text both point at the same view id. Confirm reads the name
		// from the EditText field tv_username_text.
		tv_username = (TextView) findViewById(R.id.tv_username_text);
		sp_type = (Spinner) findViewById(R.id.sp_type);
		sp_material = (Spinner) findViewById(R.id.sp_material);
		ed_telephone = (EditText) findViewById(R.id.ed_telephone);
		tv_username_text = (EditText) findViewById(R.id.tv_username_text);

	}
	/**
	 * Geocodes the typed address with the Baidu GeoCoder and, on success, sends the listing with
	 * the resolved coordinates. The material check in confirm has already passed before this is
	 * called.
	 */
	private void checkAddress(final String enter_loaction,final String username,final String mobile) {
		GeoCoder geoCoder = GeoCoder.newInstance();
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// A null result or any error code counts as not found, and a dialog asks the user
				// to pick a position on the map instead. Nothing is sent in that case.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					AlertDialog.Builder builder = new AlertDialog.Builder(AddMeActivity.this);
					View convertView = getLayoutInflater().inflate(R.layout.dialog_buyflower, null);
					final TextView tv_contentOne = (TextView) convertView.findViewById(R.id.tv_contentOne);
					TextView tv_contentTwo = (TextView) convertView.findViewById(R.id.tv_contentTwo);
					tv_contentOne.setText("没有定位到您的地址，请定位获取更精确的位置!");
					tv_contentTwo.setVisibility(View.GONE);

					builder.setView(convertView);
					TextView ok = (TextView) convertView.findViewById(R.id.buy);
					TextView cancel = (TextView) convertView.findViewById(R.id.cancel);
					ok.setText("确定");
					// 设置对话框点击事件
					cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// dialog is assigned by builder.show() before any click can arrive, so
							// both buttons can dismiss it through the field.
							dialog.dismiss();
						}
					});
					ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// Keeping the shown dialog in a field is what lets the click listeners above
					// reach it.
					dialog = builder.show();
				} else {
					result.setAddress(enter_loaction);
					// The coordinates come only from the geocoder result; lat and lng from the map
					// picker are not touched on this path.
					location = result.getLocation();
					// 使用输入地址解析出的经纬度
					int position = sp_type.getSelectedItemPosition();
					// Same position-to-type mapping as confirm: 0 to 2, 1 to 3, 2 to 1.
					if(position==0){
						addMe(2, location.latitude, location.longitude, materialsTwo.get(sp_material.getSelectedItemPosition()).getMid(), username, mobile);
					}else if(position == 1){
						addMe(3, location.latitude, location.longitude, materialsTwo.get(sp_material.getSelectedItemPosition()).getMid(), username, mobile);
					}else if(position == 2){
						addMe(1, location.latitude, location.longitude, materialsTwo.get(sp_material.getSelectedItemPosition()).getMid(), username, mobile);
					}
				}
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			}
		};
		geoCoder.setOnGetGeoCodeResultListener(listener);
		geoCoder.geocode(new GeoCodeOption().city("").address(enter_loaction));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ed_enter_location.setText("");
	}
	/**
	 * Supplies the type spinner's rows from typeLists. Callers read only the selected position,
	 * never getItem or getItemId.
	 */
	private class TypeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return typeLists.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the tag, so the layout is inflated and
			// searched only for new rows.
			if (convertView == null) {
				convertView = View.inflate(AddMeActivity.this, R.layout.discover_type_item, null);
				holder = new ViewHolder();
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_type.setText(typeLists.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView tv_type;

		}
	}
}
