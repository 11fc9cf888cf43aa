/*
 * Text cell showing a row's number, captured once at construction, with its styling applied in
 * bind.
 */
package app.checkable;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.widget.TextView;

import app.data.ActivityHelper;
import jp.gr.java_conf.yamato.android.timetable.data.IRowData;

@SuppressLint("ViewConstructor")
public class RowNumberView extends TextView {

	private ActivityHelper activity;
	private IRowData rowData;
	private String rowNumberText;

	public RowNumberView(ActivityHelper activity, IRowData rowData) {
		super(activity.getContext());
		this.activity = activity;
		this.rowData = rowData;
		rowNumberText = String.valueOf(rowData.getRowNumber());
	}

	public void bind() {
		float textSize = activity.getTextSize();
		// Width is 4 times the half text size, matching the fixed width TableView gives its number
		// column.
		int textSizeVw = (int) (4 * activity.getHalfTextSize());

		// apply style
		setText(rowNumberText);
		setTextSize(textSize);
		setWidth(textSizeVw);
		setGravity(Gravity.CENTER);
		// 170 is the same alpha that refreshColors uses for this cell.
		setBackgroundColor(rowData.getTableData().getTableColor(170));
	}

	public IRowData getRowData() {
		return rowData;
	}

}
