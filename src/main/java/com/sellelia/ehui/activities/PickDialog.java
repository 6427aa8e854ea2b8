/*
 * Shows a dialog with three wheel pickers over fixed lists of regions, time ranges and types. Each
 * picker starts at position 0, and its change listener copies the chosen string into city, time or
 * type. Both buttons close the dialog, and onStop clears and drops the filter list.
 */
package com.sellelia.ehui.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.sellelia.ehui.beans.PickerMethod;
import com.sellelia.ehui.views.ArrayPickerAdapter;
import com.sellelia.ehui.views.OnPickerChangedListener;
import com.sellelia.ehui.views.PickerView;
import com.sellelia.ehui_education.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PickDialog extends Dialog {

	private PickerView cityPicker;
	private PickerView timePicker;
	private PickerView typePicker;

	/**
	 * Entry 0 of each array is the catch-all choice. Picker positions index these arrays directly
	 * because each adapter is built from the same array.
	 */
	private String[] citys = { "全部地区", "北京", "上海", "深圳", "杭州", "广州", " 成都",
			"西安", "武汉", "珠海", "南昌", "太原", "三亚", "琼海", "昆明", "苏州", "青岛",
			"淮安", "大连", "济南", "天津", "宝山", "张家界", "贵阳", "长沙", "福州", "宜昌" };
	private String[] times = { "全部时间", "一周", "一月", "已结束" };
	private String[] types = { "全部类型", "商业/科技", "展览", "讲座/沙龙", "音乐/演出", "培训/教育",
			"生活/聚会", "体育", "其它" };
	/**
	 * These stay empty until a picker actually moves. The listeners are added after
	 * setCurrentItem(0), so an untouched picker leaves "" rather than entry 0.
	 */
	private String city = "";
	private String time = "";
	private String type = "";

	private ArrayPickerAdapter<String> citysAdapter = null;
	private ArrayPickerAdapter<String> timesAdapter = null;
	private ArrayPickerAdapter<String> typesAdapter = null;

	private PickerMethod pickerMethod;
	private List<Map<String, String>> filter;

	/**
	 * Keeps the given PickerMethod and starts with an empty filter list; the view is built later
	 * in onCreate.
	 */
	public PickDialog(Context context, PickerMethod pickerMethod) {
		super(context, R.style.ContentOverlay);
		this.pickerMethod = pickerMethod;
		filter = new ArrayList<Map<String, String>>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_layout);
		initUI();
	}

	private void initUI() {

		Button cancerButton = (Button) findViewById(R.id.cancerButton);
		cancerButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PickDialog.this.dismiss();
			}
		});

		Button selectButton = (Button) findViewById(R.id.selectButton);
		selectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (TextUtils.isEmpty(city) && TextUtils.isEmpty(time)) {
					TextUtils.isEmpty(type);
				}

				PickDialog.this.dismiss();
			}
		});

		cityPicker = (PickerView) findViewById(R.id.cityPicker);
		citysAdapter = new ArrayPickerAdapter<String>(citys);
		cityPicker.setAdapter(citysAdapter);
		cityPicker.setCurrentItem(0); // 初始化开始位置
		cityPicker.setVisibleItems(6);
		cityPicker.addChangingListener(new OnPickerChangedListener() {

			@Override
			public void onChanged(PickerView wheel, int oldValue, int newValue) {
				// newValue is used as an index into citys, which holds only while the adapter
				// wraps that same array.
				city = citys[newValue];
			}
		});

		timePicker = (PickerView) findViewById(R.id.timePicker);
		timesAdapter = new ArrayPickerAdapter<String>(times);
		timePicker.setAdapter(timesAdapter);
		timePicker.setCurrentItem(0); // 初始化开始位置
		timePicker.setVisibleItems(6);
		timePicker.addChangingListener(new OnPickerChangedListener() {

			@Override
			public void onChanged(PickerView wheel, int oldValue, int newValue) {
				// Same rule as the city listener, but indexing times; it also prints the choice to
				// standard output.
				time = times[newValue];
				System.out.println("time = " + time);
			}
		});

		typePicker = (PickerView) findViewById(R.id.typePicker);
		typesAdapter = new ArrayPickerAdapter<String>(types);
		typePicker.setAdapter(typesAdapter);
		typePicker.setCurrentItem(0); // 初始化开始位置
		typePicker.setVisibleItems(6);
		typePicker.addChangingListener(new OnPickerChangedListener() {

			@Override
			public void onChanged(PickerView wheel, int oldValue, int newValue) {
				// Indexes types in the same way the other listeners index their arrays.
				type = types[newValue];
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// After this, filter is null, so any later use must check for null as this block does; the
		// check also makes a repeated onStop harmless.
		if (filter != null) {
			filter.clear();
			filter = null;
		}
	}

}
