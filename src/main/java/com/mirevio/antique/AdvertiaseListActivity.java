/*
 * Shows a paged grid of entries for the id passed in the launching intent, fetched by POST
 * requests in pages of ten. onCreate binds the views, asks for page one, then wires the listeners;
 * the views must be bound first because even the offline branch of the request touches them. Each
 * successful response appends beans to advertaiseBeans, the list the grid's adapter is built from,
 * and records the server's page count. Pull-down empties the list and restarts at page one,
 * pull-up moves currentPage forward while it stays within that count, and a failed later page
 * moves it back.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mirevio.antique.adapter.AdvertaiseAdapter;
import com.mirevio.antique.bean.AdvertiseListBean;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.view.NoScrollGridView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import com.mirevio.antique.global.UrlPath;

public class AdvertiaseListActivity extends Activity {
    private PullToRefreshScrollView refreshableView;
    private NoScrollGridView gv_concert;
    private TextView tv_back;
    // 精彩推荐信息对象结合
    ArrayList<AdvertiseListBean> advertaiseBeans = new ArrayList<AdvertiseListBean>();
    // 精彩推荐信息页数
    private int currentPage = 1;
    // 精彩推荐信息总页数
    private int advertiasePageCount;
    // 精彩推荐Apdater
    private AdvertaiseAdapter advertaiseAdapter;
    private ImageView rl1_iv_right;// 右边图标
    private LinearLayout tv_no_advertaise;
    /**
     * Read from the launching intent's "id" extra; it is sent as sid and folded into vcode, so
     * every page request depends on it.
     */
    private String advertiaseId;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_concert);
        advertiaseId=getIntent().getStringExtra("id");
        initView();
        // The first request is page 1, and onFailure only rolls back pages above one, so a failure
        // here leaves currentPage at 1.
        initAdvertaiselist(currentPage, 10);
        SetOnClickListener();
    }
    /**
     * 精彩推荐数据请求
     */
    private void initAdvertaiselist(int page, int pageSize) {
        // Only a first-page request is skipped while the global network state reads "error"; later
        // pages are still sent, and the skip leaves currentPage untouched.
        if (GlobalParams.NETWORKSTATE.equals("error")&&page==1) {
            refreshableView.setVisibility(View.GONE);
            tv_no_advertaise.setVisibility(View.VISIBLE);
        } else {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter(new BasicNameValuePair("sid", advertiaseId));
            params.addBodyParameter(new BasicNameValuePair("source", "2"));
            // vcode is the MD5 of the concatenated MD5 digests of sid, the page number as text and
            // the source "2", so for page 3 the input is MD5(sid) + MD5("3") + MD5("2"); pagesize
            // is not part of it.
            params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
                    .MD5(Md5Utils.MD5(advertiaseId) + Md5Utils.MD5(page+"") + Md5Utils.MD5("2"))));
            params.addBodyParameter(new BasicNameValuePair("page", page + ""));
            params.addBodyParameter(new BasicNameValuePair("pagesize", pageSize + ""));
            httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/special_showlist.php", params,
                    new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String msg) {
                    // Rolls back only while this page is still the one currentPage points to: a
                    // pull-up that raised currentPage from 2 to 3 and whose request fails returns
                    // it to 2, so the next pull-up asks for page 3 again, while a pull-down that
                    // has already reset currentPage to 1 in the meantime is left alone.
                    if (page > 1 && page == currentPage) {
                        currentPage = page - 1;
                    }
                    ProgressDialog.getInstance().stopProgressDialog();
                }
                
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // A status other than "ok" leaves the list, page count and views as they
                        // were and only closes the dialog; a missing key or malformed body throws
                        // into the catch with the same result.
                        if (jsonObject.getString("status").equals("ok")) {
                            advertiasePageCount = jsonObject.getInt("pagecount");
                            JSONArray concertArray = jsonObject.getJSONArray("rs");
                            if (concertArray.length() > 0) {
                                for (int i = 0; i < concertArray.length(); i++) {
                                    JSONObject object = (JSONObject) concertArray.get(i);
                                    Gson gson = new Gson();
                                    AdvertiseListBean advertiseBean = gson.fromJson(object.toString(), AdvertiseListBean.class);
                                    // contains relies on AdvertiseListBean's equals, so a bean
                                    // equal to one already held, such as one repeated when page
                                    // boundaries shift between requests, is not added a second
                                    // time.
                                    if (!advertaiseBeans.contains(advertiseBean)) {
                                        advertaiseBeans.add(advertiseBean);
                                    }
                                }
                                tv_no_advertaise.setVisibility(View.GONE);
                                refreshableView.setVisibility(View.VISIBLE);
                                gv_concert.setVisibility(View.VISIBLE);
                                // Page 1 builds a new adapter over advertaiseBeans; later pages
                                // only notify the existing adapter of the appended beans.
                                if (page == 1) {
                                    advertaiseAdapter = new AdvertaiseAdapter(AdvertiaseListActivity.this, advertaiseBeans);
                                    gv_concert.setAdapter(advertaiseAdapter);
                                } else {
                                    advertaiseAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // An empty rs array hides the grid and shows the empty view
                                // whatever the page number, so this branch also runs when a later
                                // page comes back empty.
                                tv_no_advertaise.setVisibility(View.VISIBLE);
                                gv_concert.setVisibility(View.GONE);
                                refreshableView.setVisibility(View.GONE);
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
    }

    private void SetOnClickListener() {
        refreshableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                advertaiseBeans.clear();
                // advertaiseAdapter stays null until a first page with entries has been shown, so
                // this check covers a pull-down before any data arrived.
                if (advertaiseAdapter != null) {
                    advertaiseAdapter.notifyDataSetChanged();
                }
                currentPage = 1;
                //加载数据
                initAdvertaiselist(1 , 10);
                // onRefreshComplete is called right after the request is sent, so the pull
                // indicator closes before the response arrives.
                refreshableView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // currentPage is raised before the check and lowered again when the check fails,
                // so a pull past the end leaves it on the last loaded page.
                currentPage ++;
                //加载数据
                if (advertiasePageCount < currentPage) {
                    // advertiasePageCount is 0 until a first "ok" response, so before that every
                    // pull-up ends here; with a count of 3 and currentPage 3, the raise to 4 fails
                    // the check and is undone.
                    currentPage --;
                    Toast.makeText(AdvertiaseListActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
                    refreshableView.onRefreshComplete();
                } else {
                    initAdvertaiselist(currentPage, 10);
                    refreshableView.onRefreshComplete();
                }
            }
        });

        rl1_iv_right.setOnClickListener(new View.OnClickListener() {
            private String uid;
            private Intent intent;
            
            @Override
            public void onClick(View v) {
                // A null or empty uid cookie sends the user to the login screen; any other value
                // opens the user center.
                uid = CookieTask.getCookie("uid", AdvertiaseListActivity.this);
                
                if (TextUtils.isEmpty(uid)) {
                    intent = new Intent(AdvertiaseListActivity.this, UserloginActivity.class);
                } else {
                    intent = new Intent(AdvertiaseListActivity.this, UsercenterActivity.class);
                }
                startActivity(intent);
            }
        });
        gv_concert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes advertaiseBeans directly, so the grid order must match this
                // list; the bean's mtgid and picture path reach the detail screen as goodId and
                // firstPic.
                AdvertiseListBean advertiseListBean = advertaiseBeans.get(position);
                //跳转到详情页
                Intent intent=new Intent(AdvertiaseListActivity.this,AntiqueDetailInfoActivity.class);
                intent.putExtra("goodId", advertiseListBean.getMtgid());
                intent.putExtra("firstPic", advertiseListBean.getMtgpicpath());
                startActivity(intent);
            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        refreshableView = (PullToRefreshScrollView) findViewById(R.id.refreshable_view);
        gv_concert = (NoScrollGridView) findViewById(R.id.gv_concert);
        tv_back = (TextView) findViewById(R.id.tv_back);
        rl1_iv_right = (ImageView) findViewById(R.id.rl1_iv_right);
        tv_no_advertaise = (LinearLayout) findViewById(R.id.tv_no_advertaise);
        // Mode.BOTH enables both the pull-down and pull-up callbacks set in SetOnClickListener.
        refreshableView.setMode(PullToRefreshBase.Mode.BOTH);
    }

}
