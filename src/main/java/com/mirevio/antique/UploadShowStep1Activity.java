/*
 * First step of uploading a show video. Tapping the shoot view opens a two-item dialog, and either
 * item starts GetVideoActivity for a result, with a "videoCome" extra of "1" or "2". When the
 * result code is 300 and data is present, the returned "videopath" is forwarded to
 * UploadShowStep3Activity and this screen finishes. Any other result shows a failure toast. The
 * current instance is published through a static field.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 上传视频第一步:弹出选择视频来源的对话框,进入到视频获取页
 */
public class UploadShowStep1Activity extends Activity {

	public static UploadShowStep1Activity instance = null;

	private TextView upload_show_zp;//拍摄对话框
	private TextView upload_show_qx;//取消对话框
	private AlertDialog dialogVideo;//视频对话框
	private String videoCome;//1是自己录制视频,2是拍好的视频
	private static final int GET_VIDEO = 100;//获取视频的请求码


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_show_step1);
		instance = this;

		initView();
		setOnClickListener();

	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	private void initView() {

		upload_show_zp = (TextView) findViewById(R.id.upload_show_zp);
		upload_show_qx = (TextView) findViewById(R.id.upload_show_qx);


	}

// 弹出视频对话框
	public void getVideo() {
		// The dialog is built once and then reused on later taps. The isShowing check keeps a tap
		// from showing it a second time while it is already open.
		if (dialogVideo==null) {
			dialogVideo = new AlertDialog.Builder(this).setItems(new String[] {"自己录制视频","选择已拍视频" },
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which is the index into the items array, so 0 is the first item and any
					// other index takes the second branch.
					if (which == 0) {//自己录制视频

						videoCome = "1";
						Intent intent = new Intent(UploadShowStep1Activity.this,GetVideoActivity.class);
						intent.putExtra("videoCome", videoCome);
						startActivityForResult(intent, GET_VIDEO);

					} else {//选择已拍摄的视频

						videoCome = "2";
						Intent intent = new Intent(UploadShowStep1Activity.this,GetVideoActivity.class);
						intent.putExtra("videoCome", videoCome);
						startActivityForResult(intent, GET_VIDEO);
					}
				}
			}).create();
		}
		if (!dialogVideo.isShowing()) {
			dialogVideo.show();
		}
	}

	private void setOnClickListener() {

		upload_show_zp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				getVideo();

			}
		});

		upload_show_qx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A cancel, a different result code or missing data all fall to the else branch, so
		// backing out of GetVideoActivity also shows the failure toast.
		if (requestCode == GET_VIDEO && resultCode == 300 && data != null) {
			Intent intent = new Intent(this,UploadShowStep3Activity.class);
			String videopath = data.getStringExtra("videopath");
			intent.putExtra("videopath", videopath);
			startActivity(intent);
			
			finish();
		} else {
			Toast.makeText(this, "视频获取失败", Toast.LENGTH_SHORT).show();
		}
	}

}
