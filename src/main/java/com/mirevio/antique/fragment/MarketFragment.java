/*
 * Drives the market screen's three tabs over one shared grid: goods, auctions, and an
 * advertisement list under the concert tab. It also adds material, style and price filters to the
 * goods list. Every request goes through HttpNetUtils.loadDataFromNet with a message code. The
 * reply comes back to the inner handler, whose switch sends the JSONObject to the matching parse
 * method, which fills a list field and rebinds gv_market. The static Flag decides which list and
 * page counter the grid click, pull-to-refresh and onResume act on, while CURRENTLIST picks the
 * banner ad list. A top banner pager advances on a timer through three handlers, and a bound
 * service reports connectivity changes that show or hide the no-network layout.
 */
package com.mirevio.antique.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mirevio.antique.AdvertiaseListActivity;
import com.mirevio.antique.AntiqueDetailInfoActivity;
import com.mirevio.antique.MylotActivity;
import com.mirevio.antique.MytreasureActivity;
import com.mirevio.antique.NowAuctionActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.SearchActivity;
import com.mirevio.antique.SevenAuctionActivity;
import com.mirevio.antique.TitleAdvertaiseActivity;
import com.mirevio.antique.UsercenterActivity;
import com.mirevio.antique.UserloginActivity;
import com.mirevio.antique.adapter.CategoryAdapter;
import com.mirevio.antique.adapter.CategoryTwoAdapter;
import com.mirevio.antique.adapter.MarketAdapter;
import com.mirevio.antique.adapter.MarketConcertAdapter;
import com.mirevio.antique.adapter.MyPagerAdapter;
import com.mirevio.antique.adapter.NowAuctionAdapter;
import com.mirevio.antique.adapter.PriceAdapter;
import com.mirevio.antique.adapter.SevenDayAdapter;
import com.mirevio.antique.adapter.StyleAdapter;
import com.mirevio.antique.bean.AdvertiseBean;
import com.mirevio.antique.bean.AuctionBean;
import com.mirevio.antique.bean.MarketAdvertiseBean;
import com.mirevio.antique.bean.Material;
import com.mirevio.antique.bean.MtGoods;
import com.mirevio.antique.bean.SelectPrice;
import com.mirevio.antique.bean.StyleEntity;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.service.ReceiveMsgService;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.HttpNetUtils;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.view.ChildViewPager;
import com.mirevio.antique.view.NoScrollGridView;
import com.mirevio.antique.view.StickyScrollView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketFragment extends Fragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private PullToRefreshScrollView mPullToRefreshView;
    /**
     * Mode code read by almost every handler here. 1 is market goods, 2 is the salemode "2"
     * auction list and 3 the salemode "1" list. 4 is the advertisement list under the concert tab,
     * and 5, 6 and 7 are the material, style and price filters over the goods list. Being static,
     * it keeps its value across fragment instances.
     */
    private static int Flag = 1;// 标志位
    private ChildViewPager new_version_viewpager;
    private LinearLayout point_group;
    /**
     * Names the banner list ("market", "auction" or "concert") the top pager is meant to show.
     * parseTopBar uses it to pick the URLs once the ad reply arrives, and the banner tap handler
     * uses it to pick the bean whose ad_url is opened.
     */
    private static String CURRENTLIST = "market";
    private ImageView iv_i_want_sale;
    private StickyScrollView scrollview;

    private TextView tv_antique_market;
    private TextView tv_concert;
    private TextView tv_antique_auction;
    private NoScrollGridView gv_market;
    private TextView tv_no_baby;
    private LinearLayout ll_antique_market_type;
    private LinearLayout ll_antique_auction_type;
    private RelativeLayout layout_no_network;
    private MarketConcertAdapter concertAdapter;
    private TextView tv_user_center;
    private TextView tv_seven_auction;
    /**
     * Page total from the last parseconcert reply. Pull-up in mode 4 stops requesting once
     * advertiseCurrnentPage passes it.
     */
    protected int concertPageCount;
    /**
     * Only ever "market" or "auction" in this class; decides which activity iv_i_want_sale opens.
     * The concert tab leaves it unchanged and hides that button instead.
     */
    protected String saletype ;
    private View view_now;
    private View view_seven;
    private TextView tv_back;
    private TextView tv_now_auction;

    /**
     * Values for showViewPager's marketFlag argument, choosing which auto-advance handler is
     * started. The auction and concert callers pass the literals 2 and 3, which match these
     * constants.
     */
    protected static final int MARKET_FLAG = 1;
    protected static final int CONCERT_FLAG = 2;
    protected static final int AUCTION_FLAG = 3;

    /**
     * Display options shared by all banner images. The same default logo stands in while loading,
     * for an empty URI and on failure. Images are cached in memory and on disk, and RGB_565 stores
     * two bytes per pixel instead of the four of ARGB_8888.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.advertaise_default_logo)
            .showImageForEmptyUri(R.drawable.advertaise_default_logo)
            .showImageOnFail(R.drawable.advertaise_default_logo)
            .imageScaleType(ImageScaleType.NONE).resetViewBeforeLoading(false)
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).handler(new Handler())
            .build();
    private TextView tv_material;

    private TextView tv_style;

    private TextView tv_price;

    private LinearLayout tv_search;

    private ReceiveMsgService receiveMsgService;
    /**
     * True only while bindService reported success. unbind() checks it so unbindService is never
     * called for a connection that is not bound, which would throw IllegalArgumentException.
     */
    private boolean bound;


    /**
     * Filters of the most recent loadData call that actually sent a request. The reply carries no
     * filters, so the handler passes these fields to parseJson. A reply is therefore classified by
     * the filters requested last, whichever request it answers.
     */
    private String mid;
    private String sid;
    private String price;
    /**
     * Auction list selector, set by the auction tabs together with Flag: "2" with Flag 2 and "1"
     * with Flag 3. parseAuction files every auction reply by this field, while pull-to-refresh
     * chooses the request by Flag, so the two must stay paired.
     */
    private String salemode;
    /**
     * 布局文件对象
     */
    private View view;
    /******** 标记 ********/
    /**
     * 市场顶部flag
     */
    private final int marketTopBarFlag = 20;
    /**
     * 市场宝贝flag
     */
    private final int marketbabyFlag = 21;
    /**
     * 拍卖 flag
     */
    private final int autionFlag = 22;
    /**
     * 演唱会
     */
    private final int concertFlag = 23;
    /**
     * 宝贝数量
     */
    private int marketAntiquePageCount;
    /**
     * Page totals per filter kind, written only by parseJson according to which one of mid, sid
     * and price is non-empty. Pull-up compares the advanced page counter of the active mode
     * against the matching total.
     */
    private int mertrialPageCount;
    private int stylePageCount;
    private int pricePageCount;
    /**
     * Passed by the handler to parseJson as currentPage. It is private and nothing in this class
     * changes it, so every market reply takes parseJson's first-page branch and sets a new
     * MarketAdapter over the accumulated list.
     */
    private int currentMareketPage = 1;// 市场当前页数
    private int auctionPageNum = 1;
    /**
     * Item lists behind the grid modes. Replies append to them, and every tab click clears all
     * four before loading page 1, so the grid never mixes items from two modes.
     */
    private ArrayList<AuctionBean> sevenAuctionBeans = new ArrayList<AuctionBean>();
    private ArrayList<AuctionBean> nowAuctionBeans = new ArrayList<AuctionBean>();
    /**
     * Banner ads split by their type field in parseTopBar. Each list is filled in step with
     * picUrls, auctionPicUrls or concertPicUrls, so a pager index maps straight back to the bean
     * holding its ad_url.
     */
    ArrayList<MarketAdvertiseBean> marketAdvertiseBeans = new ArrayList<MarketAdvertiseBean>();
    ArrayList<MarketAdvertiseBean> auctionAdvertiseBeans = new ArrayList<MarketAdvertiseBean>();
    ArrayList<MarketAdvertiseBean> concertAdvertiseBeans = new ArrayList<MarketAdvertiseBean>();
    private ArrayList<String> picUrls = new ArrayList<String>();
    private ArrayList<String> auctionPicUrls = new ArrayList<String>();
    private ArrayList<String> concertPicUrls = new ArrayList<String>();
    private ArrayList<MtGoods> allAntiques = new ArrayList<MtGoods>();// 宝贝集合
    /**
     * Receives every network reply: HttpNetUtils is given this handler and a code, and each case
     * casts msg.obj to JSONObject and hands it to the parser for that code. Created without a
     * Looper, it binds to the thread that constructs the fragment. The parsers run on that thread
     * and update views from it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case marketTopBarFlag:
                    JSONObject tagjsonObject = (JSONObject) msg.obj;
                    parseTopBar(tagjsonObject);
                    break;
                case marketbabyFlag:
                    JSONObject marketjsonObject = (JSONObject) msg.obj;
                    parseJson(currentMareketPage, marketjsonObject.toString(), mid, sid, price);
                    break;
                case autionFlag:
                    JSONObject auctionjsonObject = (JSONObject) msg.obj;
                    parseAuction(auctionjsonObject.toString());
                    break;
                case concertFlag:
                    JSONObject concertjsonObject = (JSONObject) msg.obj;
                    parseconcert(concertjsonObject.toString());
                    break;
                case styleFlag:
                    JSONObject stylejsonObject = (JSONObject) msg.obj;
                    parsesytle(stylejsonObject.toString());
                    break;
                case materialOneFlag:
                    JSONObject materialOneObject = (JSONObject) msg.obj;
                    parseMaterialOneJson(materialOneObject.toString());
                    break;
                case materialTwoFlag:
                    JSONObject materialTwoObject = (JSONObject) msg.obj;
                    parseMaterialTwoJson(materialTwoObject.toString());
                    break;

                default:
                    break;
            }
        }
    };



    /** 定于广告集合 **/
    private ArrayList<AdvertiseBean> advertiseBeans = new ArrayList<AdvertiseBean>();



    /** 当前网络连接状态 **/
    private boolean conncetState = true;
    /**
     * Index of the banner dot currently enabled. onPageSelected disables it before recording the
     * new one. Each tab click resets it to 0 because showViewPager rebuilds the dots with the
     * first one enabled.
     */
    protected int lastPosition;

    /**
     * Bound in onResume and unbound in onPause. onServiceDisconnected does nothing, so a lost
     * service simply stops reporting state and the no-network layout keeps its last visibility.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The binder is cast to ReceiveMsgService.MyBinder, so this connection only works with
            // the in-process binder that service returns. This local variable has the same name as
            // the field, which is not assigned here.
            ReceiveMsgService receiveMsgService = ((ReceiveMsgService.MyBinder) service)
                    .getService();
            receiveMsgService.setOnGetConnectState(new ReceiveMsgService.GetConnectState() {

                @Override
                public void GetState(boolean isConnected) {

                    // Only changes are forwarded. conncetState starts true, so a first report of
                    // true sends nothing. A report of false stores it and posts what 2 to
                    // marketHandler, showing layout_no_network; a later true posts what 1 and
                    // hides it again.
                    if (conncetState != isConnected) {
                        conncetState = isConnected;
                        if (conncetState) {
                            marketHandler.sendEmptyMessage(1);
                        } else {
                            marketHandler.sendEmptyMessage(2);
                        }

                    }

                }
            });

        }
    };


    /**
     * Message codes for the first- and second-level material replies. Both requests go to
     * MATERIAL_ONE_URL and differ only in pid, which is "0" for the top level and the parent's mid
     * for the second.
     */
    private final int materialOneFlag = 25; //材质一级
    private final int materialTwoFlag = 26;
    /**
     * materialsOne is filled from the request made in onCreateView. materialsTwo is cleared before
     * each second-level request and again when the second popup's OK applies a choice.
     */
    private ArrayList<Material> materialsOne = new ArrayList<Material>();
    private ArrayList<Material> materialsTwo = new ArrayList<Material>();
    private Material selectMaterialOne;
    private Material selectMaterialTwo;
    /**
     * Page counters for filter modes 5, 6 and 7. Each filter button resets its counter to 1 before
     * opening its popup, pull-down resets it, and pull-up advances it.
     */
    private int materialPageNum = 1; //材质页面
    private int stylePageNum = 1; //款式页面
    private int pricePageNum = 1; //价格页面

    private PopupWindow categoryOnePop;
    private PopupWindow categoryTwoPop;
    private StyleEntity selectedStyleOne;
    private TextView tv_style_one_back;
    private TextView tv_style_one_ok;
    private ImageView iv_more_price_selected;

    /**
     * The five preset price ranges built in initView, from 0-500 up to 5000-8000, toggled by the
     * price popup. The choice from 8000 upward is handled separately by rl_eight_price.
     */
    private ArrayList<SelectPrice> priceList;
    private RelativeLayout rl_eight_price;
    private EditText ed_min_price;
    private EditText ed_max_price;
    /**
     * The chosen price range, shared by every price popup opened. It keeps its last value, so
     * reopening the popup and pressing OK without a new choice reuses the earlier range.
     */
    private SelectPrice finalPrice = new SelectPrice();
    private PopupWindow pricePop;
    private ArrayList<StyleEntity> styleLists = new ArrayList<StyleEntity>();
    private final int styleFlag = 24;
    private PopupWindow styleOnePop;
    private View viewPrice;

    private boolean popIsShowing=false;

    /**
     * Page counter for the mode 4 advertisement list, reset by pull-down and advanced by pull-up.
     */
    private int advertiseCurrnentPage = 1;

    /**
     * Counts market goods pages for mode 1 pull-up; the two auction counters below do the same for
     * their lists.
     */
    private int pageNum = 1;
    private int sevenAuctionPageNum = 1;
    private int sevenAuctionPageCount;
    private int nowAuctionPageNum = 1;
    private int nowAuctionPageCount;
    private SevenDayAdapter sevenAdapter;
    private NowAuctionAdapter nowAdapter;
    private String materialName;
    private MarketAdapter marketAdapter;
    /**
     * Starts at 0 and becomes 1 after the first pause, stop or grid item click; nothing here sets
     * it back. onResume reloads filter modes only once it is 1, that is when returning to the
     * screen, not on the first start.
     */
    int active = 0;
    /**
     * Raw screen coordinates of the current banner gesture, written by the pager's touch listener.
     * showViewPager and every page change reset them to 0.
     */
    int currentPosition = 0;
    int startX = 0;
    int startyY = 0;
    int newX = 0;
    int newY = 0;
    /**
     * Scroll offsets of the sticky scroll view, saved each time a finger lifts; onResume scrolls
     * back to scrollY.
     */
    private int scrollX;
    private int scrollY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout parameters in fragment_market are not
        // resolved against container.
        view = inflater.inflate(R.layout.fragment_market, null);
        initView();
        tv_antique_market.setTextColor(Color.RED);
        tv_antique_auction.setTextColor(Color.rgb(51, 51, 51));
        tv_concert.setTextColor(Color.rgb(51, 51, 51));
        // Flag and CURRENTLIST are static and outlive this instance. Both are reset so that a new
        // view always starts in market mode, with the market banner.
        Flag = 1;
        CURRENTLIST = "market";
        // Both lists are cleared together because parseTopBar appends to them in pairs; clearing
        // only one would break the index match used by the banner tap.
        marketAdvertiseBeans.clear();
        picUrls.clear();
        // Ad request for page 1 with page size 30. Its single reply fills all three banner lists
        // at once, sorted by type, so later tab switches can show their banner without a new
        // request.
        getMarketConcertInfo(1, 30, marketTopBarFlag); //获取广告数据
        iv_i_want_sale.setBackgroundResource(R.drawable.i_want_sale);
        GlobalParams.CURRENT_FRAGMENT = "market";
        saletype = "market";
        // Sends an implicit broadcast with this action, so any receiver registered for it learns
        // that the market view was created.
        Intent intent = new Intent();
        intent.setAction("com.mirevio.antique.marketfragment");
        getActivity().sendBroadcast(intent);
        GlobalParams.SEARCH_MODE = GlobalParams.MARKET_SEARCH;

        // Startup loads: unfiltered market goods page 1, then the style list and the first-level
        // material list. The filter popups then already have data when they are opened.
        loadData(1, 10, null, null, null);
        loadStyle(styleFlag);
        loadMaterial(materialOneFlag);
        // Listeners are attached after initView because every one of them refers to views looked
        // up there.
        setOnclicListner();
        return view;
    }

    /**
     * 找到布局文件中的控件
     */
    private void initView() {
        // Looks up every view used later, so it must run after view is inflated and before
        // setOnclicListner. It also builds priceList.
        scrollview = (StickyScrollView) view.findViewById(R.id.stickyscrollview);
        tv_user_center = (TextView) view.findViewById(R.id.tv_user_center);
        tv_back = (TextView) view.findViewById(R.id.tv_back);
        iv_i_want_sale = (ImageView) view.findViewById(R.id.iv_i_want_sale);
        tv_seven_auction = (TextView) view.findViewById(R.id.tv_seven_auction);

        tv_now_auction = (TextView) view.findViewById(R.id.tv_now_auction);
        new_version_viewpager = (ChildViewPager) view.findViewById(R.id.new_version_viewpager);
        point_group = (LinearLayout) view.findViewById(R.id.point_group);
        tv_antique_market = (TextView) view.findViewById(R.id.tv_antique_market);
        tv_antique_auction = (TextView) view.findViewById(R.id.tv_antique_auction);
        layout_no_network = (RelativeLayout) view.findViewById(R.id.layout_no_network);
        tv_concert = (TextView) view.findViewById(R.id.tv_antique_concert);
        ll_antique_market_type = (LinearLayout) view.findViewById(R.id.ll_antique_market_type);
        ll_antique_auction_type = (LinearLayout) view.findViewById(R.id.ll_antique_auction_type);
        tv_no_baby = (TextView) view.findViewById(R.id.tv_no_baby);
        gv_market = (NoScrollGridView) view.findViewById(R.id.gv_market);

        view_now = view.findViewById(R.id.view_now);
        view_seven = view.findViewById(R.id.view_seven);
        tv_material = (TextView) view.findViewById(R.id.tv_material);
        tv_style = (TextView) view.findViewById(R.id.tv_style);
        tv_price = (TextView) view.findViewById(R.id.tv_price);

        priceList = new ArrayList<SelectPrice>();
        priceList.add(new SelectPrice(0, 500, false));
        priceList.add(new SelectPrice(500, 1000, false));
        priceList.add(new SelectPrice(1000, 2000, false));
        priceList.add(new SelectPrice(2000, 5000, false));
        priceList.add(new SelectPrice(5000, 8000, false));
        tv_search = (LinearLayout) view.findViewById(R.id.tv_search);
        mPullToRefreshView = (PullToRefreshScrollView) view.findViewById(R.id.main_pull_refresh_view);
        // BOTH makes the pull-to-refresh view call onPullDownToRefresh as well as
        // onPullUpToRefresh of the OnRefreshListener2 set in setOnclicListner.
        mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private void bind() {
        // Called on every resume and paired with unbind in onPause, so the fragment holds the
        // connection only while in the foreground. BIND_AUTO_CREATE creates the service if it is
        // not running.
        Intent intent = new Intent(getActivity(), ReceiveMsgService.class);
        bound = getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbind() {
        if (bound) {
            getActivity().unbindService(serviceConnection);
            bound = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when coming back to the screen while a filter mode is active. It reloads page
        // 1 with no filter arguments, so mid, sid and price become null, and the next reply
        // updates marketAntiquePageCount.
        if (active == 1 && (Flag == 5 || Flag == 6 || Flag == 7)) {
            allAntiques.clear();
            loadData(1, 10, null, null, null);
        }
        // Restores the offset saved by the scroll view's touch listener.
        scrollview.smoothScrollTo(0, scrollY);
        bind();
        // The listener is attached again on every resume and opens the system settings screen.
        layout_no_network.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(Settings.ACTION_SETTINGS));

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks that the screen has been left at least once; onResume reads it.
        active = 1;
        unbind();

    }

    @Override
    public void onStop() {
        super.onStop();
        active = 1;
    }

    private void setOnclicListner() {
        // Returns false, so the scroll view still handles the touch itself; the listener only
        // records where scrolling stopped.
        scrollview.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        scrollX = scrollview.getScrollX();
                        scrollY = scrollview.getScrollY();
                        break;

                    default:
                        break;
                }

                return false;
            }
        });

        gv_market.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

                // Set before the detail activity starts, so that coming back runs onResume's
                // reload for filter modes.
                active = 1;

                // The position indexes the list the current adapter was built from. Market and
                // filter modes share allAntiques, modes 2 and 3 use the two auction lists, and
                // mode 4 uses advertiseBeans.
                switch (Flag) {
                    case 1:
                    case 5:
                    case 6:
                    case 7:
                        MtGoods good = allAntiques.get(position);
                        Intent intent = new Intent(getActivity(), AntiqueDetailInfoActivity.class);
                        intent.putExtra("firstPic", good.getMtgpicpath());
                        intent.putExtra("goodId", good.getMtgid());
                        startActivity(intent);
                        break;
                    case 2:
                        Intent seventIntent = new Intent(getActivity(), SevenAuctionActivity.class);
                        AuctionBean auctionBean = sevenAuctionBeans.get(position);
                        seventIntent.putExtra("gid", auctionBean.getGid());
                        seventIntent.putExtra("firstPic", auctionBean.getGpicpath());
                        startActivity(seventIntent);
                        break;
                    case 3:
                        AuctionBean nowAuctionBean = nowAuctionBeans.get(position);
                        Intent nowIntent = new Intent(getActivity(), NowAuctionActivity.class);
                        nowIntent.putExtra("gid", nowAuctionBean.getGid());
                        nowIntent.putExtra("fistPic", nowAuctionBean.getGpicpath());
                        startActivity(nowIntent);
                        break;
                    case 4:
                        AdvertiseBean advertiseBean = advertiseBeans.get(position);
                        Intent concertIntent = new Intent(getActivity(), AdvertiaseListActivity.class);
                        concertIntent.putExtra("id", advertiseBean.getId());
                        startActivity(concertIntent);
                        break;
                    default:
                        break;
                }
            }
        });

        tv_user_center.setOnClickListener(new OnClickListener() {
            private String uid;
            private Intent intent;

            @Override
            public void onClick(View arg0) {

                // An empty uid cookie means no user is logged in, so the login screen opens
                // instead of the user center.
                uid = CookieTask.getCookie("uid", getActivity());
                if (TextUtils.isEmpty(uid)) {
                    intent = new Intent(getActivity(), UserloginActivity.class);
                } else {
                    intent = new Intent(getActivity(), UsercenterActivity.class);
                }
                startActivity(intent);
            }
        });
        tv_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });

        // With both flags true, ImageLoader pauses loading while the grid is scrolled or flung and
        // resumes when it stops.
        gv_market.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), true, true));

        mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Each mode clears its own list and resets its own page counter before asking for
                // page 1 again. Modes 5 and 6 without a chosen filter reload unfiltered.
                switch (Flag) {
                    case 1:
                        allAntiques.clear();
                        pageNum = 1;
                        loadData(pageNum, 10, null, null, null);
                        break;
                    case 2:
                        sevenAuctionBeans.clear();
                        sevenAuctionPageNum = 1;
                        loadAuctionData(sevenAuctionPageNum, 10, "2",
                                autionFlag);
                        break;
                    case 3:
                        nowAuctionBeans.clear();
                        nowAuctionPageNum = 1;
                        loadAuctionData(nowAuctionPageNum, 10, "1", autionFlag);

                        break;
                    case 4:
                        advertiseBeans.clear();
                        advertiseCurrnentPage = 1;
                        getConcertInfo(advertiseCurrnentPage, 10, concertFlag);
                        break;
                    case 5:
                        allAntiques.clear();
                        materialPageNum = 1;
                        if (selectMaterialTwo != null) {//点击了二级
                            loadData(materialPageNum, 10, selectMaterialTwo.getMid(), null, null);
                        } else {
                            loadData(materialPageNum, 10, null, null, null);
                        }


                        break;
                    case 6:
                        allAntiques.clear();
                        stylePageNum = 1;
                        if (selectedStyleOne != null) {
                            loadData(stylePageNum, 10, null, selectedStyleOne.getSid(), null);
                        } else {
                            loadData(stylePageNum, 10, null, null, null);
                        }
                        break;
                    case 7:
                        allAntiques.clear();
                        pricePageNum = 1;
                        // The range is sent as "min-max". The preset 500 to 1000 gives "500-1000",
                        // and the row from 8000 upward gives "8000-999999".
                        loadData(pricePageNum, 10, null, null, finalPrice.getMinPrice() + "-" + finalPrice.getMaxPrice());
                        break;


                    default:
                        break;
                }
                // Called right after the request is queued, so the refresh indicator closes before
                // the reply arrives and the handler fills the list later.
                mPullToRefreshView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Each counter is advanced before the comparison. With pagecount 3 and the counter
                // at 3, it becomes 4, 3 < 4 shows the toast and no request is sent. The counter
                // stays at 4, and the next pull-up makes it 5 and toasts again; pull-down sets it
                // back to 1.
                switch (Flag) {
                    case 1:
                        pageNum++;
                        if (marketAntiquePageCount < pageNum) {
                            Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                        } else {
                            loadData(pageNum, 10, null, null, null);
                        }
                        break;
                    case 2:
                        sevenAuctionPageNum++;
                        if (sevenAuctionPageCount < sevenAuctionPageNum) {
                            Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                        } else {
                            loadAuctionData(sevenAuctionPageNum, 10, "2",
                                    autionFlag);

                        }

                        break;
                    case 3:
                        nowAuctionPageNum++;
                        if (nowAuctionPageCount < nowAuctionPageNum) {
                            Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                        } else {
                            loadAuctionData(nowAuctionPageNum, 10, "1",
                                    autionFlag);
                        }

                        break;
                    case 4:
                        advertiseCurrnentPage++;
                        if (concertPageCount < advertiseCurrnentPage) {
                            Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                        } else {
                            getConcertInfo(advertiseCurrnentPage, 10,
                                    concertFlag);

                        }
                        break;
                    case 5:
                        materialPageNum++;
                        // mertrialPageCount is set by parseJson only for replies with just a
                        // material filter. With no second-level material chosen the request is
                        // unfiltered, and its reply updates marketAntiquePageCount instead.
                        if (mertrialPageCount < materialPageNum) {
                            Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                        } else {
                            if (selectMaterialTwo != null) {
                                loadData(materialPageNum, 10, selectMaterialTwo.getMid(), null, null);
                            } else {
                                loadData(materialPageNum, 10, null, null, null);
                            }
                        }

                        break;
                    case 6:
                        stylePageNum++;
                        if (stylePageCount < stylePageNum) {
                            Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                        } else {
                            if (selectedStyleOne != null) {
                                loadData(stylePageNum, 10, null, selectedStyleOne.getSid(), null);
                            } else {
                                loadData(stylePageNum, 10, null, null, null);

                            }
                        }
                        break;
                    case 7:
                        pricePageNum++;
                        if (pricePageCount < pricePageNum) {
                            Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                        } else {
                            loadData(pricePageNum, 10, null, null, finalPrice.getMinPrice() + "-" + finalPrice.getMaxPrice());
                        }
                        break;

                    default:
                        break;
                }

                mPullToRefreshView.onRefreshComplete();

            }
        });

        tv_search.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });

        tv_material.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Switches to material mode before the popup opens, so pull-to-refresh and
                // onResume already act on mode 5 even if the popup closes without a choice.
                Flag = 5;
                materialPageNum = 1;
                saletype = "market";
                showCategoryOnePopup();

            }
        });
        tv_style.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Flag = 6;
                stylePageNum = 1;
                saletype = "market";
                showStylePopup();
            }
        });
        tv_price.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Flag 7 must be set before showPricePopup because its OK and custom-range buttons
                // reload only while Flag is 7.
                Flag = 7;
                pricePageNum = 1;
                saletype = "market";
                showPricePopup();

            }
        });

        // 市场
        tv_antique_market.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Flag = 1;
                lastPosition = 0;
                // Shows the cached market banner when parseTopBar has already filled it. Otherwise
                // the banner stays as it is until the ad reply arrives, and parseTopBar then shows
                // it through CURRENTLIST.
                if (picUrls != null && picUrls.size() > 0) {
                    showViewPager(picUrls, 1);

                }
                pageNum = 1;
                saletype = "market";
                GlobalParams.SEARCH_MODE = GlobalParams.MARKET_SEARCH;
                setTextViewDrawableTop(tv_antique_market, R.drawable.antique_market_pressed);
                setTextViewDrawableTop(tv_antique_auction, R.drawable.antique_auction_normal);
                setTextViewDrawableTop(tv_concert, R.drawable.antique_concert_normal);
                tv_antique_market.setTextColor(Color.RED);
                tv_antique_auction.setTextColor(Color.rgb(51, 51, 51));
                tv_concert.setTextColor(Color.rgb(51, 51, 51));
                ll_antique_auction_type.setVisibility(View.GONE);
                ll_antique_market_type.setVisibility(View.VISIBLE);
                view_now.setBackgroundColor(Color.GRAY);
                view_seven.setBackgroundColor(Color.GRAY);
                CURRENTLIST = "market";
                iv_i_want_sale.setVisibility(View.VISIBLE);
                iv_i_want_sale.setImageResource(R.drawable.i_want_sale);
                // All four lists are cleared, so whichever mode's reply arrives next starts from
                // an empty list.
                if (advertiseBeans != null) {
                    advertiseBeans.clear();
                }
                if (sevenAuctionBeans != null) {
                    sevenAuctionBeans.clear();
                }
                if (nowAuctionBeans != null) {
                    nowAuctionBeans.clear();
                }
                if (allAntiques != null) {
                    allAntiques.clear();
                }
                // Two columns for goods and auctions; the concert tab switches to one column for
                // its advertisement rows.
                gv_market.setNumColumns(2);

                loadData(1, 10, null, null, null);

            }
        });

        // 拍卖
        tv_antique_auction.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                lastPosition = 0;
                // Opening the auction tab always starts on the salemode "2" list, with Flag 2 and
                // that sub-tab highlighted in orange.
                Flag = 2;

                if (auctionPicUrls != null && auctionPicUrls.size() > 0) {
                    showViewPager(auctionPicUrls, 2);
                }

                saletype = "auction";
                GlobalParams.SEARCH_MODE = GlobalParams.SEVEN_AUCTION_SEARCH;

                setTextViewDrawableTop(tv_antique_market, R.drawable.antique_market_normal);
                setTextViewDrawableTop(tv_antique_auction, R.drawable.antique_auction_pressed);
                setTextViewDrawableTop(tv_concert, R.drawable.antique_concert_normal);
                ll_antique_auction_type.setVisibility(View.VISIBLE);
                ll_antique_market_type.setVisibility(View.GONE);
                tv_seven_auction.setTextColor(Color.parseColor("#f26202"));
                view_now.setBackgroundColor(Color.GRAY);
                view_seven.setBackgroundColor(Color.parseColor("#f26202"));
                tv_now_auction.setTextColor(Color.BLACK);
                tv_antique_market.setTextColor(Color.rgb(51, 51, 51));
                tv_antique_auction.setTextColor(Color.RED);
                tv_concert.setTextColor(Color.rgb(51, 51, 51));
                iv_i_want_sale.setVisibility(View.VISIBLE);
                iv_i_want_sale.setImageResource(R.drawable.i_want_auction);
                CURRENTLIST = "auction";
                salemode = "2";
                gv_market.setNumColumns(2);
                if (advertiseBeans != null) {
                    advertiseBeans.clear();
                }
                if (sevenAuctionBeans != null) {
                    sevenAuctionBeans.clear();
                }
                if (nowAuctionBeans != null) {
                    nowAuctionBeans.clear();
                }
                if (allAntiques != null) {
                    allAntiques.clear();
                }
                loadAuctionData(1, 10, salemode, autionFlag);

            }
        });

        // 演唱会
        tv_concert.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Mode 4 reuses the ad list request with type "1"; its items are AdvertiseBean
                // rows rather than goods.
                Flag = 4;
                lastPosition = 0;

                if (concertPicUrls != null && concertPicUrls.size() > 0) {
                    showViewPager(concertPicUrls, 3);
                }
                iv_i_want_sale.setVisibility(View.GONE);
                setTextViewDrawableTop(tv_antique_market, R.drawable.antique_market_normal);
                setTextViewDrawableTop(tv_antique_auction, R.drawable.antique_auction_normal);
                setTextViewDrawableTop(tv_concert, R.drawable.antique_concert_press);
                ll_antique_auction_type.setVisibility(View.GONE);
                ll_antique_market_type.setVisibility(View.GONE);
                view_now.setBackgroundColor(Color.GRAY);
                view_seven.setBackgroundColor(Color.GRAY);
                tv_antique_market.setTextColor(Color.rgb(51, 51, 51));
                tv_antique_auction.setTextColor(Color.rgb(51, 51, 51));
                tv_concert.setTextColor(Color.RED);
                CURRENTLIST = "concert";
                gv_market.setNumColumns(1);
                if (advertiseBeans != null) {
                    advertiseBeans.clear();
                }
                if (sevenAuctionBeans != null) {
                    sevenAuctionBeans.clear();
                }
                if (nowAuctionBeans != null) {
                    nowAuctionBeans.clear();
                }
                if (allAntiques != null) {
                    allAntiques.clear();
                }
                getConcertInfo(1, 10, concertFlag);

            }
        });

        tv_now_auction.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                saletype = "auction";
                GlobalParams.SEARCH_MODE = GlobalParams.NOW_AUCTION_SEARCH;
                Flag = 3;

                tv_seven_auction.setTextColor(Color.BLACK);
                tv_now_auction.setTextColor(Color.parseColor("#f26202"));
                view_seven.setBackgroundColor(Color.GRAY);
                view_now.setBackgroundColor(Color.parseColor("#f26202"));
                tv_antique_auction.setClickable(true);
                tv_antique_market.setClickable(true);
                tv_concert.setClickable(true);
                tv_seven_auction.setClickable(true);
                if (advertiseBeans != null) {
                    advertiseBeans.clear();
                }
                if (sevenAuctionBeans != null) {
                    sevenAuctionBeans.clear();
                }
                if (nowAuctionBeans != null) {
                    nowAuctionBeans.clear();
                }
                if (allAntiques != null) {
                    allAntiques.clear();
                }
                salemode = "1";
                loadAuctionData(1, 10, salemode, autionFlag);

            }
        });

        tv_seven_auction.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                saletype = "auction";
                GlobalParams.SEARCH_MODE = GlobalParams.SEVEN_AUCTION_SEARCH;

                Flag = 2;

                tv_seven_auction.setTextColor(Color.parseColor("#f26202"));
                view_now.setBackgroundColor(Color.GRAY);
                view_seven.setBackgroundColor(Color.parseColor("#f26202"));

                tv_now_auction.setTextColor(Color.BLACK);

                if (advertiseBeans != null) {
                    advertiseBeans.clear();
                }
                if (sevenAuctionBeans != null) {
                    sevenAuctionBeans.clear();
                }
                if (nowAuctionBeans != null) {
                    nowAuctionBeans.clear();
                }
                if (allAntiques != null) {
                    allAntiques.clear();
                }
                salemode = "2";
                loadAuctionData(1, 10, salemode, autionFlag);
            }
        });

        iv_i_want_sale.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = null;
                // saletype is only ever "market" or "auction" in this class, so one of the two
                // branches sets the intent. In concert mode the button is hidden.
                if (saletype.equals("market")) {
                    intent = new Intent(getActivity(),
                            MytreasureActivity.class);
                } else if (saletype.equals("auction")) {
                    intent = new Intent(getActivity(), MylotActivity.class);
                }
                startActivity(intent);

            }
        });
    }


    private void setTextViewDrawableTop(TextView textView, int resId) {
        // setCompoundDrawables draws each drawable at its current bounds, so the bounds are first
        // set to the drawable's minimum size; unset bounds are empty.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    private void getMarketConcertInfo(int currentPage, int concertPagesize,
                                      int flag) {
        // Requests banner ads with type "2", page, page size and source "2". vcode is the MD5 of
        // the concatenated MD5 digests of "2", the page number and "2", so page 1 gives
        // MD5(MD5("2") + MD5("1") + MD5("2")). The reply reaches handler under the given flag.
        RequestParams params = new RequestParams();
        NameValuePair nameValuePairs = new BasicNameValuePair("type", "2");
        params.addBodyParameter(nameValuePairs);
        params.addBodyParameter(new BasicNameValuePair("page", currentPage
                + ""));
        params.addBodyParameter(new BasicNameValuePair("pagesize", concertPagesize
                + ""));
        params.addBodyParameter(new BasicNameValuePair("source", "2"));
        params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
                .MD5(Md5Utils.MD5("2")
                        + Md5Utils.MD5("" + currentPage)
                        + Md5Utils.MD5("2"))));
        HttpNetUtils
                .loadDataFromNet(getActivity(), UrlPath.GET_AD_LIST, params,
                        handler, flag);
    }

    private void getConcertInfo(int concertPage, int concertPagesize,
                                int flag) {

        // Skips the request only for page 1 while GlobalParams.NETWORKSTATE is "error", and shows
        // the empty text instead. Later pages are still requested, and the list already on screen
        // stays.
        if (GlobalParams.NETWORKSTATE.equals("error") && concertPage == 1) {
            gv_market.setVisibility(View.GONE);
            tv_no_baby.setVisibility(View.VISIBLE);
        } else {
            RequestParams params = new RequestParams();
            NameValuePair nameValuePairs = new BasicNameValuePair("type", "1");
            params.addBodyParameter(nameValuePairs);
            params.addBodyParameter(new BasicNameValuePair("page", concertPage
                    + ""));
            params.addBodyParameter(new BasicNameValuePair("pagesize",
                    concertPagesize + ""));
            params.addBodyParameter(new BasicNameValuePair("source", "2"));
            // Same digest layout as the banner request but with type "1" first: MD5(MD5("1") +
            // MD5(page) + MD5("2")).
            params.addBodyParameter(new BasicNameValuePair("vcode",
                    Md5Utils.MD5(Md5Utils.MD5("1") + Md5Utils.MD5("" + concertPage) + Md5Utils.MD5("2"))));
            HttpNetUtils.loadDataFromNet(getActivity(), UrlPath.GET_AD_LIST, params, handler, flag);
        }

    }

    protected void loadAuctionData(int pageNum, int pagesize, String salemode2,
                                   int flag) {
        // Uses the same offline check as the other loaders. salemode2 goes into the request, but
        // parseAuction files the reply by the salemode field, so callers must have set that field
        // to the same value first.
        if (GlobalParams.NETWORKSTATE.equals("error") && pageNum == 1) {
            gv_market.setVisibility(View.GONE);
            tv_no_baby.setVisibility(View.VISIBLE);
        } else {
            RequestParams params = new RequestParams();
            params.addBodyParameter(new BasicNameValuePair("salemode", salemode2));
            params.addBodyParameter(new BasicNameValuePair("page", pageNum
                    + ""));
            params.addBodyParameter(new BasicNameValuePair("Pagesize", pagesize
                    + ""));
            params.addBodyParameter(new BasicNameValuePair("source", "2"));
            // Here vcode covers only the page and the source value: MD5(MD5(page) + MD5("2")).
            params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
                    .MD5(Md5Utils.MD5("" + pageNum) + Md5Utils.MD5("2"))));
            HttpNetUtils
                    .loadDataFromNet(getActivity(),
                            UrlPath.HOST + "/api/angoods_list.php",
                            params, handler, flag);
        }
    }


    /**
     * 获取市场宝贝列表
     */
    private void loadData(int currentPage, int pagesize, String mid, String sid, String price) {
        // Requests one page of market goods filtered by at most one of mid, sid and price; null
        // filters are still added as parameters. The filters are stored before sending because the
        // handler passes these fields, not the reply, to parseJson. Replies always arrive under
        // marketbabyFlag, whatever the caller.
        if (GlobalParams.NETWORKSTATE.equals("error") && currentPage == 1) {
            gv_market.setVisibility(View.GONE);
            tv_no_baby.setVisibility(View.VISIBLE);
        } else {
            this.sid = sid;
            this.mid = mid;
            this.price = price;
            RequestParams requestParams = new RequestParams();
            NameValuePair nameValuePairs = new BasicNameValuePair("mid", mid);
            requestParams.addBodyParameter(nameValuePairs);
            requestParams.addBodyParameter(new BasicNameValuePair("sid", sid));
            requestParams.addBodyParameter(new BasicNameValuePair("price", price));
            requestParams
                    .addBodyParameter(new BasicNameValuePair("page", currentPage + ""));
            requestParams
                    .addBodyParameter(new BasicNameValuePair("Pagesize", pagesize + ""));
            requestParams.addBodyParameter(new BasicNameValuePair("source", "2"));
            requestParams
                    .addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils
                            .MD5("" + currentPage) + Md5Utils.MD5("2"))));

            HttpNetUtils.loadDataFromNet(getActivity(), UrlPath.SEARCHMARKETURL,
                    requestParams, handler, marketbabyFlag);
        }
    }

    /**
     * 给宝贝数据加载适配器
     *
     * @param market
     */
    private void parseJson(int currentPage, String market, String mid, String sid, String price) {
        // Reads the reply only when status is "ok". The page count goes to the counter of the one
        // filter that is set. loadData(1, 10, null, "12", null) updates stylePageCount, all three
        // empty updates marketAntiquePageCount, and two or more set update none. Each good is
        // appended unless allAntiques already contains an equal one.
        try {
            JSONObject jsonObject = new JSONObject(market);
            String status = jsonObject.getString("status");
            if (status.equals("ok")) {
                if (TextUtils.isEmpty(mid) && TextUtils.isEmpty(sid) && TextUtils.isEmpty(price)) {
                    marketAntiquePageCount = jsonObject.getInt("pagecount");

                } else if (!TextUtils.isEmpty(mid) && TextUtils.isEmpty(sid) && TextUtils.isEmpty(price)) {
                    mertrialPageCount = jsonObject.getInt("pagecount");

                } else if (TextUtils.isEmpty(mid) && !TextUtils.isEmpty(sid) && TextUtils.isEmpty(price)) {
                    stylePageCount = jsonObject.getInt("pagecount");

                } else if (TextUtils.isEmpty(mid) && TextUtils.isEmpty(sid) && !TextUtils.isEmpty(price)) {
                    pricePageCount = jsonObject.getInt("pagecount");

                }
                JSONArray mtgoodArray = jsonObject.getJSONArray("rs");
                for (int i = 0; i < mtgoodArray.length(); i++) {
                    JSONObject object = (JSONObject) mtgoodArray.get(i);
                    String mtgid = object.getString("mtgid");
                    String mtgname = object.getString("mtgname");
                    String mtgpraise = object.getString("mtgpraise");
                    String mtgprice = object.getString("mtgprice");
                    String mtgpicpath = object.getString("mtgpicpath");
                    MtGoods goods = new MtGoods(mtgid, mtgname, mtgpraise,
                            mtgprice, mtgpicpath);
                    if (!allAntiques.contains(goods)) {
                        allAntiques.add(goods);
                    }
                }

                // When the merged list is still empty, the grid is hidden and tv_no_baby shown;
                // otherwise the grid is shown again in case an earlier reply or the offline check
                // hid it.
                if (allAntiques.size() <= 0) {
                    gv_market.setVisibility(View.GONE);
                    tv_no_baby.setVisibility(View.VISIBLE);
                } else {
                    gv_market.setVisibility(View.VISIBLE);
                    tv_no_baby.setVisibility(View.GONE);
                    // On page 1 a new adapter is built around allAntiques. Later pages only notify
                    // the existing adapter, which must already be showing this same list object.
                    if (currentPage == 1) {
                        marketAdapter = new MarketAdapter(getActivity(), allAntiques, getActivity(), 0);
                        gv_market.setAdapter(marketAdapter);
                    } else {
                        marketAdapter.notifyDataSetChanged();
                    }

                }

            }
            // The progress dialog is stopped after an ok or non-ok status and again in the catch,
            // so a reply that fails to parse does not leave it showing.
            ProgressDialog.getInstance().stopProgressDialog();

        } catch (Exception e) {
            e.printStackTrace();
            ProgressDialog.getInstance().stopProgressDialog();
        }

    }

    /**
     * 获取拍卖的 数据
     *
     * @param json
     */
    private void parseAuction(String json) {
        // The data array is read before the status check, so a reply without it goes straight to
        // the catch. Items are decoded with Gson and appended without a duplicate check. They go
        // to the list chosen by the salemode field, and that list's page count is updated first.
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray auctionArray = jsonObject.getJSONArray("data");
            String status = jsonObject.getString("status");
            if (status.equals("ok")) {
                Gson gson = new Gson();
                if (salemode.equals("2")) {

                    sevenAuctionPageCount = jsonObject.getInt("pagecount");
                    for (int i = 0; i < auctionArray.length(); i++) {
                        JSONObject object = (JSONObject) auctionArray.get(i);
                        AuctionBean auctionBean = gson.fromJson(
                                object.toString(), AuctionBean.class);
                        sevenAuctionBeans.add(auctionBean);
                    }
                    if (sevenAuctionBeans.size() > 0) {
                        gv_market.setVisibility(View.VISIBLE);
                        tv_no_baby.setVisibility(View.GONE);
                        // auctionPageNum is private and stays 1, so this branch always runs and
                        // the grid gets a new adapter over the whole list after every page.
                        if (auctionPageNum == 1) {
                            sevenAdapter = new SevenDayAdapter(getActivity(), sevenAuctionBeans, getActivity());
                            gv_market.setAdapter(sevenAdapter);
                        } else {
                            sevenAdapter.notifyDataSetChanged();

                        }
                    } else {
                        gv_market.setVisibility(View.GONE);
                        tv_no_baby.setVisibility(View.VISIBLE);
                    }
                } else if (salemode.equals("1")) {
                    nowAuctionPageCount = jsonObject.getInt("pagecount");

                    for (int i = 0; i < auctionArray.length(); i++) {
                        JSONObject object = (JSONObject) auctionArray.get(i);
                        AuctionBean auctionBean = gson.fromJson(
                                object.toString(), AuctionBean.class);
                        nowAuctionBeans.add(auctionBean);
                    }
                    if (nowAuctionBeans.size() > 0) {
                        gv_market.setVisibility(View.VISIBLE);
                        tv_no_baby.setVisibility(View.GONE);
                        if (auctionPageNum == 1) {
                            nowAdapter = new NowAuctionAdapter(getActivity(), nowAuctionBeans, getActivity());
                            gv_market.setAdapter(nowAdapter);
                        } else {
                            nowAdapter.notifyDataSetChanged();

                        }
                    } else {
                        gv_market.setVisibility(View.GONE);
                        tv_no_baby.setVisibility(View.VISIBLE);
                    }
                }

            }
            ProgressDialog.getInstance().stopProgressDialog();

        } catch (Exception e) {
            ProgressDialog.getInstance().stopProgressDialog();

            e.printStackTrace();
        }

    }

    /**
     * 获取演出的数据
     *
     * @param json
     */
    private void parseconcert(String json) {
        // Reads no status field: pagecount and data must both be present, or the JSONException
        // path stops the dialog and leaves the list as it was. Duplicates are skipped through
        // contains, and a new MarketConcertAdapter is set after every page.
        try {
            JSONObject jsonObject = new JSONObject(json);
            concertPageCount = jsonObject.getInt("pagecount");
            JSONArray concertArray = jsonObject.getJSONArray("data");
            Gson gson = new Gson();
            for (int i = 0; i < concertArray.length(); i++) {
                JSONObject object = (JSONObject) concertArray.get(i);
                AdvertiseBean advertiseBean = gson.fromJson(object.toString(),
                        AdvertiseBean.class);
                if (!advertiseBeans.contains(advertiseBean)) {
                    advertiseBeans.add(advertiseBean);
                }
            }
            if (advertiseBeans.size() > 0) {
                gv_market.setVisibility(View.VISIBLE);
                tv_no_baby.setVisibility(View.GONE);

                concertAdapter = new MarketConcertAdapter(getActivity(),
                        advertiseBeans);
                gv_market.setAdapter(concertAdapter);

            } else {
                gv_market.setVisibility(View.GONE);
                tv_no_baby.setVisibility(View.VISIBLE);
            }
            ProgressDialog.getInstance().stopProgressDialog();

        } catch (JSONException e) {
            e.printStackTrace();
            ProgressDialog.getInstance().stopProgressDialog();

        }

    }

    protected void parsesytle(String string) {
        // A new list is assigned to styleLists on every reply rather than refilling the old one. A
        // style popup opened afterwards binds the new list; one already open keeps the list it was
        // given.
        styleLists = new ArrayList<StyleEntity>();
        try {

            JSONArray mtgoodArray = new JSONObject(string).getJSONArray("rs");

            for (int i = 0; i < mtgoodArray.length(); i++) {
                JSONObject object = (JSONObject) mtgoodArray.get(i);
                String mid = object.getString("sid");
                String mname = object.getString("sname");
                String mpid = object.getString("spid");
                StyleEntity material = new StyleEntity(mid, mname, mpid, false);
                styleLists.add(material);
            }
            ProgressDialog.getInstance().stopProgressDialog();

        } catch (Exception e) {
            e.printStackTrace();
            ProgressDialog.getInstance().stopProgressDialog();

        }
    }

    /**
     * Sorts each ad into one of three banner lists by its type: "2" market, "3" auction, "4"
     * concert. Ads of other types are dropped, as are ads the target list already contains.
     * Afterwards only the banner named by CURRENTLIST is shown, and only if it has at least one
     * URL.
     */
    protected void parseTopBar(JSONObject tagjsonObject) {

        try {
            JSONArray concertArray = tagjsonObject.getJSONArray("data");

            for (int i = 0; i < concertArray.length(); i++) {
                JSONObject object = (JSONObject) concertArray.get(i);
                String id = object.getString("id");
                String pic = object.getString("pic");
                String ad_url = object.getString("ad_url");
                String type = object.getString("type");

                MarketAdvertiseBean advertiseBean = new MarketAdvertiseBean(id, pic, ad_url, type);

                if (!marketAdvertiseBeans.contains(advertiseBean)
                        && advertiseBean.getType().equals("2")) {
                    marketAdvertiseBeans.add(advertiseBean);

                    picUrls.add(advertiseBean.getPic());
                } else if (!auctionAdvertiseBeans.contains(advertiseBean)
                        && advertiseBean.getType().equals("3")) {
                    auctionAdvertiseBeans.add(advertiseBean);
                    auctionPicUrls.add(advertiseBean.getPic());
                } else if (!concertAdvertiseBeans.contains(advertiseBean)
                        && advertiseBean.getType().equals("4")) {
                    concertAdvertiseBeans.add(advertiseBean);
                    concertPicUrls.add(advertiseBean.getPic());

                }
            }
            if (CURRENTLIST.equals("market")) {
                if (picUrls != null && picUrls.size() > 0) {
                    showViewPager(picUrls, MARKET_FLAG);

                }
            } else if (CURRENTLIST.equals("auction")) {
                if (auctionPicUrls != null && auctionPicUrls.size() > 0) {
                    showViewPager(auctionPicUrls, 2);
                }
            } else if (CURRENTLIST.equals("concert")) {
                if (concertPicUrls != null && concertPicUrls.size() > 0) {
                    showViewPager(concertPicUrls, 3);
                }
            }


            ProgressDialog.getInstance().stopProgressDialog();
        } catch (JSONException e) {
            e.printStackTrace();
            ProgressDialog.getInstance().stopProgressDialog();
        }

    }

    /**
     * Banner page views rebuilt by showViewPager. Its size is the modulus that maps pager
     * positions to ads and dots.
     */
    private ArrayList<ImageView> imageList = new ArrayList<ImageView>();

    /**
     * 显示顶部轮播图，marketFlag：1 市场，2 拍卖，3 演出
     */
    private void showViewPager(final ArrayList<String> picUrls, int marketFlag) {
        // Rebuilds the banner from the given URLs: one ImageView and one dot per URL with dot 0
        // enabled, then a new MyPagerAdapter, a tap-detecting touch listener and a page listener
        // that moves the enabled dot. Last, it starts the auto-advance handler named by
        // marketFlag, only for two or more pictures. The parameter picUrls hides the field of the
        // same name.
        new_version_viewpager.requestDisallowInterceptTouchEvent(false);
        currentPosition = 0;
        startX = 0;
        startyY = 0;
        newX = 0;
        newY = 0;
        if (new_version_viewpager != null && new_version_viewpager.getChildCount() > 0) {
            new_version_viewpager.removeAllViews();
            new_version_viewpager.removeAllViewsInLayout();
        }
        if (imageList != null && imageList.size() > 0) {
            imageList.clear();
        }
        if (point_group != null) {
            if (point_group.getChildCount() > 0) {
                point_group.removeAllViews();
            }
        }

        for (int i = 0; i < picUrls.size(); i++) {

            final ImageView image = new ImageView(getActivity());
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageLoader.getInstance().displayImage(picUrls.get(i), image,
                    options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view,
                                    loadedImage);
                            image.setImageBitmap(loadedImage);
                        }
                    });
            imageList.add(image);
            // 点
            ImageView point = new ImageView(getActivity());
            // Dots are 15 by 15 with 20 of right margin and 10 of top margin, all raw pixels,
            // since LayoutParams takes pixel values.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    15, 15);
            params.rightMargin = 20;
            params.topMargin = 10;
            point.setLayoutParams(params);
            point.setBackgroundResource(R.drawable.point_bg);
            if (i == 0) {
                point.setEnabled(true);
            } else {
                point.setEnabled(false);
            }
            point_group.addView(point);

        }
        new_version_viewpager.setAdapter(new MyPagerAdapter(imageList));

        new_version_viewpager.setCurrentItem(0);
        new_version_viewpager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = (int) event.getRawX();
                        startyY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        newX = (int) event.getRawX();
                        newY = (int) event.getRawY();


                        break;
                    case MotionEvent.ACTION_UP:
                        System.out.println(newX + "-------" + startX);
                        System.out.println(Math.abs(newX - startX) + "-----");


                        // A gesture counts as a tap on the banner only if the finger moved less
                        // than 100 raw pixels sideways between the down and the up event.
                        if (Math.abs((int) event.getRawX() - startX) < 100 && imageList.size() > 0) {
                            // The pager index is reduced modulo the picture count, so with 3
                            // pictures an index of 7 would map to ad 1. That index then selects
                            // from the ad list named by CURRENTLIST, which parseTopBar fills in
                            // step with the URLs.
                            currentPosition = new_version_viewpager.getCurrentItem() % imageList.size();
                            Intent intent = new Intent(getActivity(), TitleAdvertaiseActivity.class);
                            if (CURRENTLIST == "market") {
                                if (currentPosition < imageList.size()) {
                                    String addUrl = marketAdvertiseBeans.get(currentPosition).getAd_url();
                                    intent.putExtra("addUrl", addUrl);
                                    getActivity().startActivity(intent);
                                }

                            } else if (CURRENTLIST == "auction") {

                                if (currentPosition < imageList.size()) {
                                    String addUrl = auctionAdvertiseBeans.get(currentPosition).getAd_url();
                                    intent.putExtra("addUrl", addUrl);
                                    getActivity().startActivity(intent);
                                }

                            } else if (CURRENTLIST == "concert") {
                                if (currentPosition < imageList.size()) {
                                    String addUrl = concertAdvertiseBeans.get(currentPosition).getAd_url();
                                    intent.putExtra("addUrl", addUrl);
                                    getActivity().startActivity(intent);
                                }

                            }
                        }

                    default:
                        break;
                }

                return false;

            }
        });

        new_version_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (imageList.size() > 1) {

                    startX = 0;
                    startyY = 0;
                    newX = 0;
                    newY = 0;
                    // Same modulo mapping as the tap. With 3 pictures and lastPosition 2, moving
                    // to page 3 enables dot 0, disables dot 2 and records 0. Single-picture
                    // banners skip this because they have only one dot.
                    int i = position % imageList.size();
                    if (point_group != null) {
                        if (point_group.getChildCount() != 0) {
                            point_group.getChildAt(i).setEnabled(true);
                            point_group.getChildAt(lastPosition)
                                    .setEnabled(false);
                        }

                    }
                    lastPosition = i;
                }
            }


            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        Message.obtain();
        // Each branch marks only its own handler as running and removes queued what 0 messages
        // from all three, so only one banner ticks. The first advance comes 5000 ms later.
        if (marketFlag == MARKET_FLAG && picUrls.size() > 1) {
            isRunning = true;
            isAuctionRunning = false;
            isConcertRunning = false;
            marketHandler.removeMessages(0);
            auctionHandler.removeMessages(0);
            concertHandler.removeMessages(0);
            marketHandler.sendEmptyMessageDelayed(0, 5000);
        } else if (marketFlag == 2 && picUrls.size() > 1) {
            isAuctionRunning = true;
            isRunning = false;
            isConcertRunning = false;
            marketHandler.removeMessages(0);
            auctionHandler.removeMessages(0);
            concertHandler.removeMessages(0);
            auctionHandler.sendEmptyMessageDelayed(0, 5000);
        } else if (marketFlag == 3 && picUrls.size() > 1) {
            isRunning = false;
            isAuctionRunning = false;
            isConcertRunning = true;
            marketHandler.removeMessages(0);
            auctionHandler.removeMessages(0);
            concertHandler.removeMessages(0);
            concertHandler.sendEmptyMessageDelayed(0, 5000);
        }

    }

    /**
     * Running flags checked by each handler before it posts its next tick. Clearing one stops the
     * loop after any already queued message has advanced the pager once more.
     */
    private boolean isRunning = false;
    private boolean isAuctionRunning = false;
    private boolean isConcertRunning = false;
    /**
     * Handles two kinds of message. what 1 and 2 come from the connectivity callback and show or
     * hide layout_no_network; any other what advances the banner. The advance checks the field
     * picUrls, the market list, whichever banner is on screen.
     */
    private Handler marketHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    layout_no_network.setVisibility(View.GONE);
                    break;
                case 2:
                    layout_no_network.setVisibility(View.VISIBLE);
                    break;
                default:
                    if (picUrls.size() > 1) {
                        // 让ViewPager滑动到下一页
                        new_version_viewpager
                                .setCurrentItem(new_version_viewpager
                                        .getCurrentItem() + 1);
                        // 发消息
                        if (isRunning) {
                            // Before posting again it removes queued what 0 messages on all three
                            // handlers, so market ticks do not stack up.
                            marketHandler.removeMessages(0);
                            auctionHandler.removeMessages(0);
                            concertHandler.removeMessages(0);
                            marketHandler.sendEmptyMessageDelayed(0, 5000);
                        }
                    }
                    break;
            }

        }
    };
    /**
     * Advances the banner every 5000 ms while isAuctionRunning is set and auctionPicUrls has at
     * least two entries. It posts its next tick without first removing queued ones.
     */
    private Handler auctionHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (auctionPicUrls.size() > 1) {
                // 让ViewPager滑动到下一页

                new_version_viewpager.setCurrentItem(new_version_viewpager
                        .getCurrentItem() + 1);
                // 发消息
                if (isAuctionRunning) {
                    auctionHandler.sendEmptyMessageDelayed(0, 5000);
                }
            }
        }
    };
    /**
     * Same loop as auctionHandler, driven by concertPicUrls and isConcertRunning.
     */
    private Handler concertHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (concertPicUrls.size() > 1) {
                // 让ViewPager滑动到下一页

                new_version_viewpager.setCurrentItem(new_version_viewpager
                        .getCurrentItem() + 1);
                // 发消息
                if (isConcertRunning) {

                    concertHandler.sendEmptyMessageDelayed(0, 5000);
                }
            }
        }
    };

    private void loadMaterial(int flag) {
        // Clears materialsOne and requests top-level materials with pid "0". vcode is MD5(MD5("2")
        // + MD5("0")), with the source value first and then pid. parseMaterialOneJson appends the
        // reply.
        materialsOne.clear();

        RequestParams requestParams = new RequestParams();
        NameValuePair nameValuePairs = new BasicNameValuePair("pid", "0");
        requestParams.addBodyParameter(nameValuePairs);
        requestParams.addBodyParameter(new BasicNameValuePair("source", "2"));
        requestParams.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils
                .MD5(Md5Utils.MD5("2") + Md5Utils.MD5("0"))));

        HttpNetUtils.loadDataFromNet(getActivity(), UrlPath.MATERIAL_ONE_URL,
                requestParams, handler, flag);
    }

    public void loadStyle(int flag) {

        // Requests top-level styles with pid "0" and the same vcode as loadMaterial; parsesytle
        // turns the reply into a new styleLists.
        RequestParams requestParams = new RequestParams();
        NameValuePair nameValuePairs = new BasicNameValuePair("pid", "0");
        requestParams.addBodyParameter(nameValuePairs);
        requestParams.addBodyParameter(new BasicNameValuePair("source", "2"));
        requestParams.addBodyParameter(new BasicNameValuePair("vcode",
                Md5Utils.MD5(Md5Utils.MD5("2") + Md5Utils.MD5("0"))));
        HttpNetUtils.loadDataFromNet(getActivity(), UrlPath.STYLE_URL,
                requestParams, handler, flag);


    }

    /**
     * 解析材质原始类目
     *
     * @param result
     */
    private void parseMaterialOneJson(String result) {
        // Appends each rs entry as an unselected Material built from mid, mname and mpid. A
        // missing field ends the loop through the catch, and entries already added stay in the
        // list.
        try {

            JSONArray mtgoodArray = new JSONObject(result).getJSONArray("rs");
            Gson gson = new Gson();
            for (int i = 0; i < mtgoodArray.length(); i++) {
                JSONObject object = (JSONObject) mtgoodArray.get(i);
                String mid = object.getString("mid");
                String mname = object.getString("mname");
                String mpid = object.getString("mpid");
                Material material = new Material(mid, mname, mpid, false);
                materialsOne.add(material);
            }

            ProgressDialog.getInstance().stopProgressDialog();

        } catch (Exception e) {
            e.printStackTrace();
            ProgressDialog.getInstance().stopProgressDialog();

        }


    }


    /**
     * 加载材质二级类目数据
     *
     * @param flag
     */
    protected void loadMaterialTwo(String mid, String materialName, int flag) {
        // popIsShowing is set before the request and cleared when the second-level popup closes.
        // While it is true, further first-level clicks do not send another second-level request.
        popIsShowing = true;

        RequestParams requestParams = new RequestParams();
        NameValuePair nameValuePairs = new BasicNameValuePair("pid", mid);
        requestParams.addBodyParameter(nameValuePairs);
        requestParams.addBodyParameter(new BasicNameValuePair("source", "2"));
        requestParams.addBodyParameter(new BasicNameValuePair("vcode",
                Md5Utils.MD5(Md5Utils.MD5("2")
                        + Md5Utils.MD5(mid + ""))));
        HttpNetUtils.loadDataFromNet(getActivity(), UrlPath.MATERIAL_ONE_URL,
                requestParams, handler, flag);
        // Stored for the second popup's title. It is read only after the reply is parsed, so
        // setting it after queuing the request still comes before its use.
        this.materialName = materialName;


    }

    public void showCategoryOnePopup() {
        // Opens the first-level material list as a full-width popup that slides in from the right.
        // A tap marks only that material as selected and, if it is a top-level one, requests its
        // children; the second popup then opens from parseMaterialTwoJson. No goods are loaded at
        // this level.
        final CategoryAdapter adapter = new CategoryAdapter(getActivity(), materialsOne);
        View viewCategoryOne = LayoutInflater.from(getActivity()).inflate(R.layout.pop_material_one, null);
        ListView lv_category_one = (ListView) viewCategoryOne.findViewById(R.id.lv_category_one);
        TextView tv_category_one_back = (TextView) viewCategoryOne.findViewById(R.id.tv_category_one_back);
        TextView tv_category_one_ok = (TextView) viewCategoryOne.findViewById(R.id.tv_category_one_ok);
        LinearLayout ll_left_one = (LinearLayout) viewCategoryOne.findViewById(R.id.ll_left_one);

        // With no materials loaded yet, the list gets no adapter and shows nothing.
        if (materialsOne.size() > 0) {
            lv_category_one.setAdapter(adapter);
        }
        int width = (int) (GlobalParams.SCREENWIDTH * 1.0);
        categoryOnePop = new PopupWindow(viewCategoryOne,(width), LayoutParams.MATCH_PARENT);
        GlobalParams.CATEGORYONEPOP = categoryOnePop;
        categoryOnePop.setBackgroundDrawable(new ColorDrawable(0));
        categoryOnePop.showAtLocation(viewCategoryOne, Gravity.RIGHT | Gravity.TOP, 0, 0);
        // These flags are set after showAtLocation, and the update() call that follows applies
        // them to the popup already on screen.
        categoryOnePop.setOutsideTouchable(true);
        categoryOnePop.setFocusable(true);
        categoryOnePop.update();
        GlobalParams.IS_CATEGORY_ONE_SHOWING = true;
        Animation loadAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
        categoryOnePop.setFocusable(true);
        viewCategoryOne.startAnimation(loadAnimation);


        lv_category_one.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                String mpid = null;

                selectMaterialOne = materialsOne.get(position);
                // Every item is unselected and then only the tapped one marked, so the loop below
                // finds exactly that item and takes its mpid. Only an mpid of "0" asks for
                // children, and only while no second-level request is pending.
                for (Material materailSelect : materialsOne) {
                    materailSelect.setSelected(false);
                }
                selectMaterialOne.setSelected(true);
                adapter.notifyDataSetChanged();

                if (selectMaterialOne != null) {
                    for (Material materail : materialsOne) {

                        if (materail.isSelected()) {
                            mpid = materail.getMpid();
                        }
                    }
                    // materialsTwo is emptied before the request so the reply fills it from
                    // scratch.
                    materialsTwo.clear();
                    if (mpid.equals("0")) {
                        if (!popIsShowing) {
                            loadMaterialTwo(selectMaterialOne.getMid(), selectMaterialOne.getMname(), materialTwoFlag);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "请选择材质", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ll_left_one.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (categoryOnePop != null && categoryOnePop.isShowing()) {
                    categoryOnePop.dismiss();
                }

            }
        });
        tv_category_one_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Besides dismissing, the back button resets both GlobalParams showing flags;
                // dismissing through ll_left_one leaves them as they are.
                if (categoryOnePop.isShowing()) {
                    categoryOnePop.dismiss();
                    GlobalParams.IS_CATEGORY_ONE_SHOWING = false;
                    GlobalParams.IS_CATEGORY_TWO_SHOWING = false;
                }
            }
        });


    }

    /**
     * 解析材质二级类目
     *
     * @param result
     */
    protected void parseMaterialTwoJson(String result) {
        // Fills materialsTwo and opens the second popup only after parsing succeeds. On any
        // exception popIsShowing is cleared, so the next first-level tap can request again.
        try {

            JSONArray mtgoodArray = new JSONObject(result).getJSONArray("rs");
            Gson gson = new Gson();
            for (int i = 0; i < mtgoodArray.length(); i++) {
                JSONObject object = (JSONObject) mtgoodArray.get(i);
                String mid = object.getString("mid");
                String mname = object.getString("mname");
                String mpid = object.getString("mpid");
                Material material = new Material(mid, mname, mpid, false);
                materialsTwo.add(material);
            }


            Log.w("------", materialsTwo.toString());

            showCategoryTwoPopup(materialName);

            ProgressDialog.getInstance().stopProgressDialog();

        } catch (Exception e) {
            e.printStackTrace();
            popIsShowing = false;
            ProgressDialog.getInstance().stopProgressDialog();

        }


    }


    /**
     * 显示二级材质弹出框
     *
     * @param materialName
     */
    private void showCategoryTwoPopup(String materialName) {
        // Builds a new second-level popup over materialsTwo, titled with the chosen first-level
        // name. categoryTwoPop was just constructed, so isShowing() is false and the block below
        // runs on every call. Its dismiss listener clears popIsShowing however the popup closes.
        final CategoryTwoAdapter adapter = new CategoryTwoAdapter(getActivity(), materialsTwo);

        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_two, null);
        ListView lv_category_two = (ListView) contentView.findViewById(R.id.lv_category_two);
        LinearLayout ll_left_two = (LinearLayout) contentView.findViewById(R.id.ll_left_two);
        TextView tv_category_two_back = (TextView) contentView.findViewById(R.id.tv_category_two_back);
        TextView tv_category_two_ok = (TextView) contentView.findViewById(R.id.tv_category_two_ok);
        TextView tv_material_title = (TextView) contentView.findViewById(R.id.tv_material_title);
        tv_material_title.setText(materialName);
        lv_category_two.setAdapter(adapter);

        int width = (int) (GlobalParams.SCREENWIDTH * 1.0);
        categoryTwoPop = new PopupWindow(contentView, width, LayoutParams.MATCH_PARENT);
        GlobalParams.CATEGORYTWOPOP = categoryTwoPop;
        categoryTwoPop.setBackgroundDrawable(new ColorDrawable(0));
        categoryTwoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popIsShowing = false;
            }
        });
        if (!categoryTwoPop.isShowing()) {
            categoryTwoPop.setOutsideTouchable(true);
            categoryTwoPop.setFocusable(true);
            categoryTwoPop.update();
            categoryTwoPop.showAtLocation(contentView, Gravity.RIGHT | Gravity.TOP, 0, 0);
            GlobalParams.IS_CATEGORY_TWO_SHOWING = true;
            Animation loadAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
            categoryTwoPop.setFocusable(true);
            contentView.startAnimation(loadAnimation);

            final ArrayList<Material> selectTwoMaterials = new ArrayList<Material>();
            lv_category_two.setOnItemClickListener(new OnItemClickListener() {
                private int count = 0;

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // Marks only the tapped item as selected. selectMaterialTwo keeps it until a
                    // tap in a later popup replaces it.
                    Material twoMaterial = materialsTwo.get(position);
                    selectMaterialTwo = materialsTwo.get(position);
                    for (Material materailSelect : materialsTwo) {
                        materailSelect.setSelected(false);
                    }
                    selectMaterialTwo.setSelected(true);
                    adapter.notifyDataSetChanged();
                    count++;
                }

            });


            ll_left_two.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (categoryTwoPop != null && categoryTwoPop.isShowing()) {
                        categoryTwoPop.dismiss();
                    }

                }
            });

            tv_category_two_ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // materialsTwo is cleared only when the popups close. selectMaterialTwo
                    // is a field and keeps a choice made in an earlier popup, so the toast appears
                    // only if no second-level material has ever been picked.
                    if (selectMaterialTwo == null) {
                        Toast.makeText(getActivity(), "请选择材质", Toast.LENGTH_SHORT).show();
                    } else {
                        materialsTwo.clear();
                        categoryTwoPop.dismiss();
                        categoryOnePop.dismiss();
                        allAntiques.clear();
                        loadData(1, 10, selectMaterialTwo.getMid(), null, null);
                    }
                    popIsShowing = false;
                }
            });
            tv_category_two_back.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (categoryTwoPop.isShowing()) {
                        categoryTwoPop.dismiss();
                        GlobalParams.IS_CATEGORY_TWO_SHOWING = false;
                    }
                    // Back clears the visual selection but keeps selectMaterialTwo, so a later
                    // pull in mode 5 still filters by that material.
                    for (Material twoMaerial : materialsTwo) {
                        twoMaerial.setSelected(false);
                    }
                    popIsShowing = false;
                }
            });
        }

    }

    public void showStylePopup() {
        // Single-level form of the material popup: one style can be selected at a time, and OK
        // clears allAntiques and loads page 1 filtered by the chosen sid. selectedStyleOne is a
        // field, so a style chosen in an earlier popup still counts when OK is pressed without a
        // new choice.
        final StyleAdapter adapter = new StyleAdapter(getActivity(), styleLists);

        View viewStyleOne = LayoutInflater.from(getActivity()).inflate(R.layout.pop_style_one, null);
        ListView lv_style = (ListView) viewStyleOne.findViewById(R.id.lv_category_one);
        tv_style_one_back = (TextView) viewStyleOne.findViewById(R.id.tv_style_one_back);
        tv_style_one_ok = (TextView) viewStyleOne.findViewById(R.id.tv_style_one_ok);
        LinearLayout ll_style_left = (LinearLayout) viewStyleOne.findViewById(R.id.ll_style_left);
        lv_style.setAdapter(adapter);
        int width = (int) (GlobalParams.SCREENWIDTH * 1.0);
        styleOnePop = new PopupWindow(viewStyleOne,(width), LayoutParams.MATCH_PARENT);
        GlobalParams.STYLEONEPOP = styleOnePop;
        styleOnePop.setBackgroundDrawable(new ColorDrawable(0));
        styleOnePop.setOutsideTouchable(true);
        styleOnePop.setFocusable(true);
        styleOnePop.update();
        styleOnePop.showAtLocation(viewStyleOne, Gravity.RIGHT | Gravity.TOP, 0, 0);
        GlobalParams.IS_STYLE_ONE_SHOWING = true;
        Animation loadAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);
        styleOnePop.setFocusable(true);
        viewStyleOne.startAnimation(loadAnimation);


        lv_style.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                selectedStyleOne = styleLists.get(position);
                for (StyleEntity entity : styleLists) {
                    entity.setSelected(false);
                }
                selectedStyleOne.setSelected(true);
                adapter.notifyDataSetChanged();

            }
        });

        tv_style_one_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Shows the toast only if no style has ever been chosen; otherwise the popup
                // closes before the reload is sent.
                if (selectedStyleOne == null) {
                    Toast.makeText(getActivity(), "请选择款式", Toast.LENGTH_SHORT).show();
                } else {
                    styleOnePop.dismiss();
                    allAntiques.clear();
                    loadData(1, 10, null, selectedStyleOne.getSid(), null);
                }

            }
        });
        ll_style_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (styleOnePop != null && styleOnePop.isShowing()) {
                    styleOnePop.dismiss();
                }

            }
        });

        tv_style_one_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (styleOnePop.isShowing()) {
                    styleOnePop.dismiss();
                    GlobalParams.IS_STYLE_ONE_SHOWING = false;
                }
            }
        });
    }

    public void showPricePopup() {
        // Offers the presets in priceList, a row for 8000 upward and two fields for a custom
        // range, all writing into finalPrice. OK reloads with the current finalPrice, and the
        // custom button parses the fields and reloads at once. Both reload only while Flag is 7.
        final PriceAdapter adapter = new PriceAdapter(getActivity(), priceList);
        viewPrice = LayoutInflater.from(getActivity()).inflate(R.layout.pop_price, null);
        iv_more_price_selected = (ImageView) viewPrice.findViewById(R.id.iv_more_price_selected);
        rl_eight_price = (RelativeLayout) viewPrice.findViewById(R.id.rl_eight_price);
        LinearLayout ll_price_left = (LinearLayout) viewPrice.findViewById(R.id.ll_price_left);
        ListView lv_price = (ListView) viewPrice.findViewById(R.id.lv_price);
        TextView tv_category_one_back = (TextView) viewPrice.findViewById(R.id.tv_category_one_back);
        TextView tv_category_one_ok = (TextView) viewPrice.findViewById(R.id.tv_category_one_ok);
        ed_min_price = (EditText) viewPrice.findViewById(R.id.ed_min_price);
        ed_max_price = (EditText) viewPrice.findViewById(R.id.ed_max_price);
        Button btn_price_selected = (Button) viewPrice.findViewById(R.id.btn_price_selected);

        lv_price.setAdapter(adapter);

        int width = (int) (GlobalParams.SCREENWIDTH * 1.0);
        // The fourth argument makes the popup focusable from the start, which its EditText fields
        // need to take keyboard input.
        pricePop = new PopupWindow(viewPrice, (width), LayoutParams.MATCH_PARENT, true);

        GlobalParams.PRICEPOP = pricePop;

        pricePop.setBackgroundDrawable(new ColorDrawable(0));
        GlobalParams.IS_PRICE_SHOWING = true;
        pricePop.setOutsideTouchable(true);
        pricePop.setFocusable(true);
        pricePop.update();
        pricePop.showAtLocation(viewPrice, Gravity.RIGHT | Gravity.TOP, 0, 0);


        Animation loadAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_in);

        viewPrice.startAnimation(loadAnimation);
        lv_price.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                SelectPrice selectPrice = priceList.get(position);
                // A preset tap copies its bounds into finalPrice, which outlives the popup. Hiding
                // iv_more_price_selected removes the mark from the 8000 row.
                finalPrice.setMaxPrice(selectPrice.getMaxPrice());
                finalPrice.setMinPrice(selectPrice.getMinPrice());
                for (SelectPrice price : priceList) {
                    price.setSelected(false);
                }
                selectPrice.setSelected(true);
                iv_more_price_selected.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
        ll_price_left.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (pricePop != null && pricePop.isShowing()) {
                    pricePop.dismiss();
                }

            }
        });

        rl_eight_price.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The request then sends "8000-999999". All presets are unselected so only the
                // 8000 row shows a mark.
                finalPrice.setMinPrice(8000);
                finalPrice.setMaxPrice(999999);
                for (SelectPrice price : priceList) {
                    price.setSelected(false);
                }
                adapter.notifyDataSetChanged();
                iv_more_price_selected.setVisibility(View.VISIBLE);
            }
        });

        tv_category_one_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only a negative minimum is refused; any value already in finalPrice passes,
                // including one from an earlier popup.
                if (finalPrice.getMinPrice() < 0) {
                    Toast.makeText(getActivity(), "请选择价格区间", Toast.LENGTH_SHORT).show();
                } else {
                    if (Flag == 7) {
                        allAntiques.clear();
                        loadData(1, 10, null, null, finalPrice.getMinPrice() + "-" + finalPrice.getMaxPrice());
                    }
                    if (pricePop.isShowing()) {
                        pricePop.dismiss();
                        GlobalParams.IS_PRICE_SHOWING = false;
                    }
                }

            }
        });

        tv_category_one_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (pricePop.isShowing()) {
                    pricePop.dismiss();
                    GlobalParams.IS_PRICE_SHOWING = false;
                }
            }
        });

        btn_price_selected.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The popup closes before the fields are checked, so any error toast appears after
                // it is gone, and the next popup starts with empty fields.
                if (pricePop.isShowing()) {
                    pricePop.dismiss();
                    GlobalParams.IS_PRICE_SHOWING = false;
                }

                for (SelectPrice price : priceList) {
                    price.setSelected(false);
                }
                String minPriceStr = ed_min_price.getText().toString().trim();
                String maxPriceStr = ed_max_price.getText().toString().trim();
                if (!TextUtils.isEmpty(minPriceStr) && !TextUtils.isEmpty(maxPriceStr)) {
                    Integer minprice;
                    Integer maxprice;
                    try {
                        // Integer.parseInt refuses decimals, inner spaces and values outside int
                        // range; the toast then shows and finalPrice is left unchanged. The values
                        // are used in the order typed: min 300 and max 100 send "300-100".
                        minprice = Integer.parseInt(minPriceStr);
                        maxprice = Integer.parseInt(maxPriceStr);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "请选择价格区间", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    finalPrice.setMinPrice(minprice);
                    finalPrice.setMaxPrice(maxprice);
                    if (Flag == 7) {
                        allAntiques.clear();
                        loadData(1, 10, null, null, finalPrice.getMinPrice() + "-" + finalPrice.getMaxPrice());
                    }
                } else {
                    Toast.makeText(getActivity(), "最低价和最高价都不能为空", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the running flags stops each banner loop from posting its next tick; a message
        // already queued still advances the pager once.
        isRunning = false;
        isAuctionRunning = false;
        isConcertRunning = false;

    }

}
