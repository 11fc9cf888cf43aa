/*
 * Shows one minutes entry of a timetable row as a large title with a small extra character beside
 * it, both tinted by the entry's color index. The constructor only creates the two text views.
 * bind applies text, sizes, colors and the pressed background, and RowComponent.rebuild calls it
 * after wiring the listeners.
 */
package app.checkable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.ActivityHelper;
import jp.gr.java_conf.yamato.android.timetable.R;
import jp.gr.java_conf.yamato.android.timetable.data.IMinutesText;
import jp.gr.java_conf.yamato.android.timetable.data.ITableData;

@SuppressLint("ViewConstructor")
public class MinutesTextView extends LinearLayout {

	private ActivityHelper activity;
	private Context context;
	private IMinutesText minutesText;
	private RowComponent parentRow;
	private TextView titleView, extraView;
	private ITableData tableData;

	public MinutesTextView(ActivityHelper activity, IMinutesText minutesText, RowComponent parentRow) {
		super(activity.getContext());
		this.activity = activity;
		context = activity.getContext();
		setOrientation(LinearLayout.HORIZONTAL);

		this.minutesText = minutesText;
		this.parentRow = parentRow;

		tableData = parentRow.getRowData().getTableData();

		titleView = new TextView(context);
		extraView = new TextView(context);
		addView(titleView);
		addView(extraView);
	}

	public void bind() {
		float textSize = activity.getTextSize();
		// Minimum width is 3.3 times the half text size, truncated; a half text size of 10 gives
		// 33 px.
		int textSizeVw = (int) (3.3F * activity.getHalfTextSize());

		// minimum width
		setMinimumWidth(textSizeVw);

		// set title
		titleView.setText(minutesText.getString());
		titleView.setTextSize(textSize);

		// set extra info
		int extraIndex = minutesText.getExtraIndex();
		// An index is valid only within the card's attribute count; anything else, including a
		// negative value, shows no extra character.
		if (0 <= extraIndex && extraIndex < tableData.getDataCard().getAttrCount()) {
			extraView.setText(tableData.getItemExtraInfo(extraIndex).getCharString());
		}
		else {
			// no character selected
			extraView.setText("");
		}
		extraView.setTextSize(textSize / 2);
		extraView.setGravity(Gravity.BOTTOM);

		// set title/extra info color
		int colorIndex = minutesText.getColorIndex();
		// An out-of-range color index leaves both views at their default text color.
		if (0 <= colorIndex && colorIndex < tableData.getDataCard().getAttrCount()) {
			int color = tableData.getItemColorInfo(colorIndex).getColor();
			titleView.setTextColor(color);
			extraView.setTextColor(color);
		}

		// set background style
		setBackgroundResource(R.drawable.selcolor_pressed);
	}

	public IMinutesText getMinutesText() {
		return minutesText;
	}

	public RowComponent getParentRowComponent() {
		return parentRow;
	}

}
