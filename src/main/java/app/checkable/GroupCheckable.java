/*
 * A Checkable that can be assigned the CheckableGroup it belongs to.
 */
package app.checkable;

import android.widget.Checkable;

public interface GroupCheckable extends Checkable {

	public void setGroup(CheckableGroup group);

}
