/*
 * Shows one order's detail screen for either the buyer or the seller, and runs each refund,
 * shipping, payment and receipt step from it. The order id comes from the launching intent.
 * loadData posts it to the order-detail endpoint and stores the reply in orderdetail, refundid and
 * the refusal fields. It then uses pagetype (2 buyer, 1 seller) and the status string to call
 * resetView and reveal only the buttons for that state, and starts a per-second countdown through
 * setOrderStatueDesc when a limittime is present. Button handlers either open another screen for a
 * result, after which onActivityResult reloads, or post to the server through sendGood,
 * userCancelApplyOrMaiJiaFaHuo or veryPayPass, each signed with an MD5-built vcode. Money-moving
 * actions first consult getCheckpay, filled by setInfo, and pass a pay-password check whose
 * outcome depends on the shared which and flag values.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.bean.OrderDetail;
import com.mirevio.antique.bean.UserInfo;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.EncryptionUtils;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.OnReceiveMessageListener;
import io.rong.imlib.model.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.security.SecureRandom;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class UserOrderDetailActivity extends Activity {
	private TextView tv_back;// 返回
	private TextView rl1_iv_right;// 菜单
	private ImageView order_img;// 订单图片
	/**
	 * Filled at the end of each successful loadData. The three time views show server epoch
	 * seconds formatted as yyyy-MM-dd HH:mm:ss, or fixed text when paytime or finishtime mark that
	 * step as not reached.
	 */
	private TextView order_goodsname, order_user, order_num, order_price,
			order_time, finish_time, name, tv_mobile, tv_address, pay_time,
			buyer_jihuo_dan_hao, buyer_order_status;// 订单详情
	/**
	 * For pagetype 1 or 2, loadData shows exactly one of the first two panels. This class only
	 * ever hides the refund reason and info blocks, through resetView.
	 */
	private LinearLayout ll_buyer_orderstatus, ll_seller_orderstatues,
			ll_return_excuse, ll_return_info;// 订单详情view

	/**
	 * button11_call_buy is relabelled for each side by loadData and opens a private chat with
	 * chatuid.
	 */
	private TextView button11_call_buy, button12_jiaoyi_xuzhi;// 联系卖家

	// 买家 view
	private TextView go_to_pay, buyer_cancel_order, seller_order_status,
			seller_order_status_remind, order_status_remind, confirm_receiver;// 状态

	/**
	 * apply_return_money opens the after-shipping refund form.
	 * chexiao_tuikuan_hou_confirm_receiver is the receipt button shown for status -25.
	 */
	private TextView apply_return_money, buyer_comfirm_commint,
			chexiao_tuikuan_hou_confirm_receiver;

	/**
	 * The seller's courier and tracking rows. btn_send_good and apply_retrun_send_good reveal them
	 * together, and resetView hides them.
	 */
	private LinearLayout ll_wuliu, ll_yundanhao;
	private TextView btn_send_good, btn_re_send_good;// 卖家重新发货
	private TextView btn_buyer_confirm_retrun_good;// 买家重新发货
	private TextView tv_buyer_tuihuo_address; // 买家订单退货地址
	/**
	 * Both spinners get one shared adapter over list, built by setCourier. courier feeds the
	 * seller's shipment, and buyer_tuihuo_courier feeds the buyer's return shipment.
	 */
	private Spinner buyer_tuihuo_courier, courier;
	private EditText buyer_tuihuo_tracknumber_ed, tracknumber_ed;
	private EditText ed_tuihuo_addre;// 卖家退货地址
	/**
	 * ll_tuihuo_address holds the seller's return-address input, which must be non-empty before
	 * any shipment is posted.
	 */
	private LinearLayout ll_tuihuo_address, ll_buyer_pay_or_cancel,
			ll_buyer_confirmreceive_or_apply_return; // 卖家退货地址和买家的发货view

	private TextView apply_return_money_one;// 未发货之前申请退货

	private TextView buyer_cancel_return_money_apply,
			buyer_fahuohou_cancel_return_money_apply, shoudaohuo_tixing;// 发货后

	private LinearLayout excuse;

	private TextView buyer_tianxie_jihuo_danhao;// 填写退货清单
	private LinearLayout ll_buyer_tuihuo_wuliu, ll_buyer_tuihuo_yundanhao,
			ll_buyer_tuihuo_liuyan; // 买家重新填写发货物流
	private EditText ed_buyer_tuihuo_liuyan;

	// 卖家 view
	private LinearLayout ll_seller_agree_return_or_sendgood, // 同意退款或者重新发货
			ll_seller_fahuohou_agree_return_or_jujue;// 发货后同意和拒绝退款
	private TextView agree_return, apply_retrun_send_good;
	private TextView fahuohuohou_agree_return, fahuohou_jujue_tuikuan;
	private TextView seller_send_good_desc, seller_jihuo_dan_hao;
	private TextView tv_seller_tuihuo_address, tv_seller_yundaohao;
	private TextView shoudaohuo_agree_return, shoudaohuo_jujue_tuikuan,
			reexcuse;

	private String domessage;

	// 买家，卖家 两个身份
	private TextView btn_buyer_shenqing_kefu, btn_seller_shenqing_kefu,
			btn_buyer_chakan_jujue_detail, btn_seller_chakan_jujue_detail;

	// 弹出框view
	private AlertDialog dialog, dialog_b, dialog_p, dialog_s, dialog2, dialog3,
			dialog4;

	private TextView dele_c, dialog_yes, dialog_cancel;
	private TextView dele_c2, dialog_yes2, dialog_cancel2;
	private TextView dele_c3, dialog_yes3, dialog_cancel3;
	private TextView dele_c4, dialog_yes4, dialog_cancel4;
	private TextView dele_c_b, dialog_yes_b, dialog_cancel_b;

	/**
	 * orderid comes from the intent extra and is never changed afterwards. money is set from the
	 * order's price by loadData and handed to the payment screen.
	 */
	private String uid, orderid, money;
	/**
	 * Null until the first successful loadData reply, then replaced on every reload.
	 */
	private OrderDetail orderdetail;

	/**
	 * The cancel button sets "3" and forwards it through doGoods to sendGood. sendGoodLIuCheng
	 * sets "2", but the receipt path sends its own literal "2" from veryPayPass.
	 */
	private String handle = "";// 2 确认收货 3 取消订单
	/**
	 * which is set to "seller" by the agree handlers and to "buyer" by doGoodsSure just before
	 * veryPayPass; the reply callback reads it later. chatuid is set by loadData to the other
	 * party's user id.
	 */
	private String which = "buyer", chatuid;// 验证支付密码的是buyer还是seller

	private LinearLayout tv_chat;
	private PopupWindow popupWindow;
	/**
	 * Shows the default logo while loading, for an empty URI and on failure, and caches in memory
	 * and on disk. It decodes with power-of-two subsampling into RGB_565, which uses 2 bytes per
	 * pixel instead of 4.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.market_antique_default_logo)
			.showImageForEmptyUri(R.drawable.market_antique_default_logo)
			.showImageOnFail(R.drawable.market_antique_default_logo)
			.resetViewBeforeLoading(false).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
			.build();// ImageLoader
	/**
	 * 0 means no pay password is set. The value stays at this initial 1 until setInfo's reply
	 * replaces it, so a tap before that reply is treated as having a password.
	 */
	private int getCheckpay = 1;// 判断支付密码是否存在
	/**
	 * Goods name from the last loadData, passed to the payment screen with money.
	 */
	protected String goods;
	/**
	 * Courier name sent with the seller's shipment. It starts empty, takes the first list entry
	 * once setCourier succeeds, and is re-read from the spinner on each ship click.
	 */
	private String courierCom = "";// 记录select位置的快递名称
	private ImageView iv_have_message;// 顶层显示没有消息图标
	private ImageView iv_center_have_message;// 中间显示没有消息图标
	/**
	 * Refund record id from the order reply. It is sent to the refund endpoint and to the refusal
	 * form, and is set twice per successful load.
	 */
	private String refundid;// 退款或退货的订单信息refund主键id

	private Handler remainHandler = new Handler();
	private TextView tv_tuikuna_liyou;// 退货理由
	private EditText ed_tuikuan_shuoming;// 退款填写的退款说明

	/**
	 * Trimmed tracking number captured on each ship click, so the warning dialog's confirm sends
	 * the same value that was validated.
	 */
	private String tracknumberCom = "";// 重新发货填写的快递单号
	private LinearLayout tracknumberl;
	private TextView tracknumbers, couriers, mobile, address;
	/**
	 * true posts a shipment at once. apply_retrun_send_good sets it to false, so the ship button
	 * then shows a warning dialog first.
	 */
	private boolean isComonnSendGood = true;
	/**
	 * Courier for the buyer's return shipment. It is handled like courierCom but read from
	 * buyer_tuihuo_courier.
	 */
	private String tuihuo_fahuo_courierCom = "";

	private LinearLayout courierl;

	/**
	 * Courier names in server order, appended by setCourier. Positions from both spinners index
	 * into it.
	 */
	List<String> list = new ArrayList<String>();

	/**
	 * Tracks whether the menu popup should be open. The menu tap flips it, and hidePopwindow
	 * clears it on any dismissal.
	 */
	private boolean isOpenPop = false;
	/**
	 * Refusal reason and info from the last loadData. They are also put into
	 * buyerchakanDetailIntent for the refusal-detail screen.
	 */
	private String refusereason = "", refauseinfo = "";// 卖家填写的拒绝理由,买家修改退货信息
	/**
	 * Photo arrays from the order reply. A JSON null in the reply leaves the previous array in
	 * place.
	 */
	private JSONArray refundpic = null, refausepic = null;
	private String button11_call_buyStr = null;
	/**
	 * Last countdown thread started; threadList holds every one.
	 */
	private Thread thread;

	/**
	 * Runs setup in a fixed order. Views are bound first because every later step touches them,
	 * then the chat user provider and the receive listener are registered. buyerchakanDetailIntent
	 * is created before loadData because the order reply writes refusal extras into it. setInfo,
	 * setCourier and loadData then send three independent requests whose replies may arrive in any
	 * order, and the click handlers read the fields those replies fill at click time.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_order_detail);
		// The only input this screen needs. loadData, the payment screen, the refund screens and
		// the self-restart after a refund action all pass this same value on.
		orderid = getIntent().getStringExtra("orderid");

		initView();
		// Bound before the receive listener is registered, because that listener and the popup's
		// chat row both change this icon's visibility.
		iv_center_have_message = (ImageView) findViewById(
				R.id.iv_center_have_message);
		// Whenever RongIM needs a name and avatar for a user id, findUserById answers with a
		// blocking HTTP request. It returns null when the lookup fails.
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

			@Override
			public io.rong.imlib.model.UserInfo getUserInfo(String UserId) {
				return findUserById(UserId);

			}

		}, true);
		RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());

		// The GlobalParams flag carries the unread state between screens. onDestroy clears it when
		// this screen goes away.
		if (GlobalParams.ISHAVEMESSAGE) {
			iv_center_have_message.setVisibility(View.VISIBLE);
		} else {
			iv_center_have_message.setVisibility(View.GONE);
		}

		buyerchakanDetailIntent = new Intent(this,
				TuiKuanDetailActivity.class);

		// setInfo supplies getCheckpay, setCourier fills list and both spinners, and loadData
		// fills orderdetail and the visible controls; none of the three waits for another.
		setInfo();
		setCourier();
		loadData();// 初始化页面信息
		// Handlers are attached once. loadData only shows and hides them, except btn_send_good,
		// whose listener loadData sets for each matching status.
		setOnClickListner();

	}

	/**
	 * Asks the server for the user's unread message count and shows the centre unread icon when
	 * the count is anything but the string "0". It never hides the icon, and it does nothing on a
	 * failed or unparseable reply.
	 */
	private void getMessageCount() {
		final String uid = CookieTask.getCookie("uid",
				UserOrderDetailActivity.this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		NameValuePair nameValuePairs = new BasicNameValuePair("uid", uid);
		params.addBodyParameter(nameValuePairs);
		params.addBodyParameter(
				new BasicNameValuePair("source", "2"));
		// The vcode is MD5 of the concatenated MD5 hex of each signed value, here uid then the
		// source "2". For a uid of 7 it is MD5(MD5("7") + MD5("2")). The other requests in this
		// class add more values between these two.
		params.addBodyParameter(
				new BasicNameValuePair("vcode",
						Md5Utils.MD5(Md5Utils.MD5(uid)
								+ Md5Utils.MD5("2"))));
		httpUtils.send(HttpMethod.POST,
				UrlPath.HOST + "/api/user_msgcount.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String content) {

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String status = jsonObject.getString("status");
							// A missing status or count key throws JSONException, which the catch
							// swallows, so the icon is left as it was.
							if (status.equals("ok")) {
								String result = jsonObject.getString("count");
								if (!result.equals("0")) {
									// The visibility change is posted with runOnUiThread so it
									// runs on the main thread whatever thread delivers the
									// callback.
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											iv_center_have_message
													.setVisibility(
															View.VISIBLE);

										}
									});
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
	}

	/**
	 * Binds every view field to user_order_detail. It has to run before setCourier, loadData and
	 * setOnClickListner, which all dereference these fields.
	 */
	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);// 返回
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);// 菜单
		order_img = (ImageView) findViewById(R.id.order_img);// 订单图片
		order_goodsname = (TextView) findViewById(R.id.order_goodsname);
		order_user = (TextView) findViewById(R.id.order_user);
		order_num = (TextView) findViewById(R.id.order_num);
		order_price = (TextView) findViewById(R.id.order_price);
		order_time = (TextView) findViewById(R.id.order_time);
		name = (TextView) findViewById(R.id.name);
		tv_mobile = (TextView) findViewById(R.id.mobile);
		tv_address = (TextView) findViewById(R.id.address);
		ll_buyer_orderstatus = (LinearLayout) findViewById(
				R.id.ll_buyer_orderstatus);// 订单首屏 买家状态
		ll_seller_orderstatues = (LinearLayout) findViewById(
				R.id.ll_seller_orderstatues);// 订单首屏 卖家状态
		pay_time = (TextView) findViewById(R.id.pay_time);// 付款时间
		finish_time = (TextView) findViewById(R.id.finish_time);// 成交时间
		ll_return_excuse = (LinearLayout) findViewById(
				R.id.ll_return_excuse);//退货理由
		ll_return_info = (LinearLayout) findViewById(
				R.id.ll_return_info);
		// 买家 //状态
		go_to_pay = (TextView) findViewById(R.id.go_to_pay);//去付款
		apply_return_money = (TextView) findViewById(
				R.id.apply_return_money);
		buyer_comfirm_commint = (TextView) findViewById(
				R.id.buyer_comfirm_commint);
		buyer_order_status = (TextView) findViewById(
				R.id.buyer_order_status);
		order_status_remind = (TextView) findViewById(
				R.id.order_status_remind);
		// 卖家 ///状态
		seller_order_status = (TextView) findViewById(
				R.id.seller_order_status);
		seller_order_status_remind = (TextView) findViewById(
				R.id.seller_order_status_remind);
		ll_wuliu = (LinearLayout) findViewById(R.id.ll_wuliu);
		ll_yundanhao = (LinearLayout) findViewById(R.id.ll_yundanhao);
		btn_send_good = (TextView) findViewById(R.id.btn_send_good);
		btn_re_send_good = (TextView) findViewById(R.id.btn_re_send_good);
		courier = (Spinner) findViewById(R.id.courier);
		tracknumber_ed = (EditText) findViewById(R.id.tracknumber_ed);
		ed_tuihuo_addre = (EditText) findViewById(R.id.ed_tuihuo_addre);
		ll_tuihuo_address = (LinearLayout) findViewById(
				R.id.ll_tuihuo_address);
		ll_buyer_pay_or_cancel = (LinearLayout) findViewById(
				R.id.ll_buyer_pay_or_cancel);
		apply_return_money_one = (TextView) findViewById(
				R.id.apply_return_money_one);
		buyer_cancel_order = (TextView) findViewById(
				R.id.buyer_cancel_order);
		confirm_receiver = (TextView) findViewById(
				R.id.confirm_receiver);
		ll_buyer_confirmreceive_or_apply_return = (LinearLayout) findViewById(
				R.id.ll_buyer_confirmreceive_or_apply_return);

		// 退款理由说明

		tv_tuikuna_liyou = (TextView) findViewById(
				R.id.tv_tuikuna_liyou);
		ed_tuikuan_shuoming = (EditText) findViewById(
				R.id.ed_tuikuan_shuoming);

		// 取消退款申请
		buyer_cancel_return_money_apply = (TextView) findViewById(
				R.id.buyer_cancel_return_money_apply);

		// 卖家操作
		ll_seller_agree_return_or_sendgood = (LinearLayout) findViewById(
				R.id.ll_seller_agree_return_or_sendgood);
		agree_return = (TextView) findViewById(R.id.agree_return);

		apply_retrun_send_good = (TextView) findViewById(
				R.id.apply_retrun_send_good);
		// 发货后卖家操作
		ll_seller_fahuohou_agree_return_or_jujue = (LinearLayout) findViewById(
				R.id.ll_seller_fahuohou_agree_return_or_jujue);
		fahuohuohou_agree_return = (TextView) findViewById(
				R.id.fahuohuohou_agree_return);
		fahuohou_jujue_tuikuan = (TextView) findViewById(
				R.id.fahuohou_jujue_tuikuan);
		// 发货后买家取消退款申请

		buyer_fahuohou_cancel_return_money_apply = (TextView) findViewById(
				R.id.buyer_fahuohou_cancel_return_money_apply);
		// 撤销退款申请后的确认收货
		chexiao_tuikuan_hou_confirm_receiver = (TextView) findViewById(
				R.id.fahuohou_confirm_receiver);

		// 买家重新填写退货清单

		buyer_tianxie_jihuo_danhao = (TextView) findViewById(
				R.id.buyer_tianxie_jihuo_danhao);// 填写发货清单

		ll_buyer_tuihuo_wuliu = (LinearLayout) findViewById(
				R.id.ll_buyer_tuihuo_wuliu);
		ll_buyer_tuihuo_yundanhao = (LinearLayout) findViewById(
				R.id.ll_buyer_tuihuo_yundanhao);
		ll_buyer_tuihuo_liuyan = (LinearLayout) findViewById(
				R.id.ll_buyer_tuihuo_liuyan);
		buyer_tuihuo_courier = (Spinner) findViewById(
				R.id.buyer_tuihuo_courier);
		buyer_tuihuo_tracknumber_ed = (EditText) findViewById(
				R.id.buyer_tuihuo_tracknumber_ed);
		ed_buyer_tuihuo_liuyan = (EditText) findViewById(
				R.id.ed_buyer_tuihuo_liuyan);
		btn_buyer_confirm_retrun_good = (TextView) findViewById(
				R.id.btn_buyer_confirm_retrun_good);

		// 确认收货之后
		shoudaohuo_tixing = (TextView) findViewById(
				R.id.shoudaohuo_tixing);// 确认收货提醒
		shoudaohuo_agree_return = (TextView) findViewById(
				R.id.shoudaohuo_agree_return);
		shoudaohuo_jujue_tuikuan = (TextView) findViewById(
				R.id.shoudaohuo_jujue_tuikuan);

		// 查看拒绝详情或申请客服介入
		btn_buyer_shenqing_kefu = (TextView) findViewById(
				R.id.btn_buyer_shenqing_kefu);// 买家申请客服介入
		btn_buyer_chakan_jujue_detail = (TextView) findViewById(
				R.id.btn_buyer_chakan_jujue_detail);

		btn_seller_shenqing_kefu = (TextView) findViewById(
				R.id.btn_seller_shenqing_kefu);// 卖家申请客服介入
		btn_seller_chakan_jujue_detail = (TextView) findViewById(
				R.id.btn_seller_chakan_jujue_detail);

		button11_call_buy = (TextView) findViewById(
				R.id.button11_call_buy);
		button12_jiaoyi_xuzhi = (TextView) findViewById(
				R.id.button12_jiaoyi_xuzhi);

		tv_seller_tuihuo_address = (TextView) findViewById(
				R.id.tv_seller_tuihuo_address);// 卖家看到的退货地址
		tv_seller_yundaohao = (TextView) findViewById(
				R.id.tv_seller_yundaohao);
		tv_buyer_tuihuo_address = (TextView) findViewById(
				R.id.tv_buyer_tuihuo_address);// 买家看到的退货地址
		buyer_jihuo_dan_hao = (TextView) findViewById(
				R.id.buyer_jihuo_dan_hao);

		seller_send_good_desc = (TextView) findViewById(
				R.id.seller_send_good_desc);
		seller_jihuo_dan_hao = (TextView) findViewById(
				R.id.seller_jihuo_dan_hao);
	}

	/**
	 * Created during construction on the main thread, so it posts to the main looper. Countdown
	 * runnables reschedule themselves on it every second, and removeCallbacks in loadData and
	 * onDestroy relies on that to stop them.
	 */
	Handler handler = new Handler();

	/**
	 * Each countdown thread started by setOrderStatueDesc is appended here and never removed. The
	 * buyer branches for statuses 05 and 7 interrupt all of them before a new countdown starts.
	 */
	ArrayList<Thread> threadList = new ArrayList<Thread>();

	/**
	 * Each countdown runnable ever started. Removing each one from handler is how an older
	 * countdown stops rewriting the status text after a reload or on destroy.
	 */
	ArrayList<Runnable> runArrayLis = new ArrayList<Runnable>();

	/**
	 * One intent shared by the buyer's and the seller's refusal-detail buttons. loadData refreshes
	 * its extras on each successful reply, so a click shows the values from the last load.
	 */
	private Intent buyerchakanDetailIntent;

	/**
	 * Removes the pending countdown ticks so the self-reposting runnables stop once the screen is
	 * gone. It also clears the global unread flag and stops the progress dialog.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressDialog.getInstance().stopProgressDialog();
		GlobalParams.ISHAVEMESSAGE = false;
		for (Runnable runnable : runArrayLis) {
			handler.removeCallbacks(runnable);
		}

	}

	private int active = 0;

	// 监听app进入到后台
	@Override
	protected void onPause() {
		// The receive listener is cleared while paused and replaced by a new one in onResume, so
		// incoming messages do not touch this screen's icons while it is in the background.
		super.onPause();
		this.active = 1;
		RongIM.setOnReceiveMessageListener(null);
		Log.w("------", "pause");
	}

	/**
	 * Reloads the order on every resume, so returning from chat, payment or any screen started
	 * here shows the server's current status. On first start this is a second loadData after the
	 * one in onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Log.w("------", "onResume");
		RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());
		loadData();// 初始化页面信息
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.w("------", "onStop");
	}

	private boolean istuihuoPop = false;

	/**
	 * Overwritten by each successful findUserById. Only its username and photourl feed the
	 * returned chat profile.
	 */
	private UserInfo chatuser;

	/**
	 * 根据userID同步获取聊天用户信息
	 */
	private io.rong.imlib.model.UserInfo findUserById(String chatuid) {
		// Fetches a chat user's profile synchronously on the calling thread, posting uid, source
		// and vcode through the Apache HttpClient, because RongIM's provider needs a return value.
		// It returns a RongIM UserInfo built from username and photourl. It returns null when the
		// status is not "ok" or when any network, read or parse step throws.
		String result = "";
		// 向服务器封装请求参数，
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		NameValuePair nameValuePair = new BasicNameValuePair("uid", chatuid);
		NameValuePair nameValuePair1 = new BasicNameValuePair("source",
				"2");
		// Signed the same way as setInfo, but over the chat partner's id instead of the cookie
		// uid.
		NameValuePair nameValuePair2 = new BasicNameValuePair("vcode",
				Md5Utils.MD5(Md5Utils.MD5(chatuid)
						+ Md5Utils.MD5("2")));
		list.add(nameValuePair);
		list.add(nameValuePair1);
		list.add(nameValuePair2);
		try {
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(list);
			// URL地址
			HttpPost httpPost = new HttpPost(UrlPath.GET_USER_INFO);
			// 设置参数实体
			httpPost.setEntity(requestHttpEntity);
			// 获取HttpClient对象
			HttpClient httpClient = new DefaultHttpClient();
			// 获取HttpResponse实例
			HttpResponse httpResp = httpClient.execute(httpPost);
			HttpEntity resultHttpEntity = httpResp.getEntity();
			try {

				// 获得一个输入流
				InputStream inputStream = resultHttpEntity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line = "";
				// Lines are joined without their line breaks, which does not affect a JSON body.
				while ((line = reader.readLine()) != null) {
					result = result + line;
				}
				reader.close();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String status = jsonObject.getString("status");

					// data is read before status is checked, so a reply without a data object
					// throws here and the method returns null without checking status.
					JSONObject userObject = jsonObject.getJSONObject("data");

					if (status.equals("ok")) {
						Gson gson = new Gson();
						// 将Json类型的数据转化成UserInfo对象
						chatuser = gson.fromJson(userObject.toString(),
								UserInfo.class);
						// The profile keeps the requested id and takes its name and avatar URI
						// from the parsed user.
						return new io.rong.imlib.model.UserInfo(chatuid,
								chatuser.getUsername(),
								Uri.parse(chatuser.getPhotourl()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * 通过网络请求获取用户的个人信息
	 */
	private void setInfo() {

		// Loads the signed-in user's profile only to learn whether a pay password exists, and
		// stores that in getCheckpay. On network failure it shows a toast and getCheckpay keeps
		// its previous value. A non-ok status toasts the server's msg instead.
		final String uid = CookieTask.getCookie("uid",
				UserOrderDetailActivity.this);

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(
				new BasicNameValuePair("source", "2"));
		params.addBodyParameter(
				new BasicNameValuePair("vcode",
						Md5Utils.MD5(Md5Utils.MD5(uid)
								+ Md5Utils.MD5("2"))));
		httpUtils.send(HttpMethod.POST, UrlPath.GET_USER_INFO, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String content) {
						Toast.makeText(UserOrderDetailActivity.this,
										"数据加载失败，请检查网络联接", Toast.LENGTH_SHORT)
								.show();
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String status = jsonObject.getString("status");
							if (status.equals("ok")) {
								JSONObject jsonObject2 = jsonObject
										.getJSONObject("data");
								Gson gson = new Gson();
								// 将Json类型的数据转化成UserInfo对象
								UserInfo user = gson.fromJson(
										jsonObject2.toString(),
										UserInfo.class);
								// go_to_pay and sendGoodLIuCheng read this value at click time to
								// decide between the password setup prompt and the actual action.
								getCheckpay = user.getCheckpay();
							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(UserOrderDetailActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}
							ProgressDialog.getInstance().stopProgressDialog();
						} catch (Exception e) {
							e.printStackTrace();
							ProgressDialog.getInstance().stopProgressDialog();
						}
					}

				});
	}

	/**
	 * 获取快递公司名称
	 */
	private void setCourier() {
		// Downloads the courier company names and binds them to both courier spinners. Its vcode
		// signs only the source value, since no user field is sent.
		HttpUtils httpUtils = new HttpUtils();
		ProgressDialog.getInstance().startProgressDialog(this, "加载中");
		RequestParams params = new RequestParams();
		params.addBodyParameter(
				new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode",
				Md5Utils.MD5(Md5Utils.MD5("2"))));
		httpUtils.send(HttpMethod.POST, UrlPath.GET_COMPANY, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String content) {
						Toast.makeText(UserOrderDetailActivity.this,
										"数据加载失败，请检查网络联接", Toast.LENGTH_SHORT)
								.show();
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String status = jsonObject.getString("status");
							if (status.equals("ok")) {
								// Each element's name is appended to the shared list in server
								// order. Spinner positions map back to names through this list.
								JSONArray rs = jsonObject.getJSONArray("rs");
								for (int i = 0; i < rs.length(); i++) {
									String realname = ((JSONObject) rs.get(i))
											.getString("name");
									list.add(realname);
								}

								// If the array is empty, neither spinner gets an adapter and both
								// courier names stay empty, so the shipping handlers stop at their
								// empty-courier toast.
								if (list.size() > 0) {
									// These defaults match what each spinner shows at position 0,
									// so a user who ships without touching the spinner still sends
									// the first company.
									courierCom = list.get(0);// 默认是第一条
									tuihuo_fahuo_courierCom = list.get(0);
									// One adapter feeds both spinners, so they show the same
									// entries in the same order.
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(
											UserOrderDetailActivity.this,
											android.R.layout.simple_spinner_item,
											list);
									adapter.setDropDownViewResource(
											android.R.layout.simple_spinner_dropdown_item);

									courier.setAdapter(adapter);
									buyer_tuihuo_courier.setAdapter(adapter);
								}
							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(UserOrderDetailActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 右上角菜单弹出框
	 * 
	 * @param view
	 *            弹出框的锚点
	 */
	private void showPopwindow(View view) {

		// 加载弹出框的布局
		if (popupWindow == null) {
			// The popup, its content view and its three row listeners are built only on the first
			// call and reused afterwards. Each call then reapplies the background, focus,
			// outside-touch setting and dismiss listener, and shows the popup offset 10 pixels
			// right of and below the menu button.
			View contentView = ((LayoutInflater) getSystemService(
					LAYOUT_INFLATER_SERVICE)).inflate(R.layout.user_info_top,
					null);
			popupWindow = new PopupWindow(contentView,
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			LinearLayout tv_info = (LinearLayout) contentView.findViewById(R.id.tv_info);
			
			LinearLayout tv_top_first = (LinearLayout) contentView.findViewById(R.id.tv_top_first);

			// 点击聊天跳转
			tv_chat = (LinearLayout) contentView.findViewById(R.id.tv_chat);

			iv_have_message = (ImageView) contentView.findViewById(R.id.iv_have_message);
			
			// The menu's unread dot is set from the global flag only when the popup is first
			// built. After that, MyReceiveMessageListener shows it and the chat row hides it.
			if (GlobalParams.ISHAVEMESSAGE) {
				iv_have_message.setVisibility(View.VISIBLE);
			}else {
				iv_have_message.setVisibility(View.GONE);
			}
			
			tv_chat.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (popupWindow != null) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
					// Opening the conversation list hides both the menu dot and the centre icon.
					// The global flag itself stays set.
					RongIM.getInstance().startConversationList(UserOrderDetailActivity.this);
					iv_have_message.setVisibility(View.GONE);
					iv_center_have_message.setVisibility(View.GONE);
				}
			});

			tv_top_first.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (popupWindow != null) {

						popupWindow.dismiss();

					}

					Intent intent = new Intent(UserOrderDetailActivity.this,
							PlayActivity.class);
					startActivity(intent);
				}
			});

			tv_info.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if (popupWindow != null) {

						popupWindow.dismiss();

					}

					Intent intent = new Intent(UserOrderDetailActivity.this,
							UserMessageActivity.class);
					startActivity(intent);
				}
			});

		}

		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		// Dismissal from any cause goes through hidePopwindow, which keeps isOpenPop in step with
		// what is on screen so the next menu tap opens the popup again.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {

				hidePopwindow();
			}
		});
		popupWindow.update();

		popupWindow.showAsDropDown(view, 10, 10);

	}

	/**
	 * Restores the closed-menu icon and clears isOpenPop. setBounds with the drawable's minimum
	 * size is needed because setCompoundDrawables draws nothing for a drawable without bounds.
	 */
	private void hidePopwindow() {
		isOpenPop = false;
		Drawable drawable = getResources().getDrawable(R.drawable.user_more);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		rl1_iv_right.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * Attaches the click handlers for the screen's buttons. Some open another screen with a
	 * request code, and onActivityResult reloads for every code. Others confirm in a dialog and
	 * then post through userCancelApplyOrMaiJiaFaHuo, sendGood or veryPayPass. The rest only
	 * reveal a form. All of them read orderid, refundid, list, money, goods and getCheckpay when
	 * clicked, so they see what the latest replies stored.
	 */
	public void setOnClickListner() {
		// 交易须知

		button12_jiaoyi_xuzhi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the generic page screen on a fixed server info URL; nothing comes back
				// from it.
				Intent intent = new Intent(UserOrderDetailActivity.this,
						GongGaoDetailActivity.class);
				intent.putExtra("url",
						UrlPath.HOST + "/api/common_info.php?request=5");
				startActivity(intent);
			}
		});


		btn_buyer_chakan_jujue_detail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both refusal-detail buttons open the same shared intent, whose extras come from
				// the latest loadData reply.
				startActivity(buyerchakanDetailIntent);
				
			}
		});
		
		btn_seller_chakan_jujue_detail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(buyerchakanDetailIntent);
				
			}
		});

		// 买家申请客服介入

		btn_buyer_shenqing_kefu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Request code 110 here and 111 below both lead to a reload in onActivityResult,
				// which ignores the code and the result.
				Intent intent = new Intent(UserOrderDetailActivity.this,
						ApplyServiceActivity.class);
				if (orderid != null) {
					intent.putExtra("orderid", orderid);
				}
				startActivityForResult(intent, 110);

			}
		});

		// 卖家申请客服介入
		btn_seller_shenqing_kefu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(UserOrderDetailActivity.this,
						ApplyServiceActivity.class);
				intent.putExtra("orderid", orderid);
				startActivityForResult(intent, 111);

			}
		});

		// 卖家收到退货后点击拒绝退款

		shoudaohuo_jujue_tuikuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {


				// The refusal after the returned goods arrive is filled in on
				// UserGoodsReturnActivity. The mode string and refundid tell that screen which
				// form and refund record to use, and code 105 reloads this screen afterwards.
				Intent intent2 = new Intent(UserOrderDetailActivity.this,
						UserGoodsReturnActivity.class);
				intent2.putExtra("oid", orderid);
				intent2.putExtra("wheatherFukuan", "shoudaohuo_jueju");
				intent2.putExtra("refundid", refundid);

				startActivityForResult(intent2, 105);

			}
		});

		// 发货后卖家点击拒绝退款

		fahuohou_jujue_tuikuan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A confirmation dialog comes first. Only its ok button goes on to the refusal
				// form, in mode fahuohou_jueju with refundid, under request code 103.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UserOrderDetailActivity.this);

				View convertView = getLayoutInflater().inflate(
						R.layout.dialog_buyflower, null);

				TextView tv_contentOne = (TextView) convertView
						.findViewById(R.id.tv_contentOne);

				TextView tv_contentTwo = (TextView) convertView
						.findViewById(R.id.tv_contentTwo);

				tv_contentOne.setText("卖家已申请退款，建议您与买家先进行沟通，再操作");

				tv_contentTwo.setVisibility(View.GONE);

				builder.setView(convertView);

				TextView ok = (TextView) convertView.findViewById(R.id.buy);
				TextView cancel = (TextView) convertView
						.findViewById(R.id.cancel);
				ok.setText("确认拒绝申请");
				cancel.setText("取消");
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Dismisses through the dialog field, which holds this dialog while it is
						// open, because show() below stores it there.
						dialog.dismiss();
					}
				});

				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent2 = new Intent(UserOrderDetailActivity.this,
								UserGoodsReturnActivity.class);
						intent2.putExtra("oid", orderid);
						intent2.putExtra("wheatherFukuan", "fahuohou_jueju");
						intent2.putExtra("refundid", refundid);

						dialog.dismiss();
						startActivityForResult(intent2, 103);
					}
				});

				// show() both displays the dialog and returns it. Storing it in dialog is what
				// lets the closures above dismiss it.
				dialog = builder.show();
			}
		});

		// 填写退货清单---开始

		buyer_tianxie_jihuo_danhao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Clears every status control, then shows only the return-shipment form: courier,
				// tracking number, note field and its submit button.
				resetView();

				ll_buyer_tuihuo_liuyan.setVisibility(View.VISIBLE);

				ll_buyer_tuihuo_wuliu.setVisibility(View.VISIBLE);

				ll_buyer_tuihuo_yundanhao.setVisibility(View.VISIBLE);

				btn_buyer_confirm_retrun_good.setVisibility(View.VISIBLE);

			}
		});

		btn_buyer_confirm_retrun_good.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The selection listener is installed on the first submit click. For this click,
				// the courier is read from the selected position directly below.
				buyer_tuihuo_courier
						.setOnItemSelectedListener(new OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								tuihuo_fahuo_courierCom = list.get(position);
							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {

							}
						});

				// 点击前已选的快递公司
				int courierPosition = buyer_tuihuo_courier
						.getSelectedItemPosition();
				// The range check skips the lookup when the spinner has no adapter, which returns
				// position -1, and keeps the index inside list.
				if (courierPosition >= 0 && courierPosition < list.size()) {
					tuihuo_fahuo_courierCom = list.get(courierPosition);
				}

				String tracknumberComstr = buyer_tuihuo_tracknumber_ed
						.getText().toString().trim();

				if (TextUtils.isEmpty(tuihuo_fahuo_courierCom)) {
					Toast.makeText(UserOrderDetailActivity.this, "快递公司不能为空", Toast.LENGTH_SHORT)
							.show();
				} else

				if (TextUtils.isEmpty(tracknumberComstr)) {
					Toast.makeText(UserOrderDetailActivity.this, "快递单号不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {

					// Status "6" sends the buyer's return shipment. Courier and tracking number
					// fill their own fields, refusereason is blank and the buyer's note goes in
					// the refuseinfo slot. No photos are attached, and the reply restarts this
					// screen.
					userCancelApplyOrMaiJiaFaHuo(refundid, "6",
							tuihuo_fahuo_courierCom, tracknumberComstr, "",
							ed_buyer_tuihuo_liuyan.getText().toString().trim(),
							null, null, null, null, null);
				}

			}
		});

		// 填写退货清单--结束

		// 卖家发货后 同意退款的情况

		fahuohuohou_agree_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With isSeller true, this call only shows the set-password prompt when
				// getCheckpay is 0 and otherwise does nothing. The return just below is what stops
				// the flow.
				sendGoodLIuCheng(true);
				if (getCheckpay == 0) {
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						UserOrderDetailActivity.this);

				View convertView = getLayoutInflater().inflate(
						R.layout.dialog_buyflower, null);

				TextView tv_contentOne = (TextView) convertView
						.findViewById(R.id.tv_contentOne);

				TextView tv_contentTwo = (TextView) convertView
						.findViewById(R.id.tv_contentTwo);

				EditText ed_pwd = (EditText) convertView
						.findViewById(R.id.ed_pwd);

				tv_contentOne.setText("您将给买家退款，同意后买家将发货给您");

				ed_pwd.setVisibility(View.VISIBLE);

				tv_contentTwo.setVisibility(View.VISIBLE);

				builder.setView(convertView);

				TextView ok = (TextView) convertView.findViewById(R.id.buy);
				TextView cancel = (TextView) convertView
						.findViewById(R.id.cancel);
				ok.setText("确定");
				cancel.setText("取消");
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});

				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// An empty password only shows a toast and leaves the dialog open. A
						// non-empty one marks a seller action with flag "1", which becomes refund
						// status "1" once the password is accepted.
						String paypassword = ed_pwd.getText().toString().trim();
						if (TextUtils.isEmpty(paypassword)) {
							Toast.makeText(UserOrderDetailActivity.this,
									"支付密码不能为空", Toast.LENGTH_SHORT).show();
						} else {
							which = "seller";// 卖家

							dialog.dismiss();

							veryPayPass(paypassword, "1");
						}

					}
				});

				dialog = builder.show();
			}
		});

		// 卖家收到退货后同意退款

		shoudaohuo_agree_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendGoodLIuCheng(true);
				if (getCheckpay == 0) {
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						UserOrderDetailActivity.this);

				View convertView = getLayoutInflater().inflate(
						R.layout.dialog_buyflower, null);

				TextView tv_contentOne = (TextView) convertView
						.findViewById(R.id.tv_contentOne);

				TextView tv_contentTwo = (TextView) convertView
						.findViewById(R.id.tv_contentTwo);

				EditText ed_pwd = (EditText) convertView
						.findViewById(R.id.ed_pwd);

				// Status -35 gets the first wording. Any other status, or a click before the first
				// order load, gets the second.
				if ((orderdetail != null)
						&& orderdetail.getStatus().equals("-35")) {
					tv_contentOne.setText("买家已发货给您，请退款给买家");
				} else {
					tv_contentOne.setText("您将给买家退款，同意后买家将发货给您");
				}

				ed_pwd.setVisibility(View.VISIBLE);

				tv_contentTwo.setVisibility(View.VISIBLE);

				builder.setView(convertView);

				TextView ok = (TextView) convertView.findViewById(R.id.buy);
				TextView cancel = (TextView) convertView
						.findViewById(R.id.cancel);
				ok.setText("确定");
				cancel.setText("取消");
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
						ProgressDialog.getInstance().stopProgressDialog();
					}
				});

				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						String paypassword = ed_pwd.getText().toString().trim();
						if (TextUtils.isEmpty(paypassword)) {
							Toast.makeText(UserOrderDetailActivity.this,
									"支付密码不能为空", Toast.LENGTH_SHORT).show();
						} else {

							which = "seller";// 卖家

							dialog.dismiss();
							// Flag "2" lets veryPayPass choose the refund status from the order:
							// "1" when the order status is -15, "2" otherwise.
							veryPayPass(paypassword, "2");
						}

					}
				});

				dialog = builder.show();
			}
		});

		// 卖家点击重新发货

		apply_retrun_send_good.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Re-shipping reuses the seller's shipping form. Clearing isComonnSendGood makes
				// btn_re_send_good show a warning dialog before it calls sendGood.
				resetView();

				isComonnSendGood = false;

				seller_order_status_remind.setVisibility(View.GONE);
				ll_wuliu.setVisibility(View.VISIBLE);
				ll_yundanhao.setVisibility(View.VISIBLE);
				btn_send_good.setVisibility(View.GONE);
				seller_send_good_desc.setVisibility(View.VISIBLE);
				btn_re_send_good.setVisibility(View.VISIBLE);
				ll_tuihuo_address.setVisibility(View.VISIBLE);

			}
		});

		// ------------------卖家发货前同意退款----------------------------------------
		agree_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same gate as the other agree handlers: with no pay password, only the
				// set-password prompt appears.
				sendGoodLIuCheng(true);
				if (getCheckpay == 0) {
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(
						UserOrderDetailActivity.this);

				View convertView = getLayoutInflater().inflate(
						R.layout.dialog_buyflower, null);

				TextView tv_contentOne = (TextView) convertView
						.findViewById(R.id.tv_contentOne);

				TextView tv_contentTwo = (TextView) convertView
						.findViewById(R.id.tv_contentTwo);

				EditText ed_pwd = (EditText) convertView
						.findViewById(R.id.ed_pwd);

				tv_contentOne.setText("您将给买家退款，请保证货品没有发出，以免造成您的损失");

				ed_pwd.setVisibility(View.VISIBLE);

				tv_contentTwo.setVisibility(View.VISIBLE);

				builder.setView(convertView);

				TextView ok = (TextView) convertView.findViewById(R.id.buy);
				TextView cancel = (TextView) convertView
						.findViewById(R.id.cancel);
				ok.setText("确定");
				cancel.setText("取消");
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});

				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						String paypassword = ed_pwd.getText().toString().trim();
						if (TextUtils.isEmpty(paypassword)) {
							Toast.makeText(UserOrderDetailActivity.this,
									"支付密码不能为空", Toast.LENGTH_SHORT).show();
						} else {
							which = "seller";// 卖家

							dialog.dismiss();
							// Flag "1" always becomes refund status "1" after a correct password,
							// whatever the order status is.
							veryPayPass(paypassword, "1");
						}

					}
				});

				dialog = builder.show();
			}
		});

		// 买家发货前申请退款--取消退款申请
		buyer_cancel_return_money_apply
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								UserOrderDetailActivity.this);

						View convertView = getLayoutInflater().inflate(
								R.layout.dialog_buyflower, null);

						TextView tv_contentOne = (TextView) convertView
								.findViewById(R.id.tv_contentOne);

						TextView tv_contentTwo = (TextView) convertView
								.findViewById(R.id.tv_contentTwo);

						tv_contentOne.setText("您是否确认撤销退款");

						tv_contentTwo.setVisibility(View.GONE);

						builder.setView(convertView);

						TextView ok = (TextView) convertView
								.findViewById(R.id.buy);
						TextView cancel = (TextView) convertView
								.findViewById(R.id.cancel);
						ok.setText("是");
						cancel.setText("否");
						cancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								dialog.dismiss();
							}
						});

						ok.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								dialog.dismiss();
								// Status "5" withdraws the refund request. All the text fields are
								// sent empty, and the vcode signs uid, refundid and "5".
								userCancelApplyOrMaiJiaFaHuo(refundid, "5", "",
										"", "", "", null, null, null, null,
										null);
							}
						});

						dialog = builder.show();

					}

				});

		// 发货后买家取消退款申请
		buyer_fahuohou_cancel_return_money_apply
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								UserOrderDetailActivity.this);

						View convertView = getLayoutInflater().inflate(
								R.layout.dialog_buyflower, null);

						TextView tv_contentOne = (TextView) convertView
								.findViewById(R.id.tv_contentOne);

						TextView tv_contentTwo = (TextView) convertView
								.findViewById(R.id.tv_contentTwo);

						tv_contentOne
								.setText("您已寄回货品，若现在撤销申请，退款将关闭，是否确认撤销退款");

						tv_contentTwo.setVisibility(View.GONE);

						builder.setView(convertView);

						TextView ok = (TextView) convertView
								.findViewById(R.id.buy);
						TextView cancel = (TextView) convertView
								.findViewById(R.id.cancel);
						ok.setText("是");
						cancel.setText("否");
						cancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								dialog.dismiss();
							}
						});

						ok.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								
								dialog.dismiss();
								// Sends the same withdrawal as the before-shipping button; the two
								// differ only in their warning text.
								userCancelApplyOrMaiJiaFaHuo(refundid, "5", "",
										"", "", "", null, null, null, null,
										null);
							}
						});

						dialog = builder.show();
					}
				});

		// 右上角菜单
		rl1_iv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// With no uid cookie, the menu opens the login screen instead. Otherwise each tap
				// flips isOpenPop and either shows the popup with the open icon or dismisses it
				// with the closed icon.
				String uid = CookieTask.getCookie("uid",
						UserOrderDetailActivity.this);
				if (TextUtils.isEmpty(uid)) {
					Intent intent = new Intent(UserOrderDetailActivity.this,
							UserloginActivity.class);
					startActivity(intent);
				} else {
					isOpenPop = !isOpenPop;
					if (isOpenPop) {
						Drawable drawable = getResources().getDrawable(
								R.drawable.user_more_o);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						rl1_iv_right.setCompoundDrawables(null, null,
								drawable, null);
						showPopwindow(view);
					} else if (popupWindow != null) {
						Drawable drawable = getResources().getDrawable(
								R.drawable.user_more);
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						rl1_iv_right.setCompoundDrawables(null, null,
								drawable, null);
						popupWindow.dismiss();
					}
				}
			}
		});

		// 返回
		tv_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 联系买家或卖家
		button11_call_buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The chat token comes from the cookie store. chatuid is set by loadData, so it is
				// null until an order has loaded.
				String token = CookieTask.getCookie("token",
						UserOrderDetailActivity.this);
				RongIM.connect(token, new RongIMClient.ConnectCallback() {

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						// A connection error shows a toast. An incorrect token gives no feedback.
						Toast.makeText(UserOrderDetailActivity.this,
								"connect onError", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String userId) {
						RongIM.getInstance().startPrivateChat(
								UserOrderDetailActivity.this, chatuid, null);
						// The provider is registered again after a successful connect, with the
						// same findUserById lookup as in onCreate.
						RongIM.setUserInfoProvider(
								new RongIM.UserInfoProvider() {

									@Override
									public io.rong.imlib.model.UserInfo getUserInfo(
											String UserId) {
										return findUserById(UserId);
									}

								}, true);
					}

					@Override
					public void onTokenIncorrect() {

					}
				});
			}
		});

		// 买家取消订单
		buyer_cancel_order.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// doGoods shows its own confirmation and then forwards this value to sendGood as
				// the cancel request.
				handle = "3";
				doGoods(handle);
			}
		});

		// 去付款，没有设置支付密码时先去设置
		go_to_pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a pay password, the user is sent to set one. Otherwise the payment
				// screen gets orderid plus the money and goods that loadData filled in, and
				// request code 101 reloads on return.
				if (getCheckpay == 0) {
					AlertDialog.Builder builder3 = new AlertDialog.Builder(
							UserOrderDetailActivity.this);
					View convertView3 = getLayoutInflater()
							.inflate(R.layout.dialog_deletebankcard, null);
					builder3.setView(convertView3);
					dele_c3 = (TextView) convertView3.findViewById(R.id.dele_c);
					dele_c3.setText("请先设置支付密码");
					dialog_yes3 = (TextView) convertView3
							.findViewById(R.id.sure);
					dialog_cancel3 = (TextView) convertView3
							.findViewById(R.id.cancel);
					dialog_yes3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog3.dismiss();
							Intent intent = new Intent(
									UserOrderDetailActivity.this,
									UserUpdatePaypasswordActivity.class);
							startActivity(intent);
						}
					});
					dialog_cancel3.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							dialog3.dismiss();

						}
					});
					dialog3 = builder3.show();
				} else {
					Intent intent = new Intent(UserOrderDetailActivity.this,
							PaySelectionActivity.class);
					intent.putExtra("orderid", orderid);
					intent.putExtra("money", money);
					intent.putExtra("goods", goods);
					startActivityForResult(intent, 101);
				}
			}
		});

		// 买家点击确认收货
		confirm_receiver.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// With isSeller false and a pay password set, this leads to doGoodsSure. Its
				// password dialog ends in veryPayPass and then sendGood with request "2".
				sendGoodLIuCheng(false);

			}
		});

		// 撤销退款申请后的确认收货
		chexiao_tuikuan_hou_confirm_receiver
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						sendGoodLIuCheng(false);

					}
				});

		// 卖家发货后买家申请退款
		apply_return_money.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UserOrderDetailActivity.this);

				View convertView = getLayoutInflater().inflate(
						R.layout.dialog_buyflower, null);

				TextView tv_contentOne = (TextView) convertView
						.findViewById(R.id.tv_contentOne);

				TextView tv_contentTwo = (TextView) convertView
						.findViewById(R.id.tv_contentTwo);

				tv_contentOne
						.setText("买家已发货，如果货品有问题，建议您与卖家沟通后再进行操作，是否确认申请退款");

				tv_contentTwo.setVisibility(View.GONE);

				builder.setView(convertView);

				TextView ok = (TextView) convertView.findViewById(R.id.buy);
				TextView cancel = (TextView) convertView
						.findViewById(R.id.cancel);
				ok.setText("是");
				cancel.setText("否");
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});

				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// The refund after shipping is filled in on UserGoodsReturnActivity in
						// mode after. Request code 130 reloads this screen when that screen
						// closes.
						dialog.dismiss();

						 Intent intent = new Intent(UserOrderDetailActivity.this,
						 UserGoodsReturnActivity.class);
						
						 intent.putExtra("oid", orderid);
						 intent.putExtra("wheatherFukuan", "after");
						 startActivityForResult(intent, 130);

					}
				});

				dialog = builder.show();

			}
		});

		// 卖家发货前买家申请退款

		apply_return_money_one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						UserOrderDetailActivity.this);

				View convertView = getLayoutInflater().inflate(
						R.layout.dialog_buyflower, null);

				TextView tv_contentOne = (TextView) convertView
						.findViewById(R.id.tv_contentOne);

				TextView tv_contentTwo = (TextView) convertView
						.findViewById(R.id.tv_contentTwo);

				tv_contentOne.setText("建议您与买家协商后再操作，您确认申请退款？");

				tv_contentTwo.setVisibility(View.GONE);

				builder.setView(convertView);

				TextView ok = (TextView) convertView.findViewById(R.id.buy);
				TextView cancel = (TextView) convertView
						.findViewById(R.id.cancel);
				ok.setText("是");
				cancel.setText("否");
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});

				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The status label is changed locally before the refund form opens. The
						// reload in onActivityResult replaces it with the server's state.
						resetView();

						buyer_order_status.setText("买家申请退款中");

						dialog.dismiss();
						Intent intent = new Intent(UserOrderDetailActivity.this,
								UserGoodsReturnActivity.class);
						intent.putExtra("oid", orderid);
						intent.putExtra("wheatherFukuan", "before");
						startActivityForResult(intent, 104);

					}
				});

				dialog = builder.show();

			}
		});

		// 卖家确认发货
		btn_re_send_good.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// As with the buyer's return submit, the listener is attached on the first click
				// and this click reads the selected position directly.
				courier.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						courierCom = list.get(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

				// 点击前已选的快递公司
				int courierPosition = courier.getSelectedItemPosition();
				if (courierPosition >= 0 && courierPosition < list.size()) {
					courierCom = list.get(courierPosition);
				}

				// Validation checks courier, then tracking number, then return address. The first
				// empty one shows a toast and nothing is sent.
				tracknumberCom = tracknumber_ed.getText().toString().trim();

				if (TextUtils.isEmpty(courierCom)) {
					Toast.makeText(UserOrderDetailActivity.this, "快递公司不能为空", Toast.LENGTH_SHORT)
							.show();
				} else

				if (TextUtils.isEmpty(tracknumberCom)) {
					Toast.makeText(UserOrderDetailActivity.this, "快递单号不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {

					final String tuihuiAddre = ed_tuihuo_addre.getText()
							.toString().trim();
					if (TextUtils.isEmpty(tuihuiAddre)) {
						Toast.makeText(UserOrderDetailActivity.this, "退货地址不能为空",
								Toast.LENGTH_SHORT).show();
					} else {
						// A normal first shipment posts at once. After the seller chose re-ship on
						// a refund request, the same post waits for the warning dialog's confirm.
						if (isComonnSendGood) {
							sendGood(orderid, "1", courierCom, tracknumberCom,
									tuihuiAddre);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									UserOrderDetailActivity.this);

							View convertView = getLayoutInflater().inflate(
									R.layout.dialog_buyflower, null);

							TextView tv_contentOne = (TextView) convertView
									.findViewById(R.id.tv_contentOne);

							TextView tv_contentTwo = (TextView) convertView
									.findViewById(R.id.tv_contentTwo);

							tv_contentOne
									.setText("买家已就该笔订单发起退款操作，建议您与买家沟通后再发货");

							tv_contentTwo.setVisibility(View.GONE);

							builder.setView(convertView);

							TextView ok = (TextView) convertView
									.findViewById(R.id.buy);
							TextView cancel = (TextView) convertView
									.findViewById(R.id.cancel);
							ok.setText("确认发货");
							cancel.setText("取消");
							cancel.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									dialog.dismiss();
								}
							});

							ok.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									dialog.dismiss();

									// Request "1" ships the order, carrying courier, tracking
									// number and the seller's return address as refundaddr.
									sendGood(orderid, "1", courierCom,
											tracknumberCom, tuihuiAddre);

								}
							});

							dialog = builder.show();

						}

					}

				}

			}

		});

	}

	/**
	 * 用户取消退款申请 ，或者买家申请退款卖家发货
	 * 
	 * @param status
	 *            用户取消退款申请请求值=5,同意操作请求值=1,买家退货发货请求值=6
	 */

	protected void userCancelApplyOrMaiJiaFaHuo(String refundid, String status,
			String courier, String tracknumber, String refusereason,
			String refuseinfo, File file1, File file2, File file3, File file4,
			File file5) {
		// Posts one refund-record action to user_refund_do.php. Callers send 5 to withdraw, 1 or 2
		// from veryPayPass after a seller's password check, and 6 for the buyer's return shipment.
		// Files are added as upload parts only when non-null. Once the reply parses as JSON, the
		// activity finishes and starts a fresh copy of itself for the same orderid.
		System.out.println(refundid + "===" + status);
		ProgressDialog.getInstance().startProgressDialog(this, "加载中");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		String uid = CookieTask.getCookie("uid",
				UserOrderDetailActivity.this);
		params.addBodyParameter(new BasicNameValuePair("userid", uid));
		params.addBodyParameter(new BasicNameValuePair("refundid", refundid));
		params.addBodyParameter(new BasicNameValuePair("status", status));
		params.addBodyParameter(new BasicNameValuePair("courier", courier));
		params.addBodyParameter(
				new BasicNameValuePair("tracknumber", tracknumber));
		params.addBodyParameter(
				new BasicNameValuePair("refusereason", refusereason));
		params.addBodyParameter(
				new BasicNameValuePair("refuseinfo", refuseinfo));

		if (file1 != null) {
			params.addBodyParameter("file1", file1);
		}

		if (file2 != null) {
			params.addBodyParameter("file2", file2);
		}

		if (file3 != null) {
			params.addBodyParameter("file3", file3);
		}

		if (file4 != null) {
			params.addBodyParameter("file4", file4);
		}

		if (file5 != null) {
			params.addBodyParameter("file5", file5);
		}

		params.addBodyParameter(
				new BasicNameValuePair("source", "2"));
		// The vcode signs uid, refundid, status and source in that order. Courier, tracking
		// number, reasons and files are not part of it.
		params.addBodyParameter(
				new BasicNameValuePair("vcode",
						Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(refundid)
								+ Md5Utils.MD5(status)
								+ Md5Utils.MD5("2"))));
		httpUtils.send(HttpMethod.POST,
				UrlPath.HOST + "/api/user_refund_do.php",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String content) {
						Toast.makeText(UserOrderDetailActivity.this,
								"请检查网络联接", Toast.LENGTH_SHORT).show();
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {

							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String status = jsonObject.getString("status");

							// finish() runs before the status is checked, so even a rejected
							// action closes this screen. The non-ok msg is then shown as a toast
							// using the finishing activity as context.
							finish();

							Intent intent = new Intent(UserOrderDetailActivity.this,
									UserOrderDetailActivity.class);
							// Without an orderid, no replacement screen is started and the user
							// just leaves this one.
							if (orderid != null) {
								intent.putExtra("orderid", orderid);
								startActivity(intent);
							}

							if (status.equals("ok")) {

							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(UserOrderDetailActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}

							ProgressDialog.getInstance().stopProgressDialog();

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(UserOrderDetailActivity.this,
									"请检查网络联接", Toast.LENGTH_SHORT).show();

							ProgressDialog.getInstance().stopProgressDialog();
						}
					}
				});

	}

	/*
	 * 订单操作
	 * 
	 * @param oid 订单id
	 * 
	 * @param request 请求值
	 * 
	 * @note 操作类型请求值，1=卖家发货，2=买家确认收货，3=取消订单（未付款订单）
	 */
	protected void sendGood(String orderid, String request,
			String courierCom, String tracknumberCom, String refundaddr) {
		// Posts an order action to USER_ORDER_DO: request 1 ships, 2 confirms receipt, 3 cancels
		// an unpaid order. The vcode signs orderid, request and source; courier, tracking number
		// and refundaddr go unsigned and are empty for 2 and 3. A parsed reply of any status calls
		// loadData, so the screen refreshes in place instead of restarting.
		HttpUtils httpUtils = new HttpUtils();
		ProgressDialog.getInstance().startProgressDialog(this, "加载中");
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("oid", orderid)); // 订单id
		params.addBodyParameter(new BasicNameValuePair("request", request));
		params.addBodyParameter(new BasicNameValuePair("courier", courierCom));
		params.addBodyParameter(
				new BasicNameValuePair("tracknumber", tracknumberCom));
		params.addBodyParameter(
				new BasicNameValuePair("refundaddr", refundaddr));// 退货地址
		params.addBodyParameter(
				new BasicNameValuePair("source", "2"));
		params.addBodyParameter(
				new BasicNameValuePair("vcode",
						Md5Utils.MD5(Md5Utils.MD5(orderid)
								+ Md5Utils.MD5(request)
								+ Md5Utils.MD5("2"))));
		httpUtils.send(HttpMethod.POST, UrlPath.USER_ORDER_DO, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String content) {
						Toast.makeText(UserOrderDetailActivity.this,
								"数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
						ProgressDialog.getInstance().stopProgressDialog();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						ProgressDialog.getInstance().stopProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String status = jsonObject.getString("status");

							loadData();// 初始化页面信息

							Intent intent = new Intent(UserOrderDetailActivity.this,
									UserOrderDetailActivity.class);

							// Only a successful cancel gets a toast. Ship and confirm rely on the
							// reload to show their new state, and a failure shows the server's
							// msg.
							if (status.equals("ok")) {
								if (request.equals("1")) {

								} else if (request.equals("2")) {

								} else if (request.equals("3")) {
									Toast.makeText(UserOrderDetailActivity.this,
											"订单取消成功", Toast.LENGTH_SHORT).show();
								}
							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(UserOrderDetailActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
							ProgressDialog.getInstance().stopProgressDialog();

						} catch (Exception e) {
							e.printStackTrace();
							ProgressDialog.getInstance().stopProgressDialog();
						}

					}
				});
	}

	/**
	 * Two-step buyer receipt confirmation: a yes/no dialog, then a pay-password dialog. A
	 * non-empty password sets which to buyer and calls veryPayPass with a null flag, which the
	 * buyer path never reads.
	 */
	protected void doGoodsSure() {
		AlertDialog.Builder builder_b = new AlertDialog.Builder(
				UserOrderDetailActivity.this);

		View convertView_b = getLayoutInflater().inflate(
				R.layout.dialog_deletebankcard, null);

		builder_b.setView(convertView_b);

		dele_c_b = (TextView) convertView_b.findViewById(R.id.dele_c);

		dele_c_b.setText("您要确认收货么？");

		dialog_yes_b = (TextView) convertView_b.findViewById(R.id.sure);
		dialog_cancel_b = (TextView) convertView_b.findViewById(R.id.cancel);
		dialog_yes_b.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The first dialog is dismissed before the password dialog is built, so only one
				// is on screen at a time.
				dialog_b.dismiss();
				// 弹出填写支付密码的对话框，验证支付密码

				AlertDialog.Builder builder_p = new AlertDialog.Builder(
						UserOrderDetailActivity.this);

				View convertView_p = getLayoutInflater().inflate(
						R.layout.dialog_pay_pass, null);

				builder_p.setView(convertView_p);

				TextView yes_p = (TextView) convertView_p
						.findViewById(R.id.sure);
				TextView cancel_p = (TextView) convertView_p
						.findViewById(R.id.cancel);

				final EditText paypass_ed = (EditText) convertView_p
						.findViewById(R.id.paypass);

				yes_p.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String paypassword = paypass_ed.getText().toString()
								.trim();
						if (TextUtils.isEmpty(paypassword)) {
							Toast.makeText(UserOrderDetailActivity.this,
									"支付密码不能为空", Toast.LENGTH_SHORT).show();
						} else {
							which = "buyer";// 买家

							dialog_p.dismiss();
							veryPayPass(paypassword, null);
						}
					}
				});

				cancel_p.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog_p.dismiss();
					}
				});

				dialog_p = builder_p.show();

			}
		});

		dialog_cancel_b.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog_b.dismiss();
			}
		});

		dialog_b = builder_b.show();
	}

	/**
	 * 支付密码验证
	 * 
	 * @param paypassword
	 *            支付密码
	 */

	private void veryPayPass(final String paypassword, final String flag) {

		// Checks the pay password on the server and performs the action chosen by which and flag
		// only if it is accepted. A rejected password shows the server's msg and does nothing
		// else. which is read in the reply callback, so the last value set before the reply
		// arrives decides the branch.
		final String uid = CookieTask.getCookie("uid",
				UserOrderDetailActivity.this);

		HttpUtils httpUtils = new HttpUtils();
		ProgressDialog.getInstance().startProgressDialog(this, "加载中");
		RequestParams params = new RequestParams();

		// nextInt(999) gives 0 to 998. The number is appended as decimal text before encryption,
		// so password abc with 42 is encrypted as abc42. The same encrypted string is also hashed
		// into the vcode.
		final int num = (int) new SecureRandom().nextInt(999);

		params.addBodyParameter(new BasicNameValuePair("paypassword",
				EncryptionUtils.encryptionPwd(paypassword + "" + num)));
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(
				new BasicNameValuePair("source", "2"));
		params.addBodyParameter(
				new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid)
						+ Md5Utils.MD5(EncryptionUtils
								.encryptionPwd(paypassword + "" + num))
						+ Md5Utils.MD5("2"))));
		httpUtils.send(HttpMethod.POST, UrlPath.USER_VERI_PAYPASS, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String content) {
						Toast.makeText(UserOrderDetailActivity.this,
								"请检查网络链接", Toast.LENGTH_SHORT).show();
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ProgressDialog.getInstance().stopProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String status = jsonObject.getString("status");
							if (status.equals("ok")) {
								// Seller with flag "2": refund status "1" if the order status is
								// -15, else "2". Seller with any other flag: status "1". Buyer:
								// sendGood with request "2". flag is only dereferenced on the
								// seller path, where each caller passes "1" or "2".
								if (which.equals("seller")) {
									// 卖家验证支付密码通过
									 if (flag.equals("2")) { // 订单为-15时提交同意操作请求值=1

									 if (orderdetail.getStatus()
									 .equals("-15")) {

									 userCancelApplyOrMaiJiaFaHuo(refundid,
									 "1", "", "", "", "",
									 null, null, null, null,
									 null);
									 } else {
									 userCancelApplyOrMaiJiaFaHuo(refundid,
									 "2", "", "", "", "",
									 null, null, null, null,
									 null);
									 }
									 } else {
									 userCancelApplyOrMaiJiaFaHuo(refundid,
									 "1", "", "", "", "",
									 null, null, null, null,
									 null);
									 }
								} else if (which.equals("buyer")) {
									// 买家验证支付密码通过---提交的是确认收货请求值=2
									sendGood(orderid, "2", "", "", "");
								}
							} else {
								String msg = jsonObject.getString("msg");
								Toast.makeText(UserOrderDetailActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
							ProgressDialog.getInstance().stopProgressDialog();
						} catch (Exception e) {
							e.printStackTrace();
							ProgressDialog.getInstance().stopProgressDialog();
						}

					}

				});

	}

	/**
	 * 订单取消
	 * 
	 * @param handle
	 *            请求值
	 * @note 3 买家 取消订单（未付款订单）
	 */
	protected void doGoods(final String handle) {
		// Shows a cancel confirmation. Yes forwards handle to sendGood as the request value, with
		// the shipping fields left empty.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				UserOrderDetailActivity.this);

		View convertView = getLayoutInflater().inflate(
				R.layout.dialog_deletebankcard, null);

		builder.setView(convertView);

		dele_c = (TextView) convertView.findViewById(R.id.dele_c);

		dele_c.setText("确认取消该订单？");

		dialog_yes = (TextView) convertView.findViewById(R.id.sure);
		dialog_cancel = (TextView) convertView.findViewById(R.id.cancel);
		dialog_yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				sendGood(orderid, handle + "", "", "", "");
			}
		});

		dialog_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		dialog = builder.show();

	}

	/**
	 * 订单详细信息获取
	 */
	private void loadData() {
		// Requests the order detail for the cookie uid and orderid and rebuilds the screen from
		// the reply. Any field read with getString must be present or the whole update stops in
		// the catch; limittime, islimit, refundpic, refausepic, recourier and retracknumberr may
		// be JSON null. pagetype picks the side and status picks the controls and countdown, then
		// the shared text, image, price and time fields are filled.
		String uid = CookieTask.getCookie("uid",
				UserOrderDetailActivity.this);
		ProgressDialog.getInstance().startProgressDialog(this, "加载中");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("oid", orderid));
		params.addBodyParameter(
				new BasicNameValuePair("source", "2"));
		params.addBodyParameter(
				new BasicNameValuePair("vcode",
						Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(orderid)
								+ Md5Utils.MD5("2"))));
		httpUtils.send(HttpMethod.POST, UrlPath.USER_ORDER_DETAIL, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception,
							String content) {

						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String status = jsonObject.getString("status");
							Log.w("donge", jsonObject.toString());

							if (status.equals("ok")) {
								JSONObject jsonObject2 = jsonObject
										.getJSONObject("data");
								// This local orderid shadows the field. The field keeps the intent
								// value that every request uses.
								String orderid = jsonObject2
										.getString("orderid");
								int pagetype = jsonObject2
										.getInt("pagetype");
								String pageinfo = jsonObject2
										.getString("pageinfo");
								String goodsname = jsonObject2
										.getString("goodsname");
								String ordernum = jsonObject2
										.getString("ordernum");
								String time = jsonObject2
										.getString("time");

								String paytime = jsonObject2
										.getString("paytime");
								// A JSON null limittime becomes Java null, and each status branch
								// then shows fixed text instead of starting a countdown.
								String limittime = jsonObject2.isNull("limittime") ? null
										: jsonObject2.getString("limittime");
								String finishtime = jsonObject2
										.getString("finishtime");
								String price = jsonObject2
										.getString("price");

								String goodspic = jsonObject2
										.getString("goodspic");
								String username = jsonObject2
										.getString("username");
								String mobile = jsonObject2
										.getString("mobile");
								String address = jsonObject2
										.getString("address");

								String goodsseller = jsonObject2
										.getString("goodsseller");
								String goodsbuyer = jsonObject2
										.getString("goodsbuyer");
								String sellername = jsonObject2
										.getString("sellername");
								String buyername = jsonObject2
										.getString("buyername");

								String courier = jsonObject2
										.getString("courier");
								String tracknumber = jsonObject2
										.getString("tracknumber");
								String refundaddr = jsonObject2
										.getString("refundaddr");
								// islimit stays 0 when the reply has null there.
								int islimit = 0;
								if (!jsonObject2.isNull("islimit")) {
									islimit = jsonObject2.getInt("islimit");
								}
								String status2 = jsonObject2
										.getString("status");

								// Set here first, then again from orderdetail near the end, both
								// from the same value.
								refundid = jsonObject2.getString("refundid");
								
								String refundreason = jsonObject2
										.getString("refundreason");
								String refundinfo = jsonObject2
										.getString("refundinfo");
								// A null refundpic or refausepic leaves the previous array in
								// place. The refausepic extra on the shared intent likewise keeps
								// its old value.
								if (!jsonObject2.isNull("refundpic")) {
									refundpic = jsonObject2
											.getJSONArray("refundpic");
								}

								if (!jsonObject2.isNull("refausepic")) {
									refausepic = jsonObject2
											.getJSONArray("refausepic");
									buyerchakanDetailIntent.putExtra("refausepic", refausepic.toString());
								}

								String recourier = "";
								if (!jsonObject2.isNull("recourier")) {
									recourier = jsonObject2
											.getString("recourier");
								}

								// refusereason and refauseinfo are required strings. They go into
								// the refusal-detail intent right away and are read back from
								// orderdetail further down.
								refusereason = jsonObject2
										.getString("refusereason");
								
								buyerchakanDetailIntent.putExtra("refusereason", refusereason);
								
								Log.w("refusereason", refusereason + "=====");

								String retracknumberr = "";
								if (!jsonObject2.isNull("retracknumberr")) {
									retracknumberr = jsonObject2
											.getString("retracknumberr");
								}

								refauseinfo = jsonObject2
										.getString("refauseinfo");
								buyerchakanDetailIntent.putExtra("refauseinfo", refauseinfo);
								
								// Bundles the parsed values. The rest of this callback and later
								// handlers read status, pagetype and times through it.
								orderdetail = new OrderDetail(orderid, pagetype,
										pageinfo, goodsname, ordernum, time,
										paytime, limittime, finishtime, price,
										goodspic, username, mobile, address,
										goodsseller, goodsbuyer, sellername,
										buyername, courier, tracknumber,
										refundaddr, status2, islimit, refundid,
										refundreason, refundinfo, recourier,
										retracknumberr, refusereason, refauseinfo);

								// 停掉之前的倒计时
								if (runArrayLis != null) {
									// Removing the old runnables before the status switch stops
									// any countdown from a previous load. A branch below may then
									// start one with the fresh limittime.
									for (Runnable runnable : runArrayLis) {
										handler.removeCallbacks(runnable);
									}
								}

								// Buyer side: chat goes to goodsseller and the buyer panel is
								// shown. Each status branch calls resetView first so no control
								// from an earlier status stays visible, then shows the ones for
								// its status.
								if (orderdetail.getPagetype() == 2) {// 买家
									button11_call_buy.setText("联系卖家");
									chatuid = orderdetail.getGoodsseller();
									ll_buyer_orderstatus
											.setVisibility(View.VISIBLE);
									ll_seller_orderstatues
											.setVisibility(View.GONE);

									order_status_remind.setText("");

									if (orderdetail.getStatus().equals("1")) {// 已付款
										resetView();
										order_status_remind
												.setText("您已付款到支付宝，请等待卖家发货");

										apply_return_money_one
												.setVisibility(View.VISIBLE);

									} else if (orderdetail.getStatus()
											.equals("3")) {// 交易完成

										resetView();
										// 快递单号
										buyer_jihuo_dan_hao
												.setVisibility(View.VISIBLE);

										buyer_jihuo_dan_hao.setText("快递单号："
												+ orderdetail.getTracknumber());

										order_status_remind.setText(
												"您已确认收货，交易完成，系统将打款给卖家，欢迎再次买宝");
									} else if (orderdetail.getStatus()
											.equals("04")) {// 发货前申请退款

										// Status 04 offers only the refund withdrawal. When
										// limittime is present, the reminder becomes a live
										// countdown instead of fixed text.
										resetView();
										apply_return_money_one
												.setVisibility(View.GONE);
										buyer_comfirm_commint
												.setVisibility(View.GONE);

										if (orderdetail.getLimittime() != null) {
											setOrderStatueDesc(
													order_status_remind,
													orderdetail.getPagetype(),
													orderdetail.getStatus(),
													orderdetail.getLimittime());
										} else {
											order_status_remind.setText(
													"您已申请退款等待卖家同意");
										}

										buyer_cancel_return_money_apply
												.setVisibility(View.VISIBLE);

									} else if (orderdetail.getStatus()
											.equals("5")) {// 订单已取消
										order_status_remind.setText("您已经取消订单");
										resetView();
									} else if (orderdetail.getStatus()
											.equals("05")) {// 发货后申请退款
										resetView();
										apply_return_money_one
												.setVisibility(View.GONE);
										buyer_comfirm_commint
												.setVisibility(View.GONE);

										buyer_jihuo_dan_hao
												.setVisibility(View.VISIBLE);
										buyer_jihuo_dan_hao.setText("快递单号："
												+ orderdetail.getTracknumber());

										// All earlier countdown threads are interrupted before a
										// new countdown starts.
										if (threadList.size() != 0) {
											for (Thread thread : threadList) {
												thread.interrupt();
											}
										}

										order_status_remind.setText("");

										if (orderdetail.getLimittime() != null) {
											setOrderStatueDesc(
													order_status_remind,
													orderdetail.getPagetype(),
													orderdetail.getStatus(),
													orderdetail.getLimittime());
										} else {
											order_status_remind.setText(
													"您已申请退款等待卖家同意");
										}

										buyer_fahuohou_cancel_return_money_apply
												.setVisibility(View.VISIBLE);// 撤销退款

									} else if (orderdetail.getStatus()
											.equals("6")) {
										// Status 6 shows the pay-or-cancel row. When limittime is
										// present, the reminder counts down to the payment
										// deadline.
										String state = "待付款";

										resetView();
										ll_buyer_pay_or_cancel
												.setVisibility(View.VISIBLE);

										buyer_jihuo_dan_hao
												.setVisibility(View.VISIBLE);
										buyer_jihuo_dan_hao.setText("快递单号："
												+ orderdetail.getTracknumber());

										buyer_order_status.setText(state);
										if (orderdetail.getLimittime() != null) {
											setOrderStatueDesc(
													order_status_remind,
													orderdetail.getPagetype(),
													orderdetail.getStatus(),
													orderdetail.getLimittime());
										} else {
											order_status_remind.setText(
													"您已经下单,请尽快付款，超过一定的期限，订单会自动取消");
										}

									} else if (orderdetail.getStatus()
											.equals("7")) {// 卖家已发货，确认收货或者申请退款
										resetView();
										// Status 7 shows the confirm-receipt and apply-refund row
										// together with the tracking number.
										ll_buyer_confirmreceive_or_apply_return
												.setVisibility(View.VISIBLE);

										buyer_jihuo_dan_hao
												.setVisibility(View.VISIBLE);
										buyer_jihuo_dan_hao.setText("快递单号："
												+ orderdetail.getTracknumber());

										if (threadList.size() != 0) {
											for (Thread thread : threadList) {
												thread.interrupt();
											}
										}

										order_status_remind.setText("");

										if (orderdetail.getLimittime() != null) {
											setOrderStatueDesc(
													order_status_remind,
													orderdetail.getPagetype(),
													orderdetail.getStatus(),
													orderdetail.getLimittime());
										} else {
											order_status_remind.setText("卖家已经发货，请耐心等候");
										}

									} else if (orderdetail.getStatus()
											.equals("8")) {// 客服介入
										resetView();

										buyer_jihuo_dan_hao
												.setVisibility(View.VISIBLE);
										buyer_jihuo_dan_hao.setText("快递单号："
												+ orderdetail.getTracknumber());
										order_status_remind.setText(
												"此订单已申请客服介入，请不要着急，文顽派客服将在1-2个工作日内介入，请注意您提交的qq的消息，及保持电话畅通");

									} else if (orderdetail.getStatus()
											.equals("14")) {
										// 卖家同意退款，交易关闭
										resetView();

										buyer_jihuo_dan_hao
												.setVisibility(View.VISIBLE);
										buyer_jihuo_dan_hao.setText("快递单号："
												+ orderdetail.getTracknumber());
										order_status_remind.setText(
												"卖家已经同意您的退款申请，交易关闭，系统将相关的货款退回到您的账户余额，感谢您的支持与理解");

									} else if (orderdetail.getStatus()
											.equals("15")) {
										// 卖家同意退款，等待买家寄回货品
										resetView();

										buyer_jihuo_dan_hao
												.setVisibility(View.VISIBLE);
										buyer_jihuo_dan_hao
												.setText("快递单号：" + orderdetail.getTracknumber());

										if (orderdetail.getLimittime() != null) {
											setOrderStatueDesc(
													order_status_remind,
													orderdetail.getPagetype(),
													orderdetail.getStatus(),
													orderdetail.getLimittime());
										} else {
											order_status_remind.setText(
													"卖家已经同意您的退款申请，请与48小时内寄回货品，超时退款自动关闭");
										}

										buyer_fahuohou_cancel_return_money_apply
												.setVisibility(View.VISIBLE);// 撤销退款

										// Status 15 lets the buyer withdraw or open the
										// return-shipment form. It shows the seller's return
										// address when the order has one.
										buyer_tianxie_jihuo_danhao
												.setVisibility(View.VISIBLE);// 填写退货清单

										if (orderdetail.getRefundaddr() != null) {

											tv_buyer_tuihuo_address.setVisibility(
													View.VISIBLE);
											tv_buyer_tuihuo_address.setText(
													"退货地址：" + orderdetail.getRefundaddr());

										}

									} else if (orderdetail.getStatus()
											.equals("-15")) {
										// 卖家拒绝退款
										resetView();

										// Statuses -15 and -35 give the buyer the same three
										// choices: refusal details, a customer-service request and
										// withdrawal.
										order_status_remind.setText(
												"卖家已经拒绝您的退款申请，您可以查看拒绝详情，或者联系卖家，或者申请客服介入");
										// 查看拒绝详情 申请客服介入等

										btn_buyer_shenqing_kefu.setVisibility(
												View.VISIBLE);
										btn_buyer_chakan_jujue_detail
												.setVisibility(View.VISIBLE);

										buyer_fahuohou_cancel_return_money_apply
												.setVisibility(View.VISIBLE);// 撤销退款

										buyer_jihuo_dan_hao
												.setVisibility(View.VISIBLE);
										buyer_jihuo_dan_hao
												.setText("快递单号：" + orderdetail.getTracknumber());

									} else if (orderdetail.getStatus()
											.equals("-24")) {
										// 买家撤销退款申请
										resetView();

										buyer_jihuo_dan_hao
												.setVisibility(View.VISIBLE);
										buyer_jihuo_dan_hao
												.setText("快递单号：" + orderdetail.getTracknumber());

										String state = "买家撤销申请退款";

										buyer_order_status.setText(state);

										order_status_remind.setText("您已撤销申请退款，请等待买家发货");

									} else if (orderdetail.getStatus()
											.equals("-25")) {

										resetView();
										// 买家撤销退款申请，等待确认收货
										String state = "买家撤销申请退款";

										buyer_jihuo_dan_hao
												.setVisibility(View.VISIBLE);
										buyer_jihuo_dan_hao
												.setText("快递单号：" + orderdetail.getTracknumber());
										buyer_order_status.setText(state);

										// Status -25 offers only the receipt confirmation that
										// follows a withdrawn refund.
										chexiao_tuikuan_hou_confirm_receiver
												.setVisibility(View.VISIBLE);

										if (orderdetail.getLimittime() != null) {
											setOrderStatueDesc(
													order_status_remind,
													orderdetail.getPagetype(),
													orderdetail.getStatus(),
													orderdetail.getLimittime());
										} else {
											order_status_remind.setText(
													"您已撤销申请退款，请等待确认收货");
										}

									} else if (orderdetail.getStatus()
											.equals("25")) {

										// 买家已寄回货品，等待卖家同意退款
										resetView();

										buyer_jihuo_dan_hao
												.setVisibility(View.VISIBLE);
										buyer_jihuo_dan_hao
												.setText("快递单号：" + orderdetail.getTracknumber());

										if (orderdetail.getLimittime() != null) {
											setOrderStatueDesc(
													order_status_remind,
													orderdetail.getPagetype(),
													orderdetail.getStatus(),
													orderdetail.getLimittime());
										} else {
											order_status_remind.setText(
													"您已将货品寄回，等待卖家同意退款");
										}

										buyer_fahuohou_cancel_return_money_apply
												.setVisibility(View.VISIBLE);

									} else if (orderdetail.getStatus()
											.equals("35")) {

										// 卖家确认收货并退款给买家
										resetView();

										buyer_jihuo_dan_hao
												.setVisibility(View.VISIBLE);
										buyer_jihuo_dan_hao
												.setText("快递单号：" + orderdetail.getTracknumber());

										order_status_remind.setText(
												"卖家已确认收货并且退款给您，退款成功，系统将相关货款退还给您，请注意查收，感谢您的支持与理解");

									} else if (orderdetail.getStatus()
											.equals("45")) {
										// 退款完成，交易关闭
										resetView();

										// 快递单号
										buyer_jihuo_dan_hao
												.setVisibility(View.VISIBLE);
										buyer_jihuo_dan_hao
												.setText("快递单号：" + orderdetail.getTracknumber());
										order_status_remind.setText(
												"退款已完成，交易关闭。感谢您的支持与理解");

									} else if (orderdetail.getStatus()
											.equals("-35")) {// 卖家收到退货后拒绝退款

										resetView();

										// 快递单号
										buyer_jihuo_dan_hao
												.setVisibility(View.VISIBLE);
										buyer_jihuo_dan_hao
												.setText("快递单号：" + orderdetail.getTracknumber());

										order_status_remind.setText(
												"卖家已经拒绝您的退款申请，您可以查看拒绝详情，或者联系卖家，或者申请客服介入");
										// 查看拒绝详情 申请客服介入等

										btn_buyer_shenqing_kefu.setVisibility(
												View.VISIBLE);
										btn_buyer_chakan_jujue_detail
												.setVisibility(View.VISIBLE);

										buyer_fahuohou_cancel_return_money_apply
												.setVisibility(View.VISIBLE);// 撤销退款

									} else if (orderdetail.getStatus()
											.equals("44")) {

										String state = "退款完成";

										resetView();

										order_status_remind.setText("卖家已同意您的退款申请，"
												+ "交易关闭，系统将相关货款退还给您的账户余额，感谢您的支持与理解");

										buyer_order_status.setText(state);

									}

								} else if (orderdetail.getPagetype() == 1) {// 卖家
									// Seller side: chat goes to goodsbuyer and the seller panel
									// replaces the buyer's.
									chatuid = orderdetail.getGoodsbuyer();
									button11_call_buy.setText("联系买家");
									ll_buyer_orderstatus
											.setVisibility(View.GONE);
									ll_seller_orderstatues
											.setVisibility(View.VISIBLE);
									if (orderdetail.getStatus().equals("1")) {
										seller_order_status_remind.setText(
												"买家已付款到支付宝，请您尽快发货");
										resetView();
										btn_send_good
												.setVisibility(View.VISIBLE);
										// For status 1 and for -24, btn_send_good gets a new
										// listener on each load. It only reveals the shipping
										// form; the post itself happens from btn_re_send_good.
										btn_send_good.setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(View arg0) {
														ll_wuliu.setVisibility(
																View.VISIBLE);
														ll_yundanhao
																.setVisibility(
																		View.VISIBLE);
														btn_send_good
																.setVisibility(
																		View.GONE);
														btn_re_send_good
																.setVisibility(
																		View.VISIBLE);
														ll_tuihuo_address
																.setVisibility(
																		View.VISIBLE);

														seller_send_good_desc
																.setVisibility(
																		View.VISIBLE);
													}
												});
									} else if (orderdetail.getStatus()
											.equals("3")) {
										resetView();

										seller_jihuo_dan_hao
												.setVisibility(View.VISIBLE);
										seller_jihuo_dan_hao.setText("快递单号："
												+ orderdetail.getTracknumber());

										seller_order_status_remind.setText(
												"恭喜！买家已确认收货，交易完成，系统将打款给您，请注意查收");
									} else if (orderdetail.getStatus()
											.equals("04")) {
										resetView();
										if (orderdetail.getLimittime() != null) {
											setOrderStatueDesc(
													seller_order_status_remind,
													orderdetail.getPagetype(),
													orderdetail.getStatus(),
													orderdetail.getLimittime());

										} else {
											seller_order_status_remind
													.setText("买家发起订单退款操作,请您同意退款或者发货");
										}

										// Status 04 shows the seller's agree-or-re-ship row.
										// Re-ship there sets isComonnSendGood to false.
										ll_seller_agree_return_or_sendgood
												.setVisibility(View.VISIBLE);
									} else if (orderdetail.getStatus()
											.equals("5")) {
										// 取消了
										seller_order_status_remind
												.setText("买家已经取消订单");
										resetView();
									} else if (orderdetail.getStatus()
											.equals("05")) {
										// 发货后买家申请退款

										resetView();
										seller_order_status_remind
												.setVisibility(View.VISIBLE);

										if (orderdetail.getLimittime() != null) {
											setOrderStatueDesc(
													seller_order_status_remind,
													orderdetail.getPagetype(),
													orderdetail.getStatus(),
													orderdetail.getLimittime());
										} else {
											seller_order_status_remind
													.setText("买家发起订单退款操作,请您同意退款或者发货");
										}

										// Status 05 shows agree and refuse for a refund requested
										// after shipping.
										ll_seller_fahuohou_agree_return_or_jujue
												.setVisibility(View.VISIBLE);
									} else if (orderdetail.getStatus()
											.equals("6")) {
										resetView();
										seller_order_status_remind
												.setVisibility(View.VISIBLE);
										seller_order_status_remind
												.setText("买家还没有付款");
									} else if (orderdetail.getStatus()
											.equals("7")) {
										// 已发货
										resetView();

										seller_jihuo_dan_hao
												.setVisibility(View.VISIBLE);
										seller_jihuo_dan_hao.setText("快递单号："
												+ orderdetail.getTracknumber());

										seller_order_status_remind
												.setVisibility(View.VISIBLE);

										if (orderdetail.getLimittime() != null) {
											setOrderStatueDesc(
													seller_order_status_remind,
													orderdetail.getPagetype(),
													orderdetail.getStatus(),
													orderdetail.getLimittime());

										} else {
											seller_order_status_remind
													.setText("您已发货，请耐心等候");
										}

									} else if (orderdetail.getStatus()
											.equals("8")) {
										// 客服介入
										resetView();
										seller_order_status_remind
												.setText("此订单已申请客服介入，请不要着急，文顽派客服将在1-2个工作日内介入，"
														+ "请注意您提交的qq的消息，及保持电话畅通");
									} else if (orderdetail.getStatus()
											.equals("14")) {
										// 同意退款，交易关闭
										resetView();

										seller_order_status_remind
												.setText("您已经同意您的退款申请，交易关闭，系统将相关的货款退回到买家的账户余额，感谢您的支持与理解");
									} else if (orderdetail.getStatus()
											.equals("15")) {
										// 同意退款，等待买家寄回货品

										resetView();

										if (orderdetail.getLimittime() != null) {
											setOrderStatueDesc(
													seller_order_status_remind,
													orderdetail.getPagetype(),
													orderdetail.getStatus(),
													orderdetail.getLimittime());

										} else {
											seller_order_status_remind
													.setText("您已经同意买家的退款申请，等待买家寄回货品，若买家超过48小时未寄回货品，退款自动关闭");
										}

									} else if (orderdetail.getStatus()
											.equals("-15")) {
										// 卖家操作拒绝

										resetView();

										seller_order_status_remind
												.setText("您已拒绝买家退款申请，等待买家修改，您可以联系买家或者查看拒绝详情或者申请客服介入");

										btn_seller_chakan_jujue_detail
												.setVisibility(View.VISIBLE);
										btn_seller_shenqing_kefu
												.setVisibility(View.VISIBLE);

										// For -15, and for -35 further down, the seller sees
										// refusal details, customer service and the agree button
										// that passes flag "2".
										shoudaohuo_agree_return
												.setVisibility(View.VISIBLE);

									} else if (orderdetail.getStatus()
											.equals("-24")) {// 买家撤销退款申请，需要发货
										resetView();

										seller_order_status_remind
												.setText("买家已付款到支付宝，请您尽快发货");
										resetView();
										btn_send_good
												.setVisibility(View.VISIBLE);
										btn_send_good.setOnClickListener(
												new OnClickListener() {

													@Override
													public void onClick(View arg0) {
														ll_wuliu.setVisibility(
																View.VISIBLE);
														ll_yundanhao
																.setVisibility(
																		View.VISIBLE);
														btn_send_good
																.setVisibility(
																		View.GONE);
														btn_re_send_good
																.setVisibility(
																		View.VISIBLE);
														ll_tuihuo_address
																.setVisibility(
																		View.VISIBLE);
													}
												});

									} else if (orderdetail.getStatus()
											.equals("-25")) {
										// 买家已经撤销退款申请，等待买家确认收货
										resetView();

										if (orderdetail.getLimittime() != null) {
											setOrderStatueDesc(
													seller_order_status_remind,
													orderdetail.getPagetype(),
													orderdetail.getStatus(),
													orderdetail.getLimittime());

										} else {
											seller_order_status_remind
													.setText("买家已经撤销退款申请，请等待买家确认收货");
										}

									} else if (orderdetail.getStatus()
											.equals("25")) {

										resetView();

										seller_order_status_remind
												.setVisibility(View.VISIBLE);

										// Status 25 shows agree, refuse and the receipt reminder,
										// plus the return address and the buyer's return tracking
										// number when they are present.
										shoudaohuo_agree_return
												.setVisibility(View.VISIBLE);
										shoudaohuo_jujue_tuikuan
												.setVisibility(View.VISIBLE);
										shoudaohuo_tixing
												.setVisibility(View.VISIBLE);

										if (orderdetail.getRefundaddr() != null) {

											tv_seller_tuihuo_address
													.setVisibility(
															View.VISIBLE);
											tv_seller_tuihuo_address.setText(
													"退货地址；" + orderdetail.getRefundaddr());
										}

										if (orderdetail.getRetracknumberr() != null) {
											tv_seller_yundaohao.setVisibility(
													View.VISIBLE);
											tv_seller_yundaohao.setText("退货单号："
													+ orderdetail.getRetracknumberr());
										}

										if (orderdetail.getLimittime() != null) {
											setOrderStatueDesc(
													seller_order_status_remind,
													orderdetail.getPagetype(),
													orderdetail.getStatus(),
													orderdetail.getLimittime());
										}

									} else if (orderdetail.getStatus()
											.equals("35")) {

										// 卖家确认收货，退款给买家---成功

										seller_order_status_remind
												.setText("您已确认收货并且退款给买家，交易关闭，系统将相关货款退还给买家，感谢您的支持与理解");
									} else if (orderdetail.getStatus()
											.equals("45")) {
										// 退款完成，交易关闭

										seller_order_status_remind
												.setText("退款已完成，交易关闭。感谢您的支持与理解");
									} else if (orderdetail.getStatus()
											.equals("-35")) {
										// 卖家操作拒绝
										resetView();

										seller_order_status_remind
												.setText("您已拒绝买家退款申请，等待买家修改，您可以联系买家或者查看拒绝详情或者申请客服介入");

										btn_seller_chakan_jujue_detail
												.setVisibility(View.VISIBLE);
										btn_seller_shenqing_kefu
												.setVisibility(View.VISIBLE);

										shoudaohuo_agree_return
												.setVisibility(View.VISIBLE);
									} else if (orderdetail.getStatus()
											.equals("44")) {
										
										// 卖家操作同意
										resetView();

										seller_order_status_remind
												.setText("您已同意退款给买家，交易关闭，系统将相关货款退还给买家，感谢您的支持与理解");

									}

								}

								// Loads the goods picture with the shared options. The completion
								// callback sets the loaded bitmap on the same view again.
								ImageLoader.getInstance().displayImage(
										orderdetail.getGoodspic(), order_img,
										options,
										new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(
													String imageUri,
													View view,
													Bitmap loadedImage) {
												super.onLoadingComplete(
														imageUri, view,
														loadedImage);
												order_img.setImageBitmap(
														loadedImage);
											}

											@Override
											public void onLoadingFailed(
													String imageUri,
													View view,
													FailReason failReason) {
												super.onLoadingFailed(imageUri,
														view, failReason);
											}

										});
								goods = orderdetail.getGoodsname();
								refusereason = orderdetail.getRefusereason();// 卖家填写的拒绝理由
								refauseinfo = orderdetail.getRefauseinfo();
								order_goodsname.setText(
										"宝贝名称：" + orderdetail.getGoodsname());
								order_user.setText(
										"宝主名称：" + orderdetail.getSellername());
								order_num.setText(orderdetail.getOrdernum());
								order_price.setText(
										orderdetail.getPrice() + "元");

								// money and goods keep the last loaded price and name for
								// go_to_pay.
								money = orderdetail.getPrice();

								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");

								// Times arrive as epoch seconds, and appending "000" turns them
								// into milliseconds for SimpleDateFormat. For example,
								// "1500000000" becomes 1500000000000.
								if (orderdetail.getTime() != null) {
									String timestring = sdf
											.format(Long.parseLong(
													orderdetail.getTime() + "000"));
									order_time.setText("下单时间：" + timestring);
								}

								// A paytime exactly four characters long is shown as not paid. Any
								// other value is parsed as seconds and multiplied by 1000, the
								// same conversion as above done arithmetically.
								if (orderdetail.getPaytime().length() != 4) {
									long lcc = Long
											.parseLong(orderdetail.getPaytime());
									lcc = lcc * 1000L;
									String paytimeStr = sdf.format(lcc);
									pay_time.setText("付款时间：" + paytimeStr);
								} else {
									pay_time.setText("付款时间：未付款");
								}

								// An empty finishtime string shows the not-completed text.
								// Anything else is formatted like the order time.
								if (!orderdetail.getFinishtime()
										.equals("")) {
									String finishtimeStr = sdf
											.format(Long.parseLong(
													orderdetail.getFinishtime() + "000"));
									finish_time.setText("成交时间：" + finishtimeStr);
								} else {
									finish_time.setText("成交时间：未成交");
								}

								// Later refund actions read refundid, so they use this order's
								// refund record.
								refundid = orderdetail.getRefundid();
								name.setText(orderdetail.getUsername());
								tv_mobile.setText(orderdetail.getMobile());
								tv_address.setText(orderdetail.getAddress());

							} else {
								// A non-ok status shows the server's msg and leaves the previous
								// screen contents in place.
								String msg = jsonObject.getString("msg");
								Toast.makeText(UserOrderDetailActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}

							ProgressDialog.getInstance().stopProgressDialog();
						} catch (Exception e) {
							e.printStackTrace();
							ProgressDialog.getInstance().stopProgressDialog();
						}

					}
				});
	}

	/**
	 * 设置订单倒计时提醒，每秒刷新一次
	 * 
	 * @param order_status_remind2
	 *            买家显示提醒的控件
	 * @param pagetype
	 *            2买家 1卖家
	 * @param status
	 *            订单状态
	 * @param limittime
	 *            截止时间（秒）
	 */

	protected void setOrderStatueDesc(final TextView order_status_remind2,
			final int pagetype, final String status, final String limittime) {
		// Starts a live countdown in the given reminder view. A runnable reschedules itself on
		// handler every 1000 ms, and each tick rewrites the text for this pagetype and status with
		// the time left until limittime. The first tick runs on a new Thread, which only posts the
		// next tick and passes the text update to runOnUiThread; later ticks run from handler.
		// Each thread and runnable is recorded so loadData and onDestroy can stop them.
		Runnable runnable;
		runnable = new Runnable() {

			@Override
			public void run() {
				// Rescheduling first keeps the period at one second. Only removeCallbacks with
				// this same runnable object ends the chain.
				handler.postDelayed(this, 1000);
				SimpleDateFormat formatter = new SimpleDateFormat(
						"dd天HH小时mm分ss秒");

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// limittime is a deadline in epoch seconds, so subtracting the current
						// epoch seconds gives the seconds left. For example, 3725 seconds left
						// shows as 0 天 1:2: 5. Past the deadline the difference is negative and
						// the parts print with minus signs.
						Long milliseconds = Long.parseLong(limittime);
						long currentTime = System.currentTimeMillis() / 1000;
						
						milliseconds = milliseconds - currentTime;

						// A status with no case here leaves the text unchanged. Each status that
						// loadData passes in has a case on its own side.
						if (pagetype == 2) {// 买家

							if (status.equals("04")) {
								order_status_remind2.setText("您已申请退款等待卖家同意，"
										+ "卖家还有" + formatDuring(milliseconds)
										+ "同意退款，超过日期系统默认退款成立，系统将退款给您。");

							} else if (status.equals("05")) {// 申请退款状态
								order_status_remind2.setText("您已申请退款等待卖家同意，"
										+ "卖家还有" + formatDuring(milliseconds)
										+ "同意退款，超过日期系统默认退款成立");
							} else if (status.equals("6")) {

								order_status_remind2.setText("您已经下单，请在"
										+ formatDuring(milliseconds) + "内付款，"
										+ "超过日期后订单将自动取消");
							} else if (status.equals("7")) {

								order_status_remind2.setText("卖家已经发货，您还有"
										+ formatDuring(milliseconds) + "确认收货，"
										+ "超时将自动确认收货，系统打款给卖家");
							} else if (status.equals("15")) {

								order_status_remind2.setText("卖家已经同意您的退款申请，"
										+ "请在" + formatDuring(milliseconds)
										+ "前寄回货品，超时退款自动关闭");
							} else if (status.equals("-25")) {

								order_status_remind2.setText("您已撤销申请退款，您还有"
										+ formatDuring(milliseconds) + "确认收货，"
										+ "超时将自动确认收货，系统大款给卖家");
							} else if (status.equals("25")) {

								order_status_remind2.setText("您已将货品寄回，等待卖家同意，"
										+ "卖家还有" + formatDuring(milliseconds)
										+ "确认收货同意退款，超时系统默认卖家确认收货，退款成立");
							}

						} else if (pagetype == 1) {// 卖家

							if (status.equals("04")) {
								// Seller texts are written to the seller_order_status_remind field
								// rather than the parameter. Each seller caller passes that same
								// view.
								seller_order_status_remind.setText("买家发起订单退款操作，请您在"
										+ formatDuring(milliseconds)
										+ "退款或者操作发货，超时系统默认退款成立，相关退款将退回买家。");
							} else if (status.equals("05")) {// 申请退款的状态
								seller_order_status_remind.setText("买家发起订单退款操作，请您再"
										+ formatDuring(milliseconds)
										+ "同意退款或者拒绝，超时系统默认退款成立，相关退款将退回买家。");

							} else if (status.equals("7")) {
								seller_order_status_remind.setText("您已发货，买家还有"
										+ formatDuring(milliseconds) + "确认收货，"
										+ "超时将自动确认收货，系统打款给您");
							} else if (status.equals("15")) {
								seller_order_status_remind.setText("您已经同意买家的退款申请，"
										+ "等待买家寄回货品，若买家在" + formatDuring(milliseconds)
										+ "未寄回货品，退款自动关闭");
							} else if (status.equals("-25")) {
								seller_order_status_remind.setText("买家已经撤销退款申请，"
										+ "请等待确认买家在" + formatDuring(milliseconds)
										+ "时间内确认收货，超时将自动确认收货，系统打款给您");
							} else if (status.equals("25")) {
								seller_order_status_remind.setText("买家已寄回货品，等待卖家确认收货，"
										+ "卖家还有" + formatDuring(milliseconds)
										+ "时间内确认收货同意退款，超时将默认确认收货，退款成立");
							}

						}

					}
				});

			}
		};

		// Both the thread and the runnable are kept. Interrupting the thread does not cancel ticks
		// already posted to handler, so loadData also removes the runnables.
		thread = new Thread(runnable);
		threadList.add(thread);
		runArrayLis.add(runnable);
		thread.start();

	}

	/**
	 * Hides every status-specific button, form and tracking or address label on both the buyer and
	 * seller panels. Status texts and the panels themselves are left alone. Each status branch in
	 * loadData, and each handler that reveals a form, calls this first and then shows only what it
	 * needs.
	 */
	private void resetView() {

		ll_return_excuse.setVisibility(View.GONE);

		ll_return_info.setVisibility(View.GONE);

		buyer_comfirm_commint.setVisibility(View.GONE);

		ll_wuliu.setVisibility(View.GONE);

		ll_yundanhao.setVisibility(View.GONE);

		btn_send_good.setVisibility(View.GONE);

		btn_re_send_good.setVisibility(View.GONE);

		ll_tuihuo_address.setVisibility(View.GONE);

		ll_buyer_pay_or_cancel.setVisibility(View.GONE);

		ll_buyer_confirmreceive_or_apply_return.setVisibility(View.GONE);

		apply_return_money_one.setVisibility(View.GONE);

		buyer_cancel_return_money_apply.setVisibility(View.GONE);

		btn_send_good.setVisibility(View.GONE);

		buyer_fahuohou_cancel_return_money_apply.setVisibility(View.GONE);

		btn_re_send_good.setVisibility(View.GONE);

		ll_seller_agree_return_or_sendgood.setVisibility(View.GONE);

		ll_seller_fahuohou_agree_return_or_jujue.setVisibility(View.GONE);

		chexiao_tuikuan_hou_confirm_receiver.setVisibility(View.GONE);

		buyer_tianxie_jihuo_danhao.setVisibility(View.GONE);// 填写发货清单

		ll_buyer_tuihuo_wuliu.setVisibility(View.GONE);

		ll_buyer_tuihuo_yundanhao.setVisibility(View.GONE);

		ll_buyer_tuihuo_liuyan.setVisibility(View.GONE);

		btn_buyer_confirm_retrun_good
				.setVisibility(View.GONE);

		shoudaohuo_agree_return.setVisibility(View.GONE);

		shoudaohuo_jujue_tuikuan
				.setVisibility(View.GONE);

		shoudaohuo_tixing.setVisibility(View.GONE);

		btn_buyer_shenqing_kefu.setVisibility(View.GONE);

		btn_buyer_chakan_jujue_detail
				.setVisibility(View.GONE);

		btn_seller_chakan_jujue_detail
				.setVisibility(View.GONE);

		btn_seller_shenqing_kefu.setVisibility(View.GONE);

		tv_seller_yundaohao.setVisibility(View.GONE);

		tv_seller_tuihuo_address
				.setVisibility(View.GONE);

		tv_buyer_tuihuo_address.setVisibility(View.GONE);

		buyer_jihuo_dan_hao.setVisibility(View.GONE);

		seller_send_good_desc.setVisibility(View.GONE);

		seller_jihuo_dan_hao.setVisibility(View.GONE);

	}

	// 确认收货、同意退款之前，查看是否设置过支付密码，若没有，则跳转到设置支付密码
	private void sendGoodLIuCheng(boolean isSeller) {
		// Gate in front of money-moving actions. Without a pay password (getCheckpay 0), it shows
		// a prompt whose yes button opens the password setup screen. With a password, a buyer call
		// continues to doGoodsSure, and a seller call does nothing here because the calling
		// handler builds its own password dialog.
		if (getCheckpay == 0) {// 0没有设置过支付密码//1设置过支付密码
			AlertDialog.Builder builder3 = new AlertDialog.Builder(
					UserOrderDetailActivity.this);
			View convertView3 = getLayoutInflater()
					.inflate(R.layout.dialog_deletebankcard, null);
			builder3.setView(convertView3);
			dele_c3 = (TextView) convertView3.findViewById(R.id.dele_c);
			dele_c3.setText("请先设置支付密码");
			dialog_yes3 = (TextView) convertView3.findViewById(R.id.sure);
			dialog_cancel3 = (TextView) convertView3.findViewById(R.id.cancel);
			dialog_yes3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog3.dismiss();
					Intent intent = new Intent(UserOrderDetailActivity.this,
							UserUpdatePaypasswordActivity.class);
					startActivity(intent);
				}
			});
			dialog_cancel3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					dialog3.dismiss();

				}
			});
			dialog3 = builder3.show();
		} else {

			if (!isSeller) {

				// These values are set before doGoodsSure runs; doGoodsSure shows its own fixed
				// prompt text.
				handle = "2";
				message = "确认收货成功";
				domessage = "确认收货？";
				doGoodsSure();
			}
		}
	}

	/**
	 * 把秒数格式化为 天 时:分: 秒
	 * 
	 * @param mss
	 *            秒数
	 * @return String
	 */
	public static String formatDuring(long mss) {

		// Takes seconds, converts them to milliseconds, and splits them into days, hours, minutes
		// and seconds with integer division and remainders. 90061 gives 1, 1, 1 and 1, printed as
		// 1 天 1:1: 1 with no zero padding.
		mss = mss * 1000L;

		long days = (mss) / (1000 * 60 * 60 * 24);
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		return days + " 天 " + hours + ":" + minutes + ": " + seconds;
	}

	private String message;

	/**
	 * Every screen started for a result here is followed by a reload, whatever its request code or
	 * result, so the status and buttons match the server when the user returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		loadData();
	}

	// 收到新消息时显示提示图标

	private class MyReceiveMessageListener implements OnReceiveMessageListener {

		/**
		 * Any received message sets the global unread flag and shows both icons on the main
		 * thread. The menu icon is null until the popup has been built once, and showPopwindow
		 * reads the flag then.
		 */
		@Override
		public boolean onReceived(Message message, int left) {

			GlobalParams.ISHAVEMESSAGE = true;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					iv_center_have_message.setVisibility(View.VISIBLE);
					if (iv_have_message != null) { // 菜单还没打开过时, 打开时按 ISHAVEMESSAGE 显示
						iv_have_message.setVisibility(View.VISIBLE);
					}
				}
			});
			
			return false;
		}

	}
}
