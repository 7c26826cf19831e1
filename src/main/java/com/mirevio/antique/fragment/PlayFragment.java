/*
 * Shows the user's collected items in eight fixed slots and reloads them on every resume.
 * loadCollections posts a request whose reply reaches the handler with what 130. The handler
 * rebuilds playColections from the rs array and calls showCollections, which fills the first slots
 * in list order, hides the rest and picks the hint text from the login state. The add button opens
 * the login page or the add page with the current list, and a tap on a slot opens a search for
 * that slot's item.
 */
package com.mirevio.antique.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mirevio.antique.AddAntiqueActivity;
import com.mirevio.antique.PlaySearchActivity;
import com.mirevio.antique.R;
import com.mirevio.antique.UserloginActivity;
import com.mirevio.antique.bean.PlayCollection;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.global.UrlPath;
import com.mirevio.antique.task.CookieTask;
import com.mirevio.antique.utils.HttpNetUtils;
import com.mirevio.antique.utils.Md5Utils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述: 玩碎片页面, 用户收藏的器物(最多八个)
 */
@SuppressLint("HandlerLeak")
public class PlayFragment extends Fragment {
	private View view;
	private ImageButton ib_add;
	private TextView tv_disk_text;
	/**
	 * Image and text arrays are index-aligned, and slot i shows element i of playColections.
	 */
	private ImageView[] ivs = new ImageView[8];
	private TextView[] tvs = new TextView[8];
	private ArrayList<PlayCollection> playColections = new ArrayList<PlayCollection>();
	/**
	 * HttpNetUtils posts 100 or 101 when the request fails or the reply is not JSON; the handler
	 * drops those, so the slots keep showing the previous list.
	 */
	private final int collectionPlayFlag = 130;

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.add_play_default_logo)
			.showImageForEmptyUri(R.drawable.add_play_default_logo)
			.showImageOnFail(R.drawable.add_play_default_logo)
			.cacheInMemory(true).cacheOnDisk(true).build();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != collectionPlayFlag) {
				return;
			}
			try {
				JSONObject jsonObject = (JSONObject) msg.obj;
				// The list is cleared before the status is read, so a non-ok reply empties every
				// slot. If parsing fails partway, the list keeps only the items read so far and
				// the screen is not redrawn.
				playColections.clear();
				if (jsonObject.getString("status").equals("ok")) {
					JSONArray array = jsonObject.getJSONArray("rs");
					// Every entry of rs is kept, but showCollections displays only the first
					// eight.
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						playColections.add(new PlayCollection(object.getString("gid"),
								object.getString("gtype"), object.getString("gname"),
								object.getString("gpic")));
					}
				}
				showCollections();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_play, null);
		// A broadcast with this action goes out each time the view is created, before the views
		// are looked up.
		Intent intent = new Intent();
		intent.setAction("com.mirevio.antique.playfragment");
		getActivity().sendBroadcast(intent);
		GlobalParams.CURRENT_FRAGMENT = "play";
		initView();
		setOnClickListener();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从添加器物页面回来时重新加载
		loadCollections();
	}

	private void initView() {
		ib_add = (ImageButton) view.findViewById(R.id.ib_add);
		tv_disk_text = (TextView) view.findViewById(R.id.tv_disk_text);
		int[] ivIds = { R.id.iv_one, R.id.iv_two, R.id.iv_three, R.id.iv_four,
				R.id.iv_five, R.id.iv_six, R.id.iv_seven, R.id.iv_eight };
		int[] tvIds = { R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_four,
				R.id.tv_five, R.id.tv_six, R.id.tv_seven, R.id.tv_eight };
		// Both id arrays list the slots in the same order, so each pass pairs slot i's image with
		// its text.
		for (int i = 0; i < 8; i++) {
			ivs[i] = (ImageView) view.findViewById(ivIds[i]);
			tvs[i] = (TextView) view.findViewById(tvIds[i]);
		}
	}

	private void setOnClickListener() {
		ib_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// An empty uid cookie means no logged-in user, so the login page opens instead.
				if (TextUtils.isEmpty(CookieTask.getCookie("uid", getActivity()))) {
					intent = new Intent(getActivity(), UserloginActivity.class);
				} else {
					// 已收藏的器物在添加页面预先选中
					intent = new Intent(getActivity(), AddAntiqueActivity.class);
					intent.putParcelableArrayListExtra("playColections", playColections);
				}
				startActivity(intent);
			}
		});
		for (int i = 0; i < 8; i++) {
			// A final copy of i is needed so each anonymous listener keeps its own slot index.
			final int position = i;
			ivs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 材质(1)或风格(2)的古玩: id-类型-位置-名称
					PlayCollection collection = playColections.get(position);
					Intent intent = new Intent(getActivity(), PlaySearchActivity.class);
					// For example, gid "12", gtype "1", slot 0 and name "瓷" give "12-1-0-瓷".
					intent.putExtra("idAndType", collection.getGid() + "-" + collection.getGtype()
							+ "-" + position + "-" + collection.getGname());
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 加载用户收藏的器物
	 */
	private void loadCollections() {
		String uid = CookieTask.getCookie("uid", getActivity());
		// Without a login, no request is sent; the slots are emptied, and the hint asks the user
		// to log in.
		if (TextUtils.isEmpty(uid)) {
			playColections.clear();
			showCollections();
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter(new BasicNameValuePair("uid", uid));
		params.addBodyParameter(new BasicNameValuePair("ctype", "2"));
		params.addBodyParameter(new BasicNameValuePair("source", "2"));
		// vcode hashes the uid, ctype and source values in that order, so changing one of these
		// parameters also means changing the vcode.
		params.addBodyParameter(new BasicNameValuePair("vcode", Md5Utils.MD5(Md5Utils.MD5(uid)
				+ Md5Utils.MD5("2") + Md5Utils.MD5("2"))));
		// The reply comes back on handler with what 130.
		HttpNetUtils.loadDataFromNet(getActivity(), UrlPath.COLLECTION_PLAY, params, handler,
				collectionPlayFlag);
	}

	/**
	 * 显示收藏的器物, 空位隐藏
	 */
	private void showCollections() {
		for (int i = 0; i < 8; i++) {
			// With three items, slots 0 to 2 are shown and slots 3 to 7 are hidden.
			if (i < playColections.size()) {
				ivs[i].setVisibility(View.VISIBLE);
				tvs[i].setVisibility(View.VISIBLE);
				tvs[i].setText(playColections.get(i).getGname());
				ImageLoader.getInstance().displayImage(playColections.get(i).getGpic(), ivs[i], options);
			} else {
				// INVISIBLE rather than GONE keeps each hidden slot's space, so the visible slots
				// do not shift position.
				ivs[i].setVisibility(View.INVISIBLE);
				tvs[i].setVisibility(View.INVISIBLE);
			}
		}
		// The login check comes first, so a user who is not logged in sees the login hint even if
		// the list is empty.
		if (TextUtils.isEmpty(CookieTask.getCookie("uid", getActivity()))) {
			tv_disk_text.setText("登录后添加您喜欢的器物");
		} else if (playColections.isEmpty()) {
			tv_disk_text.setText("点击添加您喜欢的器物");
		} else {
			tv_disk_text.setText("我的器物");
		}
	}
}
