/*
 * Shows the logged-in user's own treasures in a paged grid inside a pull-to-refresh scroll view,
 * loading ten items per page by POST and parsing each JSON reply into MtGoods objects. All loaded
 * items go into one shared list, and every adapter built after a page arrives wraps that same
 * list. A down-pull, or a resume after a pause, clears the list and reloads page 1. An up-pull
 * requests the next page until the server's page count is reached. Pressing manage sets the static
 * typeFlag to 2, and rows then offer a delete that posts a removal and drops the item from the
 * list.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.mirevio.antique.bean.MtGoods;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.Md5Utils;
import com.mirevio.antique.utils.ProgressDialog;
import com.mirevio.antique.view.NoScrollGridView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MytreasureActivity extends Activity{
	private TextView rl1_iv_right;//首页图片按钮
	private TextView tv_back;
	private TextView mytreasure_upload;//上传宝藏图片
	private TextView mytreasure_manage;//管理宝藏
	private NoScrollGridView gv_mytreasure;//GridView展示我的宝藏
	/**
	 * Last page requested, starting at 1; it is raised before a load-more request and lowered
	 * again in onFailure if that page fails.
	 */
	private int pageNum = 1;//当前页码
	/**
	 * The same instance is passed to every new adapter, so clearing or removing here changes the
	 * grid once notifyDataSetChanged runs.
	 */
	private ArrayList<MtGoods> allAntiques = new ArrayList<MtGoods>();//GridViewData
	/**
	 * Assigned only here in this class, so onPullUpToRefresh always takes its case 1 branch.
	 */
	private static int Flag = 1;//判断是否加载更多
	/**
	 * A value of 2 means manage mode, where rows show their delete controls; because it is static
	 * it outlives an instance, so onResume and onDestroy set it back to 1.
	 */
	private static int typeFlag = 1;//判断是否是删除
	private MytreasureAdapter adapter;//适配器
	private PullToRefreshScrollView mPullToRefreshView;//自定义上拉加载更多的View
	/**
	 * Holds 0 until the first successful reply, so an up-pull before then reports no more data,
	 * since 0 <= pageNum.
	 */
	private int PageCount;//总页数
	private TextView nothing;//当为空的时候显示
	private String uid;//用户ID
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); //去除action title
		setContentView(R.layout.mytreasure);		
		
		initView();
		// initView finishes the activity when no uid cookie exists; returning here skips the first
		// load and the listener setup in that case.
		if (isFinishing()) return;
		loadData(pageNum, 10);
		
		setOnClickListener();
	}
	/**初始化控件**/
	private void initView() {
		uid = CookieTask.getCookie("uid", this);
		// With an empty uid the login screen opens and this activity finishes, but the view
		// lookups below still run.
		if(TextUtils.isEmpty(uid)){
			Intent intent = new Intent(this,UserloginActivity.class);
			this.startActivity(intent);
			finish();
		}
		nothing = (TextView) findViewById(R.id.nothing);
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		mytreasure_upload = (TextView) findViewById(R.id.mytreasure_upload);
		mytreasure_manage = (TextView) findViewById(R.id.mytreasure_manage);
		gv_mytreasure = (NoScrollGridView) findViewById(R.id.gv_mytreasure);
		mPullToRefreshView = (PullToRefreshScrollView) findViewById(R.id.main_pull_refresh_view);
		// BOTH enables the down-pull that reloads and the up-pull that loads the next page.
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);//设置上拉状态
	}
	/**对控件设置事件**/
	private void setOnClickListener() {
		
		rl1_iv_right.setOnClickListener(new View.OnClickListener() {
			private Intent intent;
			private String uid;
			@Override
			public void onClick(View arg0) {
				/**
				 * 获取cookie判断当前用户是否登录
				 * */
				uid = CookieTask.getCookie("uid", MytreasureActivity.this);
				if(TextUtils.isEmpty(uid)){//如果用户没有登录
					intent = new Intent(MytreasureActivity.this,UserloginActivity.class);//登录页面
				}else{//如果用户已经登录
					intent = new Intent(MytreasureActivity.this,UsercenterActivity.class);//用户中心
				}
				MytreasureActivity.this.startActivity(intent);
			}
		});
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MytreasureActivity.this.finish();
			}
		});
		mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {// 滚动事件监听
					/**
					 * 下拉时调用的函数
					 * */
							@Override
							public void onPullDownToRefresh(
									PullToRefreshBase<ScrollView> refreshView) {
								// The grid empties at once, and loadData is asynchronous, so the
								// spinner is closed before the new data arrives.
								allAntiques.clear();//清空数据
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								pageNum = 1;//重新设置页为1
								loadData(pageNum,10);//重新加载10条数据
								mPullToRefreshView.onRefreshComplete();//刷新完成
							}
					/**
					 * 上拉时调用的函数
					 * */
							@Override
							public void onPullUpToRefresh(
									PullToRefreshBase<ScrollView> refreshView) {
								switch (Flag) {
								case 1:
									// Example: with PageCount 3 and pageNum 3 only the toast
									// shows; with pageNum 2 it becomes 3 before page 3 is
									// requested.
									if (PageCount <= pageNum) {
										Toast.makeText(MytreasureActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
										mPullToRefreshView.onRefreshComplete();//刷新完成
										break;
									}else{//如果数据没有全部加载完毕，加载更多数据
										loadData(++pageNum, 10);//重新加载10条数据
										adapter.notifyDataSetChanged();//从新设置adapter数据源
										mPullToRefreshView.onRefreshComplete();//刷新完成
										break;
									}
								}
								// Runs after the switch in every case, so the spinner closes even
								// when an earlier branch already closed it.
								mPullToRefreshView.onRefreshComplete();//刷新完成
							}
						});
		//上传宝贝
		mytreasure_upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MytreasureActivity.this,UploadTreasureBeginActivity.class);//跳转上传宝贝页面
				MytreasureActivity.this.startActivity(intent);
			}
		});
		//管理宝贝
		mytreasure_manage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//让删除可见	
				mytreasure_manage.setTextColor(Color.rgb(242, 98, 2));
				// After the notify, getView rebuilds visible rows with the manage area shown and a
				// delete handler attached.
				typeFlag = 2;
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	/**加载GridView数据**/
	private void loadData(final int page,int pagesize) {
		// Re-read on every call, so the request uses the current login cookie rather than the
		// value from initView.
		uid = CookieTask.getCookie("uid", this);//从cookie中拿到用户的ID
		HttpUtils httpUtils = new HttpUtils();//创建HttpUtils对象
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid",uid));
		params.addBodyParameter(new BasicNameValuePair("page",page+""));//当前页码
		params.addBodyParameter(new BasicNameValuePair("Pagesize",pagesize+""));//每页的条数
		params.addBodyParameter(new BasicNameValuePair("source",2+""));//android边
		// The digest covers uid, page and source but not Pagesize; for page 3 it is
		// MD5(MD5(uid)+MD5("3")+MD5("2")).
		params.addBodyParameter(new BasicNameValuePair("vcode",Md5Utils.MD5(Md5Utils.MD5(uid)+Md5Utils.MD5(page+"")+Md5Utils.MD5(2+""))));//验证码
		httpUtils.send(HttpRequest.HttpMethod.POST,UrlPath.USER_TREASURE_LIST , params, new RequestCallBack<String>(){
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Rolls back only when the failed page is still the current one and above
						// 1: a failed page 3 leaves pageNum at 2, so the next up-pull asks for
						// page 3 again.
						if (page > 1 && page == pageNum) {
							pageNum--;
						}
						ProgressDialog.getInstance().stopProgressDialog();//隐藏进度条
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						parseJson(arg0.result);
					}});
	}
	/**解析JSON**/
	private void parseJson(String result) {
		// Dismissed first, so the progress dialog closes whether or not parsing succeeds.
		ProgressDialog.getInstance().stopProgressDialog();//隐藏进度条
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			if (jsonObject.getString("status").equals("ok")) {
				// Replaced by each reply, so the up-pull limit follows the latest server count.
				this.PageCount = jsonObject.getInt("pagecount");
				JSONArray mtgoodArray = jsonObject.getJSONArray("data");
				for(int i=0;i < mtgoodArray.length();i++){
					JSONObject object = (JSONObject) mtgoodArray.get(i);//对象
					String mtgid = object.getString("id");//宝贝ID
					String mtgname = object.getString("name");//宝贝名称
					String mtgpicpath = object.getString("picpath");//宝贝路径
					String isvideo = object.getString("video");//是否视频展示
					// The count arrives as a string; a non-numeric value throws, the catch below
					// shows the failure toast, and items added earlier in this loop stay in the
					// list.
					int counts = Integer.parseInt(object.getString("count"));//宝贝是否已经卖出
					MtGoods goods = new MtGoods(mtgid,mtgname,mtgpicpath,isvideo,counts);//具体宝贝对象
					// Whether a repeated item is skipped depends on how MtGoods defines equals.
					if(!allAntiques.contains(goods)){
						allAntiques.add(goods);//将数据添加至列表
					}
				}

				if(allAntiques.size() > 0){
					nothing.setVisibility(View.GONE);//如果gridview 不为空隐藏为空的View
					mPullToRefreshView.setVisibility(View.VISIBLE);
				}else{
					nothing.setVisibility(View.VISIBLE);//显示为空的View
					mPullToRefreshView.setVisibility(View.GONE);
				}
				// A new adapter is built for every successful page over the shared list, and it
				// replaces the field that the pull and delete handlers notify.
				adapter = new MytreasureAdapter(this,allAntiques);//创建适配器
				gv_mytreasure.setAdapter(adapter);//赋值适配器
			}else{
		    	// The list and adapter stay unchanged; if msg is absent, the JSONException is
		    	// caught below.
		    	String msg = jsonObject.getString("msg");//获取错误信息
		    	Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		    }
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "数据加载失败", Toast.LENGTH_SHORT).show();
			ProgressDialog.getInstance().stopProgressDialog();//隐藏进度条
		}
		
	}
	
	
	
	/**
	 * Shared by every row; it holds the most recently shown confirmation, which the yes and cancel
	 * handlers dismiss.
	 */
	private AlertDialog dialog;
	private TextView dele_c;
	private TextView dialog_yes;
	private TextView dialog_cancel;
	/**
	 * Assigned on every getView call, whether from a new inflate or from a recycled view's tag.
	 */
	private MytreasureAdapter.ViewHolder holder;
	
	/**
	 * Binds the shared MtGoods list to grid cells and reads its fields from the enclosing
	 * activity.
	 */
	public class MytreasureAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<MtGoods> goodsList;

	private DisplayImageOptions options;
	public MytreasureAdapter(Context context,ArrayList<MtGoods> goodsList){
		this.context = context;
		this.goodsList = goodsList;
		
		// The default logo covers loading, empty URIs and failures; RGB_565 decodes with two bytes
		// per pixel, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.market_antique_default_logo) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.market_antique_default_logo)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.market_antique_default_logo) // 设置图片加载或解码过程中发生错误显示的图片
		.resetViewBeforeLoading(false) // 设置图片在下载前是否重置，复位
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 设置图片以如何的编码方式显示
		.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
		.displayer(new SimpleBitmapDisplayer()) // 直接显示
		.handler(new Handler()) // 接收图片
		.build();
	}
	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		// getView reads items straight from goodsList, so these return fixed values.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Recycled cells reuse the child views cached in their tag, avoiding another inflate and
		// set of lookups.
		if(convertView == null){
			convertView = View.inflate(context, R.layout.mytreasure_adapter_item, null);
			holder = new ViewHolder();
			holder.treasure_wrap_box=(LinearLayout) convertView.findViewById(R.id.treasure_wrap_box);
			holder.mytreasure_name=(TextView) convertView.findViewById(R.id.mytreasure_name);
			holder.mytreasure_dele_l=(LinearLayout) convertView.findViewById(R.id.mytreasure_dele_l);
			holder.mytreasure_edit_l=(LinearLayout) convertView.findViewById(R.id.mytreasure_edit_l);
			holder.mytreasure_img=(ImageView) convertView.findViewById(R.id.mytreasure_img);
			holder.manage = (LinearLayout) convertView.findViewById(R.id.manage);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		//商品对象赋值
		final MtGoods goods = goodsList.get(position);
		
		String isSold = "";
		// Only a count of exactly 0 adds the sold marker: a name "A" with count 0 shows "A(已卖出)",
		// and any other count shows "A".
		if (goods.getCount()==0) {
			isSold = "(已卖出)";
		}
		holder.mytreasure_name.setText(goods.getMtgname()+isSold);
		//异步加载器加载宝贝图片，海报图片
		holder.mytreasure_img.setTag(goods.getMtgpicpath());
		ImageLoader.getInstance().displayImage(goods.getMtgpicpath(), holder.mytreasure_img,
				options, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						if (holder.mytreasure_img.getTag() != null
								&& holder.mytreasure_img.getTag().equals(imageUri)) {
							super.onLoadingComplete(imageUri, view,
									loadedImage);
							holder.mytreasure_img.setImageBitmap(loadedImage);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri,
							View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						Toast.makeText(context, "图片加载失败", Toast.LENGTH_SHORT).show();
					}
				});
		/**
		 * 编辑对应宝贝
		 * */
		holder.mytreasure_edit_l.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//根据是否是视频展示跳转
				if (goods.getIsvideo().equals("0")) {
					Intent intent=new Intent(context,EditTreasurePicActivity.class);//编辑图片宝贝
					intent.putExtra("id", goods.getMtgid()+"");
					context.startActivity(intent);
				}
				
				if(goods.getIsvideo().equals("1")){
					Intent intent=new Intent(context,EditTreasureVideoActivity.class);//编辑视频宝贝
					intent.putExtra("id", goods.getMtgid()+"");
					context.startActivity(intent);
				}
			}
		});
		
		holder. mytreasure_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,AntiqueDetailInfoActivity.class);
				intent.putExtra("goodId", goods.getMtgid()+"");//宝贝ID传入宝贝详情
				intent.putExtra("firstPic", goods.getMtgpicpath());
				// Request code 0; on return, onPause has already set active, so onResume reloads
				// the list.
				startActivityForResult(intent, 0);
			}
		});
		/**
		 * 删除对应宝贝
		 * */
		if (typeFlag == 2){
			holder.manage.setVisibility(View.VISIBLE);
			holder.mytreasure_dele_l.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					//创建提示选择对话框
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					// Inflated with the activity's inflater into a new view for each dialog.
					View convertView = getLayoutInflater().inflate(R.layout.dialog_deletebankcard, null);
					builder.setView(convertView);//设置View
					//初始化控件
					dele_c = (TextView) convertView.findViewById(R.id.dele_c);
					dele_c.setText("是否确认删除该宝贝？");
					dialog_yes = (TextView) convertView.findViewById(R.id.sure);
					dialog_cancel = (TextView) convertView.findViewById(R.id.cancel);
					
					dialog_yes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Closed before the request is sent, so the user cannot confirm twice
							// from this dialog.
							dialog.dismiss();
							HttpUtils httpUtils2 = new HttpUtils();
							RequestParams params2 = new RequestParams();
							String goodsid=goods.getMtgid();
							params2.addBodyParameter(new BasicNameValuePair("mtid",goodsid));
							params2.addBodyParameter(new BasicNameValuePair("source",2+""));
							// Unlike the list request, the source digest comes first here:
							// MD5(MD5("2")+MD5(goodsid)).
							params2.addBodyParameter(new BasicNameValuePair("vcode",Md5Utils.MD5(Md5Utils.MD5(2+"")+Md5Utils.MD5(goodsid))));
							httpUtils2.send(HttpRequest.HttpMethod.POST, UrlPath.USER_DELETE_MYTREASURE, params2, new RequestCallBack<String>(){
								@Override
								public void onFailure(HttpException arg0, String arg1) {
									Toast.makeText(MytreasureActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
									ProgressDialog.getInstance().stopProgressDialog();//隐藏进度条
								}

								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									ProgressDialog.getInstance().stopProgressDialog();//隐藏进度条		
									JSONObject jsonObject2;
									try {
										jsonObject2 = new JSONObject(arg0.result);
										if (jsonObject2.getString("status").equals("ok")) {
											Toast.makeText(MytreasureActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
											// Removes this row's object from the shared list, then
											// refreshes; the empty view appears once nothing is
											// left.
											allAntiques.remove(goods);
											adapter.notifyDataSetChanged();//刷新适配器
											if(allAntiques.size() <= 0){
												nothing.setVisibility(View.VISIBLE);//显示为空的View
											}
										}else{
									    	String msg = jsonObject2.getString("msg");
									    	Toast.makeText(MytreasureActivity.this, msg, Toast.LENGTH_SHORT).show();
									    }
									} catch (JSONException e) {
										e.printStackTrace();
										ProgressDialog.getInstance().stopProgressDialog();//隐藏进度条
									}
								}});
						}
					});
					dialog_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog = builder.show();
				}
			});
		}
		return convertView;
	}
	/**
	 * Caches a cell's child views in its tag so recycled cells skip findViewById.
	 */
	class ViewHolder{
		LinearLayout manage;
		LinearLayout treasure_wrap_box;
		TextView mytreasure_name;
		LinearLayout mytreasure_dele_l;
		LinearLayout mytreasure_edit_l;
		ImageView mytreasure_img;
	}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// typeFlag is static, so it is reset here to keep manage mode out of a later instance.
		typeFlag = 1;
	}
	/**
	 * Stays 0 until the first pause, so the first onResume after onCreate does not load page 1 a
	 * second time.
	 */
	private int active=0;

	@Override
	protected void onPause() {
		super.onPause();
		active=1;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Returning from any other screen, such as upload, edit or detail, clears the list, leaves
		// manage mode, restores the default text color and reloads page 1.
		if(active==1){
			allAntiques.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			pageNum = 1;
			typeFlag = 1;
			mytreasure_manage.setTextColor(Color.rgb(30, 30, 30));
			loadData(pageNum, 10);
		}
	}
	
	
	
}
