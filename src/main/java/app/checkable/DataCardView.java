/*
 * Builds the header view for one data card: its name, an optional memo, and scrollable rows of
 * color and item labels. The constructor creates the outer row and picks click handlers by the
 * edit mode at that moment. buildContent must then be called once to fill the text column before
 * getView is shown. Label rows depend on the card's attribute count: with 4 the item labels share
 * the color bar, and with 8 they get a bar of their own.
 */
package app.checkable;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.ActivityHelper;
import app.data.ViewUtils;
import jp.gr.java_conf.yamato.android.timetable.R;
import jp.gr.java_conf.yamato.android.timetable.data.ICharInfo;
import jp.gr.java_conf.yamato.android.timetable.data.IColorInfo;
import jp.gr.java_conf.yamato.android.timetable.data.IDataCard;
import jp.gr.java_conf.yamato.android.timetable.dialog.CategoryCardDialog;
import jp.gr.java_conf.yamato.android.timetable.dialog.DataCardDialog;

public class DataCardView {

	private ActivityHelper activity;
	private Context context;
	private IDataCard dataCard;
	private LinearLayout container;
	private LinearLayout textColumn;

	public DataCardView(ActivityHelper activity, IDataCard dataCard) {
		this.activity = activity;
		context = activity.getContext();
		this.dataCard = dataCard;

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setPadding(0, 20, 0, 0);

		// attach listener
		if (!activity.isEditable()) {
			container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) { new CategoryCardDialog(DataCardView.this.activity).show(); }
			});
			container.setOnLongClickListener(new DataCardDialog(activity, this.dataCard).getLongClickListener(true));
		}
		else {
			container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DataCardView.this.activity.setEditable(false);
					DataCardView.this.activity.getOptions().refresh();
				}
			});
		}

		// set background
		container.setBackgroundResource(R.drawable.selcolor_pressed_gray);

		textColumn = new LinearLayout(context);
		textColumn.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 lets the text column take the row's full width.
		container.addView(textColumn
				, ViewUtils.createWeightedLinearParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1));

	}

	public View getView() {
		return container;
	}

	public void buildContent() {
		float textSize = activity.getTextSize();

		TextView nameView = new TextView(context);
		nameView.setText(activity.isEditable() ?
				"<" + activity.getString(R.string._editing_) + "> " + dataCard.getName() : dataCard.getName());
		nameView.setTextSize(textSize);
		// Left padding is half of getHalfTextSize(), so a value of 12 gives 6 px.
		nameView.setPadding((int) (activity.getHalfTextSize() / 2), 0, 0, 0);
		textColumn.addView(nameView);

		// memo
		String memo = dataCard.getTableData().getMemo();
		if (memo.length() > 0) {
			TextView memoView = new TextView(context);
			memoView.setText(memo);
			memoView.setTextSize(textSize / 2);
			memoView.setPadding((int)(activity.getHalfTextSize() / 2), 0, 0, 0);
			textColumn.addView(memoView);
		}

		LinearLayout colorCodeBar = new LinearLayout(context);
		// The bar is tinted with the table color at alpha 102 only when background painting is on;
		// otherwise it has no background.
		if (activity.isPaintBackgroundColorInfo()) {
			colorCodeBar.setBackgroundColor(
					dataCard.getTableData().getTableColorCode()
					.copy().setAlpha(102).toArgb());
		}
		HorizontalScrollView hscroll = new HorizontalScrollView(context);
		hscroll.addView(colorCodeBar);

		// color infos
		for (int i = 0; i<dataCard.getAttrCount(); i++) {
			IColorInfo colorInfo = dataCard.getTableData().getItemColorInfo(i);
			// Disabled entries are skipped without leaving a gap.
			if (!colorInfo.isInfoEnabled())
				continue;

			TextView info = new TextView(context);
			info.setText(colorInfo.getColorName() + colorInfo.getDelimiter() + colorInfo.getInfo());
			info.setTextSize(textSize / 2);
			info.setTextColor(colorInfo.getColor());
			info.setGravity(Gravity.CENTER);
			// Only the first label in the bar gets left padding, and later ones get right padding
			// only, so neighbours are spaced by a single gap. With a pad of 6 px the first label
			// is 6 left and 6 right, and the rest 0 left and 6 right.
			if (colorCodeBar.getChildCount() == 0)
				info.setPadding((int)(activity.getHalfTextSize() / 2), 0, (int) (activity.getHalfTextSize() / 2), 0);
			else
				info.setPadding(0, 0, (int)(activity.getHalfTextSize() / 2), 0);
			colorCodeBar.addView(info);
		}

		// item infos
		if (dataCard.getAttrCount() == 4) {
			for (int i = 0; i<4; i++) {
				ICharInfo itemInfo = dataCard.getTableData().getItemExtraInfo(i);
				if (!itemInfo.isInfoEnabled())
					continue;

				TextView info = new TextView(context);
				info.setText(itemInfo.getCharString() + itemInfo.getDelimiter() + itemInfo.getInfo());
				info.setTextSize(textSize / 2);
				info.setGravity(Gravity.CENTER);
				if (colorCodeBar.getChildCount() == 0)
					info.setPadding((int)(activity.getHalfTextSize() / 2), 0, (int)(activity.getHalfTextSize() / 2), 0);
				else
					info.setPadding(0, 0, (int)(activity.getHalfTextSize() / 2), 0);
				colorCodeBar.addView(info);
			}
		}
		else {
			// Any count other than 4 or 8 returns here, so the color bar is not attached.
			if (dataCard.getAttrCount() != 8)
				return;

			LinearLayout extraBar = new LinearLayout(context);
			HorizontalScrollView itemScroll = new HorizontalScrollView(context);
			itemScroll.addView(extraBar);

			for (int i = 0; i<8; i++) {
				ICharInfo itemInfo = dataCard.getTableData().getItemExtraInfo(i);
				if (!itemInfo.isInfoEnabled())
					continue;

				TextView info = new TextView(context);
				info.setText(itemInfo.getCharString() + itemInfo.getDelimiter() + itemInfo.getInfo());
				info.setTextSize(textSize / 2);
				info.setGravity(Gravity.CENTER);
				if (extraBar.getChildCount() == 0)
					info.setPadding((int)(activity.getHalfTextSize() / 2), 0, (int)(activity.getHalfTextSize() / 2), 0);
				else
					info.setPadding(0, 0, (int)(activity.getHalfTextSize() / 2), 0);
				extraBar.addView(info);
			}

			// Without background painting the color bar goes above the item bar. With it, the item
			// bar comes first and the last line of the method adds the color bar below.
			if (!activity.isPaintBackgroundColorInfo()) {
				textColumn.addView(hscroll);
				textColumn.addView(itemScroll);
				return;
			}
			else
				textColumn.addView(itemScroll);
		}
		textColumn.addView(hscroll);
	}
}
