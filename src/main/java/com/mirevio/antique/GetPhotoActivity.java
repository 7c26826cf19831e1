/*
 * Starts the camera or the gallery on first creation and handles the single result in
 * onActivityResult. savePhoto decodes the image at a reduced size, rotates camera shots by their
 * EXIF angle, crops the centre to the ratio and writes a JPEG. tempFile is the only state kept
 * while the other app runs, and it survives recreation through the instance state. Every path
 * through onActivityResult ends in finish.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片获取页面
 *
 * 调用系统相机拍照(pictureCome 为 "1")或从相册选择图片(其他)，按 Configue 裁成
 * 正方形(0，头像和宝贝图片)或 16:9(1，秀场封面)，存到应用的缓存目录，
 * 以结果码 300 返回，extra "photopath" 为该文件的 file: URI。
 */
public class GetPhotoActivity extends Activity {

	private static final int PHOTO_REQUEST_CAMERA = 1; // 相机拍照
	private static final int PHOTO_REQUEST_GALLERY = 2; // 相册选择图片
	private static final int MAX_SIZE = 1280; // 保存图片的最长边

	// 调用标识，若为1则相机，否则相册
	private String pictureCome;
	// 裁剪比例，1为16:9，否则为1:1
	private int Configue;
	// 相机拍照写入的文件
	private File tempFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pictureCome = getIntent().getStringExtra("pictureCome");
		Configue = getIntent().getIntExtra("Configue", 0);
		// Only a fresh start launches the picker; after recreation the pending result still
		// arrives in onActivityResult.
		if (savedInstanceState == null) {
			doGetPhoto();
		} else {
			// 相机打开期间本页面被重建时，拍照文件沿用原来的
			String path = savedInstanceState.getString("tempFile");
			if (path != null) {
				tempFile = new File(path);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tempFile != null) {
			outState.putString("tempFile", tempFile.getAbsolutePath());
		}
	}

	/**
	 * 根据所选模式进行不同方式的图片获取
	 */
	private void doGetPhoto() {
		if ("1".equals(pictureCome)) {
			camera();
		} else {
			gallery();
		}
	}

	/* 启动相册 */
	public void gallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/* 启动相机 */
	public void camera() {
		// getExternalFilesDir returns null when external storage is unavailable, so the internal
		// files directory is used instead.
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		tempFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 用户取消时关闭本界面，不返回结果
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		File photoFile = null;
		switch (requestCode) {
		case PHOTO_REQUEST_CAMERA:
			// The temporary camera file is deleted whether or not savePhoto succeeded; the
			// returned copy lives in the cache directory.
			photoFile = savePhoto(Uri.fromFile(tempFile), readDegree(tempFile));
			tempFile.delete();
			break;
		case PHOTO_REQUEST_GALLERY:
			if (data != null && data.getData() != null) {
				photoFile = savePhoto(data.getData(), 0);
			}
			break;
		}
		if (photoFile == null) {
			Toast.makeText(this, "图片获取失败", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("photopath", Uri.fromFile(photoFile).toString());
			// The result code is 300 rather than RESULT_OK. On failure no result is set, so the
			// caller gets RESULT_CANCELED.
			setResult(300, intent);
		}
		finish();
	}

	/**
	 * 读入图片，转正、按比例居中裁剪后存为 jpg
	 *
	 * @return 保存的文件，读不出图片时为 null
	 */
	private File savePhoto(Uri uri, int degree) {
		try {
			// 先量尺寸，按最长边不超过 MAX_SIZE 缩小读入
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			// Doubles the sample while the halved long side would still be at least MAX_SIZE, so
			// the long side is decoded at or above 1280 where the source allows. A 4000×3000 photo
			// stops at 2, because 4000/4 = 1000 is below 1280, and decodes at 2000×1500.
			while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			if (bitmap == null) {
				return null;
			}
			if (degree != 0) {
				Matrix matrix = new Matrix();
				matrix.postRotate(degree);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			int aspectX = Configue == 1 ? 16 : 1;
			int aspectY = Configue == 1 ? 9 : 1;
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int cw = w;
			// The crop takes the full width at the ratio, or the full height when that would be
			// too tall. A 1920×1080 image at 1:1 gives ch 1920 > 1080, so the crop is 1080×1080 at
			// x = 420. A 1080×1920 image at 16:9 gives 1080×607 at y = 656.
			int ch = w * aspectY / aspectX;
			if (ch > h) {
				ch = h;
				cw = h * aspectX / aspectY;
			}
			Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
			File file = new File(getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 相机照片的旋转角度
	 */
	private int readDegree(File file) {
		try {
			ExifInterface exif = new ExifInterface(file.getAbsolutePath());
			// Flipped or transverse orientations, and a missing tag, fall through to 0.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
