/*
 * Shows a screen whose layout is conversation_list, with a back control that calls finish().
 * Before that, it registers a RongIM user-info provider, so the chat SDK resolves each user id
 * through GetUserInfo.findUserById.
 */
package com.mirevio.antique;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mirevio.antique.utils.GetUserInfo;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

public class ConversationListActivity extends FragmentActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView: requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conversation_list);
		
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		
		RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

			@Override
			public UserInfo getUserInfo(String UserId) {
				return GetUserInfo.findUserById(UserId);// 根据 userId 去你的用户系统里查询对应的用户信息返回给融云 SDK。
			}

			}, true);
		
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
	}

	
}
