/*
 * Submits a refund or return request for an order, or a rejection of one, with a reason picked
 * from a popup list, an optional note and up to five photos. The "wheatherFukuan" intent extra
 * selects one of four modes. The mode sets the screen labels and the reason list, and decides
 * which of the two POST methods the submit button calls. Photos are chosen through
 * GetPhotoActivity and come back in onActivityResult. There each photo is stored in the slot held
 * in whichPhoto, and the next slot is revealed. Both posts send the uid cookie, any chosen files
 * and an MD5 vcode, and close the screen when the server answers "ok".
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGoodsReturnActivity extends Activity {
	private LinearLayout isshow; 
	private TextView buyer_cancel_return_money_apply, excuse, submit, tv_back,
			rl1tv_mid_text,yuanyin_desc;
	/**
	 * Built in onCreate for UserOrderDetailActivity, carrying the order id.
	 */
	private Intent intent;
	private String oid;
	/**
	 * Mode string read from the launching intent: "before", "after", "shoudaohuo_jueju" or
	 * "fahuohou_jueju". Any other value leaves the labels unchanged and makes submit do nothing.
	 */
	private String wheatherFukuan;
	private EditText ed_myexcuse;

	private ImageView iv_file_one, iv_file_two, iv_file_three, iv_file_four,
			iv_file_five;
	private FrameLayout fr_two, fr_three, fr_four, fr_five;

	Context mContext;
	private PopupWindow window;
	/**
	 * Map key used both when CreateData builds the reason rows and in the SimpleAdapter's
	 * from-array, so the adapter can find each row's text.
	 */
	public final static String KEY = "key";
	private ListView list;
	private String myexcuse = "";
	/**
	 * Tracks whether the reason popup is open, so a tap on the reason field can toggle it. The
	 * popup's dismiss listener resets it to false.
	 */
	private boolean isOpenPop = false;
	
	/**
	 * Backing list for the reason popup. CreateData appends to it, and popAwindow calls CreateData
	 * only while building the popup the first time, so it is filled once.
	 */
	ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	private String returntype = "";
	/**
	 * One-based index of the chosen reason; 0 means nothing has been picked yet, and submit
	 * refuses to send in that case.
	 */
	private int returnvalue = 0;

	/**
	 * Photo slot (1 to 5) whose picker was tapped last. onActivityResult reads it to decide where
	 * the returned picture goes.
	 */
	private int whichPhoto = 0;
	private final static int GET_PICTURE = 100;
	private String pictureCome;
	private int Configue = 0;
	private String photoPath = "";
	private AlertDialog dialog;

	AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Map<String, Object> map = (Map<String, Object>) parent
					.getItemAtPosition(position);
			// Adding one keeps 0 free as "no choice". For example, tapping the third row gives 3,
			// which submit later sends as returntype "3".
			returnvalue = position + 1;
			excuse.setText("" + map.get(KEY));
			if (window != null) {
				window.dismiss();
			}

		}
	};

	/**
	 * Each file stays null until its slot receives a decodable photo. Null files are left out of
	 * the upload.
	 */
	private File file_one = null;
	private File file_two = null;
	private File file_three = null;
	private File file_four = null;
	private File file_five = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_goods_return);
		// Both extras are read before initView, and the mode is later compared with equals on
		// every branch, so "wheatherFukuan" must be present in the launching intent.
		oid=getIntent().getStringExtra("oid");
		wheatherFukuan=getIntent().getStringExtra("wheatherFukuan");
		intent=new Intent(UserGoodsReturnActivity.this, UserOrderDetailActivity.class);
		intent.putExtra("oid", oid);
		initView();
		mContext = UserGoodsReturnActivity.this;
		
		// Titles, the reason label and its hint differ per mode. popAwindow sets the same texts
		// again when it builds the list.
		if (wheatherFukuan.equals("before")) {
			rl1tv_mid_text.setText("申请退款");
			yuanyin_desc.setText("退款原因");
			excuse.setHint("退款原因");
		}else if (wheatherFukuan.equals("after")) {
			rl1tv_mid_text.setText("申请退货");
			yuanyin_desc.setText("退货原因");
			excuse.setHint("退货原因");
		}else if (wheatherFukuan.equals("shoudaohuo_jueju")) {
			rl1tv_mid_text.setText("拒绝退货");
			yuanyin_desc.setText("拒绝原因");
			excuse.setHint("拒绝原因");
		}else if (wheatherFukuan.equals("fahuohou_jueju")) {
			rl1tv_mid_text.setText("拒绝退款");
			yuanyin_desc.setText("拒绝原因");
			excuse.setHint("拒绝原因");
		}
		
		setOnClickListener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		submit = (TextView) findViewById(R.id.submit);
		excuse = (TextView) findViewById(R.id.excuse);
		isshow = (LinearLayout) findViewById(R.id.isshow); 
		ed_myexcuse = (EditText) findViewById(R.id.myexcuse);
		iv_file_one = (ImageView) findViewById(R.id.iv_file_one);
		iv_file_two = (ImageView) findViewById(R.id.iv_file_two);
		iv_file_three = (ImageView) findViewById(R.id.iv_file_three);
		iv_file_four = (ImageView) findViewById(R.id.iv_file_four);
		iv_file_five = (ImageView) findViewById(R.id.iv_file_five);
		fr_two = (FrameLayout) findViewById(R.id.fr_two);
		fr_three = (FrameLayout) findViewById(R.id.fr_three);
		fr_four = (FrameLayout) findViewById(R.id.fr_four);
		fr_five = (FrameLayout) findViewById(R.id.fr_five);
		rl1tv_mid_text=(TextView) findViewById(R.id.rl1tv_mid_text);
		yuanyin_desc=(TextView) findViewById(R.id.yuanyin_desc);
	}
	
	/**
	 * Posts a refund or return request for order oid to UrlPath.USER_GOODS_RETURN. The type
	 * argument is "1" in "before" mode and "2" in "after" mode. On "ok" it shows a toast and
	 * finishes. On any other status it shows the server's "msg" text. On a network failure it
	 * shows a generic toast.
	 */
	protected void userApplyReturnMoney(String oid, String returntype,
			String myexcuse, String type, File fileOne, File fileTwo,
			File fileThree, File fileFour, File fileFive) {
		ProgressDialog.getInstance().startProgressDialog(this, "加载中");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The user id is read from the stored "uid" cookie and goes into both the form and the
		// vcode hash.
		String uid = CookieTask.getCookie("uid", this);
		params.addBodyParameter(new BasicNameValuePair("userid", uid));
		params.addBodyParameter(new BasicNameValuePair("orderid", oid));
		params.addBodyParameter(new BasicNameValuePair("returntype", returntype));
		params.addBodyParameter(new BasicNameValuePair("returncontent",
				myexcuse));
		params.addBodyParameter(new BasicNameValuePair("type", type));
		if (fileOne != null) {
			params.addBodyParameter("file1", fileOne);
		}
		if (fileTwo != null) {
			params.addBodyParameter("file2", fileTwo);
		}
		if (fileThree != null) {
			params.addBodyParameter("file3", fileThree);
		}
		if (fileFour != null) {
			params.addBodyParameter("file4", fileFour);
		}
		if (fileFive != null) {
			params.addBodyParameter("file5", fileFive);
		}
		// Source is fixed to "2", and the same literal is hashed into vcode below, so the two must
		// change together.
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// vcode is the MD5 of the concatenated MD5s of the key fields
		String MD5 = Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(oid)
				+ Md5Utils.MD5(returntype) + Md5Utils.MD5("2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", MD5));
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_GOODS_RETURN, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressDialog.getInstance().stopProgressDialog();
						Toast.makeText(UserGoodsReturnActivity.this,
								"网络链接失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						ProgressDialog.getInstance().stopProgressDialog();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(info.result);
							if (jsonObject.getString("status").equals("ok")) {
								Toast.makeText(UserGoodsReturnActivity.this,
										"操作成功", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(UserGoodsReturnActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ProgressDialog.getInstance().stopProgressDialog();
						}
					}
				});
	}

	/**
	 * Shows a two-item chooser, built once and reused: item 0 sends pictureCome "1" and the other
	 * item sends "2". Either choice opens GetPhotoActivity for a result under GET_PICTURE. The
	 * isShowing check keeps a repeated tap from showing it twice.
	 */
	public void getPhoto() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this)
					.setItems(new String[] { "拍照", "从相册选择" },
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == 0) {
										pictureCome = "1";
									} else {
										pictureCome = "2";
									}
									Intent intent = new Intent(
											UserGoodsReturnActivity.this,
											GetPhotoActivity.class);
									intent.putExtra("pictureCome", pictureCome);
									intent.putExtra("Configue", Configue);
									startActivityForResult(intent, GET_PICTURE);
								}
							}).create();
		}
		if (dialog.isShowing() == false)
			dialog.show();
	}

	private void setOnClickListener() {
		iv_file_one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each of the five image views records its slot number before opening the chooser,
				// because the result callback has no other way to know which slot was tapped.
				whichPhoto = 1;
				getPhoto();
			}
		});
		iv_file_two.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				whichPhoto = 2;
				getPhoto();
			}
		});
		iv_file_three.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				whichPhoto = 3;
				getPhoto();
			}
		});
		iv_file_four.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				whichPhoto = 4;
				getPhoto();
			}
		});
		iv_file_five.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				whichPhoto = 5;
				getPhoto();
			}
		});
		
		tv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// returnvalue stays 0 until a popup row is tapped, so this blocks sending with no
				// reason.
				if (returnvalue==0) {
					Toast.makeText(UserGoodsReturnActivity.this, "请选择原因", Toast.LENGTH_SHORT).show();
				}else{
					myexcuse = ed_myexcuse.getText().toString().trim();
					returntype = returnvalue+"";
					
					// "before" and "after" both post a request with type "1" or "2". The two
					// reject modes instead post to the refund endpoint with status "4"
					// ("shoudaohuo_jueju") or "3" ("fahuohou_jueju"). In those posts the reason
					// index is sent as refusereason, the note as refuseinfo, and courier and
					// tracking number are left empty.
					if (wheatherFukuan.equals("before")) {
						userApplyReturnMoney(oid, returntype, myexcuse, "1", file_one, file_two, file_three, file_four, file_five);
					}else if (wheatherFukuan.equals("after")) {
						userApplyReturnMoney(oid, returntype, myexcuse, "2", file_one, file_two, file_three, file_four, file_five);
					}else if (wheatherFukuan.equals("shoudaohuo_jueju")) {
						// The refund id must come with the launching intent in the reject modes;
						// it is read only at submit time.
						String refundid = getIntent().getStringExtra("refundid");
						userCancelApplyOrMaiJiaFaHuo(refundid,"4", "", "",returntype, myexcuse, file_one, file_two, file_three, file_four, file_five);
					}else if (wheatherFukuan.equals("fahuohou_jueju")) {
						String refundid = getIntent().getStringExtra("refundid");
						userCancelApplyOrMaiJiaFaHuo(refundid,"3", "", "",returntype, myexcuse, file_one, file_two, file_three, file_four, file_five);
					}
				}
			}
		});
		
		excuse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag first. An open popup is closed by a second tap, and the dismiss
				// listener keeps the flag in step when it is closed another way.
				isOpenPop = !isOpenPop;
				if (isOpenPop) {
					popAwindow(v);
				} else {
					if (window != null) {
						window.dismiss();
					}
				}
			}
		});
	}
	
	/**
	 * Posts a status change for refund refundid to the user_refund_do.php endpoint, with courier,
	 * tracking number, reason and info fields plus any photos. The vcode is built from uid,
	 * refundid, status and the source "2". On "ok" it finishes, showing a success toast only when
	 * status is "4". On a network failure it only hides the progress dialog.
	 */
	protected void userCancelApplyOrMaiJiaFaHuo(String refundid, String status,String courier,String tracknumber,
			String refusereason,String refuseinfo,File fileOne, File fileTwo,
			File fileThree, File fileFour, File fileFive) {
		ProgressDialog.getInstance().startProgressDialog(this, "加载中");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = CookieTask.getCookie("uid", this);
		params.addBodyParameter(new BasicNameValuePair("userid", uid));
		params.addBodyParameter(new BasicNameValuePair("refundid", refundid));
		params.addBodyParameter(new BasicNameValuePair("status", status));
		params.addBodyParameter(new BasicNameValuePair("courier", courier));
        params.addBodyParameter(new BasicNameValuePair("tracknumber", tracknumber));
		params.addBodyParameter(new BasicNameValuePair("refusereason", refusereason));
        params.addBodyParameter(new BasicNameValuePair("refuseinfo", refuseinfo));
		if (fileOne != null) {
			params.addBodyParameter("file1", fileOne);
		}
		if (fileTwo != null) {
			params.addBodyParameter("file2", fileTwo);
		}
		if (fileThree != null) {
			params.addBodyParameter("file3", fileThree);
		}
		if (fileFour != null) {
			params.addBodyParameter("file4", fileFour);
		}
		if (fileFive != null) {
			params.addBodyParameter("file5", fileFive);
		}
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// Same double-MD5 scheme as the request method, but refundid and status take the place of
		// order id and returntype.
		String MD5 = Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(refundid)
				+ Md5Utils.MD5(status) + Md5Utils.MD5("2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", MD5));
		
		httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/user_refund_do.php",
				params, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						try {
							JSONObject jsonObject = new JSONObject(
									info.result);
							String statusNow = jsonObject.getString("status");
							System.out.println(statusNow+"====");
							if (statusNow.equals("ok")) {
								if (status.equals("4")) {
									Toast.makeText(
											UserGoodsReturnActivity.this,
											"操作成功",
											Toast.LENGTH_SHORT).show();
								}
								finish();
							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(
										UserGoodsReturnActivity.this,
										msg,
										Toast.LENGTH_SHORT).show();
							}
							// The progress dialog is hidden after the response is handled, on both
							// the "ok" and the error-message paths.
							ProgressDialog.getInstance().stopProgressDialog();
						} catch (JSONException e) {
							e.printStackTrace();
							ProgressDialog.getInstance().stopProgressDialog();
						}
					}
				});

	}

	
	/**
	 * Builds the popup on first use and caches it in window. The reason list is chosen by mode:
	 * four rows for the first three modes and two for "fahuohou_jueju". Later calls only reapply
	 * the background and dismiss listener and show the cached popup again.
	 */
	private void popAwindow(View parent) {
		if (window == null) {
			LayoutInflater lay = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = lay.inflate(R.layout.popwindow_good_return, null);
			list = (ListView) v.findViewById(R.id.pop_list);
			SimpleAdapter simpleAdapter = null;
			if (wheatherFukuan.equals("before")) {
				rl1tv_mid_text.setText("申请退款");
				yuanyin_desc.setText("退款原因");
				excuse.setHint("退款原因");
				simpleAdapter = new SimpleAdapter(
							UserGoodsReturnActivity.this,
							CreateData("卖家缺货", "拍错了/订单信息错误", "不想要了", "用户自己说明原因"),
							R.layout.popwindow_goodreturn_list_item,
							new String[] {KEY},
							new int[] { R.id.title }); 
			}else if (wheatherFukuan.equals("after")) {
				rl1tv_mid_text.setText("申请退货");
				yuanyin_desc.setText("退货原因");
				excuse.setHint("退货原因");
				simpleAdapter = new SimpleAdapter(
						UserGoodsReturnActivity.this,
						CreateData("不喜欢", "与描述不符", "认为是假货", "其他"),
						R.layout.popwindow_goodreturn_list_item,
						new String[] {KEY},
						new int[] { R.id.title });
			}else if (wheatherFukuan.equals("shoudaohuo_jueju")) {
				rl1tv_mid_text.setText("拒绝退货");
				yuanyin_desc.setText("拒绝原因");
				excuse.setHint("拒绝原因");
				simpleAdapter = new SimpleAdapter(
						UserGoodsReturnActivity.this,
						CreateData("超时", "影响二次销售", "收到与发货不符", "其他"),
						R.layout.popwindow_goodreturn_list_item,
						new String[] {KEY},
						new int[] { R.id.title });
			}else if (wheatherFukuan.equals("fahuohou_jueju")) {
				rl1tv_mid_text.setText("拒绝退款");
				yuanyin_desc.setText("拒绝原因");
				excuse.setHint("拒绝原因");
				simpleAdapter = new SimpleAdapter(
						UserGoodsReturnActivity.this,
						CreateData("超时", "其他"),
						R.layout.popwindow_goodreturn_list_item,
						new String[] {KEY},
						new int[] { R.id.title });
			}
			
			list.setAdapter(simpleAdapter);
			list.setItemsCanFocus(false);
			list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			list.setOnItemClickListener(listClickListener);
			// Popup width and height come from dimension resources, truncated to whole pixels.
			int x = (int) getResources().getDimension(R.dimen.pop_x);
			int y = (int) getResources().getDimension(R.dimen.pop_y);
			window = new PopupWindow(v, x, y);
			
		}
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		window.setFocusable(true);
		window.setOutsideTouchable(false);
		window.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				isOpenPop = false;
			}
		});
		window.update();
		// Opens below the reason field, shifted 10 pixels right and 40 pixels down.
		window.showAsDropDown(parent, 10, 40);
	}
	

	/**
	 * Appends one map per reason, each holding its text under KEY, in argument order. The row
	 * position therefore equals the argument position, which listClickListener turns into
	 * returnvalue.
	 */
	public ArrayList<Map<String, Object>> CreateData(String item1, String item2,
			String item3, String itme4) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put(KEY, item1);
		items.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put(KEY, item2);
		items.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put(KEY, item3);
		items.add(map2);

		Map<String, Object> map3 = new HashMap<String, Object>();
		map3.put(KEY, itme4);
		items.add(map3);

		return items;
	}

	/**
	 * Two-reason form used by "fahuohou_jueju". Positions 0 and 1 map to returnvalue 1 and 2.
	 */
	public ArrayList<Map<String, Object>> CreateData(String item1, String item2) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put(KEY, item1);
		items.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put(KEY, item2);
		items.add(map1);

		return items;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// GetPhotoActivity reports success with result code 300 and a "photopath" extra. Any other
		// outcome, including a cancel, shows the failure toast.
		if (requestCode == GET_PICTURE && resultCode == 300 && data != null) {
			String photopath = data.getStringExtra("photopath");
			File photofile = null;
			try {
				// photopath is parsed as a URI, so it must be a file URI string. A malformed value
				// leaves photofile null, and nothing else happens.
				photofile = new File(new URI(photopath));
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			if (photofile != null) {
				Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(photofile));
				// A file that cannot be opened or decoded leaves the slot unchanged, with no
				// message.
				if (bitmap != null) {
					photoPath = photopath;
					switch (whichPhoto) {
					case 1:
						iv_file_one.setImageBitmap(bitmap);
						file_one = photofile;
						// Filling a slot makes the next slot's frame visible, so slots are offered
						// one after another up to the fifth, which reveals nothing further.
						fr_two.setVisibility(View.VISIBLE);
						break;
					case 2:
						iv_file_two.setImageBitmap(bitmap);
						file_two = photofile;
						fr_three.setVisibility(View.VISIBLE);
						break;
					case 3:
						iv_file_three.setImageBitmap(bitmap);
						file_three = photofile;
						fr_four.setVisibility(View.VISIBLE);
						break;
					case 4:
						iv_file_four.setImageBitmap(bitmap);
						file_four = photofile;
						fr_five.setVisibility(View.VISIBLE);
						break;
					case 5:
						iv_file_five.setImageBitmap(bitmap);
						file_five = photofile;
						break;

					default:
						break;
					}
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Opens the URI through the content resolver and decodes the whole stream. It returns null
	 * when the file cannot be opened or when BitmapFactory cannot decode the data. The stream is
	 * closed in the finally block whether or not decoding succeeds.
	 */
	public Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}
	
	
}
