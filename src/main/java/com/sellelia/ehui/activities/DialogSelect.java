/*
 * Themed dialog that lists the given strings in a grid; a tap closes it and reports the tapped
 * index together with the dialog's type to the PickerMethod.
 */
package com.sellelia.ehui.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.sellelia.ehui.beans.PickerMethod;
import com.sellelia.ehui_education.R;

/**
 * Picks one of the given items in a grid. The chosen index goes back through
 * pickerMethod.loadData(index, dialogType); dialogType 1 is city, 2 time, 3 type.
 */
public class DialogSelect extends Dialog {

	/**
	 * Indexed by dialogType - 1, so type 1 gives the first title.
	 */
	private static final String[] titles = { "选择地区", "选择时间", "选择类型" };

	private PickerMethod pickerMethod;
	private String[] items;
	private int dialogType;

	public DialogSelect(Context context, PickerMethod pickerMethod, String[] items, int dialogType) {
		super(context, R.style.dialog);
		this.pickerMethod = pickerMethod;
		this.items = items;
		this.dialogType = dialogType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);

		TextView title = (TextView) findViewById(R.id.select_title);
		// Any other dialogType keeps the layout's own title text, but it is still passed back on a
		// tap.
		if (dialogType >= 1 && dialogType <= titles.length) {
			title.setText(titles[dialogType - 1]);
		}

		GridView gridView = (GridView) findViewById(R.id.select_gridview);
		// Items appear in array order, so position is the index into items: with {"A","B","C"}, a
		// tap on "B" calls loadData(1, dialogType).
		gridView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.textview_item, items));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is closed before the callback, so loadData runs with it already gone.
				DialogSelect.this.dismiss();
				pickerMethod.loadData(position, dialogType);
			}
		});
	}
}
