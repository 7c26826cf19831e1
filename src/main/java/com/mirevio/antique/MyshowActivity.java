/*
 * Shows the signed-in user's own show entries as a paged, pull-to-refresh list, with actions to
 * view, edit, delete and upload them. onCreate checks the uid cookie through initView. loadData
 * then posts a signed page request, and parseJson appends the response's items to the shared
 * allshows list and binds them to a fresh MyshowAdapter. Pull-down clears the list and reloads
 * page 1; pull-up requests the next page while pageNum is below the server's pagecount; coming
 * back from another screen reloads page 1. The static typeFlag, switched to 2 by the manage
 * button, makes each row reveal its edit and delete controls, and a confirmed delete removes the
 * row from the same list once the server answers ok.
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
import com.mirevio.antique.bean.SwGoods;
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

public class MyshowActivity<holder> extends Activity {
	
	private  com.mirevio.antique.view.ListViewForScrollView lv_myshow;
	/**
	 * Single list shared with the adapter by reference, so clearing, adding or removing here is
	 * what the list shows after notifyDataSetChanged.
	 */
	private  ArrayList<SwGoods> allshows;
	private  MyshowAdapter adapter;
	private AlertDialog.Builder builder;
	/**
	 * Update/cancel dialog built and shown by initView.
	 */
	private AlertDialog dialog;
	private TextView update;
	private TextView cancel;
	private TextView dele_c,dialog_yes;
	private TextView dialog_cancel;
	/**
	 * Most recently shown delete-confirmation dialog; both of its buttons dismiss it through this
	 * field.
	 */
	private AlertDialog dialog_d;
	/**
	 * Reassigned by each getView call to the holder of the row being bound.
	 */
	private MyshowAdapter.ViewHolder holder;
	private TextView nothing;
	/**
	 * Static, so it is shared across instances and read by the adapter: 2 means edit mode, where
	 * rows show their isshow controls; onDestroy and onResume put it back to 1.
	 */
	private static int typeFlag=1;
	/**
	 * Set to 1 in onPause and not reset, so every onResume after a pause reloads page 1; the first
	 * onResume finds 0 and leaves loading to onCreate.
	 */
	private int active=0;
	private int num;
	/**
	 * Total pages from the last successful response's pagecount; stays 0 until a response arrives.
	 */
	private int PageCount;
	private String uid;
	private TextView  myshow_manage,myshow_upload;
	private PullToRefreshScrollView  mPullToRefreshView;
	/**
	 * Pull-up only requests another page while this is 1.
	 */
	private static int Flag=1;
	/**
	 * Last page requested: loadData is called with it, pull-up pre-increments it, and a failed
	 * request for it rolls it back.
	 */
	private int pageNum=1;
	private TextView rl1_iv_right,tv_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		allshows=new ArrayList<SwGoods>();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myshow);
		initView();
		// initView finishes the activity when there is no uid cookie; returning here skips the
		// request and listener setup for a closing activity.
		if (isFinishing()) return;
		// The request is asynchronous, so this returns before the response; parseJson fills
		// PageCount later in the callback.
		loadData(pageNum,10);
		num=PageCount;
		setOnClickListener();
		
	}
	/***
	 * 方法：onDestroy()
	 *
	 * 继承关系：Activity
	 *
	 * 说明：把分类索引的flag置1，使得每次进来时都是从不在编辑模式开始
	 *
	 **/
	protected void onDestroy() {
		super.onDestroy();
		typeFlag = 1;
	};
	/***
	 * 方法：onPause()
	 *
	 * 继承关系：Activity
	 *
	 * 说明：用于在跳转到编辑和详情页面时再回到本页面让数据刷新
	 *
	 **/
	protected void onPause() {
		super.onPause();
		active=1;
		
	};
	/***
	 * 方法：onResume()
	 *
	 * 继承关系：Activity
	 *
	 * 说明：用于刷新本页的数据
	 *
	 **/
	protected void onResume() {
		super.onResume();
		if (active==1) {
			pageNum=1;
			// Emptying and notifying first shows an empty list while page 1 reloads; adapter stays
			// null until the first successful parse.
			allshows.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// Leaves edit mode: getView stops forcing isshow visible, and the manage label returns
			// to its dark normal colour.
			typeFlag=1;
			myshow_manage.setTextColor(Color.rgb(30,30,30));
			loadData(pageNum,10);
		}
	};
	private void setOnClickListener() {
		
		// Account button reads the uid cookie on each click, so a login made in the meantime leads
		// to the user centre instead of the login screen.
		rl1_iv_right.setOnClickListener(new View.OnClickListener() {

			private Intent intent;
			private String uid;
		
			@Override
			public void onClick(View v) {
				
				uid=CookieTask.getCookie("uid",MyshowActivity.this);
				if (TextUtils.isEmpty(uid)) {
					intent=new Intent(MyshowActivity.this, UserloginActivity.class);
				} else {
					intent=new Intent(MyshowActivity.this, UsercenterActivity.class);	
				}
				startActivity(intent);
			}
		
		});
		
		tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Restarting from page 1 needs an empty list; otherwise parseJson's duplicate
				// check would skip reloaded items and stale rows would remain.
				allshows.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				pageNum = 1;
				loadData(pageNum,10);
				// Runs right after the request is started, so the refresh indicator closes before
				// the data returns.
				mPullToRefreshView.onRefreshComplete();				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				switch (Flag) {
				case 1:
					// Example: with pagecount 3 and pageNum 3 the no-more-data toast is shown;
					// with pageNum 2, page 3 is requested and pageNum becomes 3. While PageCount
					// is still 0, pull-up only shows the toast.
					if (PageCount <= pageNum) {
						Toast.makeText(MyshowActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
						mPullToRefreshView.onRefreshComplete();
					} else {
						// pageNum advances before the request; onFailure rolls it back so the next
						// pull retries the same page.
						loadData(++pageNum,10);
						adapter.notifyDataSetChanged();
						mPullToRefreshView.onRefreshComplete();
					}
					break;
				default:
					break;
				}
				mPullToRefreshView.onRefreshComplete();
			}
        });

 		// Enters edit mode by highlighting the label orange, setting typeFlag to 2 and rebinding
 		// the rows so getView makes each row's isshow visible.
 		myshow_manage.setOnClickListener(new View.OnClickListener() {
 			

 			@Override
			public void onClick(View v) {
 				myshow_manage.setTextColor(Color.rgb(242, 98, 2));
 				typeFlag=2;
 				if (adapter != null) {
 					adapter.notifyDataSetChanged();
 				}
			}
		}); 		
 		 		
		myshow_upload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyshowActivity.this, UploadShowStep1Activity.class);
				startActivity(intent);
				
			}
		});
		
		// Buttons of the dialog shown from initView: update opens UpdateBoxStep1Activity, cancel
		// only dismisses it.
		update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyshowActivity.this,UpdateBoxStep1Activity.class);
				startActivity(intent);
				
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				
			}
		});
	}
	/***
	 * 方法：initView()
	 *
	 * 继承关系：
	 *
	 * 说明：验证是否已经登录，然后实例化组件
	 *
	 **/
	private void initView() {
		uid=CookieTask.getCookie("uid", this);
		if (TextUtils.isEmpty(uid)) {
			Intent intent=new Intent(this, UserloginActivity.class);
			startActivity(intent);
			// finish() does not leave this method, so the views below are still looked up;
			// onCreate checks isFinishing afterwards.
			finish();
		}
		nothing=(TextView) findViewById(R.id.nothing);
		tv_back=(TextView) findViewById(R.id.tv_back);
		rl1_iv_right=(TextView) findViewById(R.id.rl1_iv_right);
		lv_myshow=(ListViewForScrollView) findViewById(R.id.lv_myshow);
		myshow_manage=(TextView) findViewById(R.id.myshow_manage);
		myshow_upload=(TextView) findViewById(R.id.myshow_upload);
		
		// The dialog_updatebox layout is inflated once, and builder.show() displays it at once, so
		// it appears when the screen opens; its buttons get listeners in setOnClickListener.
		builder=new AlertDialog.Builder(MyshowActivity.this);
		View inflate=getLayoutInflater().inflate(R.layout.dialog_updatebox, null);
		builder.setView(inflate);
		update=(TextView) inflate.findViewById(R.id.update);
		cancel=(TextView) inflate.findViewById(R.id.cancel);
		dialog=builder.show();
		mPullToRefreshView = (PullToRefreshScrollView) findViewById(R.id.main_pull_refresh_view);
		// BOTH enables pull-down and pull-up, which the two OnRefreshListener2 callbacks handle.
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		
	}
	/***
	 * 方法：loadData(int, int)
	 *
	 * 继承关系：
	 *
	 * 说明：加载达人秀的数据，然后将其解析出来放到list里待用，然后走适配器
	 *
	 **/
	private void loadData(int page,int pagesize) {
		// Captured so the failure callback can tell whether pageNum still refers to this request.
		final int requestedPage = page;
		// Re-read on every call, so the current cookie value is sent.
		uid=CookieTask.getCookie("uid", this);
		HttpUtils utils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("page", page+""));
		params.addBodyParameter(new BasicNameValuePair("pagesize", pagesize+""));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// vcode is the MD5 of the concatenated MD5s of uid, the source value "2", page and
		// pagesize, in that order; changing any sent value or the order changes the digest.
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid)+Md5Utils.MD5("2")+Md5Utils.MD5(page+"")+Md5Utils.MD5(pagesize+""))));
		utils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_MYSHOW_LIST, params,  new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ProgressDialog.getInstance().stopProgressDialog();
				// Example: pull-up moved pageNum from 2 to 3 and the page-3 request fails, so
				// pageNum returns to 2 and the next pull asks for page 3 again; a failed page 1
				// leaves pageNum at 1.
				if (requestedPage == pageNum && pageNum > 1) pageNum--;
				Toast.makeText(MyshowActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				// parseJson stops the progress dialog itself before parsing.
				parseJson(responseInfo.result);
				
				
			}
		});
		
	}
	/***
	 * 方法：parseJson(String)
	 *
	 * 继承关系：
	 *
	 * 说明：解析json数据，然后去去除重复数据
	 *
	 **/
	private void parseJson(String result) {
		ProgressDialog.getInstance().stopProgressDialog();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			// Any status other than ok shows the server's msg and leaves the list and adapter
			// unchanged.
			String status=jsonObject.getString("status");
			if (status.equals("ok")) {
				// A missing key or wrong type throws JSONException, and the catch below turns it
				// into a toast; items added before the failing element stay in the list.
				PageCount=jsonObject.getInt("pagecount");
				JSONArray swgoodArray=jsonObject.getJSONArray("data");
				for (int i = 0; i < swgoodArray.length(); i++) {
					JSONObject object=(JSONObject) swgoodArray.get(i);
					String swgid=object.getString("id");
					String swgname=object.getString("topic");
					String swgpicpath=object.getString("picpath");
					String swgmaterial=object.getString("material");
					String swgvtime=object.getString("vdolength");
					String swgpeople=object.getString("total");
					SwGoods swGoods=new SwGoods(swgid, swgname, swgvtime, swgpicpath, swgpeople, swgmaterial);
					// Entries equal by SwGoods equality are skipped, so overlapping pages add no
					// second row.
					if (!allshows.contains(swGoods)) {
						allshows.add(swGoods);
					}
				}
				// An empty result, such as page 1 with zero items, hides the scroll view and shows
				// the nothing view instead.
				if (allshows.size() >0) {
					nothing.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
				}else {
					nothing.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
				}
				// Each success creates a new adapter over the same allshows list, which is why
				// other code checks adapter for null before notifying.
				adapter=new MyshowAdapter(MyshowActivity.this, allshows);
				lv_myshow.setAdapter(adapter);
			} else {
				String msg=jsonObject.getString("msg");
				Toast.makeText(MyshowActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
			
			
		} catch (Exception e) {
			ProgressDialog.getInstance().stopProgressDialog();
			e.printStackTrace();
			Toast.makeText(MyshowActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
		}
		
	}
	/*******************************************************
	 *
	 *MyshowAdapter 我的达人秀适配器自定义类
	 *
	 **************************************************************/
	public class MyshowAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<SwGoods> allshow;
		/**
		 * Shared display options: the 16:9 placeholder for loading, empty URI and failure, memory
		 * and disk caching, power-of-two downsampling, and RGB_565 at two bytes per pixel instead
		 * of four.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.show_16_9)
		.showImageForEmptyUri(R.drawable.show_16_9)
		.showImageOnFail(R.drawable.show_16_9)
		.resetViewBeforeLoading(false)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.handler(new Handler())
		.build();
		@Override
		public int getCount() {
			// Counts the list given to the constructor, which is the activity's allshows.
			return allshow.size();
		}
		public MyshowAdapter(Context context, ArrayList<SwGoods> allshow) {
			this.context = context;
			this.allshow = allshow;
		}
		@Override
		public Object getItem(int position) {
			// Rows are bound straight from allshow by position in getView, so these accessors
			// carry no data.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
				
				// Child views are looked up once per inflated row; a recycled convertView brings
				// its ViewHolder back through the tag.
				if (convertView == null) {

					convertView = View.inflate(context, R.layout.myshow_adapter_item,null);

					holder = new ViewHolder();

					holder.show_index_name = (TextView) convertView.findViewById(R.id.show_index_name);
					holder.show_index_class = (TextView) convertView.findViewById(R.id.show_index_class);
					holder.show_index_time = (TextView) convertView.findViewById(R.id.show_index_time);
					holder.show_index_people = (TextView) convertView.findViewById(R.id.show_index_people);
					holder.myshow_img=(ImageView) convertView.findViewById(R.id.myshow_img);
					holder.myshow_dele_t=(TextView) convertView.findViewById(R.id.myshow_dele_t);
					holder.isshow=(LinearLayout) convertView.findViewById(R.id.isshow);
					holder.myshow_edit_t=(TextView) convertView.findViewById(R.id.myshow_edit_t);
					convertView.setTag(holder);
					
				} else {

					holder = (ViewHolder) convertView.getTag();

				}
				
				// Final so the click listeners below capture this row's entry instead of a
				// position that may point elsewhere after the list changes.
				final SwGoods goods = allshow.get(position);
				holder.show_index_name.setText(goods.getSwgname());
				holder.show_index_class.setText("分类："+goods.getSwgmaterial());
				holder.show_index_time.setText("视频时间 "+goods.getSwgvtime()+"秒 ");
				holder.show_index_people.setText("人气 "+goods.getSwgpeople());
				
				// The tag records the URL this view should now show; onLoadingComplete sets the
				// bitmap only when the tag still equals the loaded URI, so a recycled row does not
				// get an earlier item's image.
				holder.myshow_img.setTag(goods.getSwgpicpath());
		 		ImageLoader.getInstance().displayImage(goods.getSwgpicpath(),holder.myshow_img,options,new SimpleImageLoadingListener(){
					
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						
						if (holder.myshow_img.getTag()!= null && holder.myshow_img.getTag().equals(imageUri)) {
							
							super.onLoadingComplete(imageUri, view, loadedImage);
							holder.myshow_img.setImageBitmap(loadedImage);
						}
					};
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						// Each failed image load shows its own toast.
						Toast.makeText(context, "图片加载失败", Toast.LENGTH_SHORT).show();
					};
					

				
				});

			// Detail and edit screens both receive the entry's id as the string extra "id".
			holder.myshow_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent =new Intent(context, ShowdetailActivity.class);
					intent.putExtra("id", goods.getSwgid()+"");
					context.startActivity(intent);
					
				}
			});
			holder.myshow_edit_t.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent =new Intent(context, EditShowActivity.class);
					intent.putExtra("id", goods.getSwgid()+"");
					context.startActivity(intent);
				}
			});
				holder.myshow_dele_t.setOnClickListener(new View.OnClickListener() {
				
				
					@Override
					public void onClick(View v) {
						// A new confirmation dialog is built on each click, and the shared dele_c,
						// dialog_yes and dialog_cancel fields are pointed at this dialog's views.
						AlertDialog.Builder builder=new AlertDialog.Builder(context);
						View inflate=getLayoutInflater().inflate(R.layout.dialog_deletebankcard, null);
						builder.setView(inflate);
						dele_c=(TextView) inflate.findViewById(R.id.dele_c);
						dele_c.setText("是否确认删除该秀宝？");
						dialog_yes=(TextView) inflate.findViewById(R.id.sure);
						dialog_cancel=(TextView) inflate.findViewById(R.id.cancel);
						dialog_yes.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The dialog is dismissed before the request is sent, and the
								// request goes on without it.
								dialog_d.dismiss();
								HttpUtils utils=new HttpUtils();
								RequestParams params=new RequestParams();
								String goodsid=goods.getSwgid();
								params.addBodyParameter(new BasicNameValuePair("swid", goodsid));
								params.addBodyParameter(new BasicNameValuePair("source", "2"));
								// Here vcode is the MD5 of MD5("2") followed by MD5(goodsid), and
								// no uid is sent.
								params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5("2")+Md5Utils.MD5(goodsid))));
								utils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_MYSHOW_DELETE, params,  new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException arg0, String arg1) {
										Toast.makeText(MyshowActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
										ProgressDialog.getInstance().stopProgressDialog();
									}

									@Override
									public void onSuccess(ResponseInfo<String> responseInfo) {
										ProgressDialog.getInstance().stopProgressDialog();
										try {
											JSONObject jsonObject=new JSONObject(responseInfo.result);
											String status=jsonObject.getString("status");
											if (status.equals("ok")) {
												Toast.makeText(MyshowActivity.this, "删除成功",Toast.LENGTH_SHORT).show();
												// Removes the entry by SwGoods equality from
												// allshows, which is also the adapter's list, then
												// rebinds; when the last row goes, the nothing view
												// is shown.
												allshows.remove(goods);
												adapter.notifyDataSetChanged();
												if (allshows.size() <= 0) {
													nothing.setVisibility(View.VISIBLE);
												}
											}else {
												String msg=jsonObject.getString("msg");
												Toast.makeText(MyshowActivity.this, msg, Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
											ProgressDialog.getInstance().stopProgressDialog();
										}
										
									}
								});
							}
						});
						dialog_cancel.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								dialog_d.dismiss();
							}
						});
						// show() assigns dialog_d before either button can be tapped, so both
						// listeners dismiss this dialog.
						dialog_d=builder.show();
						
					}
				});
				
			// Only edit mode changes isshow here; with typeFlag 1 its visibility stays as the
			// layout or the recycled view left it.
			if (MyshowActivity.typeFlag == 2) {
					holder.isshow.setVisibility(View.VISIBLE);
				}
			
			return convertView;
		}
		
		/**
		 * Child views of one row, kept in that row's tag.
		 */
		class ViewHolder {
			TextView show_index_name,show_index_class,show_index_time,show_index_people;
			ImageView myshow_img;
			TextView myshow_dele_t,myshow_edit_t;
			LinearLayout isshow;
		}
	}
}
