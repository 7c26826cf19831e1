/*
 * Shows a paged list of videos fetched from the server. onCreate sizes the large header image and
 * requests page 1; pulling down requests page 1 again and pulling up requests the next page. Each
 * request is an xUtils POST whose success callback hands the JSON text to parseJson, which fills
 * the header slot from the first item of page 1 and appends the rest to allVideos. allVideos is
 * the same list the grid adapter reads, and pageNum and PageCount together decide whether another
 * page may be fetched. Tapping the header or a grid image opens PlayVideoActivity with the video
 * path, picture and share URL.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import com.mirevio.antique.bean.ShowVideoBean;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.view.NoScrollGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ShowVideoActivity extends Activity{
	//返回
	private TextView tv_back;
	//ScrollView
	private PullToRefreshScrollView mPullToRefreshView;
	//右侧按钮(个人中心)
	private TextView rl1_iv_right;
	//全部视频GridView
	private NoScrollGridView gv_showvideo;
	/**
	 * Shown instead of the scroll view when allVideos is empty after a successful parse.
	 */
	private TextView nothing;
	/**
	 * Total page count from the server's pagecount field; it stays 0 until a first successful
	 * response, so a pull-up before then takes the no-more-data branch because 0 <= 1.
	 */
	private int PageCount;
	/**
	 * Built when a response is parsed while pageNum is 1; a pull-up only reaches the branch that
	 * notifies it after a successful parse has set PageCount, and the first such parse happens
	 * with pageNum 1.
	 */
	private ShowVideoAdapter adapter;
	
	/**
	 * 初始化DisplayImageOptions参数
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.show_16_9) //设置图片在下载期间显示的图片 
	.showImageForEmptyUri(R.drawable.show_16_9)// 设置图片Uri为空或是错误的时候显示的图片  
	.showImageOnFail(R.drawable.show_16_9) // 设置图片加载/解码过程中错误时候显示的图片  
	.resetViewBeforeLoading(false)  // default设置图片在加载前是否重置、复位  
	.cacheInMemory(true) // default设置下载的图片是否缓存在内存中  
	.cacheOnDisk(true) // default设置下载的图片是否缓存在SD卡中  
	.considerExifParams(true) // default  
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // default设置图片以如何的编码方式显示  
	.bitmapConfig(Bitmap.Config.RGB_565) // default设置图片的解码类型  
	.displayer(new SimpleBitmapDisplayer()) // default  
	.handler(new Handler()) // default 
	.build(); // 创建配置过得DisplayImageOption对象  
	//第一个视频布局控件
	private ImageView show_index_img_one;
	private TextView show_index_name_one;
	private TextView show_index_time_one;
	
	/**
	 * Grid items in arrival order, without the header item; the adapter keeps a reference to this
	 * same list, so clearing or appending here changes what the grid shows once it is notified.
	 */
	private ArrayList<ShowVideoBean> allVideos;
	/**
	 * Highest page requested so far, starting at 1 and stepped back when a further page fails.
	 */
	private int pageNum = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allVideos = new ArrayList<ShowVideoBean>();
		/**
		 * 去掉标题栏
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.showvideo);
		
		//初始化控件
		initView();
		show_index_img_one = (ImageView) findViewById(R.id.show_index_img_one);
		show_index_name_one = (TextView) findViewById(R.id.show_index_name_one);
		show_index_time_one = (TextView) findViewById(R.id.show_index_time_one);
		
		//设置图片大小
		LayoutParams pagerparams  = new LayoutParams(GlobalParams.SCREENWIDTH-60,(GlobalParams.SCREENWIDTH-60)*9/16);
		// The 30-pixel margins on each side use up the 60 pixels taken off the screen width just
		// above; e.g. SCREENWIDTH 1080 gives a 1020 x 573 image, since 1020*9/16 rounds down.
		pagerparams.leftMargin=30;
		pagerparams.rightMargin=30;
		pagerparams.topMargin=10;
		show_index_img_one.setLayoutParams(pagerparams);
		
		//加载数据
		loadData(pageNum, 10);
		//设置监听器
		setOnClickListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		nothing = (TextView) findViewById(R.id.nothing);
		//返回
		tv_back = (TextView) findViewById(R.id.tv_back);
		//个人中心
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		//GridView
		gv_showvideo = (NoScrollGridView) findViewById(R.id.gv_showvideo);
		//ScrollView
		mPullToRefreshView = (PullToRefreshScrollView) findViewById(R.id.main_pull_refresh_view);
		// BOTH enables the pull-down and pull-up callbacks of the listener registered in
		// setOnClickListener.
		mPullToRefreshView.setMode(Mode.BOTH);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	/**
	 * 设置监听器
	 */
	private void setOnClickListener() {
		// 点击右侧按钮
		rl1_iv_right.setOnClickListener(new OnClickListener() {
			private Intent intent;
			private String uid;
			@Override
			public void onClick(View v) {
				// 首先取出cookie里面的id
				uid = CookieTask.getCookie("uid", ShowVideoActivity.this);
				// An empty or missing uid cookie sends the user to login, any other value to the
				// user center.
				if (TextUtils.isEmpty(uid)) {
					intent = new Intent(ShowVideoActivity.this,UserloginActivity.class);
				}else{
					intent = new Intent(ShowVideoActivity.this,UsercenterActivity.class);
				}
				startActivity(intent);
			}
		});
		//点击返回按钮
		tv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowVideoActivity.this.finish();
			}
		});
		
		//下拉刷新、上拉加载更多
		this.mPullToRefreshView.setOnRefreshListener(new OnRefreshListener2() {
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Clearing first lets page 1 rebuild the list from scratch; parseJson then sees
				// pageNum 1, refills the header and binds a new adapter over the same list.
				allVideos.clear();
				pageNum = 1;
				//加载数据
				loadData(pageNum,10);
				// The indicator is closed at once, without waiting for the asynchronous response.
				mPullToRefreshView.onRefreshComplete();
			}
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// pageNum is the last page requested. A further page is requested only while
				// pageNum is below the server's pagecount.
				if(PageCount<=pageNum){
					Toast.makeText(ShowVideoActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
					mPullToRefreshView.onRefreshComplete();
				}else{
					// The pre-increment makes pageNum the page being requested before the request
					// goes out, so onFailure and parseJson compare against the new value; e.g.
					// pageNum 2 with PageCount 5 requests page 3.
					loadData(++pageNum,10);
					adapter.notifyDataSetChanged();
					mPullToRefreshView.onRefreshComplete();
				}
			}
		});
		
	}
	/**
	 * 加载数据
	 */
	private void loadData(final int page, int pagesize) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The body carries the page, the page size, a fixed source of 2 and vcode, the MD5 of
		// MD5("2") followed by MD5 of the page number, so vcode differs for every page.
		params.addBodyParameter(new BasicNameValuePair("page", page+""));
		params.addBodyParameter(new BasicNameValuePair("Pagesize", pagesize+""));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5("2")
				+ Md5Utils.MD5(page+""))));
		// The callback runs asynchronously, so loadData returns before any data has arrived.
		httpUtils.send(HttpMethod.POST, UrlPath.SHOW_VIDEO, params,
				new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// On network failure the dialog is dismissed and the list stays as it was;
						// pageNum steps back so the failed page is requested again.
						if (page > 1 && page == pageNum) {
							pageNum--;
						}
						ProgressDialog.getInstance().stopProgressDialog();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// parseJson reads the pageNum field rather than page, so it handles the
						// response as belonging to the latest requested page.
						parseJson(responseInfo.result);
					}
				});
	}
	/**
	 * 解析数据
	 */
	private void parseJson(String result) {
		try {
			//解析json数据
			JSONObject jsonObject = new JSONObject(result);
			// A missing status throws, and the catch below treats that like a refused page.
			String status = jsonObject.getString("status");
			if (status.equals("ok")) {
				PageCount = jsonObject.getInt("pagecount");
				/**
				 * 视频数据
				 */
				JSONArray mtgoodArray = jsonObject.getJSONArray("data");
				// Each item must carry all six fields; a missing one throws, ends the loop through
				// the catch, and leaves the items added so far in allVideos without notifying the
				// adapter.
				for (int i = 0; i < mtgoodArray.length(); i++) {
					JSONObject object = (JSONObject) mtgoodArray.get(i);
					String name = object.getString("name");
					String video = object.getString("video");
					String time = object.getString("time");
					String pic = object.getString("pic");
					String column = object.getString("column");
					String shareurl = object.getString("shareurl");
					//将数据填充到ShowVideoBean
					final ShowVideoBean showvideo = new ShowVideoBean(name, video, time, pic, shareurl, column);
					// The first item of the first page fills the large header slot and is not added
					// to the grid; every other item reaches allVideos.
					if(i==0 && pageNum==1){
						show_index_name_one.setText(showvideo.getName());
						show_index_time_one.setText(showvideo.getColumn());
						ImageLoader.getInstance().displayImage(showvideo.getPic(), show_index_img_one, options,new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								show_index_img_one.setImageBitmap(loadedImage);
							}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view, failReason);
							}
						});
						show_index_img_one.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(ShowVideoActivity.this, PlayVideoActivity.class);
								intent.putExtra("path", showvideo.getVideo());
								intent.putExtra("pic", showvideo.getPic());
								intent.putExtra("shareurl", showvideo.getShareurl());
								//跳转
								startActivity(intent);
							}
						});
					}else{
						// Items already present, as judged by ShowVideoBean.equals, are not added
						// twice.
						if (!allVideos.contains(showvideo)) {
							allVideos.add(showvideo);
						}
					}
					
				}
				// Visibility depends only on the grid items, so a page-1 response holding one item
				// fills the header, yet it hides the scroll view and shows the empty text.
				if(allVideos.size()>0){
					nothing.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
				}else{
					nothing.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
				}
				// Page 1 gets a fresh adapter bound to allVideos; later pages only notify the
				// existing one.
				if(pageNum == 1){
					adapter = new ShowVideoAdapter(ShowVideoActivity.this, allVideos);
					gv_showvideo.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
			}else{
				// A further page that the server refused is requested again on the next pull-up.
				if (pageNum > 1) {
					pageNum--;
				}
				// The server's msg text is shown to the user as a toast.
				String msg = jsonObject.getString("msg");
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
			// The progress dialog is dismissed on both the ok and the refused path.
			ProgressDialog.getInstance().stopProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
			// A parse error rolls pageNum back like a refused page, so the next pull-up asks for
			// the same page again.
			if (pageNum > 1) {
				pageNum--;
			}
			ProgressDialog.getInstance().stopProgressDialog();
		}
	}
	
	/**
	 * Grid adapter that reads directly from the list it is given, which is allVideos, so its count
	 * follows that list's size at each layout.
	 */
	public class ShowVideoAdapter extends BaseAdapter{

		private Context context;
		private ArrayList<ShowVideoBean> allvideos;
		/**
		 * A single holder field that each getView call reassigns before using it.
		 */
		private ViewHolder viewHolder = null;
		public ShowVideoAdapter(Context context,
				ArrayList<ShowVideoBean> allvideos) {
			this.context = context;
			this.allvideos = allvideos;
		}

		@Override
		public int getCount() {
			return allvideos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * 初始化DisplayImageOptions参数
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.show_16_9) //设置图片在下载期间显示的图片 
		.showImageForEmptyUri(R.drawable.show_16_9)// 设置图片Uri为空或是错误的时候显示的图片  
		.showImageOnFail(R.drawable.show_16_9) // 设置图片加载/解码过程中错误时候显示的图片  
		.resetViewBeforeLoading(false)  // default设置图片在加载前是否重置、复位  
		.cacheInMemory(true) // default设置下载的图片是否缓存在内存中  
		.cacheOnDisk(true) // default设置下载的图片是否缓存在SD卡中  
		.considerExifParams(true) // default  
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // default设置图片以如何的编码方式显示  
		.bitmapConfig(Bitmap.Config.RGB_565) // default设置图片的解码类型  
		.displayer(new SimpleBitmapDisplayer()) // default  
		.handler(new Handler()) // default 
		.build(); // 创建配置过得DisplayImageOption对象 
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Child views are looked up once per inflated row and kept in a holder stored as
				// the row's tag, so recycled rows skip findViewById.
				convertView = LayoutInflater.from(context).inflate(R.layout.showvideo_adapter_item, null);
				viewHolder = new ViewHolder();
				viewHolder.show_index_img = (ImageView) convertView.findViewById(R.id.show_index_img);
				viewHolder.show_index_name = (TextView) convertView.findViewById(R.id.show_index_name);
				viewHolder.show_index_time = (TextView) convertView.findViewById(R.id.show_index_time);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final ShowVideoBean thisvideo = allvideos.get(position);
			viewHolder.show_index_name.setText(thisvideo.getName());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The time field holds seconds; appending three zeros turns it into milliseconds, e.g.
			// 1500000000 becomes 1500000000000, and a non-numeric time throws
			// NumberFormatException.
			long lcc = Long.parseLong(thisvideo.getTime()+"000");
			Date date = new Date(lcc);
			String time = sdf.format(date);
			viewHolder.show_index_time.setText(thisvideo.getColumn());
			// The image URL is stored as the view's tag so the load callback can tell whether a
			// recycled view still belongs to this item.
			viewHolder.show_index_img.setTag(thisvideo.getPic());
			ImageLoader.getInstance().displayImage(thisvideo.getPic(), viewHolder.show_index_img, options,new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// A finished load is applied only while the view's tag still equals its URL; a
					// view since rebound to another item keeps that item's image.
					if(view.getTag() !=null && view.getTag().equals(imageUri)){
						super.onLoadingComplete(imageUri, view, loadedImage);
						((ImageView) view).setImageBitmap(loadedImage);
					}
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
				}
			});
			// Each bind installs a new listener that captures this item, replacing the listener
			// left by the view's previous item.
			viewHolder.show_index_img.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PlayVideoActivity.class);
					intent.putExtra("path", thisvideo.getVideo());
					intent.putExtra("pic", thisvideo.getPic());
					intent.putExtra("shareurl", thisvideo.getShareurl());
					//跳转
					startActivity(intent);
				}
			});
			return convertView;
		}
		/**
		 * Holds a row's child views so getView can rebind a recycled row without searching its
		 * layout again.
		 */
		public class ViewHolder{
			ImageView show_index_img;  //视频图片
			TextView show_index_name;  //视频名称
			TextView show_index_time;  //视频栏目
			LinearLayout wrap_box;
		}
		
	}
}
