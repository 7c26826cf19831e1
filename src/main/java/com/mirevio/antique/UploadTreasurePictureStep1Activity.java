/*
 * First step of the picture upload, where the user must pick a cover image before moving on.
 * Tapping the image opens a two-item chooser that launches GetPhotoActivity for a result.
 * onActivityResult turns the returned path string into a File and decodes it. Only when decoding
 * works does it show the bitmap, record the path and unlock the next button. The next button then
 * passes that path string to step 2 as "photoPath".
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

public class UploadTreasurePictureStep1Activity extends Activity {
	private TextView tv_back,uploadtreasure_next;
	private ImageView uploadtreasure_p;
	/**
	 * Static handle set in onCreate and cleared in onDestroy only while it still refers to this
	 * object, so it can be null.
	 */
	public static UploadTreasurePictureStep1Activity instance = null;
	/**
	 * Gate for the next button; it becomes true only after a bitmap has decoded successfully.
	 */
	private boolean isSelectFirstPhoto=false;
	private final static int GET_PICTURE=100;
	private AlertDialog dialog;
	private String pictureCome;
	/**
	 * Sent to GetPhotoActivity unchanged; nothing in this class moves it from 0.
	 */
	private int Configue=0;
	/**
	 * Holds the returned string in the URI form that new File(URI) accepted, not a plain file
	 * path; it stays "" until a decode succeeds.
	 */
	private String photoPath="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_treasure_picture_step1);
		instance = this;
		initView();
		setOnClickListener();
	}
	
	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		uploadtreasure_next = (TextView) findViewById(R.id.uploadtreasure_next);
		uploadtreasure_p = (ImageView) findViewById(R.id.uploadtreasure_p);
	}
	
	private void setOnClickListener() {
		tv_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UploadTreasurePictureStep1Activity.this.finish();
			}
		});
		
		uploadtreasure_next.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isSelectFirstPhoto){
					Intent intent = new Intent(UploadTreasurePictureStep1Activity.this,UploadTreasurePictureStep2Activity.class);
					intent.putExtra("photoPath", photoPath);
					startActivity(intent);
				}else{
					Toast.makeText(UploadTreasurePictureStep1Activity.this, "请选择首页图片", Toast.LENGTH_SHORT).show();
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isSelectFirstPhoto=false;
		if (instance == this) {
			instance = null;
		}
	}
	public void getPhoto() {
		// The dialog is built once and reused, so later taps only show it again; the isShowing
		// check keeps it from being shown twice.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).setItems(new String[] { "拍照","从相册选择" }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The first item sends "1" and any other index sends "2", which tells
					// GetPhotoActivity which source was picked.
					if (which == 0) {
						pictureCome = "1";
					} else {
						pictureCome = "2";
					}
					Intent intent = new Intent(UploadTreasurePictureStep1Activity.this, GetPhotoActivity.class);
					intent.putExtra("pictureCome",pictureCome);
					intent.putExtra("Configue", Configue);
					startActivityForResult(intent, GET_PICTURE);
				}
			}).create();
		}
		if (!dialog.isShowing())
			dialog.show();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result counts only with this request code, result code 300 and non-null data. Any
		// other combination, including a cancel, falls through to the failure toast.
		if (requestCode == GET_PICTURE && resultCode == 300 && data != null) {
			String photopath = data.getStringExtra("photopath");
			File photofile = null;
			try {
				// If the string is not a valid URI, the exception is only logged and photofile
				// stays null, so nothing changes and no toast appears.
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
				}
			}
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), "获取图片失败", Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	
		/**
		 * Returns null when the stream cannot be opened or when BitmapFactory cannot decode its
		 * contents; in every case the finally block closes the stream.
		 */
		public Bitmap decodeUriAsBitmap(Uri uri) {
			Bitmap bitmap = null;
			InputStream is = null;
			try {
				is = getContentResolver().openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(is);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return bitmap;
		}
		

}
