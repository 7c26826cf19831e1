/*
 * Sets up the main screen. It records the screen size in GlobalParams and opens the search history
 * database only if none is held yet. It then gives the title and bottom managers this activity and
 * shows the market fragment.
 */
package com.mirevio.antique;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Window;

import com.mirevio.antique.db.HistoryHelper;
import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.manager.BottomManager;
import com.mirevio.antique.manager.TitleManager;

/**
 * 主界面: 上悬浮菜单, 中间的五个Fragment, 底部导航
 */
public class PlayActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_play);

		// 屏幕宽高
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		GlobalParams.SCREENWIDTH = metrics.widthPixels;
		GlobalParams.SCREENHEIGHT = metrics.heightPixels;
		// 搜索历史数据库
		if (GlobalParams.HISTORY_DATABASE == null) {
			// The application context is passed because the database stays in a static field after
			// this activity is gone.
			GlobalParams.HISTORY_DATABASE = new HistoryHelper(getApplicationContext()).getWritableDatabase();
		}

		TitleManager.getInstance().init(this);
		BottomManager.getInstance().init(this);
		// 首先显示市场
		BottomManager.getInstance().showFragment(R.id.ib_market);
	}
}
