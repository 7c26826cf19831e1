/*
 * Drives the bottom navigation bar as a process-wide singleton. init binds the five icons,
 * registers a broadcast receiver and clears the cached fragments. Icon clicks go through
 * showFragment, which hides every cached fragment, reuses or creates the chosen one in
 * rl_middle_content and shows it. Icons are not highlighted on click: MyReceiver does that when a
 * broadcast named after a fragment class arrives, and addIfNeeded sends one when it reuses a
 * fragment. init must run before showFragment, showBottom, getContext or reSetAll, since they all
 * use the views it binds.
 */
package com.mirevio.antique.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mirevio.antique.R;
import com.mirevio.antique.fragment.BoxFragment;
import com.mirevio.antique.fragment.DiscoverFragment;
import com.mirevio.antique.fragment.MarketFragment;
import com.mirevio.antique.fragment.PlayFragment;
import com.mirevio.antique.fragment.ShowFragment;

/**
 * 底部导航控制模块
 */
public class BottomManager
{
	private FrameLayout fr_bottom;
	/**
	 * Static so the static reSetAll can reach them; they point at the views of the activity passed
	 * to the latest init.
	 */
	private static ImageView ib_market,ib_show,ib_play,ib_box,ib_find;
	/**
	 * The fragment shown last. If showFragment gets an id that matches no icon, this keeps its old
	 * value and that fragment is shown again.
	 */
	private Fragment mContent = new Fragment();
	private static BottomManager manager;
	private FragmentManager fragmentManager;
	/**
	 * Shared with addIfNeeded, which adds new fragments into whatever transaction this field
	 * holds, so showFragment must assign it before calling addIfNeeded.
	 */
	private FragmentTransaction transaction;
	private MyReceiver receiver;
	
	private MarketFragment marketFragment;
	private ShowFragment showFragment;
	private BoxFragment boxFragment;
	private DiscoverFragment discoverFragment;
	private PlayFragment playFragment;

	
	private BottomManager()
	{		
	}
	
	public static BottomManager getInstance()
	{
		if (manager==null) {
			manager = new BottomManager();
		}
		return manager;
	}
	
	/**
	 * The activity's layout must contain all six ids looked up here, otherwise the casts give null
	 * views and the listener setup fails.
	 */
	public void init(FragmentActivity activity)
	{
		fr_bottom = (FrameLayout) activity.findViewById(R.id.fr_bottom);
		ib_market = (ImageView) activity.findViewById(R.id.ib_market);
		ib_show = (ImageView) activity.findViewById(R.id.ib_show);
		ib_play = (ImageView) activity.findViewById(R.id.ib_play);
		ib_box = (ImageView) activity.findViewById(R.id.ib_box);
		ib_find = (ImageView) activity.findViewById(R.id.ib_find);
		
		// Each action is "com.mirevio.antique." plus a fragment class's lowercase simple name, the
		// same string addIfNeeded builds; for example, MarketFragment gives
		// com.mirevio.antique.marketfragment.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.mirevio.antique.marketfragment");
		filter.addAction("com.mirevio.antique.playfragment");
		filter.addAction("com.mirevio.antique.discoverfragment");
		filter.addAction("com.mirevio.antique.boxfragment");
		filter.addAction("com.mirevio.antique.showfragment");
		// Registration uses the application context, so the receiver outlives any one activity
		// unless it is removed here.
		if (receiver != null) {
			activity.getApplicationContext().unregisterReceiver(receiver);
		}
		receiver = new MyReceiver();
		// Each init call replaces the receiver registered by the previous call, so each broadcast
		// is handled once.
		activity.getApplicationContext().registerReceiver(receiver, filter);
		
		//获得FragmentManager
		fragmentManager = activity.getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();

		// 底部图标切换Fragment; 新的Activity从新的Fragment开始
		marketFragment = null;
		showFragment = null;
		playFragment = null;
		boxFragment = null;
		discoverFragment = null;
		// One listener serves all five icons and tells them apart only by view id.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFragment(v.getId());
			}
		};
		ib_market.setOnClickListener(listener);
		ib_show.setOnClickListener(listener);
		ib_play.setOnClickListener(listener);
		ib_box.setOnClickListener(listener);
		ib_find.setOnClickListener(listener);
	}

	/**
	 * 显示底部图标对应的Fragment, 隐藏其他的
	 * @param id 底部图标的id
	 */
	public void showFragment(int id)
	{
		// A committed transaction cannot be reused, so each call begins a new one and stores it in
		// the field for addIfNeeded.
		transaction = fragmentManager.beginTransaction();
		// Hiding all cached fragments first means only the one shown below is visible after
		// commit.
		hiddenAddFragment(transaction);
		// Each branch writes the returned fragment back to its field, so the next click on the
		// same icon reuses it instead of creating another.
		if (id == R.id.ib_market) {
			mContent = marketFragment = (MarketFragment) addIfNeeded(marketFragment, MarketFragment.class);
		} else if (id == R.id.ib_show) {
			mContent = showFragment = (ShowFragment) addIfNeeded(showFragment, ShowFragment.class);
		} else if (id == R.id.ib_play) {
			mContent = playFragment = (PlayFragment) addIfNeeded(playFragment, PlayFragment.class);
		} else if (id == R.id.ib_box) {
			mContent = boxFragment = (BoxFragment) addIfNeeded(boxFragment, BoxFragment.class);
		} else if (id == R.id.ib_find) {
			mContent = discoverFragment = (DiscoverFragment) addIfNeeded(discoverFragment, DiscoverFragment.class);
		}
		transaction.show(mContent);
		transaction.commit();
	}

	/**
	 * 没有加入(或已被上悬浮菜单替换掉)的Fragment新建并加入; 已加入的再次显示时通知底部图标,
	 * 和Fragment创建时发的广播一样
	 */
	private Fragment addIfNeeded(Fragment fragment, Class<? extends Fragment> type)
	{
		// isAdded turns false after the title bar's replace removes the fragment from
		// rl_middle_content, and a new instance is then created. For ShowFragment the broadcast is
		// com.mirevio.antique.showfragment, which MyReceiver turns into the pressed ib_show image.
		if (fragment != null && fragment.isAdded()) {
			getContext().sendBroadcast(new Intent("com.mirevio.antique." + type.getSimpleName().toLowerCase()));
			return fragment;
		}
		try {
			// Needs a public no-argument constructor; any reflection failure is rethrown
			// unchecked.
			fragment = type.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Only queued here; it takes effect when showFragment commits.
		transaction.add(R.id.rl_middle_content, fragment);
		return fragment;
	}
	
	/**
	 * 隐藏全部fragment
	 * @param t
	 */
	public void hiddenAddFragment(FragmentTransaction t)
	{
		// Fragments that were never opened are still null and are skipped.
		if(boxFragment != null)
			t.hide(boxFragment);
		if(marketFragment != null)
			t.hide(marketFragment);
		if(showFragment != null)
			t.hide(showFragment);
		if(playFragment != null)
			t.hide(playFragment);
		if(discoverFragment != null)
			t.hide(discoverFragment);
	}
	
	/**
	 * 显示底部栏
	 */
	public void showBottom()
	{
		fr_bottom.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏底部栏
	 */
	public void hiddenBottom()
	{
		fr_bottom.setVisibility(View.GONE);
	}
	
	/**
	 * 返回上下文
	 * @return
	 */
	public Context getContext()
	{
		// Works only after init has bound fr_bottom.
		return fr_bottom.getContext();
	}
	
	/**
	 * 信息接收
	 *
	 */
	class MyReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context arg0, Intent arg1) 
		{
			// Each branch first resets the icons, then sets one pressed image; the play branch
			// only resets, so no icon looks selected.
			String action = arg1.getAction();
			if(action.equals("com.mirevio.antique.marketfragment"))
			{
				reSetAll();
				ib_market.setBackgroundResource(R.drawable.bottom_market_press);
			}
			else if(action.equals("com.mirevio.antique.showfragment"))
			{
				reSetAll();
				ib_show.setBackgroundResource(R.drawable.bottom_show_press);
			}
			else if(action.equals("com.mirevio.antique.playfragment"))
			{
				reSetAll();
			}
			else if(action.equals("com.mirevio.antique.boxfragment"))
			{
				reSetAll();
				ib_box.setBackgroundResource(R.drawable.bottom_box_press);
			}
			else if(action.equals("com.mirevio.antique.discoverfragment"))
			{
				reSetAll();
				ib_find.setBackgroundResource(R.drawable.bottom_discover_press);
			}
		}
		
	}
	
	/**
	 * 重置所有图标为未选中状态
	 */
	public static void reSetAll()
	{
		// Four icons are reset here; ib_play's background is left as it is.
		ib_market.setBackgroundResource(R.drawable.bottom_market_normal);
		ib_show.setBackgroundResource(R.drawable.bottom_show_normal);
		ib_box.setBackgroundResource(R.drawable.bottom_box_normal);
		ib_find.setBackgroundResource(R.drawable.bottom_discover_normal);
	}
}
