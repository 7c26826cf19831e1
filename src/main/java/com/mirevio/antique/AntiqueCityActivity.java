/*
 * Lists entries near the location held in GlobalParams.LOCATION, fetched in pages of ten by POST
 * and shown in a list inside a pull-to-refresh scroll view, together with a no-network bar driven
 * by a bound service. onCreate initializes the map SDK, binds the views and refresh listener,
 * binds ReceiveMsgService, requests page one and then attaches the click listeners. The service
 * reports connection state through a callback that reaches the views only by way of handler.
 * currentPage advances only when a page has parsed, and onResume starts LocationService while
 * onDestroy stops it and releases the binding.
 */
package com.mirevio.antique;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.mirevio.antique.adapter.AntiqueCityAdapter;
import com.mirevio.antique.bean.AntiqueCity;
import com.mirevio.antique.bean.Material;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.service.LocationService;
import com.mirevio.antique.service.ReceiveMsgService;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.view.ListViewForScrollView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import com.mirevio.antique.global.UrlPath;

public class AntiqueCityActivity extends BaseActivity {

    private TextView tv_back;// 左边文本框
    private TextView iv_i_want_sale;
    private ImageView rl1_iv_right;// 右边图标

    /**
     * Set when the binding connects; onServiceDisconnected does nothing, so the reference is kept
     * after a disconnect.
     */
    private ReceiveMsgService receiveMsgService;

    /**
     * Holds bindService's return value so that unbind only releases a binding that was actually
     * requested.
     */
    private boolean bound;// 是否已绑定服务

    private Intent babyIntent;// 宝贝主人页面
    private Intent locationIntent;// 获取定位信息

    private AntiqueCityAdapter adapter;

    private ArrayList<AntiqueCity> antiqueCities = new ArrayList<AntiqueCity>();// 古玩城

    private PopupWindow categoryOnePop;// 弹出框

    private PopupWindow categoryTwoPop;// 弹出框

    private ListViewForScrollView lv_antique_city;// 古玩城

    /**
     * Page count from the last parsed response; it starts at 0, so pull-up loads nothing until a
     * response has parsed.
     */
    private int nearByFriendPageCount;// 总页数

    private ArrayList<Material> materialsOne = new ArrayList<Material>();

    private ArrayList<Material> materialsTwo = new ArrayList<Material>();

    private Material selectMaterialOne;

    private Material selectMaterialTwo;

    private PullToRefreshScrollView refreshableView;// 刷新View

    /**
     * Last page whose response parsed; it is set in onSuccess rather than when a request is sent,
     * so a failed request leaves it unchanged and the next pull-up asks for the same page.
     */
    private int currentPage = 1;

    private LinearLayout ll_no_antique_city;// 没有古玩城时显示

    private RelativeLayout layout;// 没网络时显示

    /**
     * Starts true, so a first report of a connected network changes nothing and only a change of
     * state posts a message.
     */
    private boolean conncetState = true;// 网络是否连接；

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to ReceiveMsgService.MyBinder, so this connection only works with
            // that service's binder; the state callback is registered anew on each connection.
            receiveMsgService = ((ReceiveMsgService.MyBinder) service).getService();
            receiveMsgService.setOnGetConnectState(new ReceiveMsgService.GetConnectState() {

                @Override
                public void GetState(boolean iState) {
                    // Only a change from the last known state is forwarded, as message 1 for
                    // connected and 2 for disconnected; the view itself is changed in
                    // handleMessage.
                    if (conncetState != iState) {
                        conncetState = iState;
                        if (conncetState) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    }
                }

            });
        }
    };


    /**
     * Created with the activity, so its messages run on the looper of the thread that built it; 1
     * hides the no-network bar, 2 shows it, and any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    layout.setVisibility(View.GONE);
                    break;

                case 2:
                    layout.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_antique_city);

        initView();

        // Built once and reused by every item click, which overwrites its userId and userphoto
        // extras each time.
        babyIntent = new Intent(AntiqueCityActivity.this, BobyZhuRenActivity.class);

        // layout is looked up before bind, so it exists before the connection callback can post a
        // message that changes its visibility.
        layout = (RelativeLayout) this.findViewById(R.id.layout_no_network);

        bind();

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AntiqueCityActivity.this.startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });

        // Page 1 is requested before the click listeners are attached; the list is only filled
        // once the asynchronous response arrives.
        loadData(currentPage, 10);
        setOnClickListner();
    }

    private void bind() {
        // 绑定服务
        Intent intent = new Intent(AntiqueCityActivity.this, ReceiveMsgService.class);
        bound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    private void unbind() {
        // bound records whether bindService succeeded, so unbindService is called even before
        // the connection callback arrives.
        if (bound) {
            unbindService(serviceConnection);// 解绑
            bound = false;
        }

    }

    private void loadData(int page, int pagesize) {
        // onRefreshComplete is called on every path, including the two that send no request, so a
        // pull never stays open here.
        if (GlobalParams.NETWORKSTATE.equals("error") && page == 1) {
            refreshableView.setVisibility(View.GONE);
            ll_no_antique_city.setVisibility(View.VISIBLE);
            refreshableView.onRefreshComplete();
        } else {
            refreshableView.setVisibility(View.VISIBLE);
            ll_no_antique_city.setVisibility(View.GONE);

            // Without a location no request is made; the empty view is shown while
            // refreshableView, made visible just above, also stays visible.
            if (GlobalParams.LOCATION == null) {
                ll_no_antique_city.setVisibility(View.VISIBLE);
                refreshableView.onRefreshComplete();

            } else {

                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();

                params.addBodyParameter(new BasicNameValuePair("lat", GlobalParams.LOCATION.getLatitude() + ""));
                params.addBodyParameter(new BasicNameValuePair("lng", GlobalParams.LOCATION.getLongitude() + ""));
                params.addBodyParameter(new BasicNameValuePair("page", page + ""));
                params.addBodyParameter(new BasicNameValuePair("pagesize", pagesize + ""));
                params.addBodyParameter(new BasicNameValuePair("source", "2"));
                // 校验码：对lat、lng、page和source的值分别做MD5加密，按顺序拼接后再做一次MD5加密
                params.addBodyParameter(new BasicNameValuePair("vcode",
                        Md5Utils.MD5(Md5Utils.MD5(GlobalParams.LOCATION.getLatitude() + "")
                                + Md5Utils.MD5(GlobalParams.LOCATION.getLongitude() + "") + Md5Utils.MD5(page + "") + Md5Utils.MD5("2"))));

                httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/found_citystore.php", params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                                // On failure, visibility depends only on whether earlier pages
                                // left entries; currentPage and the list stay as they were, so the
                                // next pull-up retries the same page.
                                if (antiqueCities.size() <= 0) {
                                    ll_no_antique_city.setVisibility(View.VISIBLE);
                                    refreshableView.setVisibility(View.GONE);
                                } else {
                                    ll_no_antique_city.setVisibility(View.GONE);
                                    refreshableView.setVisibility(View.VISIBLE);
                                }
                                ProgressDialog.getInstance().stopProgressDialog();
                                refreshableView.onRefreshComplete();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.result);
                                    // pagecount and data are read before status, and a missing key
                                    // throws into the catch, which closes the dialog and shows the
                                    // empty view when nothing is loaded. status
                                    // is read but never compared, so any response with these keys
                                    // is appended.
                                    nearByFriendPageCount = jsonObject.getInt("pagecount");
                                    JSONArray antiqueCityArray = jsonObject.getJSONArray("data"); // 古玩城
                                    jsonObject.getString("status");
                                    Gson gson = new Gson();
                                    // The first page replaces the list only after pagecount and
                                    // data have parsed, so a response missing either key keeps the
                                    // old entries.
                                    if (page == 1) {
                                        antiqueCities.clear();
                                    }
                                    // currentPage takes the parsed page here, so a pull-up from
                                    // page 2 sets it to 3 only once page 3's data has been read.
                                    currentPage = page;
                                    for (int i = 0; i < antiqueCityArray.length(); i++) {
                                        JSONObject antiqueCityObject = (JSONObject) antiqueCityArray.get(i);
                                        AntiqueCity antiqueCity = gson.fromJson(antiqueCityObject.toString(), AntiqueCity.class);
                                        // Entries are appended without a duplicate check. A first
                                        // page clears the list before its entries are added.
                                        antiqueCities.add(antiqueCity);
                                    }
                                    System.out.println(antiqueCities.toString() + "=========");
                                    if (antiqueCities.size() <= 0) {
                                        ll_no_antique_city.setVisibility(View.VISIBLE);
                                        refreshableView.setVisibility(View.GONE);
                                    } else {
                                        ll_no_antique_city.setVisibility(View.GONE);
                                        refreshableView.setVisibility(View.VISIBLE);
                                        // Page 1 builds a new adapter from the application
                                        // context, antiqueCities and a flag of 1; later pages only
                                        // notify the existing adapter of the appended entries.
                                        if (page == 1) {
                                            adapter = new AntiqueCityAdapter(getApplicationContext(), antiqueCities,1);
                                            lv_antique_city.setAdapter(adapter);
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    ProgressDialog.getInstance().stopProgressDialog();
                                    refreshableView.onRefreshComplete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // The exception can come after the list was cleared or partly
                                    // appended, so the adapter is notified to match whatever
                                    // antiqueCities now holds.
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    if (antiqueCities.size() <= 0) {
                                        ll_no_antique_city.setVisibility(View.VISIBLE);
                                        refreshableView.setVisibility(View.GONE);
                                    }
                                    ProgressDialog.getInstance().stopProgressDialog();
                                    refreshableView.onRefreshComplete();
                                }
                            }
                        });
            }
        }

    }

    @Override
    public void setOnClickListner() {
        // 1.点击古玩城条目项，进入宝贝主人页面
        lv_antique_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes antiqueCities directly; the entry's userid and pic are passed
                // on as userId and userphoto.
                AntiqueCity antiqueCity = antiqueCities.get(position);
                babyIntent.putExtra("userId", antiqueCity.getUserid());
                babyIntent.putExtra("userphoto", antiqueCity.getPic());
                startActivity(babyIntent);
            }
        });
        // 2.点击箭头，退出
        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AntiqueCityActivity.this.finish();
            }
        });
        // 3.点击人物标志，我的页面
        rl1_iv_right.setOnClickListener(new View.OnClickListener() {
            private String uid;
            private Intent intent;

            @Override
            public void onClick(View v) {
                // A null or empty uid cookie opens the login screen; any other value opens the
                // user center.
                uid = CookieTask.getCookie("uid", AntiqueCityActivity.this);
                if (TextUtils.isEmpty(uid)) {
                    intent = new Intent(AntiqueCityActivity.this, UserloginActivity.class);
                } else {
                    intent = new Intent(AntiqueCityActivity.this, UsercenterActivity.class);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void initView() {
        lv_antique_city = (ListViewForScrollView) this.findViewById(R.id.lv_antique_city);// 古玩城list
        tv_back = (TextView) this.findViewById(R.id.tv_back);// 左边文字
        rl1_iv_right = (ImageView) this.findViewById(R.id.rl1_iv_right);// 右边图标
        refreshableView = (PullToRefreshScrollView) this.findViewById(R.id.refreshable_view);// 刷新
        ll_no_antique_city = (LinearLayout) this.findViewById(R.id.ll_no_antique_city);
        // Both pull directions are enabled, and the listener set below drives all paging for this
        // screen.
        refreshableView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-down requests page 1, and the list is cleared only when that page parses,
                // so the current entries stay visible until then.
                loadData(1, 10);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Loads the next page only while currentPage is below the server's count: with a
                // count of 3, currentPage 2 requests page 3, and at 3 the pull just ends without a
                // message.
                if (currentPage < nearByFriendPageCount) {
                    loadData(currentPage + 1, 10);
                } else {
                    refreshableView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new intent is built and the service started on every resume; onDestroy stops it with
        // the intent from the last resume.
        locationIntent = new Intent(AntiqueCityActivity.this, LocationService.class);
        startService(locationIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the service started in onResume and then releases the binding made in onCreate.
        stopService(locationIntent);
        unbind();
    }

}
