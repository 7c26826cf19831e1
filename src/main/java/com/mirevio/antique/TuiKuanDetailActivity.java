/*
 * Shows why a seller refused a refund: the reason text, the explanation text and up to five
 * pictures. All of the data comes from intent extras. The picture URLs arrive as a JSON array
 * string and are loaded into five fixed ImageViews through Universal Image Loader.
 */
package com.mirevio.antique;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import org.json.JSONArray;

/**
 * 卖家拒绝退款的详情：拒绝理由、拒绝说明和卖家上传的图片
 */
public class TuiKuanDetailActivity extends Activity {

	private TextView tv_back;// 返回
	private TextView tv_jujue_liyou;// 拒绝理由
	private TextView tv_jujue_shuoming;// 拒绝说明
	private ImageView[] iv_files;// 拒绝图片
	/**
	 * The same default logo is shown while loading, for an empty URL and on failure. RGB_565 uses
	 * two bytes per pixel, half of ARGB_8888, and images are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.market_antique_default_logo)
			.showImageForEmptyUri(R.drawable.market_antique_default_logo)
			.showImageOnFail(R.drawable.market_antique_default_logo)
			.resetViewBeforeLoading(false).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
			.build();// ImageLoader

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_jujue_detail);
		initView();
		setInfo();
		setOnClickListener();
	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_jujue_liyou = (TextView) findViewById(R.id.tv_jujue_liyou);
		tv_jujue_shuoming = (TextView) findViewById(R.id.tv_jujue_shuoming);
		// The fixed five slots set the most pictures this screen can show.
		iv_files = new ImageView[] {
				(ImageView) findViewById(R.id.iv_file_one),
				(ImageView) findViewById(R.id.iv_file_two),
				(ImageView) findViewById(R.id.iv_file_three),
				(ImageView) findViewById(R.id.iv_file_four),
				(ImageView) findViewById(R.id.iv_file_five) };
	}

	/**
	 * 显示订单详情页传过来的拒绝理由、说明和图片（图片地址的JSON数组）
	 */
	private void setInfo() {
		Intent intent = getIntent();
		tv_jujue_liyou.setText(intent.getStringExtra("refusereason"));
		tv_jujue_shuoming.setText(intent.getStringExtra("refauseinfo"));
		// Starts as an empty array, so a missing, empty or malformed "refausepic" extra hides all
		// five image slots and nothing fails.
		JSONArray refausepic = new JSONArray();
		String pics = intent.getStringExtra("refausepic");
		if (!TextUtils.isEmpty(pics)) {
			try {
				refausepic = new JSONArray(pics);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Slots with a matching array entry are shown and loaded, and the rest are hidden. For
		// example, two URLs show slots one and two and hide three to five; any entries after the
		// fifth are ignored.
		for (int i = 0; i < iv_files.length; i++) {
			if (i < refausepic.length()) {
				iv_files[i].setVisibility(View.VISIBLE);
				// optString returns "" for a non-string entry, which then shows the empty-URI
				// placeholder.
				ImageLoader.getInstance().displayImage(refausepic.optString(i),
						iv_files[i], options);
			} else {
				iv_files[i].setVisibility(View.GONE);
			}
		}
	}

	private void setOnClickListener() {
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
