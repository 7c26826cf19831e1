/*
 * Shows the signed-in user's collected items as a paged list inside a pull-to-refresh scroll view,
 * and lets the user open an item or remove it from the collection. initView reads the uid from the
 * cookie and sends the user to the login screen when it is empty; onCreate then requests page 1
 * with ten items per page. Each POST response goes through parseJson, which appends new beans to
 * allCollections and attaches a fresh adapter over that same list. Pulling down, or resuming after
 * a pause, clears the list and restarts at page 1, while pulling up requests the next page as long
 * as pageNum is below the server's page count.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.mirevio.antique.bean.CollectionBean;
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

public class MycollectionActivity extends Activity {

	/**
	 * Chooses the pull-up behaviour; the pull-up handler only has a case for 1, the value it
	 * starts with.
	 */
	private static int Flag=1;
	private ListViewForScrollView lv_mycollection;
	private MycollectionAdapter adapter;
	private TextView tv_back;
	private TextView rl1_iv_right;
	private PullToRefreshScrollView mPullToRefreshView;
	/**
	 * Total pages from the response's "pagecount"; it stays 0 until a response succeeds, so an
	 * early pull-up tests 0 <= pageNum and shows the no-more-data toast.
	 */
	private int PageCount;
	private String uid;
	private TextView nothing;
	/**
	 * Last page requested: raised before each pull-up request, and lowered again in onFailure when
	 * that request fails.
	 */
	private int pageNum=1;
	/**
	 * One list shared by every adapter built in parseJson, so clearing or removing here changes
	 * what the attached adapter shows.
	 */
	private ArrayList<CollectionBean> allCollections =new ArrayList<CollectionBean>();
	private TextView dele_c;
	private TextView dialog_yes;
	private TextView dialog_cancel;
	/**
	 * Holds the confirm dialog shown last; the yes and cancel buttons of the current dialog
	 * dismiss it through this field.
	 */
	private AlertDialog dialog;
	/**
	 * Set to 1 on the first pause, so onResume reloads from page 1 on every later resume but not
	 * on the resume that follows onCreate.
	 */
	private int active = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mycollection);
		initView();
		// initView calls finish() when no uid is stored; returning here keeps the list request
		// from going out with an empty uid and leaves the listeners unset.
		if (isFinishing()) return;
		loadData(pageNum,10);
		setOnClickListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		// 从cookie中获取uid
		uid = CookieTask.getCookie("uid", MycollectionActivity.this);
		// With no uid the login screen opens and this activity closes.
		if(TextUtils.isEmpty(uid)){
			Intent intent = new Intent(MycollectionActivity.this,UserloginActivity.class);
			startActivity(intent);
			finish();
		}
		nothing = (TextView) findViewById(R.id.nothing);
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		lv_mycollection = (ListViewForScrollView) findViewById(R.id.lv_mycollection);
		
		mPullToRefreshView = (PullToRefreshScrollView) findViewById(R.id.main_pull_refresh_view);
		// BOTH turns on both pull directions, so both callbacks of OnRefreshListener2 below can
		// fire.
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void setOnClickListener() {
		rl1_iv_right.setOnClickListener(new View.OnClickListener() {
			private String uid;
			private Intent intent;

			@Override
			public void onClick(View arg0) {
				// The uid is read again on each click instead of taken from the field, so a login
				// or logout after onCreate decides between the login screen and the user center.
				uid = CookieTask.getCookie("uid", MycollectionActivity.this);
				if(TextUtils.isEmpty(uid)){
					intent = new Intent(MycollectionActivity.this,UserloginActivity.class);
				}else{
					intent = new Intent(MycollectionActivity.this,UsercenterActivity.class);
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
				// Clearing before page 1 is requested keeps rows from the old pages out of the
				// merged list, and the adapter is notified now so they vanish before the response
				// arrives.
				allCollections.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
				pageNum=1;
				loadData(pageNum, 10);
				mPullToRefreshView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				switch (Flag) {
				case 1:
					// Example: with PageCount 3 and pageNum 3 no request is sent; with pageNum 2
					// page 3 is requested and pageNum becomes 3 before the response comes back.
					if (PageCount <= pageNum) {
						Toast.makeText(MycollectionActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
						mPullToRefreshView.onRefreshComplete();
					} else {
						loadData(++pageNum, 10);
						adapter.notifyDataSetChanged();
						mPullToRefreshView.onRefreshComplete();
					}

					break;

				}
				// Called again after the switch, so the refresh indicator is reset even when Flag
				// has no matching case.
				mPullToRefreshView.onRefreshComplete();

			}

		});
	}

	private void loadData(int page, int pagesize) {
		// Kept so onFailure can tell whether the failed request is still the latest page asked
		// for.
		final int requestedPage = page;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("ctype", "1"));
		params.addBodyParameter(new BasicNameValuePair("page", page+""));
		params.addBodyParameter(new BasicNameValuePair("Pagesize",
				pagesize + ""));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// The check value is built from the uid, the ctype "1" and the source "2" sent in this
		// body: each is hashed, the three hashes are joined, and the result is hashed again.
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid) + Md5Utils.MD5("1")+ Md5Utils.MD5("2"))));

		httpUtils.send(HttpRequest.HttpMethod.POST,
				UrlPath.USER_MY_COLLECTION, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ProgressDialog.getInstance().stopProgressDialog();
						// Rolls back only when the failed request is the latest one and beyond
						// page 1, so the next pull-up asks for the same page again; a failed page
						// 3 request leaves pageNum at 2.
						if (requestedPage == pageNum && pageNum > 1) pageNum--;
						Toast.makeText(MycollectionActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						parseJson(arg0.result);
					}
				});

	}

	private void parseJson(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			// Any status other than "ok" shows the server's "msg" text and leaves the list and
			// page count as they were.
			if (status.equals("ok")) {
				PageCount = jsonObject.getInt("pagecount");
				JSONArray collectionArray = jsonObject.getJSONArray("data");
				for (int i = 0; i < collectionArray.length(); i++) {
					JSONObject object = (JSONObject) collectionArray.get(i);
					String id = object.getString("collectid");
					String name = object.getString("name");
					String pracount = object.getString("pracount");
					String picpath = object.getString("picpath");
					String material = object.getString("material");
					String gid = object.getString("gid");
					String selecttype = object.getString("selecttype");
					String salemode = object.getString("salemode");
					CollectionBean goods = new CollectionBean(id, name,picpath, pracount, material,selecttype, gid, salemode);
					// Whether a repeated entry from an overlapping page is skipped depends on how
					// CollectionBean defines equals.
					if (!allCollections.contains(goods)) {
						allCollections.add(goods);
					}
				}
				// An empty list shows the "nothing" text and hides the scroll view; otherwise the
				// reverse.
				if (allCollections.size() > 0) {
					nothing.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
				} else {
					nothing.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
				}
				// A new adapter is attached on each successful page over the same list, so the
				// field always refers to the attached adapter that the pull handlers and the
				// cancel callback notify.
				adapter = new MycollectionAdapter(MycollectionActivity.this,allCollections);
				lv_mycollection.setAdapter(adapter);
			} else {
				String msg = jsonObject.getString("msg");
				Toast.makeText(MycollectionActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
			
			ProgressDialog.getInstance().stopProgressDialog();
		} catch (Exception e) {
			e.printStackTrace();
			ProgressDialog.getInstance().stopProgressDialog();
			Toast.makeText(MycollectionActivity.this, "数据加载失败，请检查网络联接", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Draws each CollectionBean as a row with image, name, material and popularity, and wires the
	 * image to a detail screen and the cancel text to a confirm dialog. As an inner class it calls
	 * the activity's startActivity and getLayoutInflater and writes its dialog fields.
	 */
	public class MycollectionAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<CollectionBean> collections;
		/**
		 * Overwritten on each getView call; the click listeners capture the row's bean, not this
		 * holder.
		 */
		private ViewHolder viewHolder = null;
		
		/**
		 * One default logo serves for loading, empty URI and failure; RGB_565 with power-of-two
		 * downsampling keeps bitmaps small, and images are cached in memory and on disk.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.market_antique_default_logo).showImageForEmptyUri(R.drawable.market_antique_default_logo)
		.showImageOnFail(R.drawable.market_antique_default_logo).resetViewBeforeLoading(false)
		.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer())
		.handler(new Handler()).build();
		public class ViewHolder {
			ImageView collection_img;
			TextView collection_index_name;
			TextView collection_index_class;
			TextView collection_index_people;
			TextView mycollection_cancel;
		}

		public MycollectionAdapter(Context context,ArrayList<CollectionBean> collects) {
			this.context = context;
			this.collections=collects;
		}

		@Override
		public int getCount() {
			return collections.size();
		}

		@Override
		public Object getItem(int position) {
			return collections.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// A new row is inflated only when no recycled view is passed in; otherwise its holder
			// comes back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.mycollection_adapter_item, null);
				viewHolder=new ViewHolder();
				viewHolder.collection_img = (ImageView) convertView.findViewById(R.id.collection_img);
				viewHolder.collection_index_name = (TextView) convertView.findViewById(R.id.collection_index_name);
				viewHolder.collection_index_class = (TextView) convertView.findViewById(R.id.collection_index_class);
				viewHolder.mycollection_cancel = (TextView) convertView.findViewById(R.id.mycollection_cancel);
				viewHolder.collection_index_people = (TextView) convertView.findViewById(R.id.collection_index_people);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final CollectionBean goods = collections.get(position);
			viewHolder.collection_index_people.setText("人气  " + goods.getPracount());
			viewHolder.collection_index_name.setText(goods.getName());
			viewHolder.collection_index_class.setText("分类："+ goods.getMaterial());
			
			// The URL tag lets the listener check the view still belongs to this row: a recycled
			// view gets a new tag, so a late result for the old URL is not drawn.
			viewHolder.collection_img.setTag(goods.getPicpath());
			ImageLoader.getInstance().displayImage(goods.getPicpath(), viewHolder.collection_img,options,new SimpleImageLoadingListener(){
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
			
			viewHolder.collection_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// selecttype "1" opens the antique detail, "3" the show detail, and "2" picks
					// an auction screen by salemode "1" or "2"; any other value does nothing. The
					// extra keys differ per target and must stay as spelled unless the target
					// screen changes too.
					if(goods.getSelecttype().equals("1")){
						 Intent intent= new Intent(context,AntiqueDetailInfoActivity.class);
						 intent.putExtra("goodId", goods.getGid()+"");
						 intent.putExtra("firstPic", goods.getPicpath());
						 startActivity(intent);
					}
					if(goods.getSelecttype().equals("3")){
						Intent intent= new Intent(context,ShowdetailActivity.class);
						intent.putExtra("id", goods.getGid()+"");
						startActivity(intent);
					}
					if(goods.getSelecttype().equals("2")){
						if(goods.getSalemode().equals("1")){
							Intent intent= new Intent(context, NowAuctionActivity.class);
							intent.putExtra("gid", goods.getGid()+"");
							intent.putExtra("fistPic", goods.getPicpath());
							startActivity(intent);
						}
						if(goods.getSalemode().equals("2")){
							Intent intent= new Intent(context,SevenAuctionActivity.class);
							intent.putExtra("gid", goods.getGid()+"");
							intent.putExtra("firstPic", goods.getPicpath());
							startActivity(intent);
						}
					}
				}
			});
			
			viewHolder.mycollection_cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The confirm dialog reuses the dialog_deletebankcard layout, replacing its
					// question text.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					View dialog_convert_view = getLayoutInflater().inflate(R.layout.dialog_deletebankcard, null);
					builder.setView(dialog_convert_view);
					dele_c = (TextView) dialog_convert_view.findViewById(R.id.dele_c);

					dele_c.setText("是否取消该收藏？");
					dialog_yes = (TextView) dialog_convert_view.findViewById(R.id.sure);
					dialog_cancel = (TextView) dialog_convert_view.findViewById(R.id.cancel);
					dialog_yes.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The dialog closes first, and the result is reported only by toast
							// and list update.
							dialog.dismiss();
							HttpUtils httpUtils = new HttpUtils();
							RequestParams params = new RequestParams();
							String goodsid = goods.getId();
							params.addBodyParameter(new BasicNameValuePair("collectid", goodsid));
							params.addBodyParameter(new BasicNameValuePair("source", "2"));
							// Built like the list check value: the collect id and source "2" are
							// each hashed, joined, and hashed again.
							params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(goodsid) + Md5Utils.MD5("2"))));
							httpUtils.send(HttpRequest.HttpMethod.POST, UrlPath.USER_CANCEL_COLLECTION, params, new RequestCallBack<String>() {
								
								@Override
								public void onFailure(HttpException arg0, String arg1) {
									Toast.makeText(context, "取消收藏失败", Toast.LENGTH_SHORT).show();
									ProgressDialog.getInstance().stopProgressDialog();
								}
								@Override
								public void onSuccess(ResponseInfo<String> arg0) {
									ProgressDialog.getInstance().stopProgressDialog();
									try {
										JSONObject jsonObject = new JSONObject(arg0.result);
										String status = jsonObject.getString("status");
										if(status.equals("ok")){
											Toast.makeText(context, "取消收藏成功", Toast.LENGTH_SHORT).show();
											// Removes the bean captured when this row was drawn,
											// then redraws through the attached adapter.
											allCollections.remove(goods);
											adapter.notifyDataSetChanged();
											// Only the empty-state text is shown when the last
											// entry goes; the scroll view keeps its visibility.
											if(allCollections.size()<=0)nothing.setVisibility(View.VISIBLE);
										}else {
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

					dialog_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					// show() returns the dialog, stored before any button can be pressed, so both
					// handlers dismiss this one.
					dialog = builder.show();
				}
			});
			
			return convertView;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		active=1;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each return after a pause clears the list and fetches again from page 1.
		if(active==1){
			allCollections.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			pageNum=1;
			loadData(pageNum, 10);
		}
	}

}
