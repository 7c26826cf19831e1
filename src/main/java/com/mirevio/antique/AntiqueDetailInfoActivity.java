/*
 * Shows one antique listing: it reads the goods id and first picture from the launching intent,
 * posts a signed request for the listing, and fills price, freight, description, likes and seller
 * from the response, together with either an auto-rotating picture pager or a video poster.
 * Buttons then lead to login, ordering, a RongIM private chat with the seller, sharing, liking or
 * toggling a favourite. Every request in this class signs its form with a vcode built from MD5
 * hashes of its values. Fields filled by the detail response, such as price, deliverfee,
 * antiqueUserId and video, are read later by click handlers, which show a loading toast while they
 * are still empty. The handler drives both the pager rotation and the no-network banner.
 */
package com.mirevio.antique;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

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
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.bean.MtGoods;
import com.mirevio.antique.bean.UserInfo;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.service.ReceiveMsgService;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.DialogUtils;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.utils.ShareUtils;
import com.mirevio.antique.view.ChildViewPager;
import com.mirevio.antique.view.DepthPageTransformer;
import com.mirevio.antique.view.StickyScrollView;

import io.rong.imkit.RongIM;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

/**
 * Overrides the initView and setOnClickListner hooks of BaseActivity; onCreate calls them in that
 * order, so every view field is bound before any listener or response callback touches it.
 */
public class AntiqueDetailInfoActivity extends BaseActivity {


    private TextView tv_back, tv_share, tv_zan, tv_desc, tv_buy, tv_collection, tv_customer_services, tv_detail_more, tv_price, tv_antique_name, tv_deliverfee, tv_bady_zhuren;
    private ImageView rl1_iv_right, iv_show_video, iv_user_photo;
    private LinearLayout ll_antique_desc, ll_loading, ll_user_antique_info;
    private RelativeLayout rl_desc_more, layout;
    /**
     * goodId and firstPic come from the launching intent; video is filled by the detail response
     * and handed to the video player button.
     */
    private String goodId, firstPic, video;
    protected DisplayImageOptions options;
    private ChildViewPager new_version_viewpager;
    private LinearLayout pointGroup;
    /**
     * One ImageView per picture, in the same order as the dots added to pointGroup, so index i of
     * this list and child i of pointGroup stand for the same picture.
     */
    private ArrayList<ImageView> imageList = new ArrayList<ImageView>();
    private Uri uri;
    private VideoView video_view;
    private FrameLayout fr_video;
    private FrameLayout fr_pic;
    /**
     * Tap counter for the description toggle: an even value means the next tap expands the
     * description, an odd value means it collapses it.
     */
    private int count = 0;
    /**
     * Codes passed to collectionOrZan as rtype and otype: rtype "2" toggles the favourite, rtype
     * "1" is a like, and otype "1" is sent for both.
     */
    protected String collection = "2", antique_baby = "1", zan = "1";
    private Intent babyIntent, commitOrderIntent;
    private String babyDeZhuRen;
    private String antiqueUserId;
    private AlertDialog dialog;
    /**
     * Text values from the detail response; price and deliverfee gate the buy button and are
     * forwarded to OrderActivity, and prisecount may hold the text null.
     */
    private String price, deliverfee, prisecount, userphoto;
    private long priseCountAdd;        //点赞多保存数量
    /**
     * Overwritten by findUserById each time RongIM asks for a user's details.
     */
    private UserInfo chatuser;         //融云聊天的用户
    private StickyScrollView scrollview;
    private int marketAntiquePageCount;
    private String myuid;
    protected int userPhotoCliclCount = 0;

    {
        // Shared by the pager, the video poster and the seller photo. The later imageScaleType
        // call replaces the earlier one, so images are downsampled by powers of two; RGB_565 uses
        // two bytes per pixel instead of four. The default logo shows while loading, for an empty
        // URI and on failure.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.detail_default_logo)
                .showImageForEmptyUri(R.drawable.detail_default_logo).showImageOnFail(R.drawable.detail_default_logo)
                .imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(false).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler()).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because Android throws when a window feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_antique_detail_info);

        Intent intent = getIntent();                                            // 获取商品id
        goodId = intent.getStringExtra("goodId");
        firstPic = intent.getStringExtra("firstPic");

        // Binds every view field; the layout calls and listener setup below depend on it having
        // run first.
        initView();

        // Created before the detail request is sent so that its success callback can attach the
        // seller's id and photo as extras.
        babyIntent = new Intent(this, BobyZhuRenActivity.class);

        // 设置ViewPager获取焦点，为实现自动轮播广告
        new_version_viewpager.setFocusable(true);
        new_version_viewpager.setFocusableInTouchMode(true);
        new_version_viewpager.requestFocus();
        // Makes the pager square, with width and height both equal to the screen width, and gives
        // the video view the same size.
        FrameLayout.LayoutParams pagerparams = new FrameLayout.LayoutParams(GlobalParams.SCREENWIDTH, GlobalParams.SCREENWIDTH);
        new_version_viewpager.setLayoutParams(pagerparams);
        video_view.setLayoutParams(pagerparams);

        String uid = CookieTask.getCookie("uid", getApplicationContext());    //判断用户是否已登录

        // The favourite state is only queried for a logged-in user; for a guest the collection
        // button keeps the look from the layout.
        if (!TextUtils.isEmpty(uid)) {
            isCollection("1", uid);
        }

        loadDetailInfo();                                                    // 加载详情页信息

        setOnClickListner();                                                 // 设置按钮点击事件
    }

    /**
     * Binds ReceiveMsgService with auto-create so that serviceConnection can register for
     * connection-state reports.
     */
    private void bind() {
        Intent intent = new Intent(this, ReceiveMsgService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Once connected, registers a callback that compares each reported state with conncetState and
     * only posts to the handler when it changes: 1 for connected, which hides the no-network
     * banner, and 2 for disconnected, which shows it.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 获取service中的内容
            ReceiveMsgService myService = ((ReceiveMsgService.MyBinder) service).getService();
            myService.setOnGetConnectState(new ReceiveMsgService.GetConnectState() {
                @Override
                public void GetState(boolean conncetState) {
                    if (AntiqueDetailInfoActivity.this.conncetState != conncetState) {
                        AntiqueDetailInfoActivity.this.conncetState = conncetState;
                        if (AntiqueDetailInfoActivity.this.conncetState) {
                            handler.sendEmptyMessage(1);

                        } else {
                            //未连接

                            handler.sendEmptyMessage(2);

                        }
                    }
                }
            });
        }
    };

    private ReceiveMsgService receiveMsgService;
    /**
     * Starts as true, so a first report of "connected" posts nothing, while a first report of
     * "disconnected" posts 2 and shows the banner.
     */
    private boolean conncetState = true;

    /**
     * Created while the activity is constructed, so messages are handled on the main thread.
     * Message 0 is the pager tick posted by showViewPager; 1 and 2 come from the connection
     * callback.
     */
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
                    // Each tick moves one page on. In the endless mode the adapter wraps the
                    // index; with one or two pictures ViewPager clamps an index past the end, so
                    // rotation stays on the last picture.
                    new_version_viewpager.setCurrentItem(new_version_viewpager.getCurrentItem() + 1);
                    // isRunning is checked after the page change, so a tick already queued still
                    // moves the pager once after onDestroy, but no further tick is queued.
                    if (!isRunning) {
                        return;
                    }
                    // Re-queues itself, giving one page change every 4000 ms while isRunning stays
                    // true.
                    handler.sendEmptyMessageDelayed(0, 4000);
                    break;
            }


        }
    };

    /**
     * 解绑service
     */
    private void unbind() {
        if (receiveMsgService != null) {
            unbindService(serviceConnection);
        }
    }

    /**
     * Posts the goods id with source "2" and vcode = MD5(MD5(id) + MD5("2")). A successful
     * response fills the page fields and chooses between picture mode and video mode; a failure or
     * parse error only stops the progress dialog and leaves the layout as it is.
     */
    private void loadDetailInfo() {

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();

        NameValuePair nameValuePairs = new BasicNameValuePair("id", goodId);
        params.addBodyParameter(nameValuePairs);
        params.addBodyParameter(new BasicNameValuePair("source", "2"));
        params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(goodId) + Md5Utils.MD5("2"))));
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.ANTIQUE_DETAIL_INFO, params, new RequestCallBack<String>() {

            private String goodname;
            private String size, picStr, descript;

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ProgressDialog.getInstance().stopProgressDialog();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                int pro = (int) (current * 100 / total);      // 下载进度百分比
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    JSONObject jsonObject = new JSONObject(arg0.result);
                    System.out.println(jsonObject.toString() + "////////");
                    String status = jsonObject.getString("status");
                    // Any status other than ok skips all filling, so price, deliverfee and
                    // antiqueUserId stay empty and the buy and chat buttons keep showing the
                    // loading toast.
                    if (status.equals("ok")) {
                        // Each getString, getInt or getJSONArray call throws when its key is
                        // missing, so one absent field stops the filling partway; the catch still
                        // stops the progress dialog.
                        JSONObject data = jsonObject.getJSONObject("data");
                        goodname = data.getString("goodname");
                        int goodCount = data.getInt("count");
                        size = data.getString("size");
                        price = data.getString("price");
                        descript = data.getString("descript");
                        deliverfee = data.getString("deliverfee");
                        prisecount = data.getString("prisecount");
                        babyDeZhuRen = data.getString("name");
                        userphoto = data.getString("userphoto");
                        antiqueUserId = data.getString("uid");
                        // Written into shared globals that showShare and the video button read
                        // later; they keep the values of the goods loaded most recently.
                        GlobalParams.SHARE_URL = data.getString("shareurl");
                        GlobalParams.SHARE_BODY = goodname;
                        JSONArray picArray = data.getJSONArray("pic");
                        video = data.getString("video");
                        // 非视频解析

                        if (video.equals("") || video == null || video.length() == 4) {
                            for (int i = 0; i < picArray.length(); i++) {
                                picStr = (String) picArray.get(i);
                                picUrls.add(picStr);
                            }
                            fr_pic.setVisibility(View.VISIBLE);
                            fr_video.setVisibility(View.GONE);
                            showViewPager();
                        } else {
                            // 视频解析
                            fr_pic.setVisibility(View.GONE);
                            fr_video.setVisibility(View.VISIBLE);
                            // This local hides the firstPic field, so the intent's picture is
                            // still the one used for sharing, ordering and the player intent.
                            // picArray needs at least one entry here, or get(0) throws into the
                            // catch.
                            String firstPic = (String) picArray.get(0);

                            //视频第一张图
                            ImageLoader.getInstance().loadImage(firstPic, options, new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    Drawable drawable = new BitmapDrawable(loadedImage);
                                    video_view.setBackgroundDrawable(drawable);
                                }
                            });
                            uri = Uri.parse(video);
                        }

                        //填充数据
                        tv_price.setText("¥" + price);
                        tv_deliverfee.setText("运费：¥" + deliverfee);
                        // A count of 0 appends (已卖出) to the name; any other value, negatives
                        // included, shows the plain name.
                        if (goodCount == 0) {
                            tv_antique_name.setText(goodname + "(" + "已卖出" + ")");
                        } else {
                            tv_antique_name.setText(goodname);
                        }
                        tv_desc.setText(descript);
                        // org.json's getString turns a JSON null into the text null, so both a
                        // Java null and that text show 0 likes.
                        if (prisecount != null && !prisecount.equals("null")) {
                            tv_zan.setText(prisecount);
                        } else {
                            tv_zan.setText("0");
                        }
                        // Extras for the seller page opened from ll_user_antique_info; a tap
                        // before this runs opens that page without them.
                        babyIntent.putExtra("userId", antiqueUserId);
                        babyIntent.putExtra("userphoto", userphoto);
                        tv_bady_zhuren.setText(babyDeZhuRen);
                        // A throwaway ImageView receives the load, and the listener copies the
                        // finished bitmap into iv_user_photo; a failed load sets the default
                        // portrait as its background instead.
                        ImageView image = new ImageView(AntiqueDetailInfoActivity.this);
                        ImageLoader.getInstance().displayImage(userphoto, image, options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                iv_user_photo.setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                iv_user_photo.setBackgroundResource(R.drawable.peopla_default);
                            }
                        });
                    }
                    // Reached for both ok and non-ok statuses, so the dialog is stopped whatever
                    // the status says.
                    ProgressDialog.getInstance().stopProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    ProgressDialog.getInstance().stopProgressDialog();
                }
            }
        });
    }

    @Override
    public void initView() {
        // Only looks views up; point_group is looked up later in showViewPager, and only in
        // picture mode.
        layout = (RelativeLayout) findViewById(R.id.layout_no_network);
        new_version_viewpager = (ChildViewPager) findViewById(R.id.new_version_viewpager);
        tv_buy = (TextView) findViewById(R.id.tv_buy);
        tv_customer_services = (TextView) findViewById(R.id.tv_customer_services);
        tv_collection = (TextView) findViewById(R.id.tv_collection);
        ll_antique_desc = (LinearLayout) findViewById(R.id.ll_antique_desc);
        tv_detail_more = (TextView) findViewById(R.id.tv_detail_more);
        tv_share = (TextView) findViewById(R.id.tv_share);
        tv_back = (TextView) findViewById(R.id.tv_back);
        rl1_iv_right = (ImageView) findViewById(R.id.rl1_iv_right);
        tv_antique_name = (TextView) findViewById(R.id.tv_antique_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_zan = (TextView) findViewById(R.id.tv_zan);
        fr_video = (FrameLayout) findViewById(R.id.fr_video);
        fr_pic = (FrameLayout) findViewById(R.id.fr_pic);
        video_view = (VideoView) findViewById(R.id.video_view);
        iv_show_video = (ImageView) findViewById(R.id.iv_show_video);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        tv_deliverfee = (TextView) findViewById(R.id.tv_deliverfee);
        tv_bady_zhuren = (TextView) findViewById(R.id.tv_bady_zhuren);
        iv_user_photo = (ImageView) findViewById(R.id.iv_user_photo);
        ll_user_antique_info = (LinearLayout) findViewById(R.id.ll_user_antique_info);
        rl_desc_more = (RelativeLayout) findViewById(R.id.rl_desc_more);
        scrollview = (StickyScrollView) findViewById(R.id.scrollview);

    }

    /**
     * Filled only in picture mode, just before showViewPager reads it.
     */
    private ArrayList<String> picUrls = new ArrayList<String>();

    /**
     * Builds one ImageView and one indicator dot per picture URL, enabling only the first dot so
     * it matches lastPosition's starting value of 0. It then installs the adapter, the depth page
     * transformer and the listener that keeps the dots in step, and starts the 4000 ms rotation.
     */
    private void showViewPager() {
        pointGroup = (LinearLayout) findViewById(R.id.point_group);
        for (int i = 0; i < picUrls.size(); i++) {
            final ImageView image = new ImageView(AntiqueDetailInfoActivity.this);
            // FIT_XY stretches each picture to fill the square pager, ignoring its aspect ratio.
            image.setScaleType(ImageView.ScaleType.FIT_XY);

            ImageLoader.getInstance().displayImage(picUrls.get(i), image, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    image.setImageBitmap(loadedImage);
                }
            });
            imageList.add(image);
            ImageView point = new ImageView(AntiqueDetailInfoActivity.this);
            // Dots are 20 by 20 raw pixels, not dp, with a 20 pixel gap to the right and a 10
            // pixel top margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            params.rightMargin = 20;
            params.topMargin = 10;
            point.setLayoutParams(params);
            point.setBackgroundResource(R.drawable.point_bg);
            // Only the dot of the first picture starts enabled, because the pager opens on item 0.
            if (i == 0) {
                point.setEnabled(true);
            } else {
                point.setEnabled(false);
            }
            pointGroup.addView(point);
        }
        new_version_viewpager.setAdapter(new MyPagerAdapter());
        new_version_viewpager.setPageTransformer(true, new DepthPageTransformer());
        new_version_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the endless position back to a picture index. With 4 pictures, position 9
                // selects dot 1; the dot recorded in lastPosition is then switched off.
                final int newPosition = position % imageList.size();
                pointGroup.getChildAt(newPosition).setEnabled(true);
                pointGroup.getChildAt(lastPosition).setEnabled(false);
                lastPosition = newPosition;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The only place isRunning becomes true, so the tick loop runs only in picture mode.
        isRunning = true;
        handler.sendEmptyMessageDelayed(0, 4000);

    }

    /**
     * Index of the dot that is currently enabled; 0 matches the dot enabled first in
     * showViewPager.
     */
    protected int lastPosition;

    /**
     * Serves the ImageViews from imageList in a loop so the pager can keep moving forward.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // With three or more pictures the count is Integer.MAX_VALUE, so paging never reaches
            // an end. The current page and the two neighbours ViewPager keeps by default then map
            // to three distinct ImageViews, which fewer pictures could not supply; with one or two
            // pictures the count is the real size.
            return imageList.size() < 3 ? imageList.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are the ImageViews themselves, since instantiateItem returns the same view it
            // adds.
            return arg0 == arg1;
        }

        /**
         * Leaves the page view in the container; instantiateItem detaches a reused view from any
         * parent before adding it again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Folds the position into the list, for example position 7 with 3 pictures gives index
            // 1; the negative check moves a negative remainder back into range, so -1 gives 2.
            int newPosition = position % imageList.size();
            if (newPosition < 0) {
                newPosition = newPosition + imageList.size();
            }

            ImageView child = imageList.get(newPosition);

            // A view used at another position may still be attached, and addView throws for a
            // child that already has a parent, so it is removed from its old parent first.
            ViewParent vp = child.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(child);
            }
            container.addView(child);
            return child;
        }

    }

    /**
     * Wires every button. Handlers that need a user read the uid cookie on each tap, so logging in
     * elsewhere takes effect without reopening the page.
     */
    @Override
    public void setOnClickListner() {

        // Opens the seller page with whatever extras the detail response has added to babyIntent
        // so far.
        ll_user_antique_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(babyIntent);
            }
        });
        // Sends a guest to the login screen and a logged-in user to the user centre.
        rl1_iv_right.setOnClickListener(new View.OnClickListener() {
            private Intent intent;
            private String uid;

            @Override
            public void onClick(View arg0) {
                uid = CookieTask.getCookie("uid", AntiqueDetailInfoActivity.this);
                if (TextUtils.isEmpty(uid)) {
                    intent = new Intent(AntiqueDetailInfoActivity.this, UserloginActivity.class);
                } else {
                    intent = new Intent(AntiqueDetailInfoActivity.this, UsercenterActivity.class);
                }
                startActivity(intent);
            }
        });
        // Order of checks: login, then the loaded price, freight and goods id, then buying one's
        // own goods, then network state. Only when all pass does OrderActivity open.
        tv_buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String uid = CookieTask.getCookie("uid", AntiqueDetailInfoActivity.this);
                if (TextUtils.isEmpty(uid)) {
                    Intent intent = new Intent(AntiqueDetailInfoActivity.this, UserloginActivity.class);
                    startActivity(intent);
                } else {
                    // 判断price、deliverFee goodId是否有值
                    if (!TextUtils.isEmpty(goodId) && !TextUtils.isEmpty(price) && !TextUtils.isEmpty(deliverfee)) {
                        // Compares the seller id from the detail response with the logged-in uid.
                        if (antiqueUserId.equals(uid)) {
                            DialogUtils.showDialog(AntiqueDetailInfoActivity.this, "您不能购买自己的商品");
                        }else if (GlobalParams.NETWORKSTATE.equals("error")) {
                            Toast.makeText(AntiqueDetailInfoActivity.this, "网络已经断开，请检查网络联接", Toast.LENGTH_SHORT).show();
                        }else{
                        // Forwards the intent's firstPic, not the first picture from the response,
                        // as the order thumbnail.
                        commitOrderIntent = new Intent(AntiqueDetailInfoActivity.this, OrderActivity.class);
                        commitOrderIntent.putExtra("goodId", goodId);
                        commitOrderIntent.putExtra("price", price);
                        commitOrderIntent.putExtra("deliverfee", deliverfee);
                        commitOrderIntent.putExtra("firstPic", firstPic);
                        startActivity(commitOrderIntent);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "宝贝正在加载中，请稍候重试", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });
        tv_collection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Sends rtype "2" to toggle the favourite.
                collectionOrZan(collection, antique_baby);
            }

        });
        tv_zan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Sends rtype "1" to like the goods.
                collectionOrZan(zan, antique_baby);
            }
        });
        rl_desc_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The first tap, with count 0, expands the description and shows the up arrow; the
                // second, with count 1, collapses it and shows the down arrow again.
                if (count % 2 == 0) {
                    ll_antique_desc.setVisibility(View.VISIBLE);
                    Drawable rightDrawable = getResources().getDrawable(R.drawable.more_up);
                    // setCompoundDrawables draws a drawable at its own bounds, so the bounds are
                    // set to the intrinsic minimum size first or the arrow would not show.
                    rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                    tv_detail_more.setCompoundDrawables(null, null, rightDrawable, null);
                } else {
                    ll_antique_desc.setVisibility(View.GONE);
                    Drawable rightDrawable = getResources().getDrawable(R.drawable.more);
                    rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                    tv_detail_more.setCompoundDrawables(null, null, rightDrawable, null);
                }
                count++;
            }
        });
        tv_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showShare();
            }
        });
        tv_customer_services.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String uid = CookieTask.getCookie("uid", AntiqueDetailInfoActivity.this);
                if (TextUtils.isEmpty(uid)) {
                    Intent intent = new Intent(AntiqueDetailInfoActivity.this, UserloginActivity.class);
                    startActivity(intent);
                } else {
                    // antiqueUserId is set only by the detail response, so an empty value means
                    // the seller is not known yet.
                    if (TextUtils.isEmpty(antiqueUserId)) {
                        Toast.makeText(getApplicationContext(), "宝贝正在加载中，请稍候重试", Toast.LENGTH_SHORT).show();
                    } else if (antiqueUserId.equals(uid)) {
                        Toast.makeText(AntiqueDetailInfoActivity.this, "您不能和自己聊天", Toast.LENGTH_SHORT).show();
                    } else {

                        // RongIM calls this provider whenever it needs a user's name and portrait;
                        // the lookup goes to findUserById.
                        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                            @Override
                            public io.rong.imlib.model.UserInfo getUserInfo(String UserId) {
                                return findUserById(UserId);  // 根据 userId 返回 io.rong.imlib.model.UserInfo
                            }
                        }, true);
                        // Opens a private chat whose target is the seller's id; the title argument
                        // is null.
                        RongIM.getInstance().startPrivateChat(AntiqueDetailInfoActivity.this, antiqueUserId, null);
                    }


                }

            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Closes only this screen; no result is returned to the caller.
                AntiqueDetailInfoActivity.this.finish();
            }
        });
        iv_show_video.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Passes the raw video string, the shared share URL and the intent's first picture
                // to the player.
                Intent intent = new Intent(AntiqueDetailInfoActivity.this, PlayVideoActivity.class);
                intent.putExtra("path", video);
                intent.putExtra("shareurl", GlobalParams.SHARE_URL);
                intent.putExtra("pic", firstPic);
                startActivity(intent);
            }
        });
    }

    /**
     * 提供给融云服务使用，通过userId获取对应用户的UserInfo
     *
     * @param UserId userId
     * @return UserInfo，获取失败时为null
     */
    private io.rong.imlib.model.UserInfo findUserById(String UserId) {
        // Looks up one user for RongIM by posting uid, source "2" and vcode = MD5(MD5(uid) +
        // MD5("2")) as a form. On an ok status the data object is mapped through Gson into
        // UserInfo and turned into RongIM's user model with the username and photo URI. Any error,
        // or a status other than ok, gives null.
        NameValuePair useridPair = new BasicNameValuePair("uid", UserId);
        NameValuePair source = new BasicNameValuePair("source", "2");
        NameValuePair vcode = new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(UserId) + Md5Utils.MD5("2")));

        List<NameValuePair> forms = new ArrayList<>();
        forms.add(useridPair);
        forms.add(source);
        forms.add(vcode);

        // execute blocks the calling thread until the response arrives; each call makes its own
        // client and shuts it down in the outer finally.
        HttpClient client = new DefaultHttpClient();
        try {
            HttpEntity params = new UrlEncodedFormEntity(forms);
            HttpPost httpPost = new HttpPost(UrlPath.GET_USER_INFO);

            httpPost.setEntity(params);

            // 发送请求
            HttpResponse response = client.execute(httpPost);
            HttpEntity responseHttpEntity = response.getEntity();

            InputStream in = null;
            try {
                in = responseHttpEntity.getContent();

                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String line;
                String result = "";

                // Lines are joined without separators, which does not matter for JSON because line
                // breaks there are only whitespace.
                while ((line = br.readLine()) != null) {
                    result = result + line;
                }

                JSONObject json = new JSONObject(result);
                String status = json.getString("status");
                // data is read before status is checked, so a non-ok reply without a data object
                // throws here and also ends in null.
                JSONObject data = json.getJSONObject("data");

                if (status.equals("ok")) {
                    final Gson gson = new Gson();
                    // Kept in chatuser as well as returned, so the field always holds the most
                    // recent lookup.
                    chatuser = gson.fromJson(data.toString(), UserInfo.class);
                    return new io.rong.imlib.model.UserInfo(UserId, chatuser.getUsername(), Uri.parse(chatuser.getPhotourl()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether parsing succeeded or threw; a failure while closing
                // is only printed.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including after the early return, and releases the client's
            // connections.
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    /**
     * Posts a like or favourite request for the current goods. A guest is sent to login and an
     * error network state only shows a toast. Otherwise the form carries id, uid, rtype, otype,
     * source "2" and vcode = MD5 of the concatenated MD5s of goodId, uid, rtype, otype and "2", in
     * that order.
     */
    protected void collectionOrZan(String rtype, String otype) {

        String uid = CookieTask.getCookie("uid", AntiqueDetailInfoActivity.this);
        if (TextUtils.isEmpty(uid)) {
            Intent intent = new Intent(AntiqueDetailInfoActivity.this, UserloginActivity.class);
            startActivity(intent);
        } else {
            if (GlobalParams.NETWORKSTATE.equals("error")) {
                Toast.makeText(this, "网络已经断开，不能此操作", Toast.LENGTH_SHORT).show();
            } else {

                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                NameValuePair nameValuePairs = new BasicNameValuePair("id", goodId);
                params.addBodyParameter(nameValuePairs);
                params.addBodyParameter(new BasicNameValuePair("uid", uid));
                params.addBodyParameter(new BasicNameValuePair("rtype", rtype));
                params.addBodyParameter(new BasicNameValuePair("otype", otype));
                params.addBodyParameter(new BasicNameValuePair("source", "2"));
                params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(goodId) + Md5Utils.MD5(uid) + Md5Utils.MD5(rtype) + Md5Utils.MD5(otype) + Md5Utils.MD5("2"))));
                httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/pra_collect.php", params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ProgressDialog.getInstance().stopProgressDialog();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String status = jsonObject.getString("status");
                            if (status.equals("ok")) {
                                // A like shows the loaded count plus one: with prisecount "12" the
                                // label becomes 13. The base stays the loaded value, so another
                                // like again shows 13.
                                if (rtype.equals("1")) {
                                    if (prisecount != null && !prisecount.equals("null")) {
                                        Toast.makeText(AntiqueDetailInfoActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();
                                        priseCountAdd = Long.parseLong(prisecount);
                                        priseCountAdd = priseCountAdd + 1;
                                        tv_zan.setText(priseCountAdd + "");
                                    } else {
                                        // With no loaded count the label becomes 1, and no success
                                        // toast is shown.
                                        tv_zan.setText("1");
                                    }
                                } else if (rtype.equals("2")) {
                                    // add is 1 when the favourite was added and -1 when it was
                                    // removed; any other value changes nothing on screen.
                                    int add = jsonObject.getInt("add");
                                    if (add == 1) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(AntiqueDetailInfoActivity.this);
                                        // Reuses the dialog_buyflower layout with its second line
                                        // hidden and the buy button relabelled as a confirm
                                        // button.
                                        View convertView = getLayoutInflater().inflate(R.layout.dialog_buyflower, null);
                                        TextView tv_contentOne = (TextView) convertView.findViewById(R.id.tv_contentOne);
                                        TextView tv_contentTwo = (TextView) convertView.findViewById(R.id.tv_contentTwo);
                                        tv_contentOne.setText("收藏成功!");
                                        tv_contentTwo.setVisibility(View.GONE);
                                        builder.setView(convertView);
                                        TextView ok = (TextView) convertView.findViewById(R.id.buy);
                                        TextView cancel = (TextView) convertView.findViewById(R.id.cancel);

                                        tv_collection.setText("已收藏");
                                        ok.setText("确定");
                                        Drawable rightDrawable = getResources().getDrawable(R.drawable.antique_collection);
                                        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                                        tv_collection.setCompoundDrawables(null, rightDrawable, null, null);
                                        // Both buttons dismiss the dialog field, which
                                        // builder.show assigns below before any tap is possible.
                                        cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog = builder.show();
                                    } else if (add == -1) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(AntiqueDetailInfoActivity.this);
                                        View convertView = getLayoutInflater().inflate(R.layout.dialog_buyflower, null);
                                        TextView tv_contentOne = (TextView) convertView.findViewById(R.id.tv_contentOne);
                                        TextView tv_contentTwo = (TextView) convertView.findViewById(R.id.tv_contentTwo);
                                        tv_contentOne.setText("您已经取消收藏!");
                                        tv_contentTwo.setVisibility(View.GONE);
                                        builder.setView(convertView);
                                        TextView ok = (TextView) convertView.findViewById(R.id.buy);
                                        TextView cancel = (TextView) convertView.findViewById(R.id.cancel);
                                        // Switches the button back to its not-collected text and
                                        // icon.
                                        tv_collection.setText("收藏");
                                        ok.setText("确定");
                                        Drawable rightDrawable = getResources().getDrawable(R.drawable.collection);
                                        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                                        tv_collection.setCompoundDrawables(null, rightDrawable, null, null);
                                        cancel.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        ok.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog = builder.show();
                                    }
                                }

                            } else if (status.equals("009")) {
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(AntiqueDetailInfoActivity.this, msg, Toast.LENGTH_SHORT).show();

                            } else if (status.equals("010")) {
                                String msg = jsonObject.getString("msg");
                                Toast.makeText(AntiqueDetailInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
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

    }

    /**
     * Asks whether the logged-in user has collected this goods. The vcode hashes uid, type, goodId
     * and "2" in that order, which differs from the order of the form fields.
     */
    protected void isCollection(String type, String uid) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter(new BasicNameValuePair("uid", uid));
        NameValuePair nameValuePairs = new BasicNameValuePair("gid", goodId);
        params.addBodyParameter(nameValuePairs);
        params.addBodyParameter(new BasicNameValuePair("type", type));
        params.addBodyParameter(new BasicNameValuePair("source", "2"));
        params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5(type) + Md5Utils.MD5(goodId) + Md5Utils.MD5("2"))));
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.HOST + "/api/pra_col_check.php", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                ProgressDialog.getInstance().stopProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String status = jsonObject.getString("status");
                    if (status.equals("ok")) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        // Both collect and praise must be present, since a missing key throws
                        // before the button is updated. A collect value of 0 shows the plain
                        // favourite button and 1 the collected one; other values leave it
                        // unchanged.
                        int isCollection = jsonObjectData.getInt("collect");
                        int isZan = jsonObjectData.getInt("praise");
                        if (isCollection == 0) {
                            tv_collection.setText("收藏");
                            Drawable rightDrawable = getResources().getDrawable(R.drawable.collection);
                            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                            tv_collection.setCompoundDrawables(null, rightDrawable, null, null);
                        } else if (isCollection == 1) {
                            tv_collection.setText("已收藏");
                            Drawable rightDrawable = getResources().getDrawable(R.drawable.antique_collection);
                            rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                            tv_collection.setCompoundDrawables(null, rightDrawable, null, null);
                        }
                    }
                    ProgressDialog.getInstance().stopProgressDialog();
                } catch (Exception e) {
                    ProgressDialog.getInstance().stopProgressDialog();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shares the goods through OnekeyShare. Title, body and URL come from shared globals that
     * loadDetailInfo sets, so before its response arrives they hold their previous values; the
     * image is the intent's firstPic.
     */
    private void showShare() {
        OnekeyShare oks = new OnekeyShare();
        String shareImgUrl = firstPic;//分享图片的路径
        String shareTitle = GlobalParams.SHARE_TITLE;//分享标题
        String shareText = GlobalParams.SHARE_BODY;//分享主体内容

        // 初始化ShareSDK
        ShareSDK.initSDK(this);

        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.sharing));
        //隐藏平台
        ShareUtils.hiddenSharePlateform(oks);

        // The same share URL is used as the link, the title link and the end of the text.
        oks.setUrl(GlobalParams.SHARE_URL);

        oks.setImageUrl(shareImgUrl);



        // For example, body "Vase" and URL u give the text "Vase u".
        oks.setText(shareText+" "+GlobalParams.SHARE_URL);

        oks.setTitle(shareTitle);
        oks.setTitleUrl(GlobalParams.SHARE_URL);

        oks.setSite("文顽派");
        // 设置分享回调
        oks.setCallback(new OneKeyShareCallback());
        // 是否静默分享
        oks.setSilent(true);
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        oks.show(AntiqueDetailInfoActivity.this);

    }

    /**
     * Passed to OnekeyShare; cancel and completion are ignored and only errors are printed.
     */
    public class OneKeyShareCallback implements PlatformActionListener {

        @Override
        public void onCancel(Platform arg0, int arg1) {

        }

        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {

        }

        @Override
        public void onError(Platform plat, int arg1, Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Requests one page of the seller's goods with uid, page, Pagesize and source "2". The vcode
     * hashes only uid, page and "2", so for page 2 it is MD5(MD5(uid) + MD5("2") + MD5("2")) and
     * pageSize is not part of it.
     */
    private void loadUserAntique(int page, int pageSize) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter(new BasicNameValuePair("uid", antiqueUserId));
        params.addBodyParameter(new BasicNameValuePair("page", page + ""));
        params.addBodyParameter(new BasicNameValuePair("Pagesize", pageSize + ""));
        params.addBodyParameter(new BasicNameValuePair("source", "2"));
        params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(antiqueUserId) + Md5Utils.MD5(page + "") + Md5Utils.MD5("2"))));
        httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_TREASURE_LIST, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ProgressDialog.getInstance().stopProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                parseJson(responseInfo.result);

            }
        });

    }

    /**
     * Appends each goods entry of an ok reply to allAntiques and refreshes the list; any other
     * status shows the server's msg. The progress dialog is stopped on every path, including parse
     * errors.
     */
    private void parseJson(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            if (status.equals("ok")) {

                // Total page count from the server; getInt throws when it is missing, which skips
                // the whole page of goods.
                pageCount = jsonObject.getInt("pagecount");
                JSONArray mtgoodArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < mtgoodArray.length(); i++) {
                    JSONObject object = (JSONObject) mtgoodArray.get(i);
                    String mtgid = object.getString("id");
                    String mtgname = object.getString("name");
                    String mtgpicpath = object.getString("picpath");
                    MtGoods goods = new MtGoods(mtgid, mtgname, mtgpicpath);

                    // contains relies on MtGoods equality, so a reloaded page adds only the goods
                    // that are not already listed.
                    if (!allAntiques.contains(goods)) {
                        allAntiques.add(goods);
                    }

                }
                userAntiqueAdapter.notifyDataSetChanged();
            } else {
                String msg = jsonObject.getString("msg");
                Toast.makeText(AntiqueDetailInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
            ProgressDialog.getInstance().stopProgressDialog();
        } catch (Exception e) {
            ProgressDialog.getInstance().stopProgressDialog();
            e.printStackTrace();
        }

    }

    /**
     * Accumulates goods across pages; entries are only ever added.
     */
    private ArrayList<MtGoods> allAntiques = new ArrayList<MtGoods>();
    private int pageCount;
    /**
     * Pages are counted from 1.
     */
    private int pageNum = 1;
    private MytreasureAdapter userAntiqueAdapter;

    /**
     * Shows allAntiques from the enclosing activity: getCount and getView both read that list, not
     * the antiqueList passed to the constructor.
     */
    public class MytreasureAdapter extends BaseAdapter {

        private Context context;
        private DisplayImageOptions options;
        private ArrayList<MtGoods> antiqueList;

        @Override
        public int getCount() {
            return allAntiques.size();
        }

        public MytreasureAdapter(Context context, ArrayList<MtGoods> antiqueList) {
            this.context = context;
            this.antiqueList = antiqueList;
        }

        @Override
        public Object getItem(int position) {
            // Items are not looked up by position; getItem gives null and every id is 0.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row view is inflated only when there is none to recycle; a recycled row keeps
            // its holder in the tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.market_user_antique_item, null);
                holder = new ViewHolder();
                holder.mytreasure_name = (TextView) convertView.findViewById(R.id.mytreasure_name);
                holder.mytreasure_img = (ImageView) convertView.findViewById(R.id.mytreasure_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MtGoods goods = allAntiques.get(position);
            holder.mytreasure_name.setText(goods.getMtgname());
            // Final copy so the load listener can reach this row's image view.
            final ViewHolder holder1 = holder;
            ImageLoader.getInstance().displayImage(goods.getMtgpicpath(), holder.mytreasure_img, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    // Sets the bitmap into the holder's image once loading completes; with
                    // recycling, a row may have been rebound to other goods by then.
                    holder1.mytreasure_img.setImageBitmap(loadedImage);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                }
            });
            return convertView;
        }

        /**
         * Caches the two child views of a row so getView does not repeat findViewById.
         */
        class ViewHolder {
            TextView mytreasure_name;
            ImageView mytreasure_img;
        }

    }

    /**
     * Set true by showViewPager and false by onDestroy; the handler checks it before queuing the
     * next pager tick.
     */
    private boolean isRunning = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the rotation from queuing again; a tick already queued still runs once.
        isRunning = false;
    }
}
