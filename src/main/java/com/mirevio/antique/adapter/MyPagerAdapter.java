package com.mirevio.antique.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 循环轮播图：页数极大，第 position 页显示 imageList 中第 position % size 张图片，
 * 所以一直向后翻也不会到头。少于三张时相邻的页会共用一个 ImageView，所以每张只有一页，不循环。
 */
public class MyPagerAdapter extends PagerAdapter {
	private ArrayList<ImageView> imageList;

	public MyPagerAdapter(ArrayList<ImageView> imageList) {
		this.imageList = imageList;
	}

	@Override
	public int getCount() {
		return imageList.size() < 3 ? imageList.size() : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * The same ImageView serves every position that is equal modulo the list size. A view can have
	 * only one parent, so it is taken off its old one before being added.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = imageList.get(position % imageList.size());
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	/**
	 * Views are reused by instantiateItem, so nothing is removed here.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
