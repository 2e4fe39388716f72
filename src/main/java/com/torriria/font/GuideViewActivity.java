/*
 * Shows a swipeable series of full-screen guide images for the messaging app chosen by the
 * whichAppGuide extra, with a row of dots below marking the current page. onCreate fills pageViews
 * with inflated item views whose backgrounds are that app's images, and it builds one dot per
 * page. The adapter hands out those same view objects by position, and the listener recolours the
 * dots on each page change. Both inner classes read pageViews and imageViews, so those must be
 * filled before the adapter and listener are attached.
 */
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

		// Inflated without a parent so it can be filled in before it becomes the content view at
		// setContentView below.
		main = (ViewGroup) inflater.inflate(R.layout.guideview, null);

		Intent intent = getIntent();
		// A missing extra falls back to the GO_SMS guide.
		int whichAppGuide = intent.getIntExtra("whichAppGuide", Consts.GO_SMS);

		pageViews = new ArrayList<View>();

		// 每个引导页均作为一个View层切换
        View guideView0 = inflater.inflate(R.layout.guideview_item, null);
        // Six pages are inflated for every guide, but the GO_SMS branch adds only the first five
        // to pageViews.
        View guideView1 = inflater.inflate(R.layout.guideview_item, null);
        View guideView2 = inflater.inflate(R.layout.guideview_item, null);
        View guideView3 = inflater.inflate(R.layout.guideview_item, null);
        View guideView4 = inflater.inflate(R.layout.guideview_item, null);
        View guideView5 = inflater.inflate(R.layout.guideview_item, null);

		// Each branch sets the background of the guidebg view in each page and adds the pages in
		// order, so a page's list position equals its page number.
		if (whichAppGuide == Consts.GO_SMS) {
            guideView0.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.gosms1);
            guideView1.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.gosms2);
            guideView2.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.gosms3);
            guideView3.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.gosms4);
            guideView4.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.gosms5);
			pageViews.add(guideView0);
			pageViews.add(guideView1);
			pageViews.add(guideView2);
			pageViews.add(guideView3);
			pageViews.add(guideView4);
		} else if (whichAppGuide == Consts.HANDSENT_SMS) {
            guideView0.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.handcentsms1);
            guideView1.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.handcentsms2);
            guideView2.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.handcentsms3);
            guideView3.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.handcentsms4);
            guideView4.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.handcentsms5);
            guideView5.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.handcentsms6);

			pageViews.add(guideView0);
			pageViews.add(guideView1);
			pageViews.add(guideView2);
			pageViews.add(guideView3);
			pageViews.add(guideView4);
			pageViews.add(guideView5);
		} else {
			// chomp sms guide
            guideView0.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.chompsms1);
            guideView1.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.chompsms2);
            guideView2.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.chompsms3);
            guideView3.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.chompsms4);
            guideView4.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.chompsms5);
            guideView5.findViewById(R.id.guidebg).setBackgroundResource(
                    R.drawable.chompsms6);
			// Reached for CHOMP_SMS and for any other value not matched above.
			pageViews.add(guideView0);
			pageViews.add(guideView1);
			pageViews.add(guideView2);
			pageViews.add(guideView3);
			pageViews.add(guideView4);
			pageViews.add(guideView5);
		}

		// Sized from the list so there is exactly one dot per page: 5 for GO_SMS, 6 otherwise.
		imageViews = new ImageView[pageViews.size()];

		group = (ViewGroup) main.findViewById(R.id.viewGroup);

		viewPager = (ViewPager) main.findViewById(R.id.guidePages);

		// 把底下的小圆点加为group的子View
		for (int i = 0; i < pageViews.size(); i++) {
			// The imageView field serves only as a loop temporary; each dot is kept in imageViews
			// at its page index.
			imageView = new ImageView(GuideViewActivity.this);
			// The size and padding are raw pixels, not density-independent units.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			imageView.setPadding(20, 0, 20, 0);
			imageViews[i] = imageView;
			// Page 0 is shown first, so its dot starts out focused.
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
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Removes the view at that position from the pager. The view object stays in pageViews and
		 * is added back when the page is instantiated again.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));

		}

		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * Reuses the prebuilt view from pageViews instead of inflating a new one, so each page
		 * keeps its background across removal and re-adding.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager saves no adapter state.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	/**
	 * 指引页面更改事件监听器，用于改变底下小圆点的状态
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Every iteration reapplies the focused image to the selected dot and sets each other dot
		 * to the plain image, leaving exactly one focused dot. For example, with position 2 of 6,
		 * dots 0, 1, 3, 4 and 5 become plain.
		 */
		@Override
		public void onPageSelected(int position) {

			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.page_indicator_focused);
				// 不是当前选中的page，其小圆点设置为未选中的状态
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.page_indicator);
				}
			}

		}

	}

}
