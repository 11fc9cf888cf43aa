/*
 * Fills a given container with the current data card's header, its timetable grid and an ad slot,
 * or leaves it as a tappable empty area when no card is set. Each refresh clears first, then
 * builds a new DataCardView and TableView. In landscape the header and ads sit side by side above
 * the table; in portrait the ads go below it.
 */
package app.checkable;

import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import app.data.ActivityHelper;
import app.data.ViewUtils;
import jp.gr.java_conf.yamato.android.timetable.data.IDataCard;
import jp.gr.java_conf.yamato.android.timetable.dialog.CategoryCardDialog;
import jp.gr.java_conf.yamato.android.timetable.dialog.NewTableDialog;

public class CardPanel {

	private final ActivityHelper activity;
	private final LinearLayout container;
	private IDataCard dataCard;
	private LinearLayout landscapeContainer;
	private LinearLayout adContainer;

	public CardPanel(ActivityHelper activity, LinearLayout container) {
		this.activity = activity;
		this.container = container;
		bindClickListener();
	}

	/**
	 * Reuses one ad row across refreshes and empties it before re-adding, so the same AdView is
	 * not added to it twice. The ad is only shown outside edit mode.
	 */
	private LinearLayout getAdContainer() {
		if (adContainer == null) {
			adContainer = new LinearLayout(activity.getContext());
			adContainer.setOrientation(LinearLayout.HORIZONTAL);
			adContainer.setLayoutParams(ViewUtils.createLinearParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			adContainer.setGravity(Gravity.CENTER);
		}
		else
			adContainer.removeAllViews();

		adContainer.setVisibility(View.VISIBLE);

		if (!activity.isEditable()) {
			AdView adView = activity.getAdView();
			if (adView != null)
				adContainer.addView(adView);
		}

		return adContainer;
	}

	private void bindClickListener() {
		container.setClickable(true);
		// With at least one stored card a tap opens the card chooser, otherwise the new-table
		// dialog. The count is read at bind time, so clear() runs this again to follow later
		// changes.
		container.setOnClickListener(
				(activity.getDataManager().getCardCount() > 0) ?
						new CategoryCardDialog(activity).getClickListener() :
						new NewTableDialog(activity).getClickListener());
	}

	public void setDataCard(IDataCard dataCard) {
		this.dataCard = dataCard;
		// A null card only resets the field; the views on screen stay until the next refresh or
		// clear.
		if (dataCard != null) {
			activity.setTableName(dataCard.getName());
			refresh();
		}
	}

	public void setDataCardSelected(IDataCard dataCard, boolean editable) {
		this.dataCard = dataCard;
		if (dataCard != null) {
			activity.setTableName(dataCard.getName());
			// Edit mode is set before refresh so the rebuilt header and rows pick up the new mode.
			activity.setEditable(editable);
			refresh();
		}
	}

	public void refresh() {
		clear();

		Configuration config = activity.getActivity().getResources().getConfiguration();

		if (dataCard != null) {
			activity.setDataCard(dataCard);

			DataCardView cardView = new DataCardView(activity, dataCard);
			cardView.buildContent();

			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				if (landscapeContainer == null) {
					landscapeContainer = new LinearLayout(activity.getContext());
					landscapeContainer.setOrientation(LinearLayout.HORIZONTAL);
				}
				else
					landscapeContainer.removeAllViews();

				View cardLayout = cardView.getView();
				cardLayout.setMinimumHeight(ViewUtils.dpToPx(activity.getContext(), 50));

				landscapeContainer.addView(cardLayout
						, ViewUtils.createWeightedLinearParams(LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				landscapeContainer.addView(getAdContainer()
						, ViewUtils.createWeightedLinearParams(LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT, 1));

				container.addView(landscapeContainer);
			}
			else {
				// portrait
				container.addView(cardView.getView());
			}

			TableView tableView = new TableView(activity, dataCard.getTableData());
			tableView.rebuild();
			// Height 0 with weight 1 lets the table take the space left over by the other
			// children.
			container.addView(tableView.getView(), ViewUtils.createWeightedLinearParams(
					LinearLayout.LayoutParams.FILL_PARENT, 0, 1));

			if (config.orientation != Configuration.ORIENTATION_LANDSCAPE)
				container.addView(getAdContainer());

			// Once a card is shown the panel stops acting as a tap target; clear() makes it
			// clickable again.
			container.setClickable(false);
		}
	}

	public void clear() {
		container.removeAllViews();
		activity.setDataCard(null);
		bindClickListener();
	}

}
