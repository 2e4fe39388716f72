package com.torriria.font;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import java.util.ArrayList;

public class GuideViewActivity extends Activity {

	private ViewGroup main;

	private ViewPager viewPager; // Android引入的左右滑动的简便方式，同时支持利用Fragment
	private ArrayList<View> pageViews;

	private ImageView imageView;
	private ImageView[] imageViews; // 一个放置展示页面底层小圆点的ImageView组

	private ViewGroup group;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater inflater = getLayoutInflater();

		main = (ViewGroup) inflater.inflate(R.layout.guideview, null);

		Intent intent = getIntent();
		int whichAppguide = intent.getIntExtra("whichAppGuide", Consts.GO_SMS);

		pageViews = new ArrayList<View>();

		// 每个引导页均作为一个View层切换
        View guidview0 = inflater.inflate(R.layout.guideview_item, null);
        View guidview1 = inflater.inflate(R.layout.guideview_item, null);
        View guidview2 = inflater.inflate(R.layout.guideview_item, null);
        View guidview3 = inflater.inflate(R.layout.guideview_item, null);
        View guidview4 = inflater.inflate(R.layout.guideview_item, null);
        View guidview5 = inflater.inflate(R.layout.guideview_item, null);

		if (whichAppguide == Consts.GO_SMS) {
            guidview0.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.gosms1);
            guidview1.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.gosms2);
            guidview2.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.gosms3);
            guidview3.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.gosms4);
            guidview4.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.gosms5);
			pageViews.add(guidview0);
			pageViews.add(guidview1);
			pageViews.add(guidview2);
			pageViews.add(guidview3);
			pageViews.add(guidview4);
		} else if (whichAppguide == Consts.HANDSENT_SMS) {
            guidview0.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.handcentsms1);
            guidview1.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.handcentsms2);
            guidview2.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.handcentsms3);
            guidview3.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.handcentsms4);
            guidview4.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.handcentsms5);
            guidview5.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.handcentsms6);

			pageViews.add(guidview0);
			pageViews.add(guidview1);
			pageViews.add(guidview2);
			pageViews.add(guidview3);
			pageViews.add(guidview4);
			pageViews.add(guidview5);
		} else {
			// chomp sms guide
            guidview0.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.chompsms1);
            guidview1.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.chompsms2);
            guidview2.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.chompsms3);
            guidview3.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.chompsms4);
            guidview4.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.chompsms5);
            guidview5.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.chompsms6);
			pageViews.add(guidview0);
			pageViews.add(guidview1);
			pageViews.add(guidview2);
			pageViews.add(guidview3);
			pageViews.add(guidview4);
			pageViews.add(guidview5);
		}

		imageViews = new ImageView[pageViews.size()];

		group = (ViewGroup) main.findViewById(R.id.viewGroup);

		viewPager = (ViewPager) main.findViewById(R.id.guidePages);

		// 把底下的小圆点加为group的子View
		for (int i = 0; i < pageViews.size(); i++) {
			imageView = new ImageView(GuideViewActivity.this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}
			group.addView(imageViews[i]);
		}

		setContentView(main);

		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * 指引页面数据适配器
	 */
	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));

		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	/**
	 * 指引页面更改事件监听器，用于改变底下小圆点的状态
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {

			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				// 不是当前选中的page，其小圆点设置为未选中的状态
				if (arg0 != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
			}

		}

	}

}
