/*
 * Holds the three header variants (two-text, three-text and search) found by init in the
 * activity's layout, and the show methods make exactly one of them visible. init also wires the
 * clicks: the three-text header's left text replaces the middle content area with a new
 * PlayFragment, and both account controls open the login screen or the user center, depending on
 * whether CookieTask holds a "uid" value. Fragments use the getters to set header texts. Every
 * getter returns null, and every show method fails, until init has run.
 */
package com.mirevio.antique.manager;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirevio.antique.R;
import com.mirevio.antique.UsercenterActivity;
import com.mirevio.antique.UserloginActivity;
import com.mirevio.antique.fragment.PlayFragment;
import com.mirevio.antique.task.CookieTask;

/**
 * 上悬浮菜单的控制
 */
public class TitleManager
{
	//单例
	private static TitleManager manager;
	//计数
	protected static int ClickCount = 1;
	//上悬浮菜单组件
	private RelativeLayout rl1_two_text_title,rl2_three_text_title;//两个文字的标题和三个文字的标题
	private LinearLayout ll3_search_title;//搜索标题头
	private TextView rl1tv_mid_text,rl1_tv_left;//第一个标题文字
	private ImageView rl1_iv_right;
	private TextView rl2_tv_mid_text,rl2_tv_left,rl2_tv_right_text;//第二个标题文字
	private TextView rl3_tv_left,rl3_tv_right,rl3_ed_mid_text;//第三个标题文字
	private ImageView iv_search_antique;//根据的名字搜索鉴定
	private int searchCount = 1;//计数
	private TitleManager()
	{
	}
	
	public static TitleManager getInstance()
	{
		if (manager == null) 
		{
			manager = new TitleManager();
		}
		return manager;
	}
	


	/**
	 * The setters here and below only swap the stored reference; listeners attached in init stay
	 * on the original views.
	 */
	public TextView getRl1_tv_left() {
		return rl1_tv_left;
	}

	public void setRl1_tv_left(TextView rl1_tv_left) {
		this.rl1_tv_left = rl1_tv_left;
	}
	
	public TextView getRl2_tv_left()
	{
		return rl2_tv_left;
	}
	
	public void setRl2_tv_left(TextView rl2_tv_left)
	{
		this.rl2_tv_left = rl2_tv_left;
	}
	
	public TextView getRl3_tv_left()
	{
		return rl3_tv_left;
	}
	
	public void setRl3_tv_left(TextView rl3_tv_left)
	{
		this.rl3_tv_left = rl3_tv_left;
	}
	
	/**
	 * 初始化
	 * @param activity
	 */
	public void init(FragmentActivity activity)
	{
		//初始化布局
		rl1_two_text_title = (RelativeLayout) activity.findViewById(R.id.rl1_two_text_title);
		rl2_three_text_title = (RelativeLayout) activity.findViewById(R.id.rl2_three_text_title);
		ll3_search_title = (LinearLayout) activity.findViewById(R.id.ll3_search_title);
		
		rl1tv_mid_text = (TextView) activity.findViewById(R.id.rl1tv_mid_text);
		rl1_tv_left = (TextView) activity.findViewById(R.id.rl1_tv_left);
		rl1_iv_right = (ImageView) activity.findViewById(R.id.rl1_iv_right);
		
		rl2_tv_mid_text = (TextView) activity.findViewById(R.id.rl2_tv_mid_text);
		rl2_tv_left = (TextView) activity.findViewById(R.id.rl2_tv_left);
		rl2_tv_right_text = (TextView) activity.findViewById(R.id.rl2_tv_right_text);
		
		rl3_tv_left = (TextView) activity.findViewById(R.id.rl3_tv_left);
		rl3_tv_right = (TextView) activity.findViewById(R.id.rl3_tv_right);
		iv_search_antique = (ImageView) activity.findViewById(R.id.iv_search_antique);
		rl3_ed_mid_text = (TextView) activity.findViewById(R.id.rl3_ed_mid_text);
		//========================三个文字的点击
		rl3_tv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// replace removes every fragment in rl_middle_content, including those cached by
				// BottomManager, so BottomManager's next click on an icon builds a fresh fragment.
				PlayFragment fragment = new PlayFragment();
				FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.rl_middle_content, fragment);
				transaction.commit();				
			}
		});
		//第一个标题的右侧监听事件
		rl1_iv_right.setOnClickListener(new View.OnClickListener() 
		{
			// Reassigned on each click; they only carry the last lookup and the last intent.
			private String uid;//uid
			private Intent intent;//转向意图
			
			@Override
			public void onClick(View arg0) {
				// getCookie returns null when nothing is stored, and isEmpty treats null and ""
				// the same, so both open the login screen.
				uid = CookieTask.getCookie("uid", activity);
				if(TextUtils.isEmpty(uid))
				{
					//没有保存到uid的时候,直接进行转向
					intent = new Intent(activity, UserloginActivity.class);
				}
				else
				{
					//有保存到uid的时候
					intent = new Intent(activity, UsercenterActivity.class);
				}
				activity.startActivity(intent);
			}
		});
		//三个文字的右侧监听事件
		rl3_tv_right.setOnClickListener(new View.OnClickListener() 
		{
			private String uid;//uid
			private Intent intent;//转向意图
			
			@Override
			public void onClick(View arg0) {
				// Same routing as the two-text header's right icon.
				uid = CookieTask.getCookie("uid", activity);
				if(TextUtils.isEmpty(uid))
				{
					//没有保存到uid的时候,直接进行转向
					intent = new Intent(activity, UserloginActivity.class);
				}
				else
				{
					//有保存到uid的时候
					intent = new Intent(activity, UsercenterActivity.class);
				}
				activity.startActivity(intent);
			}
		});
	}
	
	/**
	 * 显示textTitle
	 */
	public void showTwoTextTitle()
	{
		// Each show method sets all three headers, so calling them in any order leaves exactly one
		// visible.
		rl1_two_text_title.setVisibility(View.VISIBLE);
		rl2_three_text_title.setVisibility(View.GONE);
		ll3_search_title.setVisibility(View.GONE);
	}
	
	/**
	 * 显示search
	 */
	public void showSearchTitle()
	{
		rl1_two_text_title.setVisibility(View.GONE);
		rl2_three_text_title.setVisibility(View.GONE);
		ll3_search_title.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 显示three_title
	 */
	public void showThreeTextTitle()
	{
		rl1_two_text_title.setVisibility(View.GONE);
		rl2_three_text_title.setVisibility(View.VISIBLE);
		ll3_search_title.setVisibility(View.GONE);
	}
	
	
	
	public TextView getRl1tv_mid_text()
	{
		return rl1tv_mid_text;
	}
	
	public TextView getRl2_tv_mid_text()
	{
		return rl2_tv_mid_text;
	}

	public TextView getRl2_tv_right_text()
	{
		return rl2_tv_right_text;
	}
	
	public TextView getRl3_tv_right()
	{
		return rl3_tv_right;
	}
	
	public void setRl1tv_mid_text(TextView rl1tv_mid_text)
	{
		this.rl1tv_mid_text = rl1tv_mid_text;
	}
	
	public void setRl2_tv_mid_text(TextView rl2_tv_mid_text)
	{
		this.rl2_tv_mid_text = rl2_tv_mid_text;
	}
	
	public void setRl2_tv_right_text(TextView rl2_tv_right_text)
	{
		this.rl2_tv_right_text = rl2_tv_right_text;
	}
	
	/**
	 * A view set here does not get the login/user-center listener, which stays on the view bound
	 * in init.
	 */
	public void setRl3_tv_right(TextView rl3_tv_right)
	{
		this.rl3_tv_right = rl3_tv_right;
	}
	
	/**
	 * 设置点击响应事件
	 */
	private void setOnclickListener()
	{
		
	}

	public ImageView getIv_search_antique()
	{
		return iv_search_antique;
	}

	public void setIv_search_antique(ImageView iv_search_antique)
	{
		this.iv_search_antique = iv_search_antique;
	}

	public TextView getRl3_ed_mid_text()
	{
		return rl3_ed_mid_text;
	}

	public void setRl3_ed_mid_text(TextView rl3_ed_mid_text)
	{
		this.rl3_ed_mid_text = rl3_ed_mid_text;
	}
	
	
}
