/*
 * Builds and manages one timetable row: a row number cell and a horizontal layout of minutes
 * entries, both tinted from the table color. The constructor wires the dialogs and listeners once,
 * and rebuild recreates the entry views from the row data and reattaches those same listeners to
 * each. Editing methods change the row data and then call rebuild, while row inserts and deletes
 * change the table and refresh the options instead. Highlight and deselect walk every row
 * registered with the activity, so rows must be added there for the coloring to stay consistent.
 */
package app.checkable;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;

import java.util.Iterator;
import java.util.Set;

import app.data.ActivityHelper;
import app.data.ArgbColor;
import app.data.ViewUtils;
import app.dialog.base.DialogController;
import jp.gr.java_conf.yamato.android.timetable.data.IMinutesText;
import jp.gr.java_conf.yamato.android.timetable.data.IRowData;
import jp.gr.java_conf.yamato.android.timetable.data.Serializations;
import jp.gr.java_conf.yamato.android.timetable.dialog.InputMinutes;
import jp.gr.java_conf.yamato.android.timetable.dialog.MinutesPropDialog;
import jp.gr.java_conf.yamato.android.timetable.dialog.MinutesPropWideDialog;
import jp.gr.java_conf.yamato.android.timetable.dialog.RemoveItemDialog;
import jp.gr.java_conf.yamato.android.timetable.dialog.RowMenuDialog;

public class RowComponent {

	private ActivityHelper activity;
	private Context context;
	private IRowData rowData;
	private RowNumberView rowNumberView;
	private LinearLayout rowLayout;
	private ArgbColor colorCode;
	private OnClickListener clickListener;
	private OnLongClickListener longClickListener;
	private OnTouchListener touchListener;

	public RowComponent(ActivityHelper activity, IRowData rowData) {
		this.activity = activity;
		context = activity.getContext();
		this.rowData = rowData;

		rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);

		// set background color
		colorCode = rowData.getTableData().getTableColorCode();
		rowLayout.setBackgroundColor(
				colorCode.copy()
				.setAlpha(102).toArgb());

		rowNumberView = new RowNumberView(activity, rowData);
		// A divider is added here, but rebuild empties the layout and adds its own divider;
		// TableView calls rebuild after attaching the layout.
		rowLayout.addView(ViewUtils.createVerticalLine(context, 1, 0xFF808080));

		// set row context menu, built anew on each long press so it follows the row's minutes
		DialogController rowMenuDialog = new RowMenuDialog(activity, this);
		rowMenuDialog.setDismissEnabled(true);
		rowNumberView.setOnLongClickListener(rowMenuDialog.getLongClickListener(true));

		// set input minutes dialog
		InputMinutes inputDialog = new InputMinutes(activity
				, rowData.getString(), createInputListener());
		// Tapping empty space in the row opens minutes input, and its result goes to addMinutes.
		rowLayout.setOnClickListener(inputDialog.getClickListener());

		// add clickable effect to all views on the row
		activity.applyClickable(rowNumberView);
		activity.applyLongClickable(rowNumberView);
		activity.applyClickable(rowLayout);

		// In edit mode, pressing the row highlights it and lifting or cancelling restores it,
		// while touching the number cell resets highlighting. The listeners return false so clicks
		// still fire.
		if (activity.isEditable()) {
			rowNumberView.setOnTouchListener(createReleaseTouchListener());
			rowLayout.setOnTouchListener(createPressTouchListener());
		}

		// create default dialogs
		DialogController propDialog =
				(rowData.getTableData().getDataCard().getAttrCount() == 8) ?
						new MinutesPropWideDialog(activity, this) :
						new MinutesPropDialog(activity, this);
		propDialog.setDismissEnabled(true);

		// These listeners are kept in fields and shared by every entry view that rebuild creates.
		clickListener = propDialog.getClickListener();

		DialogController removeItemDialog = new RemoveItemDialog(activity);
		removeItemDialog.setDismissEnabled(true);

		longClickListener = removeItemDialog.getLongClickListener(true);
		touchListener = createDeselectTouchListener();

	}


	private OnTouchListener createPressTouchListener() {
		return new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				if (mEvent.getAction() == MotionEvent.ACTION_DOWN) {
					highlight();
				}
				else if(mEvent.getAction() == MotionEvent.ACTION_UP
						|| mEvent.getAction() == MotionEvent.ACTION_CANCEL) {
					deselectAll();
				}
				return false;
			}
		};
	}

	private OnTouchListener createReleaseTouchListener() {
		return new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				if (mEvent.getAction() == MotionEvent.ACTION_DOWN) {
					deselectAll();
				}
				return false;
			}
		};
	}


	private InputMinutes.TextInputListener createInputListener() {
		return new InputMinutes.TextInputListener() {
			@Override
			public void onInput(String input) {
				addMinutes(input);
			}
		};
	}

	private OnTouchListener createDeselectTouchListener() {
		return new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent mEvent) {
				if (mEvent.getAction() == MotionEvent.ACTION_DOWN) {
					deselectAll();
				}
				return false;
			}
		};
	}

	public void addMinutes(String minutesString) {
		// Numbers come back as a Set, so a value repeated in the input is added once.
		Set<Integer> minutes = ViewUtils.parseNumbers(minutesString);
		for (Integer i : minutes) {
			rowData.add(Serializations.createMinutesText(i.intValue()));
		}
		rebuild();
	}

	public void clearMinutes() {
		rowData.clear();
		rebuild();
	}

	public void refreshColors() {
		// Restores the construction-time alphas: 102 for the row, and 170 for the number cell, the
		// value RowNumberView.bind passes for its background.
		rowLayout.setBackgroundColor(colorCode.copy().setAlpha(102).toArgb());
		rowNumberView.setBackgroundColor(colorCode.copy().setAlpha(170).toArgb());
	}

	public void deleteRow() {
		// This component's views are not touched here; the change reaches the screen only through
		// the options refresh.
		rowData.getTableData().remove(rowData);
		activity.getOptions().refresh();
	}

	public void deselectAll() {
		// Resets every registered row, then gives this one the lower normal alphas of 68 and 102.
		for (Iterator<RowComponent> i = activity.getItemIterator(); i.hasNext(); ) {
			i.next().refreshColors();
		}
		setNormalColors();
	}

	public RowNumberView getRowNumberView() { return rowNumberView; }
	public IRowData getRowData() { return rowData; }
	public View getRowLayout() { return rowLayout; }

	public void setNormalColors() {
		rowLayout.setBackgroundColor(
				colorCode.copy().setAlpha(68).toArgb());
		rowNumberView.setBackgroundColor(
				colorCode.copy().setAlpha(102).toArgb());
	}

	public void insertRowAfter() {
		// The new row is numbered one above this one, so row 7 gives 8; where it lands is up to
		// the table.
		rowData.getTableData().add(Serializations.createRowData(rowData.getRowNumber() + 1));
		activity.getOptions().refresh();
	}

	public void insertRowBefore() {
		// Same as insertRowAfter but one below, so row 7 gives 6.
		rowData.getTableData().add(Serializations.createRowData(rowData.getRowNumber() - 1));
		activity.getOptions().refresh();
	}

	public void highlight() {
		// After resetting all rows, this row gets the lowest alphas used here, 34 and 68.
		for (Iterator<RowComponent> i = activity.getItemIterator(); i.hasNext();) {
			i.next().refreshColors();
		}

		rowLayout.setBackgroundColor(
				colorCode.copy().setAlpha(34).toArgb());
		rowNumberView.setBackgroundColor(
				colorCode.copy().setAlpha(68).toArgb());
	}

	public void rebuild() {
		// An invisible spacer leads the row and follows each entry, so entries are separated by a
		// fixed gap one character wide.
		rowLayout.removeAllViews();
		rowLayout.addView(ViewUtils.createVerticalLine(context, 1, 0xFF808080));
		rowLayout.addView(new SpacerView(activity));
		rowNumberView.bind();

		for (IMinutesText minutesText : rowData) {
			MinutesTextView minutesView = new MinutesTextView(activity, minutesText, this);
			rowLayout.addView(minutesView);
			rowLayout.addView(new SpacerView(activity));
			minutesView.setOnClickListener(clickListener);
			minutesView.setOnLongClickListener(longClickListener);
			minutesView.setOnTouchListener(touchListener);
			activity.applyClickable(minutesView);
			activity.applyLongClickable(minutesView);
			minutesView.bind();
		}
	}

	public boolean removeMinutes(IMinutesText minutesText) {
		// Rebuilds even when nothing was removed.
		boolean removed = rowData.remove(minutesText);
		rebuild();
		return removed;
	}

}
