/*
 * Runs once per process before any screen. It sets up the image loader with default settings,
 * initializes RongIM and the Baidu map SDK, and binds ReceiveMsgService with auto-create.
 */
package com.mirevio.antique;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.mirevio.antique.service.ReceiveMsgService;

import io.rong.imkit.RongIM;

/**
 * 程序启动时的初始化: 图片加载, 融云, 百度地图, 网络状态
 */
public class AntiqueApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// 每个页面都通过ImageLoader显示图片
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		RongIM.init(this);
		SDKInitializer.initialize(this);
		// GlobalParams.NETWORKSTATE 由网络监听服务维护
		bindService(new Intent(this, ReceiveMsgService.class), new ServiceConnection() {
			// The binder is never used; the binding only exists to create the service and keep it
			// running.
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, BIND_AUTO_CREATE);
	}
}
