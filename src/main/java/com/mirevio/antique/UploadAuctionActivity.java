/*
 * Publishes an item listing: it loads a style list and a two-level material tree from the server
 * into three spinners, lets the user fill up to seven image slots through a picker activity, and
 * posts everything as one multipart request. Level-two materials are fetched anew each time the
 * level-one choice changes. Submitting needs a cover photo, valid numeric fields, a chosen
 * level-two material and a chosen style. Photo slots fill strictly in order: whichPhoto records
 * the target slot before the picker starts, and onActivityResult stores the returned file in that
 * slot, while upload results reach the UI thread as Messages through the shared Handler.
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

import com.google.gson.Gson;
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
 * 发布竞拍页面
 *
 */
public class UploadAuctionActivity extends Activity {
	//qt_p 去投；js_p竞拍
	private TextView tv_back, rl1_iv_right, sure;
	/**
	 * Indicator icons of the two sale-mode options; a click on qt or js swaps their backgrounds so
	 * only the chosen one shows the selected icon.
	 */
	private ImageView qt_p,js_p;
	//qt去投；js竞拍
	private LinearLayout qt,js;
	/**
	 * spinner_01 and spinner_02 show level-one and level-two materials; spinner_style_one shows
	 * styles.
	 */
	private Spinner spinner_01, spinner_02,spinner_style_one;
	//一级材质和二级材质，所有的材质
	private UploadMateraCategoryAdapter adapter;
	/**
	 * materialOne is the current level-one choice and supplies the parent id for the level-two
	 * request; materialTwo is the level-two choice whose mid goes into the upload, and it is reset
	 * to null whenever level one changes.
	 */
	private Material materialOne,materialTwo;
	private ArrayList<Material> materialOnes=new ArrayList<Material>();
	/**
	 * Cleared and refilled on every level-one selection; the level-two spinner's adapter is built
	 * over this same list.
	 */
	private ArrayList<Material> materialTwos=new ArrayList<Material>();
	//造型和最终销售方式
	private int salemode=2;
	private ArrayList<StyleEntity> styleLists=new ArrayList<StyleEntity>();
	/**
	 * Set by the style spinner's selection listener; the submit path refuses to upload while it is
	 * null.
	 */
	private StyleEntity styleEntity;
	private ImageView uploadtreasure_p,uploadtreasure_p1,uploadtreasure_p2
	,uploadtreasure_p3,uploadtreasure_p4,uploadtreasure_p5,uploadtreasure_p6;
	//控制拍照按钮状态
	public boolean first_b=false;
	/**
	 * Each flag turns true once its slot holds a decoded image; slot N+1 opens only when slot N's
	 * flag is true, with first_b gating slot 1.
	 */
	public boolean one_b=false;
	public boolean two_b=false;
	public boolean three_b=false;
	public boolean four_b=false;
	public boolean five_b=false;
	public boolean six_b=false;
	private EditText ed_name,ed_priceinterval,ed_count,ed_pricestart,ed_detail,ed_deliverfee;
	//拍照部分
	private File firstPhotoFile = null;
	/**
	 * One file per extra slot, sent as pic1 to pic6 only when non-null; picking a slot again
	 * overwrites its file.
	 */
	private File p1_file=null;
	private File p2_file=null;
	private File p3_file=null;
	private File p4_file=null;
	private File p5_file=null;
	private File p6_file=null;//1-6总共六张图片
	private AlertDialog dialog;
	/**
	 * Incremented once per successful pick, re-picks of a filled slot included, and reset in
	 * onDestroy; the submit path requires at least 1.
	 */
	private int counts=0;
	// 加载中dialog
	private LoadingDialog loadingDialog;
	//定义上传结果消息常量
	private final int NET_ERROR=1;
	/**
	 * The upload callbacks set msg.what to the literals 1, 2 and 3, which must stay equal to these
	 * constants for the Handler switch to match.
	 */
	private final int UPLOAD_OK=2;
	private final int UPLOAD_ERROR=3;
	/**
	 * 图片选择返回标识
	 */
	private static final int GET_PICTURE = 100;
	//上传图片的返回标识，1网络错误，2成功，3上传错误
	private  Handler handler=new Handler()
	{
		// Created as a field initializer on the main thread, so it is bound to the main looper and
		// its toasts run on the UI thread whatever thread sends the message.
		public void handleMessage(android.os.Message msg) {
			switch(msg.what)
			{
			case NET_ERROR:
				// msg.obj must be set for this case; the failure callback puts the library's error
				// message in it.
				Toast.makeText(getApplicationContext(), msg.obj.toString(),Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_OK:
				Toast.makeText(getApplicationContext(),"上传成功",Toast.LENGTH_SHORT).show();
				
				break;
			case UPLOAD_ERROR:
				// obj carries either the server's "msg" text or a fixed failure text when the
				// reply is not valid JSON.
				Toast.makeText(getApplicationContext(),msg.obj.toString(),Toast.LENGTH_SHORT).show();
		
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Slot being filled by the picker, 0 for the cover and 1 to 6 for the extras; set by each
	 * slot's click listener before getPhoto and read when the result arrives.
	 */
	private int whichPhoto = 0;
	/**
	 * Passed to GetPhotoActivity as "Configue"; nothing in this class changes it from 0.
	 */
	private int Configue = 0;
	/**
	 * "1" for camera and "2" for album, chosen in the getPhoto dialog.
	 */
	private String pictureCome;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉程序title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_auction);
		initView();
		// The dialog must exist before the loaders below, because both call show on it right away.
		loadingDialog = new LoadingDialog(this, "载入中");
		loadingDialog.setCanceledOnTouchOutside(false);
		// Both requests run at once and share one loading dialog, so whichever finishes first
		// dismisses it while the other may still be pending.
		loadMaterialOne();
		loadStyle();
		setOnClickListener();
	}
	/**
	 * 加载造型数据
	 */
	private void loadStyle() {
		loadingDialog.show();
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		NameValuePair nameValuePairs=new BasicNameValuePair("pid", "0");
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source","2"));
		// vcode is MD5 of MD5(source) concatenated with MD5(pid), here MD5(MD5("2")+MD5("0"));
		// swapping the two pieces gives a different hash.
		params.addBodyParameter(new BasicNameValuePair("vcode",Md5Utils.MD5(Md5Utils.MD5("2")+Md5Utils.MD5("0"))));
		httpUtils.send(HttpMethod.POST, UrlPath.STYLE_URL,params,new RequestCallBack<String>() {

			private UploadStyleAdapter uploadStyleAdapter;
			@Override
			public void onFailure(HttpException exception, String message) {
				// Failure only hides the dialog; the style list stays empty and styleEntity stays
				// null, which blocks submission.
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
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					// Expects a top-level "rs" array whose items carry sid, sname and spid; a
					// missing key throws JSONException and ends the loop, leaving any items parsed
					// so far in styleLists.
					JSONArray mtgoodArray=jsonObject.getJSONArray("rs");
					for(int i=0;i<mtgoodArray.length();i++)
					{
						JSONObject object=(JSONObject)mtgoodArray.get(i);
						String mid=object.getString("sid");
						String mname=object.getString("sname");
						String mpid=object.getString("spid");
						StyleEntity material=new StyleEntity(mid, mname, mpid, false);
						styleLists.add(material);
					}
					uploadStyleAdapter=new UploadStyleAdapter(UploadAuctionActivity.this, styleLists);
					spinner_style_one.setAdapter(uploadStyleAdapter);
					spinner_style_one.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// position indexes styleLists directly, so the adapter must be built
							// over this same list in the same order.
							styleEntity=styleLists.get(position);
							
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						
						}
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
	 * 加载一级材质数据
	 */
	private void loadMaterialOne() {
		// Same request shape as loadStyle with pid "0", which asks for the top-level materials.
		loadingDialog.show();
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		NameValuePair nameValuePairs=new BasicNameValuePair("pid", "0");
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source","2"));
		params.addBodyParameter(new BasicNameValuePair("vcode",Md5Utils.MD5(Md5Utils.MD5("2")+Md5Utils.MD5("0"))));
		httpUtils.send(HttpMethod.POST, UrlPath.MATERIAL_ONE_URL,params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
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
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					JSONArray mtgoodArray=jsonObject.getJSONArray("rs");
					Gson gson=new Gson();
				for(int i=0;i<mtgoodArray.length();i++)
				{
					JSONObject object=(JSONObject)mtgoodArray.get(i);
					String mid=object.getString("mid");
					String mname=object.getString("mname");
					String mpid=object.getString("mpid");
					Material material=new Material(mid, mname, mpid, false);
					materialOnes.add(material);
							
				}
				adapter=new UploadMateraCategoryAdapter(UploadAuctionActivity.this, materialOnes);
				spinner_01.setAdapter(adapter);
				spinner_01.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Clearing the level-two state first means a level-two choice from another
						// parent cannot reach the upload; notifyDataSetChanged makes spinner_02
						// show the emptied list until the new load arrives.
						materialOne=materialOnes.get(position);
						materialTwo=null;
						materialTwos.clear();
						if (spinner_02.getAdapter() != null) ((UploadMateraCategoryAdapter) spinner_02.getAdapter()).notifyDataSetChanged();
						// Each level-one selection issues a new request to the same endpoint with
						// this material as parent.
						loadMaterialTwo(materialOne);
						
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					
					}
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
	 * 加载二级材质数据
	 */
	private void loadMaterialTwo(Material materialOne) {
		loadingDialog.show();
		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		// The parent's mid becomes pid and is hashed the same way, e.g. mid "5" gives a vcode of
		// MD5(MD5("2")+MD5("5")).
		NameValuePair nameValuePairs=new BasicNameValuePair("pid", materialOne.getMid());
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(new BasicNameValuePair("source","2"));
		params.addBodyParameter(new BasicNameValuePair("vcode",Md5Utils.MD5(Md5Utils.MD5("2")+Md5Utils.MD5(materialOne.getMid()))));
		// Same URL as level one; only pid selects which children come back.
		httpUtils.send(HttpMethod.POST, UrlPath.MATERIAL_ONE_URL,params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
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
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					JSONArray mtgoodArray=jsonObject.getJSONArray("rs");
					Gson gson=new Gson();
				for(int i=0;i<mtgoodArray.length();i++)
				{
					JSONObject object=(JSONObject)mtgoodArray.get(i);
					String mid=object.getString("mid");
					String mname=object.getString("mname");
					String mpid=object.getString("mpid");
					Material material=new Material(mid, mname, mpid, false);
					// Appends to materialTwos, which the level-one listener emptied just before
					// this request.
					materialTwos.add(material);
							
				}
				// A new adapter and listener are installed on every load, replacing the previous
				// ones on spinner_02.
				adapter=new UploadMateraCategoryAdapter(UploadAuctionActivity.this, materialTwos);
				spinner_02.setAdapter(adapter);
				spinner_02.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Only this assignment makes the submit path's materialTwo check pass.
						materialTwo=materialTwos.get(position);
					
						
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					
					}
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
	 * 初始化界面
	 */
	private  void initView()
	{
		// Binds every view field; all later listeners are attached to views found here, so this
		// must run before setOnClickListener.
		tv_back=(TextView)findViewById(R.id.tv_back);
		rl1_iv_right=(TextView)findViewById(R.id.rl1_iv_right);
		sure=(TextView)findViewById(R.id.sure);
		qt_p=(ImageView)findViewById(R.id.qt_p);
		js_p=(ImageView)findViewById(R.id.js_p);
		qt=(LinearLayout)findViewById(R.id.qt);
		js=(LinearLayout)findViewById(R.id.js);
		spinner_01=(Spinner)findViewById(R.id.spinner_01);
		spinner_02=(Spinner)findViewById(R.id.spinner_02);
		spinner_style_one=(Spinner)findViewById(R.id.spinner_style_one);
		uploadtreasure_p=(ImageView)findViewById(R.id.uploadtreasure_p);
		uploadtreasure_p1=(ImageView)findViewById(R.id.uploadtreasure_p1);
		uploadtreasure_p2=(ImageView)findViewById(R.id.uploadtreasure_p2);
		uploadtreasure_p3=(ImageView)findViewById(R.id.uploadtreasure_p3);
		uploadtreasure_p4=(ImageView)findViewById(R.id.uploadtreasure_p4);
		uploadtreasure_p5=(ImageView)findViewById(R.id.uploadtreasure_p5);
		uploadtreasure_p6=(ImageView)findViewById(R.id.uploadtreasure_p6);
	    ed_name=(EditText)findViewById(R.id.ed_name);
	    ed_priceinterval=(EditText)findViewById(R.id.ed_priceinterval);
	    ed_count=(EditText)findViewById(R.id.ed_count);
	    ed_pricestart=(EditText)findViewById(R.id.ed_pricestart);
	    ed_detail=(EditText)findViewById(R.id.ed_detail);
	    ed_deliverfee=(EditText)findViewById(R.id.ed_deliverfee);
	    
	}
	
	/**
	 * Wires all click handlers; onCreate calls it after initView because every listener is
	 * attached to a view bound there.
	 */
	private void setOnClickListener() {
		/**
		 * 个人中心
		 */
		rl1_iv_right.setOnClickListener(new OnClickListener() {
			private Intent intent;
			private String uid;
			@Override
			public void onClick(View v) {
				// An empty or missing uid cookie means not logged in, so the login screen opens
				// instead of the user center.
				uid=CookieTask.getCookie("uid", UploadAuctionActivity.this);
				if(TextUtils.isEmpty(uid))
				{
					intent=new Intent(UploadAuctionActivity.this, UserloginActivity.class);
				}else
				{
					intent=new Intent(UploadAuctionActivity.this, UsercenterActivity.class);	
				}
				startActivity(intent);
			}
		});
		/**
		 *返回事件 
		 */
		tv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		/**
		 * 添加封面
		 */
		uploadtreasure_p.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cover slot is never gated; setting whichPhoto before getPhoto tells
				// onActivityResult where to put the result.
				whichPhoto = 0;
				getPhoto();
			}
		});
		/**
		 * 1
		 */
		uploadtreasure_p1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Slot 1 stays locked until the cover is chosen; the later slots follow the same
				// chain, each waiting on the previous slot's flag.
				if(!first_b)
					Toast.makeText(UploadAuctionActivity.this, "请先选择首页图片", Toast.LENGTH_SHORT).show();
				else
				{
					whichPhoto = 1;
					getPhoto();
				}
			}
		});
		/**
		 * 2
		 */
		uploadtreasure_p2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!one_b)
					Toast.makeText(UploadAuctionActivity.this, "请按照顺序选择图片", Toast.LENGTH_SHORT).show();
				else
				{
					whichPhoto = 2;
					getPhoto();
				}
			}
		});
		/**
		 * 3
		 */
		uploadtreasure_p3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!two_b)
					Toast.makeText(UploadAuctionActivity.this, "请按照顺序选择图片", Toast.LENGTH_SHORT).show();
				else
				{
					whichPhoto = 3;
					getPhoto();
				}
			}
		});
		/**
		 * 4
		 */
		uploadtreasure_p4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!three_b)
					Toast.makeText(UploadAuctionActivity.this, "请按照顺序选择图片", Toast.LENGTH_SHORT).show();
				else
				{
					whichPhoto = 4;
					getPhoto();
				}
			}
		});
		/**
		 * 5
		 */
		uploadtreasure_p5.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!four_b)
					Toast.makeText(UploadAuctionActivity.this, "请按照顺序选择图片", Toast.LENGTH_SHORT).show();
				else
				{
					whichPhoto = 5;
					getPhoto();
				}
			}
		});
		/**
		* 6
		 */
		uploadtreasure_p6.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!five_b)
					Toast.makeText(UploadAuctionActivity.this, "请按照顺序选择图片", Toast.LENGTH_SHORT).show();
				else
				{
					whichPhoto = 6;
					getPhoto();
				}
			}
		});
		
		/**
		 * 去投
		 */
		qt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selected drawable moves to qt_p and js_p gets the other one; the js listener
				// below does the mirror image.
				qt_p.setBackgroundResource(R.drawable.pay_method_icon);
				js_p.setBackgroundResource(R.drawable.default_address_icon);
				salemode=2;//最终销售方式：去投
				
			}
		});
		
		js.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				js_p.setBackgroundResource(R.drawable.pay_method_icon);
				qt_p.setBackgroundResource(R.drawable.default_address_icon);
				salemode=1;//最终销售方式：竞拍
			}
		});
		/**
		 * 确定
		 */
		sure.setOnClickListener(new OnClickListener() {
			
			@Override
	public void onClick(View v) {
		// Checks run in order, and each failure shows one toast and stops, so the user sees only
		// the first problem.
		if(!first_b)
		{
			Toast.makeText(UploadAuctionActivity.this, "请选择首页图片", Toast.LENGTH_SHORT).show();
		}else
			if(counts<1)
			{
				Toast.makeText(getApplicationContext(), "请输入1张以上图片", Toast.LENGTH_SHORT).show();
			}else
			{
			//文本框和各种实体类
		final	String name=ed_name.getText().toString().trim();
	    // These strings are final so the upload thread and its callbacks can capture them; all are
	    // trimmed, so input of only spaces counts as empty.
	    final	String priceinterval=ed_priceinterval.getText().toString().trim();
	    final	String count=ed_count.getText().toString().trim();
	    final	String pricestart=ed_pricestart.getText().toString().trim();
	    final	String detail=ed_detail.getText().toString().trim();
	   final String deliverfee=ed_deliverfee.getText().toString().trim();
	    //数据验证
	    if(TextUtils.isEmpty(name))
	    {
	    	Toast.makeText(UploadAuctionActivity.this, "请输入宝贝名称", Toast.LENGTH_SHORT).show();
	    	return;
	    }
	    if(TextUtils.isEmpty(count))
	    {
	    	Toast.makeText(UploadAuctionActivity.this, "请输入数量", Toast.LENGTH_SHORT).show();
	    	return;
	    }
	    // isInteger guards parseInt below, and then a zero or negative count is rejected, e.g. "3"
	    // passes and "0" stops here.
	    if(!NumberUtils.isInteger(count))
	    {
	    	Toast.makeText(UploadAuctionActivity.this, "请输入正确的数量", Toast.LENGTH_SHORT).show();
	    	return;
	    }
	   int countint= Integer.parseInt(count);
	   if(countint<=0)
	   {
		   Toast.makeText(UploadAuctionActivity.this, "宝贝数量不能小于等于零", Toast.LENGTH_SHORT).show();
	    	return;
	   }
	    if(TextUtils.isEmpty(pricestart))
	    {
	    	Toast.makeText(UploadAuctionActivity.this, "请输入起始价", Toast.LENGTH_SHORT).show();
	    	return;
	    }
	    // Start price and bid step must both be numeric and strictly positive, e.g. "0.5" passes
	    // and "0" is rejected.
	    if(!NumberUtils.isNumber(pricestart))
	    {
	    	Toast.makeText(UploadAuctionActivity.this, "请输入正确的起始价", Toast.LENGTH_SHORT).show();
	    	return;
	    }
	    double pricedouble=Double.parseDouble(pricestart);
	    if(pricedouble<=0)
	    {
	    	Toast.makeText(UploadAuctionActivity.this, "起始价不能小于等于零", Toast.LENGTH_SHORT).show();
	    	return;
	    }
	       if(TextUtils.isEmpty(priceinterval))
		    {
		    	Toast.makeText(UploadAuctionActivity.this, "请输入价格区间", Toast.LENGTH_SHORT).show();
		    	return;
		    }
		    if(!NumberUtils.isNumber(priceinterval))
		    {
		    	Toast.makeText(UploadAuctionActivity.this, "请输入正确的加价区间", Toast.LENGTH_SHORT).show();
		    	return;
		    }
		    double priceinterval_db=Double.parseDouble(priceinterval);
		    if(priceinterval_db<=0)
		    {
		    	Toast.makeText(UploadAuctionActivity.this, "加价区间不能小于等于零", Toast.LENGTH_SHORT).show();
		    	return;
		    }
		    if(TextUtils.isEmpty(deliverfee))
		    {
		    	Toast.makeText(UploadAuctionActivity.this, "请输入运费", Toast.LENGTH_SHORT).show();
		    	return;
		    }
		    if(!NumberUtils.isNumber(deliverfee))
		    {
		    	Toast.makeText(UploadAuctionActivity.this, "请输入正确的运费", Toast.LENGTH_SHORT).show();
		    	return;
		    }
		    double deliverfeedb= Double.parseDouble(deliverfee);
		    // Unlike the prices, a delivery fee of exactly 0 is accepted; only negatives are
		    // rejected.
		    if(deliverfeedb<0)
		    {
		    	Toast.makeText(UploadAuctionActivity.this, "运费不能小于零", Toast.LENGTH_SHORT).show();
		    	return;
		    }
	    if(TextUtils.isEmpty(detail))
	    {
	    	Toast.makeText(UploadAuctionActivity.this, "请输入详细描述", Toast.LENGTH_SHORT).show();
	    	return;
	    }
	    // Both values come from spinner listeners and stay null until a level-two material and a
	    // style have been selected.
	    if(materialTwo==null||styleEntity==null)
	    {
	    	Toast.makeText(UploadAuctionActivity.this, "请选择材质和风格", Toast.LENGTH_SHORT).show();
	    	return;
	    }
	    // GlobalParams.NETWORKSTATE is compared as a string; "error" blocks the upload before any
	    // dialog or thread is started.
	    if(GlobalParams.NETWORKSTATE.equals("error"))
		{
			Toast.makeText(UploadAuctionActivity.this, "网络已经断开，请检查网络联接",
					Toast.LENGTH_SHORT).show();
		}else
		{
		// Replaces the field with a new dialog titled for upload; the callbacks and onDestroy
		// dismiss this one.
		loadingDialog = new LoadingDialog(UploadAuctionActivity.this, "上传中");
		loadingDialog.show();
		final HttpUtils httpUtils=new HttpUtils();
		// The request is built on a worker thread; HttpUtils.send returns once the request is
		// queued and reports through the callback.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				//获得cookie
				final String uid=CookieTask.getCookie("uid", UploadAuctionActivity.this);
				// A single Message is obtained here and filled in by whichever callback runs.
				final Message msg=Message.obtain();
				RequestParams requestParams=new RequestParams();
				// The cover is always attached as "pic"; extras are added only for filled slots,
				// and since slots fill in order they run from pic1 up to the last chosen one.
				requestParams.addBodyParameter("pic", firstPhotoFile);
				if(p1_file!=null)
				requestParams.addBodyParameter("pic1", p1_file);
				if(p2_file!=null)
				requestParams.addBodyParameter("pic2", p2_file);
				if(p3_file!=null)
				requestParams.addBodyParameter("pic3", p3_file);
				if(p4_file!=null)
				requestParams.addBodyParameter("pic4", p4_file);
				if(p5_file!=null)
				requestParams.addBodyParameter("pic5", p5_file);
				if(p6_file!=null)
				requestParams.addBodyParameter("pic6", p6_file);
				requestParams.addBodyParameter(new BasicNameValuePair("uid", uid));
				requestParams.addBodyParameter(new BasicNameValuePair("source","2"));
				// name and content are sent but are not part of the vcode below.
				requestParams.addBodyParameter("name", name);
				requestParams.addBodyParameter("priceinterval", priceinterval);
				requestParams.addBodyParameter("count", count);
				requestParams.addBodyParameter("deliverfee", deliverfee);
				requestParams.addBodyParameter("pricestart", pricestart);
				requestParams.addBodyParameter("material", materialTwo.getMid());
				requestParams.addBodyParameter("style", styleEntity.getSid());
				requestParams.addBodyParameter("content", detail);
				requestParams.addBodyParameter("salemode", salemode+"");
				// vcode is MD5 over the concatenated MD5s of uid, deliverfee, material mid, style
				// sid, pricestart, priceinterval, count, salemode and source "2", in exactly that
				// order; changing the order or any value gives a different hash.
				requestParams.addBodyParameter(new BasicNameValuePair("vcode", 
						Md5Utils.MD5(Md5Utils.MD5(uid)+ 
								Md5Utils.MD5(deliverfee)+ 
								Md5Utils.MD5(materialTwo.getMid())+
								Md5Utils.MD5(styleEntity.getSid())+
								Md5Utils.MD5(pricestart)+
								Md5Utils.MD5(priceinterval)+
								Md5Utils.MD5(count)+
								Md5Utils.MD5(salemode+"")+
								Md5Utils.MD5("2"))));
				httpUtils.send(HttpMethod.POST, UrlPath.USER_UPLOAD_AU_PIC, requestParams,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String message) {
						//网络断开，上传失败
						msg.what=1;
						// what 1 is NET_ERROR, and the library's message becomes the toast text.
						msg.obj=message;
						handler.sendMessage(msg);
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
						}
						
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// Multiplying by 100 before dividing keeps integer precision: 512 of 2048
						// bytes gives 51200/2048 = 25.
						int progress = (int) ((100 * current) / total);
						loadingDialog.getProgressbar().setProgress(progress);
					}

					@Override
					public void onSuccess(ResponseInfo<String> res) {
						//上传成功
						try {
							JSONObject jsonObject = new JSONObject(res.result);
							// Only a reply with status "ok" counts as success; any other status
							// shows the server's msg.
							if (jsonObject.getString("status").equals("ok")) {
								
								msg.what=2;
								handler.sendMessage(msg);
								//关闭本页面和填写信息页面
								if(UploadAuctionBeginActivity.instance!=null)
								UploadAuctionBeginActivity.instance.finish();
								// Runs after UploadAuctionBeginActivity's static instance, if set,
								// has been finished, so both screens close on success.
								finish();

							} else {
								String msgStr=jsonObject.getString("msg");
								msg.what=3;
								msg.obj=msgStr;
								handler.sendMessage(msg);
							}
							if (loadingDialog != null && loadingDialog.isShowing()) {
								loadingDialog.dismiss();
							}
						} catch (JSONException e) {
							// A reply that is not JSON or lacks "status" lands here and reports a
							// fixed failure text.
							e.printStackTrace();
							msg.what=3;
							msg.obj="上传失败";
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
			}
		});
		
	}
	public void getPhoto() {
		// The chooser dialog is built once and reused for every slot; which slot receives the
		// photo depends only on whichPhoto when the result arrives.
		if (dialog == null)
			dialog = new AlertDialog.Builder(this).setItems(
					new String[] { "拍照", "从相册选择" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// Index 0 is the first item, the camera; any other index means the
								// album.
								pictureCome = "1";
							} else {
								pictureCome = "2";
							}
							Intent intent = new Intent(UploadAuctionActivity.this,
									GetPhotoActivity.class);
							intent.putExtra("pictureCome", pictureCome);
							intent.putExtra("Configue", Configue);
							startActivityForResult(intent, GET_PICTURE);
						}
					}).create();
		if (!dialog.isShowing())
			dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean IS_SUCCESS=false;
		// Only result code 300 with data counts as a pick; any other code, a cancel included,
		// shows the last toast.
		if (requestCode == GET_PICTURE && resultCode == 300 && null != data) {
			String photopath = data.getStringExtra("photopath");
			File photofile = null;
			try {
				photofile = new File(new URI(photopath));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			if (photofile != null) {
				Uri uri = Uri.fromFile(photofile);
				// Decoding both gives the preview and confirms the file is an image; a null bitmap
				// leaves every slot unchanged and shows the failure toast.
				Bitmap bitmap = decodeUriAsBitmap(uri);
				if (bitmap != null) {
					IS_SUCCESS = true;
					// Stores the file and flag for the slot chosen before the picker opened; a
					// whichPhoto outside 0 to 6 falls to default yet still counts as success.
					switch (whichPhoto) {
					case 0:
						uploadtreasure_p.setImageBitmap(bitmap);
						firstPhotoFile=photofile;
						//图片已经选好，flag设置为true
						first_b=true;
						break;
					case 1:
						uploadtreasure_p1.setImageBitmap(bitmap);
						p1_file=photofile;
						one_b=true;
						break;
					case 2:
						uploadtreasure_p2.setImageBitmap(bitmap);
						p2_file=photofile;
						two_b=true;
						break;
					case 3:
						uploadtreasure_p3.setImageBitmap(bitmap);
						p3_file=photofile;
						three_b=true;
						break;
					case 4:
						uploadtreasure_p4.setImageBitmap(bitmap);
						p4_file=photofile;
						four_b=true;
						break;
					case 5:
						uploadtreasure_p5.setImageBitmap(bitmap);
						p5_file=photofile;
						five_b=true;
						break;
					case 6:
						uploadtreasure_p6.setImageBitmap(bitmap);
						p6_file=photofile;
						six_b=true;
						break;
					default:
						break;
					}
					
				}
			}
			if (IS_SUCCESS) {
				// Counted after the switch, so re-picking a slot also raises counts.
				counts++;
				Toast.makeText(getApplicationContext(), "图片选择成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "图片选择失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * Opens the stream through the ContentResolver so file and content URIs both work;
	 * BitmapFactory returns null for data it cannot decode, and the stream is closed in every
	 * case.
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
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// counts is reset, and the loading dialog is dismissed so no dialog window outlives the
		// activity.
		counts=0;
		// 关闭dialog
    if (loadingDialog != null && loadingDialog.isShowing()) {
		loadingDialog.dismiss();
			}
		}
	
}
