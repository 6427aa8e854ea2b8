/*
 * Lets the user choose profile tags on a two-page ViewPager, shows the chosen tags as removable
 * chips in rows of two, and posts them to the server. The selection lives in labelList, which
 * starts as a copy of GlobalVariable.labelArr. Tapping a tag on a page adds it, tapping a chip
 * removes it, and both paths redraw the chip rows from labelList. Page backgrounds are recomputed
 * from labelList whenever a page is inflated or a chip is removed. Saving joins the list into a
 * comma string and runs SaveUserLabel, which writes the list back to GlobalVariable.labelArr and
 * closes the screen only when the server answers with result 1.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelia.ehui.beans.GlobalVariable;
import com.sellelia.ehui.utils.Utils;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签编辑页面
 */
public class PersonalityLabelActivity extends Activity implements View.OnClickListener {

	/**
	 * Two-page pager whose adapter inflates page 0 (social tags) and page 1 (interest tags) when
	 * the pager asks for them.
	 */
	private ViewPager guideViewPager;
	/**
	 * Selected tag strings in the order they were picked, each being the tag object of a page
	 * TextView. It drives the page backgrounds, the chip rows and the saved string, and onClick
	 * adds only tags not already present, so a tag appears once.
	 */
	private ArrayList<String> labelList = new ArrayList<String>();// 标签list
	/**
	 * The save task most recently started, if any; saveData cancels it before starting a new one.
	 */
	private SaveUserLabel saveUserLable = null;
	/**
	 * Container for the chip rows, emptied and refilled by initShowLabelUI.
	 */
	private LinearLayout show_Label_Layout;// 显示标签布局

	/**
	 * Root of the social page; it and label01 to label16 are reassigned each time the adapter
	 * inflates page 0.
	 */
	private View label01View;// 社交标签页
	private TextView label01;
	private TextView label02;
	private TextView label03;
	private TextView label04;
	private TextView label05;
	private TextView label06;
	private TextView label07;
	private TextView label08;
	private TextView label09;
	private TextView label10;
	private TextView label11;
	private TextView label12;
	private TextView label13;
	private TextView label14;
	private TextView label15;
	private TextView label16;

	/**
	 * Root of the interest page; it and label31 to label316 are reassigned each time the adapter
	 * inflates page 1.
	 */
	private View label02View;// 兴趣页
	private TextView label31;
	private TextView label32;
	private TextView label33;
	private TextView label34;
	private TextView label35;
	private TextView label36;
	private TextView label37;
	private TextView label38;
	private TextView label39;
	private TextView label310;
	private TextView label311;
	private TextView label312;
	private TextView label313;
	private TextView label314;
	private TextView label315;
	private TextView label316;

	private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalitylabel_interface);
		// Works on a copy so that picks made here reach the global list only after a successful
		// save; a null or empty global list leaves labelList empty.
		try {
			if (GlobalVariable.labelArr != null
					&& GlobalVariable.labelArr.size() > 0) {
				labelList = new ArrayList<String>(GlobalVariable.labelArr);
			}
		} catch (Exception e) {
		}

		// Kept in a field because both pager pages are inflated with it later, when the adapter
		// asks for them.
		inflater = getLayoutInflater();
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the chips each time the screen returns to the foreground; with an empty list
		// the chip area is left as it is.
		if (labelList.size() > 0) {
			initShowLabelUI();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initUI() {
		// 显示顶部标题
		((TextView) findViewById(R.id.top_title_TextView)).setText("编辑标签");
		guideViewPager = (ViewPager) findViewById(R.id.label_ViewPager);
		guideViewPager.setAdapter(new GuidePagerAdapter());
		guideViewPager.setOnPageChangeListener(new GuidePagerChangeListener());

		show_Label_Layout = (LinearLayout) findViewById(R.id.label_layout);
	}

	/**
	 * 返回按钮
	 */
	public void backEvent(View v) {
		// Leaves without saving; picks made since onCreate live only in the copied labelList and
		// are dropped with the activity.
		finish();
	}

	/**
	 * 保存数据事件
	 */
	public void saveData(View v) {
		// Prepends each tag, so the string lists tags in reverse pick order: for ["a","b"] the
		// loop gives "a," then "b,a,", and cutting the trailing comma leaves "b,a". An empty list
		// sends an empty string.
		String labelStr = "";
		if (labelList.size() > 0) {
			for (String str : labelList) {
				labelStr = str + "," + labelStr;
			}
			labelStr = labelStr.substring(0, labelStr.length() - 1);
		}

		// If the earlier save has not finished, cancelling it makes AsyncTask skip its
		// onPostExecute, so only the newest request reports back.
		if (saveUserLable != null)
			saveUserLable.cancel(true);

		int networkType = Utils.network_Identification(this);
		// A network type of 0 means no connection here: only the toast is shown and no request is
		// made.
		if (networkType == 0) {
			Toast.makeText(PersonalityLabelActivity.this, "当前无网络信号",
					Toast.LENGTH_SHORT).show();
		} else {
			// The joined string is captured now, so taps after this point do not change what this
			// request sends.
			saveUserLable = new SaveUserLabel(labelStr);
			saveUserLable.execute();
		}
	}

	/**
	 * 关联标签01标签页
	 */
	private View initLabel01UI() {
		// Inflated with no parent because instantiateItem adds the returned view to the pager
		// itself.
		label01View = inflater.inflate(R.layout.society_label, null);
		// Every tag view routes clicks to this activity's onClick, which finds the view by
		// reference and reads its tag string.
		label01 = (TextView) label01View.findViewById(R.id.label1001);
		label01.setOnClickListener(this);
		label02 = (TextView) label01View.findViewById(R.id.label1002);
		label02.setOnClickListener(this);
		label03 = (TextView) label01View.findViewById(R.id.label1003);
		label03.setOnClickListener(this);
		label04 = (TextView) label01View.findViewById(R.id.label1004);
		label04.setOnClickListener(this);
		label05 = (TextView) label01View.findViewById(R.id.label1005);
		label05.setOnClickListener(this);
		label06 = (TextView) label01View.findViewById(R.id.label1006);
		label06.setOnClickListener(this);
		label07 = (TextView) label01View.findViewById(R.id.label1007);
		label07.setOnClickListener(this);
		label08 = (TextView) label01View.findViewById(R.id.label1008);
		label08.setOnClickListener(this);
		label09 = (TextView) label01View.findViewById(R.id.label1009);
		label09.setOnClickListener(this);
		label10 = (TextView) label01View.findViewById(R.id.label1010);
		label10.setOnClickListener(this);
		label11 = (TextView) label01View.findViewById(R.id.label1011);
		label11.setOnClickListener(this);
		label12 = (TextView) label01View.findViewById(R.id.label1012);
		label12.setOnClickListener(this);
		label13 = (TextView) label01View.findViewById(R.id.label1013);
		label13.setOnClickListener(this);
		label14 = (TextView) label01View.findViewById(R.id.label1014);
		label14.setOnClickListener(this);
		label15 = (TextView) label01View.findViewById(R.id.label1015);
		label15.setOnClickListener(this);
		label16 = (TextView) label01View.findViewById(R.id.label1016);
		label16.setOnClickListener(this);

		// Colours the freshly inflated views from labelList, so a page that is re-created shows
		// the current selection.
		showLabel01Background();
		return label01View;
	}

	/**
	 * 关联标签02标签页(兴趣标签)
	 */
	private View initLabel02UI() {
		// Same wiring as the social page, with the interest layout and its sixteen views.
		label02View = inflater.inflate(R.layout.interest_hobby_label, null);
		label31 = (TextView) label02View.findViewById(R.id.label3001);
		label31.setOnClickListener(this);
		label32 = (TextView) label02View.findViewById(R.id.label3002);
		label32.setOnClickListener(this);
		label33 = (TextView) label02View.findViewById(R.id.label3003);
		label33.setOnClickListener(this);
		label34 = (TextView) label02View.findViewById(R.id.label3004);
		label34.setOnClickListener(this);
		label35 = (TextView) label02View.findViewById(R.id.label3005);
		label35.setOnClickListener(this);
		label36 = (TextView) label02View.findViewById(R.id.label3006);
		label36.setOnClickListener(this);
		label37 = (TextView) label02View.findViewById(R.id.label3007);
		label37.setOnClickListener(this);
		label38 = (TextView) label02View.findViewById(R.id.label3008);
		label38.setOnClickListener(this);
		label39 = (TextView) label02View.findViewById(R.id.label3009);
		label39.setOnClickListener(this);
		label310 = (TextView) label02View.findViewById(R.id.label3010);
		label310.setOnClickListener(this);
		label311 = (TextView) label02View.findViewById(R.id.label3011);
		label311.setOnClickListener(this);
		label312 = (TextView) label02View.findViewById(R.id.label3012);
		label312.setOnClickListener(this);
		label313 = (TextView) label02View.findViewById(R.id.label3013);
		label313.setOnClickListener(this);
		label314 = (TextView) label02View.findViewById(R.id.label3014);
		label314.setOnClickListener(this);
		label315 = (TextView) label02View.findViewById(R.id.label3015);
		label315.setOnClickListener(this);
		label316 = (TextView) label02View.findViewById(R.id.label3016);
		label316.setOnClickListener(this);

		// Colours the new interest views from labelList before the page is shown.
		showLabel02Background();
		return label02View;
	}

	/**
	 * 显示标签02事件背景
	 */
	private void showLabel02Background() {

		// A view gets the selected drawable when its tag string is in labelList and the unselected
		// one otherwise; the cast expects every tag to be a String. The fields must already be set
		// by initLabel02UI.
		if (labelList.contains((String) label31.getTag())) {
			label31.setBackgroundResource(R.drawable.label_sel);
		} else {
			label31.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label32.getTag())) {
			label32.setBackgroundResource(R.drawable.label_sel);
		} else {
			label32.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label33.getTag())) {
			label33.setBackgroundResource(R.drawable.label_sel);
		} else {
			label33.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label34.getTag())) {
			label34.setBackgroundResource(R.drawable.label_sel);
		} else {
			label34.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label35.getTag())) {
			label35.setBackgroundResource(R.drawable.label_sel);
		} else {
			label35.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label36.getTag())) {
			label36.setBackgroundResource(R.drawable.label_sel);
		} else {
			label36.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label37.getTag())) {
			label37.setBackgroundResource(R.drawable.label_sel);
		} else {
			label37.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label38.getTag())) {
			label38.setBackgroundResource(R.drawable.label_sel);
		} else {
			label38.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label39.getTag())) {
			label39.setBackgroundResource(R.drawable.label_sel);
		} else {
			label39.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label310.getTag())) {
			label310.setBackgroundResource(R.drawable.label_sel);
		} else {
			label310.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label311.getTag())) {
			label311.setBackgroundResource(R.drawable.label_sel);
		} else {
			label311.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label312.getTag())) {
			label312.setBackgroundResource(R.drawable.label_sel);
		} else {
			label312.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label313.getTag())) {
			label313.setBackgroundResource(R.drawable.label_sel);
		} else {
			label313.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label314.getTag())) {
			label314.setBackgroundResource(R.drawable.label_sel);
		} else {
			label314.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label315.getTag())) {
			label315.setBackgroundResource(R.drawable.label_sel);
		} else {
			label315.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label316.getTag())) {
			label316.setBackgroundResource(R.drawable.label_sel);
		} else {
			label316.setBackgroundResource(R.drawable.label_unsel);
		}
	}

	/**
	 * 显示标签01事件背景
	 */
	private void showLabel01Background() {
		// Same rule as the interest page: tag in labelList means the selected drawable, otherwise
		// the unselected one; the fields must already be set by initLabel01UI.
		if (labelList.contains((String) label01.getTag())) {
			label01.setBackgroundResource(R.drawable.label_sel);
		} else {
			label01.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label02.getTag())) {
			label02.setBackgroundResource(R.drawable.label_sel);
		} else {
			label02.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label03.getTag())) {
			label03.setBackgroundResource(R.drawable.label_sel);
		} else {
			label03.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label04.getTag())) {
			label04.setBackgroundResource(R.drawable.label_sel);
		} else {
			label04.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label05.getTag())) {
			label05.setBackgroundResource(R.drawable.label_sel);
		} else {
			label05.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label06.getTag())) {
			label06.setBackgroundResource(R.drawable.label_sel);
		} else {
			label06.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label07.getTag())) {
			label07.setBackgroundResource(R.drawable.label_sel);
		} else {
			label07.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label08.getTag())) {
			label08.setBackgroundResource(R.drawable.label_sel);
		} else {
			label08.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label09.getTag())) {
			label09.setBackgroundResource(R.drawable.label_sel);
		} else {
			label09.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label10.getTag())) {
			label10.setBackgroundResource(R.drawable.label_sel);
		} else {
			label10.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label11.getTag())) {
			label11.setBackgroundResource(R.drawable.label_sel);
		} else {
			label11.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label12.getTag())) {
			label12.setBackgroundResource(R.drawable.label_sel);
		} else {
			label12.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label13.getTag())) {
			label13.setBackgroundResource(R.drawable.label_sel);
		} else {
			label13.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label14.getTag())) {
			label14.setBackgroundResource(R.drawable.label_sel);
		} else {
			label14.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label15.getTag())) {
			label15.setBackgroundResource(R.drawable.label_sel);
		} else {
			label15.setBackgroundResource(R.drawable.label_unsel);
		}
		if (labelList.contains((String) label16.getTag())) {
			label16.setBackgroundResource(R.drawable.label_sel);
		} else {
			label16.setBackgroundResource(R.drawable.label_unsel);
		}
	}

	/**
	 * 选中标签
	 */
	@Override
	public void onClick(View v) {
		// Only an unpicked tag is handled; tapping a tag already in labelList changes nothing, and
		// a tag leaves the list only through its chip. The clicked view is compared by reference
		// with each field, and the field it matches gets the selected drawable.
		if (!labelList.contains((String) v.getTag())) {
			labelList.add((String) v.getTag());
			if (v == label01) {
				label01.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label02) {
				label02.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label03) {
				label03.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label04) {
				label04.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label05) {
				label05.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label06) {
				label06.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label07) {
				label07.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label08) {
				label08.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label09) {
				label09.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label10) {
				label10.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label11) {
				label11.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label12) {
				label12.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label13) {
				label13.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label14) {
				label14.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label15) {
				label15.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label16) {
				label16.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label31) {
				label31.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label32) {
				label32.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label33) {
				label33.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label34) {
				label34.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label35) {
				label35.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label36) {
				label36.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label37) {
				label37.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label38) {
				label38.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label39) {
				label39.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label310) {
				label310.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label311) {
				label311.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label312) {
				label312.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label313) {
				label313.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label314) {
				label314.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label315) {
				label315.setBackgroundResource(R.drawable.label_sel);
			}
			if (v == label316) {
				label316.setBackgroundResource(R.drawable.label_sel);
			}
			// 显示标签
			initShowLabelUI();
		}
	}

	/**
	 * Rebuilds the chip area from labelList: one row per pair of tags, each chip styled by the
	 * first digit of its tag and given text by Utils.labelSHowText from a zero-based index read
	 * from the tag's last two characters.
	 */
	private void initShowLabelUI() {
		// Old rows are discarded each time so the chips match labelList after every add or
		// removal.
		show_Label_Layout.removeAllViews();
		LinearLayout showTwoLabelLayout = null;
		for (int i = 0; i < labelList.size(); i++) {
			String label = labelList.get(i);
			// 获取标签类型
			int identifying = Integer.parseInt(label.substring(0, 1));
			int background = 0;// TextView背景资源
			int textColor = R.color.citybule;// TextView字体颜色
			switch (identifying) {
			case 2:// 职业背景
				background = R.drawable.profession_background;
				break;
			case 3:// 兴趣爱好背景
				background = R.drawable.interest_hobby_background;
				textColor = R.color.green;
				break;
			default:// 社交
				background = R.drawable.society_background;
				textColor = R.color.citybule;
				break;
			}

			// Even positions open a new horizontal row, so tags 0 and 1 share a row, 2 and 3 the
			// next; showTwoLabelLayout carries the row over to the following odd position.
			if (i % 2 == 0) {
				showTwoLabelLayout = new LinearLayout(this);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				show_Label_Layout.addView(showTwoLabelLayout, llp);
				showTwoLabelLayout.setOrientation(LinearLayout.HORIZONTAL);
				showTwoLabelLayout.setPadding(10, 10, 10, 0);
				showTwoLabelLayout.setGravity(Gravity.CENTER_VERTICAL);
				llp.setMargins(0, 10, 0, 0);
			}

			// The index comes from the last two characters: a tag ending in "12" has a non-zero
			// tens digit and gives 12 - 1 = 11, while one ending in "05" uses only "5" and gives
			// 4. A tag shorter than two characters, or one ending in non-digits, throws here.
			int index = 0;// 标签Index
			if (Integer.parseInt(label.substring(label.length() - 2,
					label.length() - 1)) > 0) {
				index = Integer.parseInt(label.substring(label.length() - 2)) - 1;
			} else {
				index = Integer.parseInt(label.substring(label.length() - 1)) - 1;
			}

			TextView showTextView = new TextView(this);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			showTextView.setGravity(Gravity.CENTER_VERTICAL);
			// The chip carries the same tag string as the page view, which lets its click handler
			// remove it from labelList by equality.
			showTextView.setTag(label);
			showTextView.setTextSize(12);
			showTextView.setPadding(5, 0, 0, 0);
			showTwoLabelLayout.addView(showTextView, llp);
			showTextView.setBackgroundResource(background);
			showTextView.setTextColor(this.getResources().getColor(textColor));

			llp.setMargins(0, 0, 10, 0);
			// identifying and index together select the chip text; that mapping lives in Utils.
			Utils.labelSHowText(showTextView, index, identifying);
			showTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// remove(Object) deletes the equal string. The chips are then rebuilt and both
					// pages recoloured, so the page view whose tag was removed goes back to the
					// unselected drawable.
					labelList.remove(v.getTag());// 从数组移除标签
					initShowLabelUI();
					showLabel01Background();
					showLabel02Background();
				}
			});
		}
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Fixed at two pages: position 1 is the interest page and every other position the
			// social page.
			return 2;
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
			// The page is built by inflateView and added to the pager, and the view itself is
			// returned as the key that isViewFromObject compares against.
			View viewContainer = inflateView(container, position);
			((ViewPager) container).addView(viewContainer);
			return viewContainer;

		}

		/**
		 * Each call inflates a fresh page and overwrites that page's fields, so the fields point
		 * to the copy created most recently.
		 */
		private View inflateView(View container, int index) {
			View pageView = null;
			switch (index) {
			case 1:// 兴爱
				pageView = initLabel02UI();
				break;
			default:// 社交
				pageView = initLabel01UI();
				break;
			}
			return pageView;
		}
	}

	/**
	 * Every callback is empty, so changing pages triggers no work.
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

	// //////////////////////////////////////////////////////////////////////////
	// 个人标签提交保存数据异步请求
	private class SaveUserLabel extends AsyncTask<Void, Void, Void> {

		/**
		 * Shown from onPreExecute until onPostExecute.
		 */
		private ProgressDialog loding_pDialog;
		// 保存需要提交的服务器的标签
		private String labelStr = null;
		/**
		 * Stays -1 for an empty response or unreadable JSON; a "result" value of 1 is the only
		 * case treated as success.
		 */
		private int resultCode = -1;
		private String responseResult = "";

		public SaveUserLabel(String lab) {
			labelStr = lab;
		}

		// 异步操作之前
		@Override
		protected void onPreExecute() {
			// Each task builds its own dialog.
			loding_pDialog = new ProgressDialog(PersonalityLabelActivity.this);
			loding_pDialog.setMessage("正在保存...");
			loding_pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Sends userid, authKey and the comma-joined tags; Utils.getData makes the request on
			// this worker thread and its returned text is parsed below.
			String baseURL = Utils.getBaseURL() + "ucenter/saveUsertag";
			// 提交数据
			List<NameValuePair> paramsL = new ArrayList<NameValuePair>();
			
			// 此处传进去的param参数
				paramsL.add(new BasicNameValuePair("userid",
						GlobalVariable.userID));
			
			paramsL.add(new BasicNameValuePair("authKey",
					GlobalVariable.macLimit));
			paramsL.add(new BasicNameValuePair("tags", labelStr));

			responseResult = Utils.getData(baseURL, paramsL);
			// A null or empty body counts as failure without being parsed.
			if (responseResult == null || responseResult.length() <= 0) {
				resultCode = -1;
			} else {
				try {
					JSONObject ds = new JSONObject(responseResult);
					// getInt throws JSONException when "result" is missing or not numeric, which
					// also lands in the -1 branch.
					resultCode = ds.getInt("result");
				} catch (JSONException e) {
					resultCode = -1;
					e.printStackTrace();
				}
			}
			return null;
		}

		// 异步操作结束之后
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground, so the dialog and toasts can be touched
			// here.
			loding_pDialog.dismiss();
			if (1 == resultCode) {
				Toast.makeText(PersonalityLabelActivity.this, "标签保存成功",
						Toast.LENGTH_SHORT).show();
				// Stores the activity's list object itself as the global selection, then closes
				// the screen; on failure the screen stays open with the selection intact so the
				// user can try again.
				GlobalVariable.labelArr = labelList;
				PersonalityLabelActivity.this.finish();
			} else {
				Toast.makeText(PersonalityLabelActivity.this, "标签保存失败,请稍候再试...",
						Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

}
