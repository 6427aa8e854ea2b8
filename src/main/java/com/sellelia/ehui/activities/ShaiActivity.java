/*
 * Lets the user pick a time range and an activity category, then hands both choices back to
 * Tab0Activity through its static fields TIME_STATE and MEET_TYPE. Selection is shown by painting
 * the chosen button yellow and its group gray. onCreate must run initViews before setListeners,
 * because the listeners are attached to the views found there. It then reads
 * Tab0Activity.TIME_STATE to highlight the current time range. The advanced search button opens
 * HuodongSearchActivity instead and closes this screen.
 */
package com.sellelia.ehui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sellelia.ehui_education.R;

/**
 * 活动筛选入口
 * */
public class ShaiActivity extends Activity implements View.OnClickListener {
	/**
	 * The order of these ids matters: onCreate highlights by index, so index 1 must be this week
	 * and index 3 must be end.
	 */
	private static final int[] TIME_BUTTONS = new int[] { R.id.shai_all,
			R.id.shai_thisweek, R.id.shai_thismonth, R.id.shai_end };

	/**
	 * A button's position plus one becomes the type code; for example, shai_salon at index 2
	 * yields "3".
	 */
	private static final int[] TYPE_BUTTONS = new int[] { R.id.shai_tec,
			R.id.shai_exhibition, R.id.shai_salon, R.id.shai_edu,
			R.id.shai_life, R.id.shai_show, R.id.shai_sport, R.id.shai_other };
	public static final int SHAI_RESULT = 0x10;
	private TextView[] timeButtons = new TextView[4];
	private String currentType = null;
	private String timeState = null;
	private Button search, ok;
	private TextView[] typeButtons = new TextView[8];
	private Button hui_search_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shai_activity);
		initViews();
		setListeners();
		// Only the four known values are highlighted; any other value leaves every time button
		// unmarked.
		timeState = Tab0Activity.TIME_STATE;
		if (timeState.equals("week")) {
			timeButtons[1].setBackgroundResource(R.drawable.yellow_bg);
		} else if (timeState.equals("month")) {
			timeButtons[2].setBackgroundResource(R.drawable.yellow_bg);
		} else if (timeState.equals("end")) {
			timeButtons[3].setBackgroundResource(R.drawable.yellow_bg);
		} else if (timeState.equals("all")) {
			timeButtons[0].setBackgroundResource(R.drawable.yellow_bg);
		}
	}

	/**
	 * Resets all four time buttons to gray, then paints only the clicked view yellow when its id
	 * is in TIME_BUTTONS.
	 */
	private void setTimeButtonsState(int key, View v) {
		for (int i = 0; i < TIME_BUTTONS.length; i++) {
			timeButtons[i].setBackgroundResource(R.drawable.gray_border_bg);
			if (key == TIME_BUTTONS[i]) {
				v.setBackgroundResource(R.drawable.yellow_bg);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int key = v.getId();
		switch (key) {
		case R.id.hui_search_back:
			finish();
			break;
		case R.id.shai_thisweek:
			timeState = "week";
			setTimeButtonsState(key, v);
			break;
		case R.id.shai_thismonth:
			timeState = "month";
			setTimeButtonsState(key, v);
			break;
		case R.id.shai_all:
			timeState = "all";
			setTimeButtonsState(key, v);
			break;
		case R.id.shai_end:
			timeState = "end";
			setTimeButtonsState(key, v);
			break;

		case R.id.ok_bt:
			gotoTab0();
			break;
		case R.id.advanced_search_bt:
			gotoSearchActivity();
			finish();
			break;
		// Any id not matched above is treated as a type button. An id outside TYPE_BUTTONS still
		// grays every type button but leaves currentType unchanged.
		default:
			for (int i = 0; i < TYPE_BUTTONS.length; i++) {
				typeButtons[i].setBackgroundResource(R.drawable.gray_border_bg);
				if (key == TYPE_BUTTONS[i]) {
					currentType = Integer.toString(i + 1);
					v.setBackgroundResource(R.drawable.yellow_bg);
				}
			}
			break;
		}
	}

	private void gotoSearchActivity() {
		Intent intent = new Intent(this, HuodongSearchActivity.class);
		startActivity(intent);
		finish();
	}

	private void gotoTab0() {
		Intent intent = new Intent(this, Tab0Activity.class);
		// The choices go to static fields, not to the intent. currentType stays null if no type
		// was clicked.
		Tab0Activity.TIME_STATE = timeState;
		Tab0Activity.MEET_TYPE = currentType;
		setResult(SHAI_RESULT, intent);
		finish();
	}

	/**
	 * The arrays hold 4 and 8 views, matching the lengths of the id tables they are indexed by.
	 */
	private void initViews() {
		for (int i = 0; i < TIME_BUTTONS.length; i++) {
			timeButtons[i] = (TextView) findViewById(TIME_BUTTONS[i]);
		}

		for (int i = 0; i < TYPE_BUTTONS.length; i++) {
			typeButtons[i] = (TextView) findViewById(TYPE_BUTTONS[i]);
		}
		search = (Button) findViewById(R.id.advanced_search_bt);
		ok = (Button) findViewById(R.id.ok_bt);
		hui_search_back = (Button) findViewById(R.id.hui_search_back);
	}

	private void setListeners() {
		search.setOnClickListener(this);
		ok.setOnClickListener(this);
		for (int i = 0; i < typeButtons.length; i++) {
			typeButtons[i].setOnClickListener(this);
		}
		for (int i = 0; i < timeButtons.length; i++) {
			timeButtons[i].setOnClickListener(this);
		}
		hui_search_back.setOnClickListener(this);
	}
}
