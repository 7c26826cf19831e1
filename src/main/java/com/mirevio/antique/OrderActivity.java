/*
 * Shows the order form for one good and submits the order. onCreate reads the good id, price,
 * picture and delivery fee from the launching intent, shows the price, the fee and their sum, and
 * starts an asynchronous address-list request. If the response status is "ok", the default address
 * is filled in and its id is saved in aid. If not, the new-address form is shown and otype is
 * switched to 2. The two icon buttons switch otype by hand. The commit button checks the global
 * network flag, then commitOrder validates the fields for the current otype and posts the order.
 * An "ok" reply opens ConfirmPayActivity with the parsed OrderBean.
 */
package com.mirevio.antique;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.bean.OrderBean;
import com.mirevio.antique.bean.UserAddress;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.DialogUtils;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提交订单页
 */
public class OrderActivity extends BaseActivity {

    private LinearLayout ll_no_default_address;// 没有默认地址
    private RelativeLayout rl_default_address;// 有默认地址
    private Button btn_commit_order; // 提交订单
    private ImageView iv_icon; // 默认地址单选框图片
    private ImageView iv_new_icon; // 新地址单选框图片
    private TextView tv_back; // 后退按钮
    private TextView tv_name_phone; // 默认地址的姓名和手机号
    private TextView tv_address; // 默认地址详情内容
    private EditText ed_enter_name; // 输入地址姓名
    private EditText ed_enter_phone;// 输入地址电话
    private EditText ed_enter_address;// 输入地址详情内容
    private TextView tv_total_money;// 总交易金额
    private TextView tv_fare; // 运费
    private TextView tv_price_and_fare; // 商品总价（包含邮费）
    private ImageView iv_logo;// 商品图片
    /**
     * Filled only by the address-list callback and never cleared, so it holds whatever that single
     * request returned.
     */
    private ArrayList<UserAddress> userAddresses = new ArrayList<UserAddress>();;// 用户地址数组
    /**
     * Picks the field set and the hash input in commitOrder. It becomes 2 when the address list
     * comes back with a non-"ok" status or when the user taps the new-address icon, and goes back
     * to 1 through the default-address icon.
     */
    private int otype = 1;// 订单地址类型 1--用户默认地址 2--用户新地址
    /**
     * Stays null until the address list returns an entry of type "1"; while it is null or empty,
     * commitOrder refuses otype 1.
     */
    private String aid;// 默认地址id
    private String uid; // 用户id
    private String goodId; // 商品id
    private String price; // 商品价格
    private String firstPic; // 商品第一张图片
    /**
     * Read from the intent as text and parsed as a double in onCreate, the same way as price.
     */
    private String deliverfee; //商品运费

    /**
     * Static handle to the live order screen, set in onCreate so other classes can reach it.
     */
    public static OrderActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_commit_order);
        instance = this;
        // 初始化view
        initView();
        // 获取用户cookie
        uid = CookieTask.getCookie("uid", this);
        // 获取intent传递过来的值
        Intent intent = getIntent();
        goodId = intent.getStringExtra("goodId");
        price = intent.getStringExtra("price");
        firstPic = intent.getStringExtra("firstPic");
        deliverfee = intent.getStringExtra("deliverfee");
        // 设置交易总额、运费
        tv_total_money.setText("交易金额：¥" + price);
        tv_fare.setText("运        费：¥" + deliverfee);
        // price and deliverfee must be numeric strings, or parseDouble throws here.
        // BigDecimal.valueOf goes through Double.toString, so "120.5" plus "10" gives exactly
        // 130.5 and shows "¥130.5", with no binary rounding tail. toPlainString keeps the amount
        // out of exponent notation.
        BigDecimal zmoney = BigDecimal.valueOf(Double.parseDouble(price))
                .add(BigDecimal.valueOf(Double.parseDouble(deliverfee)));
        tv_price_and_fare.setText("¥" + zmoney.toPlainString());
        //加载用户地址列表
        loadAddress();
        // Decodes the first picture at a 150×150 target and sets it on iv_logo only when loading
        // completes; a failed load leaves the image view unchanged.
        ImageSize imageSize = new ImageSize(150, 150);
        ImageLoader.getInstance().loadImage(firstPic, imageSize, options,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        iv_logo.setImageBitmap(loadedImage);
                    }
                });
        // view设置监听事件
        setOnClickListner();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check stops an older instance that is destroyed late from clearing the
        // reference to a newer one.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 加载用户地址列表
     */
    private void loadAddress() {
        // Posts uid and source "2" with a check code, then moves the returned addresses into
        // userAddresses and updates the address panels.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        BasicNameValuePair param1 = new BasicNameValuePair("uid", uid);
        params.addBodyParameter(param1);
        BasicNameValuePair param2 = new BasicNameValuePair("source", "2");
        params.addBodyParameter(param2);
        // The check code is the MD5 of the joined MD5 digests of each field value, in the order
        // uid then source "2".
        BasicNameValuePair paramsVerity = new BasicNameValuePair(
                "vcode",
                Md5Utils.MD5(Md5Utils.MD5(uid)
                        + Md5Utils.MD5("2")));
        params.addBodyParameter(paramsVerity);
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_ADDRESS_LIST,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception,
                                          String errorMsg) {
                        // A transport failure only closes the progress dialog, so the panels keep
                        // their layout defaults and otype stays 1.
                        ProgressDialog.getInstance().stopProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ProgressDialog.getInstance().stopProgressDialog();
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            // getString throws if "status" is missing; the catch below handles
                            // that like any parse error.
                            String status = jsonObject.getString("status");
                            if (status.equals("ok")) {
                                JSONArray jsonArray = jsonObject
                                        .getJSONArray("data");
                                JSONObject jo = null;
                                // Each element of "data" is re-serialized and mapped to a
                                // UserAddress by Gson, in server order.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jo = (JSONObject) jsonArray.get(i);
                                    Gson gson = new Gson();
                                    UserAddress userAddress = gson.fromJson(jo
                                            .toString(), UserAddress.class);
                                    userAddresses.add(userAddress);
                                }
                                // Entries with type "1" count as the default address. If several
                                // match, the last one wins. If none match, aid stays null, yet the
                                // default panel is still shown below, and commitOrder then answers
                                // "获取用户地址失败".
                                for (UserAddress userAddress : userAddresses) {
                                    if (userAddress.getType().equals("1")) {
                                        tv_name_phone.setText(userAddress
                                                .getName()
                                                + "   "
                                                + userAddress.getMobile());
                                        tv_address.setText(userAddress
                                                .getAddress());
                                        aid = userAddress.getId();
                                    }
                                }
                                ll_no_default_address.setVisibility(View.GONE);
                                rl_default_address.setVisibility(View.VISIBLE);
                            } else {
                                // Any non-"ok" status switches to new-address mode: the form is
                                // shown, otype becomes 2 and the new-address icon is drawn as
                                // selected.
                                ll_no_default_address
                                        .setVisibility(View.VISIBLE);
                                rl_default_address.setVisibility(View.GONE);
                                otype = 2;
                                iv_new_icon
                                        .setBackgroundResource(R.drawable.pay_method_icon);
                            }
                        } catch (Exception ex) {
                            // JSON or mapping errors are printed and leave the panels as they
                            // were.
                            ex.printStackTrace();
                            ProgressDialog.getInstance().stopProgressDialog();
                        }
                    }
                });
    }

    @Override
    public void setOnClickListner() {
        btn_commit_order.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // NETWORKSTATE is a global string; the value "error" blocks submission with a
                // toast and sends no request.
                if (GlobalParams.NETWORKSTATE.equals("error")) {
                    Toast.makeText(OrderActivity.this, "网络已经断开，请检查网络联接",
                            Toast.LENGTH_SHORT).show();
                } else {
                    commitOrder();
                }
            }
        });
        // 选择使用默认地址
        iv_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The two icons act as one radio pair: each sets otype and swaps the drawables,
                // with pay_method_icon marking the selected one.
                otype = 1;
                iv_icon.setBackgroundResource(R.drawable.pay_method_icon);
                iv_new_icon.setBackgroundResource(R.drawable.default_address_icon);
            }
        });
        // 选择使用新地址
        iv_new_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                otype = 2;
                iv_icon.setBackgroundResource(R.drawable.default_address_icon);
                iv_new_icon.setBackgroundResource(R.drawable.pay_method_icon);
            }
        });
        // 返回上一页
        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrderActivity.this.finish();
            }
        });
    }

    /**
     * 提交订单
     */
    private void commitOrder() {
        // Builds the POST body for the chosen address mode and returns early, with a toast and no
        // request, on the first failed check.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        BasicNameValuePair param1;
        BasicNameValuePair param2;
        BasicNameValuePair param3;
        BasicNameValuePair param4;
        BasicNameValuePair param5;
        BasicNameValuePair param6;
        String vcode;
        switch (otype) {
            case 1: // 使用默认地址
                // aid is empty when the address list held no type-"1" entry or has not returned
                // yet.
                if (TextUtils.isEmpty(aid)) {
                    Toast.makeText(this, "获取用户地址失败", Toast.LENGTH_SHORT)
                            .show();
                    return;
                } else {
                    param1 = new BasicNameValuePair("otype", otype + "");
                    params.addBodyParameter(param1);
                    param2 = new BasicNameValuePair("id", goodId);
                    params.addBodyParameter(param2);
                    param3 = new BasicNameValuePair("uid", uid);
                    params.addBodyParameter(param3);
                    param4 = new BasicNameValuePair("aid", aid);
                    params.addBodyParameter(param4);
                    param5 = new BasicNameValuePair("type", "1");
                    params.addBodyParameter(param5);
                    param6 = new BasicNameValuePair("source", "2");
                    params.addBodyParameter(param6);
                }
                break;
            case 2: // 使用新地址
                String namestr = ed_enter_name.getText().toString();
                String mobilestr = ed_enter_phone.getText().toString();
                String addressstr = ed_enter_address.getText().toString();
                // The checks run in order and stop at the first failure, so only one toast is
                // shown per tap.
                if (TextUtils.isEmpty(namestr)) {
                    Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(mobilestr)) {
                    Toast.makeText(this, "请输入收货人电话", Toast.LENGTH_SHORT).show();
                    return;
                } else if (mobilestr.length() != 11) {
                    Toast.makeText(this, "输入的手机号码不合法", Toast.LENGTH_SHORT).show();
                    return;
                } else if (TextUtils.isEmpty(addressstr)) {
                    Toast.makeText(this, "请输入收货人地址", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    param1 = new BasicNameValuePair("otype", otype + "");
                    params.addBodyParameter(param1);
                    param2 = new BasicNameValuePair("id", goodId);
                    params.addBodyParameter(param2);
                    param3 = new BasicNameValuePair("uid", uid);
                    params.addBodyParameter(param3);
                    param4 = new BasicNameValuePair("name", namestr);
                    params.addBodyParameter(param4);
                    param5 = new BasicNameValuePair("mobile", mobilestr);
                    params.addBodyParameter(param5);
                    param6 = new BasicNameValuePair("address", addressstr);
                    params.addBodyParameter(param6);
                    BasicNameValuePair param7 = new BasicNameValuePair("type",
                            "1");
                    params.addBodyParameter(param7);
                    BasicNameValuePair param8 = new BasicNameValuePair(
                            "source", "2");
                    params.addBodyParameter(param8);
                }
                break;
        }
        // The hash covers goodId, uid, type "1", otype and source "2", but not aid or the typed
        // name, phone and address. Example for a new address:
        // MD5(MD5(goodId)+MD5(uid)+MD5("1")+MD5("2")+MD5("2")).
        vcode = Md5Utils.MD5(Md5Utils.MD5(goodId) + Md5Utils.MD5(uid)
                + Md5Utils.MD5("1")
                + Md5Utils.MD5(otype + "")
                + Md5Utils.MD5("2"));
        BasicNameValuePair param7 = new BasicNameValuePair("vcode", vcode);
        params.addBodyParameter(param7);
        // The same host constant is used with a fixed path for the submit endpoint.
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/order_submit.php", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException httpException, String s) {
                        ProgressDialog.getInstance().stopProgressDialog();
                        Toast.makeText(OrderActivity.this, "订单提交失败，请稍后重试",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    responseInfo.result);
                            String status = jsonObject.getString("status");
                            // "data" is mapped to an OrderBean and passed as the "orderBean"
                            // extra, which requires OrderBean to be Serializable or Parcelable.
                            // This screen is not finished, so it stays below ConfirmPayActivity.
                            if (status.equals("ok")) {
                                JSONObject orderJsonObject = jsonObject
                                        .getJSONObject("data");
                                Gson gson = new Gson();
                                OrderBean orderBean = gson.fromJson(
                                        orderJsonObject.toString(),
                                        OrderBean.class);
                                Intent intent = new Intent(OrderActivity.this,
                                        ConfirmPayActivity.class);
                                intent.putExtra("orderBean", orderBean);
                                startActivity(intent);
                            } else if (status.equals("015")) {
                                DialogUtils.showDialog(OrderActivity.this, "商品已经下架，无法购买");
                            } else {
                                Toast.makeText(OrderActivity.this, "订单提交失败，请稍后重试",
                                        Toast.LENGTH_SHORT).show();
                            }
                            // Runs after every status branch, and the catch repeats it, so the
                            // dialog closes even when parsing fails.
                            ProgressDialog.getInstance().stopProgressDialog();// 加载完关闭
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ProgressDialog.getInstance().stopProgressDialog();
                        }
                    }
                });
    }

    @Override
    public void initView() {
        ll_no_default_address = (LinearLayout) findViewById(R.id.ll_no_default_address);
        rl_default_address = (RelativeLayout) findViewById(R.id.rl_default_address);
        btn_commit_order = (Button) findViewById(R.id.btn_commit_order);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        iv_new_icon = (ImageView) findViewById(R.id.iv_new_icon);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_name_phone = (TextView) findViewById(R.id.tv_name_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        ed_enter_name = (EditText) findViewById(R.id.ed_enter_name);
        ed_enter_phone = (EditText) findViewById(R.id.ed_enter_phone);
        ed_enter_address = (EditText) findViewById(R.id.ed_enter_address);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_fare = (TextView) findViewById(R.id.tv_fare);
        tv_price_and_fare = (TextView) findViewById(R.id.tv_price_and_fare);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
    }

}
