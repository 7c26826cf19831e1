package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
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
import com.mirevio.antique.bean.Orderlist;
import com.mirevio.antique.bean.UserInfo;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.view.ListViewForScrollView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserMyorderlistIndexActivity extends Activity {
    private TextView tv_back;
    private TextView order_buy, order_sell,rl1_iv_right;
    private ListViewForScrollView lv_orderlist;
    private LinearLayout tv_chat;
    private PopupWindow popupWindow;
    private AlertDialog dialog;
    private TextView dialog_cancel, dialog_yes, nothing;
    private ImageView iv_center_have_message, iv_have_message;

    private int pageNum = 1, flag = 1;
    private UserMyorderlistAdapter adapter;
    private ListView list, list2;
    private PopupWindow window, window2;
    private boolean isOpenPop = false, isOpenPop2 = false;
    public static final String KEY = "key";
    ArrayList<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    ArrayList<Map<String, Object>> items2 = new ArrayList<Map<String, Object>>();
    private int rtype = 999;
    private ArrayList<Orderlist> orders = new ArrayList<Orderlist>();
    private TextView dele_c;
    private int PageCount;
    private PullToRefreshScrollView mPullToRefreshView;
    private UserInfo chatuser;
    private String uid;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_myorderlist_index);
        initView();
        iv_center_have_message = (ImageView) this.findViewById(R.id.iv_center_have_message);
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public io.rong.imlib.model.UserInfo getUserInfo(String UserId) {
                return findUserById(UserId);
            }
        }, true);
        RongIM.setOnReceiveMessageListener(new MyReceiveMessageListener());

        if(GlobalParams.ISHAVEMESSAGE){
            iv_center_have_message.setVisibility(View.VISIBLE);
        }else{
            iv_center_have_message.setVisibility(View.GONE);
        }
        setOnClickListner();
        getMessageCount();
        timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                getMessageCount();
            }
        }, 5000, 5000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageNum=1;
        orders.clear();
        System.out.println("-------");
        loadData(pageNum, 10);
    }

    private void getMessageCount(){
        String uid= CookieTask.getCookie("uid",UserMyorderlistIndexActivity.this);
        HttpUtils httpUtils=new HttpUtils();
        RequestParams requestParams=new RequestParams();
        NameValuePair pair1=new BasicNameValuePair("uid",uid);
        requestParams.addBodyParameter(pair1);
        requestParams.addBodyParameter(new BasicNameValuePair("source","2"));
        requestParams.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("2"))));
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/user_msgcount.php", requestParams, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String arg1) {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject jsonObject=new JSONObject(arg0.result);
                    if(jsonObject.getString("status").equals("ok")){
                        if(!jsonObject.getString("count").equals("0")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    iv_center_have_message.setVisibility(View.VISIBLE);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlobalParams.ISHAVEMESSAGE = false;
        if (timer != null) {
            timer.cancel();
        }
    }

    private void initView() {
        nothing = (TextView) findViewById(R.id.nothing);
        tv_back = (TextView) findViewById(R.id.tv_back);
        rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
        order_buy = (TextView) findViewById(R.id.order_buy);
        order_sell = (TextView) findViewById(R.id.order_sell);
        lv_orderlist = (ListViewForScrollView) findViewById(R.id.lv_orderlist);
        mPullToRefreshView = (PullToRefreshScrollView) findViewById(R.id.main_pull_refresh_view);
        order_buy.setTextColor(Color.rgb(242,98,2));
        order_sell.setTextColor(Color.rgb(30,30,30));
        mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
    }
    private boolean isOpenPop_ = false;
    private void showPopwindow(View view) {
        if (popupWindow == null) {
            View v = ((LayoutInflater) getSystemService("layout_inflater"))
                    .inflate(R.layout.user_info_top, null);
            popupWindow = new PopupWindow(v, -2, -2);
            LinearLayout tv_info = (LinearLayout) v.findViewById(R.id.tv_info);
            LinearLayout tv_top_first = (LinearLayout) v.findViewById(R.id.tv_top_first);
            tv_chat = (LinearLayout) v.findViewById(R.id.tv_chat);
            iv_have_message = (ImageView) v.findViewById(R.id.iv_have_message);
            if(GlobalParams.ISHAVEMESSAGE){
                iv_have_message.setVisibility(View.VISIBLE);
            }else{
                iv_have_message.setVisibility(View.GONE);
            }
            tv_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    RongIM.getInstance().startConversationList(UserMyorderlistIndexActivity.this);
                    iv_have_message.setVisibility(View.GONE);
                    iv_center_have_message.setVisibility(View.GONE);
                }
            });
            tv_top_first.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    Intent intent = new Intent(UserMyorderlistIndexActivity.this,
                            PlayActivity.class);
                    startActivity(intent);
                }
            });
            tv_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    Intent intent = new Intent(UserMyorderlistIndexActivity.this,
                            UserMessageActivity.class);
                    startActivity(intent);
                }
            });
        }
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.pop_bg));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                hidePopwindow();
            }
        });
        popupWindow.update();
        popupWindow.showAsDropDown(view, 10, 10);
    }

    private void hidePopwindow(){
        isOpenPop_ = false;
        Drawable drawable ;
        drawable= getResources().getDrawable(R.drawable.user_more);
        drawable.setBounds(0, 0,
                drawable.getMinimumWidth(), drawable.getMinimumHeight());
        rl1_iv_right.setCompoundDrawables(null,
                null, drawable, null);
    }


    public void setOnClickListner() {
        rl1_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String uid = CookieTask.getCookie("uid", UserMyorderlistIndexActivity.this);
                if (TextUtils.isEmpty(uid)) {
                    Intent intent = new Intent(UserMyorderlistIndexActivity.this,
                            UserloginActivity.class);
                    startActivity(intent);
                } else {
                    isOpenPop_ = !isOpenPop_;
                    if(isOpenPop_){
                        Drawable drawable ;
                        drawable= getResources().getDrawable(R.drawable.user_more_o);
                        drawable.setBounds(0, 0,
                                drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        rl1_iv_right.setCompoundDrawables(null,
                                null, drawable, null);
                        showPopwindow(view);
                    }else{
                        if(popupWindow!=null){
                            Drawable drawable ;
                            drawable= getResources().getDrawable(R.drawable.user_more);
                            drawable.setBounds(0, 0,
                                    drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            rl1_iv_right.setCompoundDrawables(null,
                                    null, drawable, null);
                            popupWindow.dismiss();
                        }

                    }
                }

            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserMyorderlistIndexActivity.this.finish();
            }
        });
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                pageNum = 1;
                orders.clear();
                loadData(pageNum, 10);
                mPullToRefreshView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (PageCount <= pageNum) {
                    Toast.makeText(UserMyorderlistIndexActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    mPullToRefreshView.onRefreshComplete();
                } else {
                    loadData(++pageNum, 10);
                    adapter.notifyDataSetChanged();
                    mPullToRefreshView.onRefreshComplete();
                }
                mPullToRefreshView.onRefreshComplete();
            }
        });

        order_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                resetView();
                order_buy.setTextColor(Color.rgb(242,98,0));
                flag = 1;
                orders.clear();
                pageNum = 1;
                rtype = 999;
                loadData(pageNum, 10);
                isOpenPop = !isOpenPop;
                if (isOpenPop) {
                    popAwindow(arg0);
                } else {
                    if (window != null)
                        window.dismiss();
                }
            }
        });
        order_sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                resetView();
                order_sell.setTextColor(Color.rgb(242,98,0));
                flag = 2;
                orders.clear();
                pageNum = 1;
                rtype = 999;
                loadData(pageNum, 10);
                isOpenPop2 = !isOpenPop2;
                if (isOpenPop2) {
                    popAwindow2(arg0);
                } else {
                    if (window2 != null)
                        window2.dismiss();
                }
            }
        });
    }

    private void popAwindow(View target) {
        if (window == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.popwindow_good_return, null);
            list = (ListView) v.findViewById(R.id.pop_list);
            SimpleAdapter adapter = new SimpleAdapter(this, CreateData(),
                    R.layout.popwindow_goodreturn_list_item, new String[]{KEY},
                    new int[]{R.id.title});
            list.setAdapter(adapter);
            list.setItemsCanFocus(false);
            list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            list.setOnItemClickListener(listClickListener);

            int wid = (int) getResources().getDimension(R.dimen.pop_x2);
            int hei = (int) getResources().getDimension(R.dimen.pop_y2);

            window = new PopupWindow(v, wid, hei);
        }
        window.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.pop_bg));
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                isOpenPop = false;
            }
        });
        window.update();
        window.showAsDropDown(target, 20, 40);
    }

    AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (window != null) {
                window.dismiss();
            }
            if (position == 0) {
                rtype = 999;
            }
            if (position == 1) {
                rtype = 1;
            }
            if (position == 2) {
                rtype = 2;
            }
            if (position == 3) {
                rtype = 3;
            }
            if (position == 4) {
                rtype = 4;
            }
            if (position == 5) {
                rtype = 5;
            }
            orders.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            pageNum = 1;
            loadData(pageNum, 10);
        }
    };

    public ArrayList<Map<String, Object>> CreateData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(KEY, "全部订单");
        items.add(map);

        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put(KEY, "待付款");
        items.add(map1);

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put(KEY, "待发货");
        items.add(map2);

        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put(KEY, "待收货");
        items.add(map3);

        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put(KEY, "交易成功");
        items.add(map4);

        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put(KEY, "退货订单");
        items.add(map5);
        return items;
    }

    private void popAwindow2(View target) {
        if (window2 == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.popwindow_good_return, null);
            list2 = (ListView) v.findViewById(R.id.pop_list);
            SimpleAdapter adapter = new SimpleAdapter(this, CreateData2(),
                    R.layout.popwindow_goodreturn_list_item, new String[]{KEY},
                    new int[]{R.id.title});
            list2.setAdapter(adapter);
            list2.setItemsCanFocus(false);
            list2.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            list2.setOnItemClickListener(listClickListener2);

            int wid = (int) getResources().getDimension(R.dimen.pop_x1);
            int hei = (int) getResources().getDimension(R.dimen.pop_y1);

            window2 = new PopupWindow(v, wid, hei);
        }
        window2.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.pop_bg));
        window2.setFocusable(true);
        window2.setOutsideTouchable(false);
        window2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                isOpenPop2 = false;
            }
        });
        window2.update();
        window2.showAsDropDown(target, 20, 40);
    }

    AdapterView.OnItemClickListener listClickListener2 = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (window2 != null) {
                window2.dismiss();
            }
            if (position == 0) {
                rtype = 999;
            }
            if (position == 1) {
                rtype = 1;
            }
            if (position == 2) {
                rtype = 2;
            }
            if (position == 3) {
                rtype = 3;
            }
            if (position == 4) {
                rtype = 4;
            }
            if (position == 5) {
                rtype = 5;
            }
            orders.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            pageNum = 1;
            loadData(pageNum, 10);
        }
    };

    public ArrayList<Map<String, Object>> CreateData2() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(KEY, "全部订单");
        items2.add(map);

        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put(KEY, "未付款");
        items2.add(map1);

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put(KEY, "待发货");
        items2.add(map2);

        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put(KEY, "已发货");
        items2.add(map3);

        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put(KEY, "交易成功");
        items2.add(map4);

        Map<String, Object> map5 = new HashMap<String, Object>();
        map5.put(KEY, "退货订单");
        items2.add(map5);
        return items2;
    }

    protected void resetView() {
        order_buy.setTextColor(Color.rgb(30, 30, 30));
        order_sell.setTextColor(Color.rgb(30, 30, 30));
    }

    private void loadData(int pagenum, int pagesize) {

        uid = CookieTask.getCookie("uid", this);
        ProgressDialog.getInstance().startProgressDialog(
                UserMyorderlistIndexActivity.this, "加载中");

        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter(new BasicNameValuePair("uid", uid));
        requestParams.addBodyParameter(new BasicNameValuePair("otype", flag
                + ""));
        requestParams.addBodyParameter(new BasicNameValuePair("rtype", rtype
                + ""));
        requestParams.addBodyParameter(new BasicNameValuePair("page", pagenum
                + ""));
        requestParams.addBodyParameter(new BasicNameValuePair("pagesize",
                pagesize + ""));
        requestParams.addBodyParameter(new BasicNameValuePair("source", "2"));
        requestParams.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(pagenum + "") + Md5Utils.MD5(rtype + "") + Md5Utils.MD5(flag + "") + Md5Utils.MD5("2"))));
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_MY_ORDERLIST,
                requestParams, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ProgressDialog.getInstance().stopProgressDialog();
                        Toast.makeText(UserMyorderlistIndexActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        parseJson(arg0.result);
                    }
                });
    }

    private void parseJson(String param) {
        ProgressDialog.getInstance().stopProgressDialog();

        try {
            JSONObject jsonObject1 = new JSONObject(param);
            String status = jsonObject1.getString("status");
            System.out.println(jsonObject1.toString());
            if (status.equals("ok")) {
                PageCount = jsonObject1.getInt("pagecount");
                JSONArray goodArray = jsonObject1.getJSONArray("data");

                Gson gson = new Gson();
                for (int i = 0; i < goodArray.length(); i++) {
                    JSONObject object = (JSONObject) goodArray.get(i);
                    Orderlist order_ = gson.fromJson(object.toString(), Orderlist.class);
                    if (!orders.contains(order_)) {
                        orders.add(order_);
                    }
                }
                System.out.println(orders.toString());
                if (orders.size() > 0) {
                    nothing.setVisibility(View.GONE);
                    mPullToRefreshView.setVisibility(View.VISIBLE);
                } else {
                    nothing.setVisibility(View.VISIBLE);
                    mPullToRefreshView.setVisibility(View.GONE);
                }
                adapter = new UserMyorderlistAdapter(UserMyorderlistIndexActivity.this, orders);
                lv_orderlist.setAdapter(adapter);
            } else {
                String msg = jsonObject1.getString("msg");
                Toast.makeText(UserMyorderlistIndexActivity.this, msg,
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ProgressDialog.getInstance().stopProgressDialog();
            Toast.makeText(UserMyorderlistIndexActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
        }
    }

    public class UserMyorderlistAdapter extends BaseAdapter {
        private ArrayList<Orderlist> orders_s;
        private Context context = null;
        private ViewHolder viewHolder = null;
        private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.market_antique_default_logo).showImageForEmptyUri(R.drawable.market_antique_default_logo).showImageOnFail(R.drawable.market_antique_default_logo)
                .resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 图片加载方式
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer())
                .handler(new Handler()).build();

        public UserMyorderlistAdapter(Context context, ArrayList<Orderlist> orders
        ) {
            this.context = context;
            this.orders_s = orders;
        }

        @Override
        public int getCount() {
            return orders_s.size();
        }

        @Override
        public Object getItem(int position) {
            return orders_s.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.user_myorderlist_adapter_item, null);
                viewHolder = new ViewHolder();
                viewHolder.godetail = (LinearLayout) convertView.findViewById(R.id.godetail);
                viewHolder.orderlist_img = (ImageView) convertView.findViewById(R.id.orderlist_img);
                viewHolder.orderlist_detail = (TextView) convertView.findViewById(R.id.orderlist_detail);
                viewHolder.orderlist_contact = (TextView) convertView.findViewById(R.id.orderlist_contact);
                viewHolder.orderlist_name = (TextView) convertView.findViewById(R.id.orderlist_name);
                viewHolder.orderlist_user = (TextView) convertView.findViewById(R.id.orderlist_user);
                viewHolder.orderlist_price = (TextView) convertView.findViewById(R.id.orderlist_price);
                viewHolder.orderlist_orderid = (TextView) convertView.findViewById(R.id.orderlist_orderid);
                viewHolder.orderlist_status = (TextView) convertView.findViewById(R.id.orderlist_status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final Orderlist order = orders_s.get(position);
            viewHolder.orderlist_name.setText("宝贝名称:" + order.getGoodsname());
            if (flag == 1) {
                viewHolder.orderlist_contact.setText("联系卖家");
                String flagstr = "宝主：";
                viewHolder.orderlist_user.setText(flagstr + order.getSellername());
            } else {
                viewHolder.orderlist_contact.setText("联系买家");
                String str = "购买人：";
                viewHolder.orderlist_user.setText(str + order.getBuyername());
            }
            viewHolder.orderlist_price.setText("价格:" + order.getGoodsfee() + "元");
            viewHolder.orderlist_orderid.setText("订单号:" + order.getOrdernum());
            Integer.parseInt(order.getStatus());
            viewHolder.orderlist_status.setText(order.getStatuinfo());
            viewHolder.orderlist_img.setTag(order.getGoodspic());
            ImageLoader.getInstance().displayImage(order.getGoodspic(),viewHolder.orderlist_img,options,new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (view != null && view.getTag() != null && view.getTag().equals(imageUri)) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        ((ImageView) view).setImageBitmap(loadedImage);
                    }
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    Toast.makeText(context, "图片加载失败", Toast.LENGTH_SHORT).show();
                }
            });

            viewHolder.orderlist_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, UserOrderDetailActivity.class);
                    if(order.getOrderid()!=null){
                        intent.putExtra("orderid", order.getOrderid()+"");
                        startActivity(intent);
                    }
                }
            });
            viewHolder.orderlist_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    String token = CookieTask.getCookie("token", context);
                    RongIM.connect(token, new RongIMClient.ConnectCallback() {
                        @Override
                        public void onTokenIncorrect() {

                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                            Toast.makeText(context, "connect onError",
                                    Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onSuccess(String s) {
                            if (flag == 1) {
                                RongIM.getInstance().startPrivateChat(context,
                                        order.getGoodsseller(), null);
                            } else {
                                RongIM.getInstance().startPrivateChat(context,
                                        order.getGoodsbuyer(), null);
                            }
                            RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                                @Override
                                public io.rong.imlib.model.UserInfo getUserInfo(String UserId) {
                                    return findUserById(UserId);
                                }
                            }, true);
                        }
                    });
                }
            });

            viewHolder.godetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(context, UserOrderDetailActivity.class);
                    if(order.getOrderid()!=null){
                        intent.putExtra("issell", flag+"");
                        intent.putExtra("orderid", order.getOrderid()+"");
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        public class ViewHolder {
            ImageView orderlist_img;
            TextView orderlist_detail;
            TextView orderlist_contact;
            TextView orderlist_name;
            TextView orderlist_user;
            TextView orderlist_price;
            TextView orderlist_orderid;
            TextView orderlist_status;
            LinearLayout godetail;
        }
    }

    private int active = 0;

    @Override
    protected void onPause() {
        super.onPause();
        active = 1;
    }

    /**
     * 根据用户id查询
     */
    private io.rong.imlib.model.UserInfo findUserById(String UserId) {
        NameValuePair pair1 = new BasicNameValuePair("uid", UserId);
        NameValuePair pair2 = new BasicNameValuePair("source", "2");
        NameValuePair pair3 = new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(UserId) + Md5Utils.MD5("2")));
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        list.add(pair1);
        list.add(pair2);
        list.add(pair3);
        HttpClient client = new DefaultHttpClient();
        try {
            HttpEntity requestHttpEntity = new UrlEncodedFormEntity(list);
            HttpPost httpPost = new HttpPost(UrlPath.GET_USER_INFO);
            httpPost.setEntity(requestHttpEntity);
            HttpResponse response = client.execute(httpPost);
            HttpEntity responseEntity = response.getEntity();
            try {
                InputStream content = responseEntity.getContent();

                BufferedReader in = new BufferedReader(new InputStreamReader(content));
                String result = "";
                String line = "";
                while ((line = in.readLine()) != null) {
                    result += line;
                }
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                JSONObject userObject = jsonObject.getJSONObject("data");
                if (status.equals("ok")) {
                    Gson gson = new Gson();
                    chatuser = gson.fromJson(userObject.toString(), UserInfo.class);
                    return new io.rong.imlib.model.UserInfo(UserId, chatuser.getUsername(), Uri.parse(chatuser.getPhotourl()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    private class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {
        @Override
        public boolean onReceived(Message message, int i) {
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
