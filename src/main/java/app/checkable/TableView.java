/*
 * Lays out a table as a fixed-width column of row numbers beside a horizontally scrolling column
 * of row layouts, both inside one vertical ScrollView so they scroll together. rebuild empties
 * both columns and the activity's row list. It then creates a RowComponent per row, registers it,
 * and adds its two parts with a divider line after each.
 */
package app.checkable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Iterator;

import app.data.ActivityHelper;
import app.data.ViewUtils;
import jp.gr.java_conf.yamato.android.timetable.data.IRowData;
import jp.gr.java_conf.yamato.android.timetable.data.ITableData;

public class TableView {

	private ITableData tableData;
	private ActivityHelper activity;
	private Context context;
	private LinearLayout leftColumn, rightColumn, rowContainer;
	private HorizontalScrollView rightScroll;
	private ScrollView scrollView;

	public TableView(ActivityHelper activity, ITableData tableData) {
		this.activity = activity;
		context = activity.getContext();
		this.tableData = tableData;

		leftColumn = new LinearLayout(context);
		leftColumn.setOrientation(LinearLayout.VERTICAL);

		rightColumn = new LinearLayout(context);
		rightColumn.setOrientation(LinearLayout.VERTICAL);

		rightScroll = new HorizontalScrollView(context);
		rightScroll.addView(rightColumn);
		// Stretches the row column to the scroll width when its content is narrower.
		rightScroll.setFillViewport(true);

		rowContainer = new LinearLayout(context);
		rowContainer.setOrientation(LinearLayout.HORIZONTAL);
		rowContainer.addView(leftColumn
				, ViewUtils.createLinearParams((int)(4 * this.activity.getHalfTextSize())
						, ViewGroup.LayoutParams.WRAP_CONTENT));
		rowContainer.addView(rightScroll
				, ViewUtils.createWeightedLinearParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		scrollView = new ScrollView(context);
		scrollView.addView(rowContainer);
	}

	public View getView() {
		return scrollView;
	}

	public void rebuild() {
		// Clearing the activity's items first keeps highlight and deselect from touching rows of
		// an older build.
		activity.clearItems();
		leftColumn.removeAllViews();
		rightColumn.removeAllViews();

		// head line
		leftColumn.addView(
				ViewUtils.createHorizontalLine(context, 1, 0xFF808080));
		rightColumn.addView(
				ViewUtils.createHorizontalLine(context, 1, 0xFF808080));

		for (Iterator<IRowData> i=tableData.iterator(); i.hasNext(); ) {
			IRowData rowData = i.next();
			RowComponent row = new RowComponent(activity, rowData);
			activity.addItem(row);

			leftColumn.addView(row.getRowNumberView());
			leftColumn.addView(
					ViewUtils.createHorizontalLine(context, 1, 0xFF808080));

			rightColumn.addView(row.getRowLayout());
			rightColumn.addView(
					ViewUtils.createHorizontalLine(context, 1, 0xFF808080));

			// Rebuild runs after the layout is attached and replaces the divider the constructor
			// added.
			row.rebuild();
		}
	}

}
