/*
 * First step of the video upload, where the user must pick a cover image before choosing a video.
 * Tapping the image runs the same photo chooser and decoding as the picture flow. Once a bitmap
 * decodes, the next button opens a second chooser that launches GetVideoActivity. When that
 * returns, this screen starts UploadTreasureVideoStep3Activity with both the video path and the
 * cover path. A header button routes to login or the user centre, depending on the stored uid
 * cookie.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirevio.antique.task.CookieTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

public class UploadTreasureVideoStep1Activity extends Activity {
	private TextView tv_back, uploadtreasure_video_next, rl1_iv_right;
	private ImageView uploadtreasure_p;
	/**
	 * Request code that, with GET_VIDEO below, tells the two results apart in onActivityResult;
	 * both flows treat result code 300 as success.
	 */
	private final static int GET_PICTURE = 100;
	/**
	 * Static handle set in onCreate and cleared in onDestroy only if it still refers to this
	 * instance.
	 */
	public static UploadTreasureVideoStep1Activity instance = null;
	private final static int GET_VIDEO=400;
	
	private String pictureCome;
	private String videoCome;
	private AlertDialog dialog;
	private File  file;
	private int Configue=0;
	private AlertDialog dialogVideo;
	
	/**
	 * Cover path string as returned by GetPhotoActivity; it stays "" until a decode succeeds and
	 * is forwarded unchanged to step 3.
	 */
	private String photoPath="";

	/**
	 * Set only after a cover bitmap decodes; it gates the video chooser.
	 */
	public boolean isSelectFirstPhoto;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_treasure_video_step1);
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
		tv_back = (TextView) findViewById(R.id.tv_back);
		rl1_iv_right = (TextView) findViewById(R.id.rl1_iv_right);
		uploadtreasure_video_next = (TextView) findViewById(R.id.uploadtreasure_video_next);
		uploadtreasure_p = (ImageView) findViewById(R.id.uploadtreasure_p);
	}
	
	private void setOnClickListener() {
		rl1_iv_right.setOnClickListener(new OnClickListener() {
			private String uid;
			private Intent intent;
			@Override
			public void onClick(View arg0) {
				uid = CookieTask.getCookie("uid", UploadTreasureVideoStep1Activity.this);
				// A null or empty uid counts as logged out and opens UserloginActivity.
				if (TextUtils.isEmpty(uid)) {
					intent = new Intent(UploadTreasureVideoStep1Activity.this,UserloginActivity.class);
				}else {
					intent = new Intent(UploadTreasureVideoStep1Activity.this,UsercenterActivity.class);
				}
				startActivity(intent);
			}
		});
		
		
		tv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UploadTreasureVideoStep1Activity.this.finish();
			}
		});
		
		uploadtreasure_video_next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Choosing a video is blocked until a cover has decoded, so step 3 is reached only
				// after photoPath has been set.
				if(isSelectFirstPhoto){
					getVideo();
				}else{
					Toast.makeText(UploadTreasureVideoStep1Activity.this, "请选择首页图片", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		uploadtreasure_p.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getPhoto();
			}
		});
	}
	
	public void getVideo() {
		// Built once on first use and reused. The two items differ only in videoCome, "1" for the
		// first and "2" for the second, and each launches GetVideoActivity under GET_VIDEO.
		if (dialogVideo == null) {
			dialogVideo = new AlertDialog.Builder(this).setItems(new String[] { "自己录制视频","选择已拍视频" }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						videoCome = "1";
						Intent intent = new Intent(UploadTreasureVideoStep1Activity.this, GetVideoActivity.class);
						intent.putExtra("videoCome",videoCome);
						startActivityForResult(intent, GET_VIDEO);
					} else {
						videoCome = "2";
						Intent intent = new Intent(UploadTreasureVideoStep1Activity.this, GetVideoActivity.class);
						intent.putExtra("videoCome",videoCome);
						startActivityForResult(intent, GET_VIDEO);
					}
				}
			}).create();
		}
		if (!dialogVideo.isShowing())
			dialogVideo.show();
	
	}
	public void getPhoto() {
		// Same lazily built chooser as in the picture flow: the first item sends "1", any other
		// sends "2", and Configue is sent along and stays 0.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).setItems(new String[] { "拍照","从相册选择" }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						pictureCome = "1";
					} else {
						pictureCome = "2";
					}
					Intent intent = new Intent(UploadTreasureVideoStep1Activity.this, GetPhotoActivity.class);
					intent.putExtra("pictureCome",pictureCome);
					intent.putExtra("Configue", Configue);
					startActivityForResult(intent, GET_PICTURE);
				}
			}).create();
		}
		if (!dialog.isShowing())
			dialog.show();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The video branch needs non-null data. It forwards "videopath" exactly as received,
		// together with the current cover path, and gives no feedback on any other outcome.
		if (requestCode == GET_VIDEO && resultCode == 300) {
			if (intent != null) {
				Intent intent_= new Intent(UploadTreasureVideoStep1Activity.this,UploadTreasureVideoStep3Activity.class);
				String videopath = intent.getStringExtra("videopath");
				intent_.putExtra("videopath", videopath);
				intent_.putExtra("photoPath", photoPath);
				startActivity(intent_);
			}
		} 
		// Checked apart from the video branch, but the request codes differ, so at most one branch
		// runs. A toast appears only when decoding fails. A bad URI, null data or a result code
		// other than 300 leaves the screen silently unchanged.
		if(requestCode == GET_PICTURE && resultCode == 300){
			if (intent != null) {
				String photopath = intent.getStringExtra("photopath");
				File photofile = null;
				try {
					photofile = new File(new URI(photopath));
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				if (photofile != null) {
					Bitmap bitmap = decodeUriAsBitmap(Uri.fromFile(photofile));
					if (bitmap != null) {
						isSelectFirstPhoto=true;
						photoPath = photopath;
						uploadtreasure_p.setImageBitmap(bitmap);
					}else{
						Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_SHORT).show();
					}
				}
			}  
		}
		
		
	}
	
		/**
		 * Opens the URI through the content resolver and decodes it. Returns null if the file
		 * cannot be opened or the data is not a decodable image, and the stream is closed in every
		 * case.
		 */
		public Bitmap decodeUriAsBitmap(Uri uri) {
			Bitmap bitmap = null;
			InputStream in = null;
			try {
				in = getContentResolver().openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(in);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return bitmap;
		}

}
