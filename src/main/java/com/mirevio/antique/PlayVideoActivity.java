/*
 * Plays one video from the "path" extra in a VideoView and lets the user share a link to it.
 * onCreate reads the three extras and binds views in initView, then showVideo sets the URI and
 * listeners. Playback starts only once the player is prepared, and the activity finishes when
 * playback completes. The share button builds a OnekeyShare dialog from the "shareurl" and "pic"
 * extras.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mirevio.antique.global.GlobalParams;
import com.mirevio.antique.utils.ShareUtils;

import java.util.HashMap;

/**
 * 播放视频
 *
 */
public class PlayVideoActivity extends Activity {
	private VideoView video_view;
	private LinearLayout ll_loading;
	private TextView tv_back;//返回
	private TextView tv_share;//分享
	private String path;
	private String shareurl;
	private String pic;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_play_video);
		
		// Any extra absent from the intent leaves its field null.
		path = getIntent().getStringExtra("path");
		shareurl = getIntent().getStringExtra("shareurl");
		pic = getIntent().getStringExtra("pic");
		// initView must run before showVideo and before the share listener is set, because both
		// use the views it looks up.
		initView();
		showVideo();
		
		tv_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showShare();
			}
});
	}
	
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		String imageurl = pic;
		String title = GlobalParams.SHARE_TITLE;
		String body = GlobalParams.SHARE_BODY;
		// The SDK is initialised on each share, before the dialog is configured and shown.
		ShareSDK.initSDK(this);
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(
				R.string.sharing));
		ShareUtils.hiddenSharePlateform(oks);
		oks.setUrl(shareurl);//微信分享链接
		oks.setImageUrl(imageurl);//图片用网络链接
		// The share text is the global body, then a space, then the share link.
		oks.setText(body+" "+shareurl);//加个链接让更详细了解详情
		oks.setTitle(title);
		oks.setTitleUrl(shareurl);
		oks.setSite("文顽派");
		oks.setSiteUrl(shareurl);
		oks.setCallback(new OneKeyShareCallback());
		// 启动分享GUI
		oks.setSilent(false);// 免阴影，以对话框的形式出现
		oks.disableSSOWhenAuthorize();
		oks.show(this);// 显示分享列表对话框
	}
	/**
	 * Only errors are acted on, by logging the stack trace; completion and cancel do nothing.
	 */
	public class OneKeyShareCallback implements PlatformActionListener {
		public void onError(Platform platform, int action, Throwable t) {
			t.printStackTrace();
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
		}
	}
	
	protected void showVideo() {
		ll_loading.setVisibility(View.VISIBLE);//显示加载框
		
		// 设置VideoView的控制条
		video_view.setMediaController(new MediaController(this));
		// 加载指定的视频文件
		video_view.setVideoURI(Uri.parse(path));
		// 为视频播放装载的事件监听器
		video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// This fires once the URI is ready to play, and the loading view stays visible until
			// then.
			public void onPrepared(MediaPlayer mp) {
				ll_loading.setVisibility(View.GONE);//隐藏加载框
				// 开始播放视频
				video_view.start();
				// 取得焦点
				video_view.requestFocus();
			}
		});

		// 为播放视频过程报错时设置事件监听器
		video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				ll_loading.setVisibility(View.GONE);//隐藏加载框
				// Returning false does not consume the error, leaving it to VideoView's default
				// handling.
				return false;
			}
		});

		// 为视频播放结束时设置事件监听器
		video_view
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						ll_loading.setVisibility(View.GONE);//隐藏加载框
						// Reaching the end of the video closes the activity.
						finish();
					
					}
				});
		
		// The back listener is attached here, so it exists only after showVideo has run.
		tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
	}

	private void initView() {
		// 获取布局文件中的视频播放组件
		video_view = (VideoView) findViewById(R.id.video_view);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_share = (TextView) findViewById(R.id.tv_share);
	}


}
