/*
 * Invisible "X" at the row text size. INVISIBLE still takes layout space, so it reserves a gap one
 * character wide.
 */
package app.checkable;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import app.data.ActivityHelper;

@SuppressLint("ViewConstructor")
public class SpacerView extends TextView {

	public SpacerView(ActivityHelper activity) {
		super(activity.getContext());
		setText("X");
		setTextSize(activity.getTextSize());
		setVisibility(View.INVISIBLE);
	}

}
