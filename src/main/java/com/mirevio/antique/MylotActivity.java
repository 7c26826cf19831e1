/*
 * Shows the signed-in user's auction lots in two tabs: lots the user listed (rtype 1) and a second
 * list that also carries the user's own price (rtype 2). Both tabs are fetched page by page from
 * the same endpoint. Flag picks the active tab. Tab clicks, pull-down, pull-up and returning to
 * the screen all clear or extend that tab's list and call its load method. The load callback
 * parses the JSON, appends new items and sets a fresh adapter on the shared list view. Each tab
 * keeps its own page number and server page count. Listed lots can be cancelled through a
 * confirmation dialog that posts a delete request and removes the item locally.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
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
import com.mirevio.antique.bean.MyAuction;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.view.ListViewForScrollView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的拍品列表页面
 * 
 */
public class MylotActivity extends Activity {
	private ListViewForScrollView lv_lot;
	private PullToRefreshScrollView mPullToRefreshView;
	private TextView rl1_iv_right , tv_back ;
	private TextView myauction,lot_goods,i_lot,dele_c,nothing,dialog_yes,dialog_cancel;
	/**
	 * Flag is the active tab: 1 for the listings tab, 2 for the second tab; any other value makes
	 * refresh and resume do nothing. Page numbers start at 1. Each PageCount is the pagecount of
	 * that tab's last successful response and stays 0 until then.
	 */
	private int Flag = 1,PageCount_myauction,pageNum_myauction=1,PageCount_takenauction,pageNum_takenauction=1;
	/**
	 * Both lists grow across pages and are the same instances handed to the adapters, so clearing
	 * them here empties the visible rows once notifyDataSetChanged runs.
	 */
	private ArrayList<MyAuction> myauctions = new ArrayList<MyAuction>();
	private ArrayList<MyAuction> takenauctions = new ArrayList<MyAuction>();
	private MylotAdapter adapter_myauction;
	private MytakenlotAdapter adapter_takenauction;
	private String uid;
	/**
	 * Stays 0 until the first onPause, so the onResume right after onCreate does not repeat the
	 * first fetch; from then on every onResume reloads the current tab from page 1.
	 */
	private int active = 0;
	/**
	 * Holds the most recent cancel-confirmation dialog so its buttons can dismiss it; each delete
	 * click replaces it with a new one.
	 */
	private AlertDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mylot);

		initView();
		
	}

	/**
	 * Binds views, selects the first tab and requests its first page; listeners are attached only
	 * after that, and only when a uid exists.
	 */
	private void initView() {
		uid = CookieTask.getCookie("uid", MylotActivity.this);

		// A missing uid sends the user to login and finishes before any view is bound; the return
		// is needed because every later step uses the views and puts uid into the request
		// signatures.
		if(TextUtils.isEmpty(uid)){
			Intent intent = new Intent(MylotActivity.this,UserloginActivity.class);
			startActivity(intent);
    		MylotActivity.this.finish();
    		return;
		}
		nothing = (TextView) findViewById(R.id.nothing);
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		myauction = (TextView) findViewById(R.id.myauction); 
		lot_goods = (TextView) findViewById(R.id.lot_goods); 
		i_lot = (TextView) findViewById(R.id.i_lot); 
		lv_lot = (ListViewForScrollView) findViewById(R.id.lv_lot);
		mPullToRefreshView = (PullToRefreshScrollView) findViewById(R.id.main_pull_refresh_view);
		// Mode.BOTH enables both gestures: pull-down reloads page 1 and pull-up asks for the next
		// page.
		mPullToRefreshView.setMode(Mode.BOTH);
		resetView();
		// The listings tab starts highlighted in orange, matching Flag's initial value of 1.
		myauction.setTextColor(Color.rgb(242,98,0));
		
		loadData_myauction(pageNum_myauction,10);

		setOnClickListener();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 设置监听器
	 */
	private void setOnClickListener() {
		// The cookie is read again on each click rather than taken from the field, so a login or
		// logout on another screen is reflected here.
		rl1_iv_right.setOnClickListener(new OnClickListener() {
			private String uid;
			private Intent intent;

			@Override
			public void onClick(View arg0) {
				uid = CookieTask.getCookie("uid",
						MylotActivity.this);
				if (TextUtils.isEmpty(uid)) {
					intent = new Intent(MylotActivity.this, UserloginActivity.class);
				} else {
					intent = new Intent(MylotActivity.this, UsercenterActivity.class);
				}
				startActivity(intent);
			}
		});

		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MylotActivity.this.finish();
			}
		});

		mPullToRefreshView
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						// Pulling down restarts the active tab. The list is cleared and the
						// adapter notified before the request goes out, so old rows vanish at once
						// and the reply refills the list from page 1.
						switch (Flag) {
						case 1:
							myauctions.clear();
							if (adapter_myauction != null) adapter_myauction.notifyDataSetChanged();
							pageNum_myauction = 1;
							loadData_myauction(pageNum_myauction,10);
							break;
						case 2:
							takenauctions.clear();
							if (adapter_takenauction != null) adapter_takenauction.notifyDataSetChanged();
							pageNum_takenauction = 1;
							loadData_takenauction(pageNum_takenauction,10);
							break;

						default:
							break;
						}
						// The refresh indicator is closed immediately; the request is
						// asynchronous, so new rows appear later, when the parse callback runs.
						mPullToRefreshView.onRefreshComplete();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// Pulling up asks only for the next page of the active tab.
						switch (Flag) {
						case 1:
							
							// Paging stops once the current page has reached the server's
							// pagecount. For example, pagecount 3 with page 3 shows the toast,
							// while page 2 moves on to 3. Before any successful load the count is
							// 0, so every pull-up takes this branch.
							if(PageCount_myauction<=pageNum_myauction){
								Toast.makeText(MylotActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
								mPullToRefreshView.onRefreshComplete();
							}else{
								// The page number is advanced before the request; if that request
								// fails while this page is still current, the failure callback
								// steps it back, so the next pull asks for the same page again.
								pageNum_myauction++;
								loadData_myauction(pageNum_myauction,10);
								// This notify runs before the reply arrives; the new page's rows
								// show up when the parse method sets a fresh adapter.
								adapter_myauction.notifyDataSetChanged();
								mPullToRefreshView.onRefreshComplete();
							}
							break;
						case 2:
							// Same page-count check for the second tab, using its own counters.
							if(PageCount_takenauction<=pageNum_takenauction){
								Toast.makeText(MylotActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
								mPullToRefreshView.onRefreshComplete();
							}else{
								pageNum_takenauction++;
								loadData_takenauction(pageNum_takenauction,10);
								adapter_takenauction.notifyDataSetChanged();
								mPullToRefreshView.onRefreshComplete();
							}
							break;
						default:
							break;
						}
						mPullToRefreshView.onRefreshComplete();
					}
				});

		// Selecting a tab always reloads it from page 1, even when it is already the active tab.
		myauction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetView();
				myauction.setTextColor(Color.rgb(242,98,0));
				Flag = 1;
				myauctions.clear();
				if (adapter_myauction != null) adapter_myauction.notifyDataSetChanged();
				pageNum_myauction = 1;
				loadData_myauction(pageNum_myauction,10);
			}
		});

		lot_goods.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				resetView();
				lot_goods.setTextColor(Color.rgb(242,98,0));
				// Switching tabs reuses lv_lot; this tab's adapter replaces the listings adapter
				// once its first page has been parsed.
				Flag = 2;
				takenauctions.clear();
				if (adapter_takenauction != null) adapter_takenauction.notifyDataSetChanged();
				pageNum_takenauction = 1 ;
				loadData_takenauction(pageNum_takenauction,10);
			}
		});


		i_lot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//----------------------我要拍的上传拍卖流程
				Intent intent = new Intent(MylotActivity.this,UploadAuctionBeginActivity.class);
				startActivity(intent);
			}
		});
	}


	/*
	 * 将选项卡文字颜色重置为深灰色.
	 */
	protected void resetView() {
		myauction.setTextColor(Color.rgb(30,30,30));
		lot_goods.setTextColor(Color.rgb(30,30,30));
		i_lot.setTextColor(Color.rgb(30,30,30));
	}

	/**
	 * --------------------------------------加载数据:------------------------------------
	 */
	private void loadData_myauction(int page,int pagesize) {
		// Captured so the failure callback can tell whether the page number still refers to this
		// request.
		final int requestedPage = page;
		uid = CookieTask.getCookie("uid", MylotActivity.this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		// rtype 1 selects the listings; loadData_takenauction sends 2 to the same URL.
		params.addBodyParameter(new BasicNameValuePair("rtype", "1"));
		params.addBodyParameter(new BasicNameValuePair("page", page+""));
		params.addBodyParameter(new BasicNameValuePair("pagesize", pagesize+""));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// vcode is the MD5 of the concatenated MD5 digests of uid, rtype, source, page and
		// pagesize, in that order. The constant digests must stay in step with the rtype and
		// source values sent above.
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid)+Md5Utils.MD5("1")+Md5Utils.MD5("2")+Md5Utils.MD5(page+"")+Md5Utils.MD5(pagesize+""))));

		httpUtils.send(HttpMethod.POST, UrlPath.USER_MY_AUCTION,params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressDialog.getInstance().stopProgressDialog();
						// Rolls back an advanced page only if nothing has changed the counter
						// since. A failed page-3 request with the counter still at 3 goes back to
						// 2. If the tab was reset to 1 in the meantime, 3 no longer matches and
						// nothing changes. Page 1 is never decremented.
						if (requestedPage == pageNum_myauction && pageNum_myauction > 1) pageNum_myauction--;
						Toast.makeText(MylotActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						parseJson_myauction(arg0.result);
					}
				});
	}

	/**
	 * ------------------------------解析网络数据----------------------------
	 */
	private void parseJson_myauction(String result) {
		// The progress dialog is stopped first, so it closes whether parsing succeeds, the server
		// reports an error message, or an exception is thrown.
		ProgressDialog.getInstance().stopProgressDialog();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("status").equals("ok")) {
				// A missing pagecount, data array or item field throws JSONException and lands in
				// the catch, so one malformed item drops the whole page after earlier items were
				// already added.
				PageCount_myauction = jsonObject.getInt("pagecount");
				JSONArray goodArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < goodArray.length(); i++) {
					JSONObject object = (JSONObject) goodArray.get(i);
					String id = object.getString("id");
					String goodsname = object.getString("goodsname");
					String picpath = object.getString("picpath");
					String price = object.getString("price");
					String ownername = object.getString("name");
					String status = object.getString("status");
					String salemode = object.getString("salemode");
					String isvideo = object.getString("video");
					MyAuction goods = new MyAuction(id, goodsname, picpath, price,
							ownername,status,salemode,isvideo);
					// Items that contains() already finds, as judged by MyAuction's equals, are
					// skipped, so an overlapping page or a repeated reply does not add duplicate
					// rows.
					if (!myauctions.contains(goods)) {
						myauctions.add(goods);
					}
					
				}
				// An empty list hides the pull-to-refresh container and shows the placeholder text
				// instead.
				if(myauctions.size()>0){
					nothing.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
				}else{
					nothing.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
				}
					// A new adapter over the same accumulated list is set on every successful
					// parse, which also switches lv_lot to this tab's rows.
					adapter_myauction = new MylotAdapter(MylotActivity.this,
						myauctions);
				lv_lot.setAdapter(adapter_myauction);
			} else {
				// For a non-ok status the list and page count are left untouched and the server's
				// msg is shown.
				String msg = jsonObject.getString("msg");
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			ProgressDialog.getInstance().stopProgressDialog();
			e.printStackTrace();
			Toast.makeText(this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * ------------------------------加载数据----------------------------
	 */
	private void loadData_takenauction(int page,int pagesize) {
		// Captured for the same page rollback check as in the listings loader.
		final int requestedPage = page;
		uid = CookieTask.getCookie("uid", MylotActivity.this);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		// rtype 2 selects this tab's lots from the same endpoint the listings tab uses.
		params.addBodyParameter(new BasicNameValuePair("rtype", "2"));
		params.addBodyParameter(new BasicNameValuePair("page", page+""));
		params.addBodyParameter(new BasicNameValuePair("pagesize", pagesize+""));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// Same signature scheme as the listings request, with the digest of 2 in the rtype
		// position.
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid)+Md5Utils.MD5("2")+Md5Utils.MD5("2")+Md5Utils.MD5(page+"")+Md5Utils.MD5(pagesize+""))));

		httpUtils.send(HttpMethod.POST, UrlPath.USER_MY_AUCTION,params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressDialog.getInstance().stopProgressDialog();
						// Same rollback rule as the listings tab, applied to this tab's page
						// number.
						if (requestedPage == pageNum_takenauction && pageNum_takenauction > 1) pageNum_takenauction--;
						Toast.makeText(MylotActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						parseJson_takenauction(arg0.result);
					}
				});
	}

	/**
	 * ------------------------------解析网络数据----------------------------
	 */
	private void parseJson_takenauction(String result) {
		ProgressDialog.getInstance().stopProgressDialog();
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getString("status").equals("ok")) {
				PageCount_takenauction = jsonObject.getInt("pagecount");

				JSONArray goodArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < goodArray.length(); i++) {
					JSONObject object = (JSONObject) goodArray.get(i);

					String id = object.getString("id");
					String goodsname = object.getString("goodsname");
					String picpath = object.getString("picpath");
					String price = object.getString("price");
					String ownername = object.getString("name");
					String status = object.getString("status");
					// This tab also reads oprice, stored through the longer MyAuction constructor
					// and shown as the user's own price in MytakenlotAdapter.
					String myprice = object.getString("oprice");
					String salemode = object.getString("salemode");
					String isvideo = object.getString("video");
					MyAuction goods = new MyAuction(id, goodsname,
							picpath, price, ownername,status,myprice,salemode,isvideo);
					
					// Duplicates are skipped by MyAuction equality, as in the listings parser.
					if (!takenauctions.contains(goods)) {
						takenauctions.add(goods);
					}
				}

				if(takenauctions.size()>0){
					nothing.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
				}else{
					nothing.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
				}
					// A new adapter is set on each successful parse, switching lv_lot to this
					// tab's accumulated rows.
					adapter_takenauction = new MytakenlotAdapter(MylotActivity.this,
						takenauctions);
				lv_lot.setAdapter(adapter_takenauction);
			}else {
				String msg = jsonObject.getString("msg");
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ProgressDialog.getInstance().stopProgressDialog();
			Toast.makeText(this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Marks that the screen has been left, so the next onResume refreshes.
		active = 1 ;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On return, the active tab is cleared and refetched from page 1, so changes made on the
		// server while the user was away are picked up.
		if(active == 1){
			switch (Flag) {
			case 1:
				myauctions.clear();
				if (adapter_myauction != null) adapter_myauction.notifyDataSetChanged();
				pageNum_myauction = 1;
				loadData_myauction(pageNum_myauction,10);
				break;
			case 2:
				takenauctions.clear();
				if (adapter_takenauction != null) adapter_takenauction.notifyDataSetChanged();
				pageNum_takenauction = 1;
				loadData_takenauction(pageNum_takenauction,10);
				break;
				default:
					break;
			}
		}
	}

	/**
	 * ------------------------------我的拍卖适配器----------------------------
	 */
	public class MylotAdapter extends BaseAdapter {
		/**
		 * Adapter for the listings tab. It holds the activity's own myauctions list, so clears and
		 * removals made through the activity appear after notifyDataSetChanged.
		 */
		private Context context;
		private ArrayList<MyAuction> auctions;
		/**
		 * Reassigned on each getView call; the click handlers capture the row's goods instead, so
		 * they stay bound to the right item.
		 */
		private ViewHolder viewHolder = null;
		/**
		 * Every image state falls back to the same default logo, and decoded bitmaps are cached in
		 * memory and on disk.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.market_antique_default_logo) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.market_antique_default_logo)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.market_antique_default_logo) // 设置图片加载/解码过程中错误时候显示的图片
		.resetViewBeforeLoading(false) // 设置图片在下载前是否重置，复位
		.cacheInMemory(true) // 是否緩存都內存中
		.cacheOnDisk(true) // 是否緩存到sd卡上
		.considerExifParams(true) // 是否考慮JPEG图像EXIF参数（旋转，翻转）
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 设置图片的缩放方式
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.displayer(new SimpleBitmapDisplayer()) // 图片加载好后直接显示
		.handler(new Handler()) // 设置用户加载图片task(这里是UI线程)
		.build();
		
		/**
		 * ------------------------------构造方法--------------------------------------
		 */
		public MylotAdapter(Context context, ArrayList<MyAuction> auctions) {
			this.context = context;
			this.auctions = auctions;
		}

		@Override
		public int getCount() {
			return auctions.size();
		}

		@Override
		public Object getItem(int position) {
			return auctions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the position, so it shifts when items are removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a view is inflated and its children looked up only once, and the
			// holder then travels in the view's tag.
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(R.layout.mylot_adapter_item, null);
				viewHolder = new ViewHolder();
				viewHolder.auction_img = (ImageView) convertView
						.findViewById(R.id.auction_img);
				viewHolder.auction_index_name = (TextView) convertView
						.findViewById(R.id.auction_index_name);
				viewHolder.auction_index_class = (TextView) convertView
						.findViewById(R.id.auction_index_class);
				viewHolder.myauction_status_t = (TextView) convertView
						.findViewById(R.id.myauction_status_t);
				viewHolder.myauction_edit_t = (TextView) convertView
						.findViewById(R.id.myauction_edit_t);
				viewHolder.myauction_edit_l = (View) convertView
						.findViewById(R.id.myauction_edit_l);
				viewHolder.myauction_dete_t = (TextView) convertView
						.findViewById(R.id.myauction_dete_t);
				viewHolder.auction_index_money = (TextView) convertView
						.findViewById(R.id.auction_index_money);
				viewHolder.auction_index_detail = (TextView) convertView
						.findViewById(R.id.auction_index_detail);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final MyAuction goods = auctions.get(position);
			viewHolder.auction_index_name.setText(goods.getGoodsname());
			viewHolder.auction_index_class.setText("宝主：" + goods.getOwnername());
			viewHolder.auction_index_money.setText(goods.getPrice()+"元");
			/**
			 * 点击查看详情监听
			 */
			viewHolder.auction_index_detail.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only salemode 1 and 2 open a detail screen; any other value makes the click
					// do nothing. The picture extra key is fistPic for NowAuctionActivity and
					// firstPic for SevenAuctionActivity.
					if(goods.getSalemode().equals("1")) {//表示实时拍卖
						Intent intent = new Intent(context,NowAuctionActivity.class);
						intent.putExtra("gid", goods.getId()+"");
						intent.putExtra("fistPic", goods.getPicpath());
						startActivity(intent);
					}
					if(goods.getSalemode().equals("2")) {//表示7天无限时
						Intent intent = new Intent(context,SevenAuctionActivity.class);
						intent.putExtra("gid", goods.getId()+"");
						intent.putExtra("firstPic", goods.getPicpath());
						startActivity(intent);
					}
				}
			});
			/**
			 * 点击查看详情监听
			 */
			viewHolder.auction_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(goods.getSalemode().equals("1")) {//表示实时拍卖
						Intent intent = new Intent(context,NowAuctionActivity.class);
						intent.putExtra("gid", goods.getId()+"");
						intent.putExtra("fistPic", goods.getPicpath());
						startActivity(intent);
					}
					if(goods.getSalemode().equals("2")) {//表示7天无限时
						Intent intent = new Intent(context,SevenAuctionActivity.class);
						intent.putExtra("gid", goods.getId()+"");
						intent.putExtra("firstPic", goods.getPicpath());
						startActivity(intent);
					}
				}
			});
			// Tagging the image view with its URL lets the completion listener ignore a bitmap
			// that arrives after the view was recycled for another row.
			viewHolder.auction_img.setTag(goods.getPicpath());
			ImageLoader.getInstance().displayImage(goods.getPicpath(), viewHolder.auction_img, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// The bitmap is set only while the view is still tagged with this URL.
					if(view != null && view.getTag() != null && view.getTag().equals(imageUri)){
						super.onLoadingComplete(imageUri, view, loadedImage);
						((ImageView) view).setImageBitmap(loadedImage);
					}
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					// A toast appears for each failed image, so a page of broken images produces
					// one per row.
					Toast.makeText(context, "图片加载失败", Toast.LENGTH_SHORT).show();
				}
			});
			// status must be numeric; a non-numeric value throws NumberFormatException out of
			// getView.
			int type = Integer.parseInt(goods.getStatus());
			// All three controls are made visible first because a recycled row may have hidden
			// them for an earlier item. The checks below then hide what does not apply: status 1
			// hides edit and cancel, while statuses 2 and 3 hide only edit. Other values keep all
			// three controls and the previous status text.
			viewHolder.myauction_dete_t.setVisibility(View.VISIBLE);
			viewHolder.myauction_edit_t.setVisibility(View.VISIBLE);
			viewHolder.myauction_edit_l.setVisibility(View.VISIBLE);
			if (type == 1) {
				viewHolder.myauction_status_t.setText("拍卖中");
				viewHolder.myauction_edit_t.setVisibility(View.GONE);
				viewHolder.myauction_edit_l.setVisibility(View.GONE);
				viewHolder.myauction_dete_t.setVisibility(View.GONE);
			}
			if (type == 2) {
				viewHolder.myauction_status_t.setText("已拍出");
				viewHolder.myauction_edit_t.setVisibility(View.GONE);
				viewHolder.myauction_edit_l.setVisibility(View.GONE);
			}
			if (type == 3) {
				viewHolder.myauction_status_t.setText("拍卖结束");
				viewHolder.myauction_edit_t.setVisibility(View.GONE);
				viewHolder.myauction_edit_l.setVisibility(View.GONE);
			}
			viewHolder.myauction_dete_t.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Builder builder = new Builder(context);
					// Inflated through the activity's inflater; dele_c and the two buttons go into
					// activity fields and are rebound on each click.
					View convertView = getLayoutInflater().inflate(R.layout.dialog_deletebankcard, null);
					builder.setView(convertView);

					dele_c = (TextView) convertView.findViewById(R.id.dele_c);
					dele_c.setText("是否取消该拍卖？");
					dialog_yes = (TextView) convertView.findViewById(R.id.sure);
					dialog_cancel = (TextView) convertView.findViewById(R.id.cancel);
					dialog_yes.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog closes before the delete request, which completes in the
							// background.
							dialog.dismiss();
							HttpUtils httpUtils = new HttpUtils();
							RequestParams params = new RequestParams();
							String goodsid = goods.getId() ;
							params.addBodyParameter(new BasicNameValuePair("anid", goodsid));
							params.addBodyParameter(new BasicNameValuePair("source", "2"));
							// vcode is the MD5 of the source digest followed by the item id
							// digest.
							params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5("2")+Md5Utils.MD5(goodsid))));
							httpUtils.send(HttpMethod.POST, UrlPath.USER_DELETE_AN, params, new RequestCallBack<String>() {
								@Override
								public void onFailure(HttpException arg0, String arg1) {
									Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
									ProgressDialog.getInstance().stopProgressDialog();
								}
								
								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									ProgressDialog.getInstance().stopProgressDialog();
									try {
										JSONObject jsonObject = new JSONObject(arg0.result);
										if(jsonObject.getString("status").equals("ok")){
											Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
											// Removes the row's own item from the shared list,
											// then refreshes through the activity's listings
											// adapter.
											myauctions.remove(goods);
											adapter_myauction.notifyDataSetChanged();
											// When the list empties, the placeholder is shown; the
											// pull-to-refresh container stays visible.
											if(myauctions.size()<=0){
												nothing.setVisibility(View.VISIBLE);
											}
										}else{
											String msg = jsonObject.getString("msg");
											Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										ProgressDialog.getInstance().stopProgressDialog();
									}
								}
							});
						}
					});
					dialog_cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// show() both creates and displays the dialog; keeping it in the field lets
					// either button dismiss it.
					dialog = builder.show();
				}
			});
			viewHolder.myauction_edit_t.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {//修改图片视频拍卖
					// isvideo 0 opens the picture editor and 1 the video editor, both given the
					// item id; other values do nothing.
					if(goods.getIsvideo().equals("0")){//照片
						Intent intent = new Intent(context,EditAuctionPicActivity.class);
						intent.putExtra("id", goods.getId()+"");
						context.startActivity(intent);
					}
					if(goods.getIsvideo().equals("1")) {//视频
						Intent intent = new Intent(context,EditAuctionVideoActivity.class);
						intent.putExtra("id", goods.getId()+"");
						context.startActivity(intent);
					}
				}
			});
			return convertView;
		}

		/**
		 * Caches each row's child views; myauction_edit_l is a plain View shown and hidden
		 * together with the edit button.
		 */
		public class ViewHolder {
			ImageView auction_img;
			TextView auction_index_name, auction_index_class,
					myauction_status_t, myauction_edit_t,auction_index_detail;
			View myauction_edit_l;
			TextView myauction_dete_t, auction_index_money;
		}
		
	}
	
	/**
	 * ------------------------------我拍下的适配器----------------------------
	 */
	public class MytakenlotAdapter extends BaseAdapter {
		/**
		 * Adapter for the second tab over the activity's takenauctions list; each row shows the
		 * current price and the user's oprice.
		 */
		private Context context;
		private ArrayList<MyAuction> auctions;
		private ViewHolder viewHolder = null;
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.market_antique_default_logo) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.market_antique_default_logo)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.market_antique_default_logo) // 设置图片加载/解码过程中错误时候显示的图片
		.resetViewBeforeLoading(false) // 设置图片在下载前是否重置，复位
		.delayBeforeLoading(1000) // 下载前的延迟时间
		.cacheInMemory(true) // 是否緩存都內存中
		.cacheOnDisk(true) // 是否緩存到sd卡上
		.considerExifParams(true) // 是否考慮JPEG图像EXIF参数（旋转，翻转）
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 设置图片的缩放方式
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.displayer(new SimpleBitmapDisplayer()) // 图片加载好后直接显示
		.handler(new Handler()) // 设置用户加载图片task(这里是UI线程)
		.build();
		
		/**
		 * ------------------------------构造方法--------------------------------------
		 */
		public MytakenlotAdapter(Context context, ArrayList<MyAuction> auctions) {
			this.context = context;
			this.auctions = auctions;
		}

		@Override
		public int getCount() {
			return auctions.size();
		}

		@Override
		public Object getItem(int position) {
			return auctions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Same recycling pattern as the listings adapter, with its own row layout.
			if (null == convertView) {
				convertView = LayoutInflater.from(context).inflate(R.layout.mytakenlot_adapter_item, null);
				viewHolder = new ViewHolder();
				viewHolder.auction_img = (ImageView) convertView.findViewById(R.id.auction_img);
				viewHolder.auction_index_name = (TextView) convertView.findViewById(R.id.auction_index_name);
				viewHolder.auction_index_user = (TextView) convertView.findViewById(R.id.auction_index_user);
				viewHolder.auction_now_price = (TextView) convertView.findViewById(R.id.auction_now_price);
				viewHolder.auction_my_price = (TextView) convertView.findViewById(R.id.auction_my_price);
				viewHolder.myauction_status_t = (TextView) convertView.findViewById(R.id.myauction_status_t);
				viewHolder.myauction_seeorder_t = (TextView) convertView.findViewById(R.id.myauction_seeorder_t);
				viewHolder.myauction_go_t = (TextView) convertView.findViewById(R.id.myauction_go_t);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final MyAuction goods = auctions.get(position);
			
			viewHolder.auction_index_name.setText(goods.getGoodsname());
			viewHolder.auction_index_user.setText("宝主：" + goods.getOwnername());
			
			// The go button opens the same detail screens as the image, chosen by salemode.
			viewHolder.myauction_go_t.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(goods.getSalemode().equals("1")) {//表示实时拍卖
						Intent intent = new Intent(context,NowAuctionActivity.class);
						intent.putExtra("gid", goods.getId()+"");
						intent.putExtra("fistPic", goods.getPicpath());
						startActivity(intent);
					}
					if(goods.getSalemode().equals("2")) {//表示7天无限时
						Intent intent = new Intent(context,SevenAuctionActivity.class);
						intent.putExtra("gid", goods.getId()+"");
						intent.putExtra("firstPic", goods.getPicpath());
						startActivity(intent);
					}
				}
			});
			
			
			/**
			 * 点击查看详情监听
			 */
			viewHolder.auction_img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(goods.getSalemode().equals("1")) {//表示实时拍卖
						Intent intent = new Intent(context,NowAuctionActivity.class);
						intent.putExtra("gid", goods.getId()+"");
						intent.putExtra("fistPic", goods.getPicpath());
						startActivity(intent);
					}
					if(goods.getSalemode().equals("2")) {//表示7天无限时
						Intent intent = new Intent(context,SevenAuctionActivity.class);
						intent.putExtra("gid", goods.getId()+"");
						intent.putExtra("firstPic", goods.getPicpath());
						startActivity(intent);
					}
				}
			});
			
			// Same URL-tag check against recycled rows as in the listings adapter.
			viewHolder.auction_img.setTag(goods.getPicpath());
			ImageLoader.getInstance().displayImage(goods.getPicpath(), viewHolder.auction_img, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if(view != null && view.getTag() != null && view.getTag().equals(imageUri)){
						super.onLoadingComplete(imageUri, view, loadedImage);
						((ImageView) view).setImageBitmap(loadedImage);
					}
				}
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					Toast.makeText(context, "图片加载失败", Toast.LENGTH_SHORT).show();
				}
			});
			
			viewHolder.auction_now_price.setText("当前价格：" + goods.getPrice()+"元");
			viewHolder.auction_my_price.setText(goods.getMyprice()+"元");
			// Status 1 shows the go button and hides the order button; status 2 does the reverse.
			// Other numeric values change nothing, so a recycled row keeps the text and buttons of
			// the item it last showed.
			int type = Integer.parseInt(goods.getStatus());
			if (type == 1) {
				viewHolder.myauction_status_t.setText("正在拍卖");
				viewHolder.myauction_go_t.setVisibility(View.VISIBLE);
				viewHolder.myauction_seeorder_t.setVisibility(View.GONE);
			}
			if (type == 2) {
				viewHolder.myauction_status_t.setText("拍卖成功");
				viewHolder.myauction_seeorder_t.setVisibility(View.VISIBLE);
				viewHolder.myauction_go_t.setVisibility(View.GONE);
			}
			return convertView;
		}

		public class ViewHolder {
			ImageView auction_img;
			TextView auction_index_name,auction_index_user,auction_now_price,auction_my_price,
					myauction_status_t,myauction_seeorder_t,myauction_dete_t,myauction_go_t;
			View myauction_go_l;
		}
	}

}
