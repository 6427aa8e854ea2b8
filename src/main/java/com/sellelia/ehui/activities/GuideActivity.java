/*
 * Shows a three-page swipeable introduction in which each page is a full-screen image. Tapping the
 * last page opens the main screen when a user ID is stored, or the passport home page otherwise,
 * and then finishes the guide.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui_education.R;

public class GuideActivity extends Activity {

	private ViewPager guideViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_interface);

		initUI();
	}

	private void initUI() {
		guideViewPager = (ViewPager) findViewById(R.id.guide_ViewPage);
		guideViewPager.setAdapter(new GuidePagerAdapter());
		guideViewPager
				.setOnPageChangeListener(new GuidePagerChangeListener());
	}

	/**
	 * Builds one ImageView per page and tags it with its position, which the click handler uses to
	 * recognise the last page.
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {

			ImageView view = new ImageView(GuideActivity.this);

			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			view.setTag(position);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			// A default image is set first, then inflateView replaces it according to position.
			view.setImageResource(R.drawable.goodfellowship_clew01);
			inflateView(view, position);
			((ViewPager) container).addView(view, llp);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The reference comparison matches because setTag autoboxes the position
					// through Integer.valueOf, which returns the same cached object for small
					// values such as 2.
					if (Integer.valueOf(2) == v.getTag()) {
						if(!TextUtils.isEmpty(GlobalVariable.userID))
						{
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClass(GuideActivity.this,MainActivity.class);
							startActivity(intent);
						}
						else
						{
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClass(GuideActivity.this,EhuiPassPortHomePageActivity.class);
							startActivity(intent);
						}
						
						
						// Finishing removes the guide, so Back does not return to it.
						finish();
					}
				}
			});
			return view;
		}
	}

	/**
	 * Position 1 shows the second image, 2 the third, and any other position the first.
	 */
	private void inflateView(ImageView view, int position) {
		switch (position) {
		case 1:
			view.setImageResource(R.drawable.goodfellowship_clew02);
			break;
		case 2:
			view.setImageResource(R.drawable.goodfellowship_clew03);
			break;
		default:
			view.setImageResource(R.drawable.goodfellowship_clew01);
			break;
		}
	}

	/**
	 * Every callback is empty; page changes trigger nothing.
	 */
	private class GuidePagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

		}
	}
}
