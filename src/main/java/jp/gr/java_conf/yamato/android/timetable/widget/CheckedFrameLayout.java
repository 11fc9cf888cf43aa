/*
 * A FrameLayout that acts as a checkable item and exposes its checked state to drawables, so
 * selectors can style it. On a click it toggles itself unless a click listener already changed the
 * state, and when checked it unchecks the rest of its group. It then notifies the group's
 * listener.
 */
package jp.gr.java_conf.yamato.android.timetable.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.widget.FrameLayout;

import app.checkable.CheckableGroup;
import app.checkable.GroupCheckable;

public class CheckedFrameLayout extends FrameLayout implements GroupCheckable {
    private static final int[] CHECKED_STATE = new int[] {
            android.R.attr.state_checked
    };

    private CheckableGroup group;
    private boolean checked;

    public CheckedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE);
        }
        return drawableState;
    }

    @Override
    public boolean performClick() {
        // The state is saved before super.performClick. If a click listener already changed it,
        // the toggle is skipped so the state is not flipped twice.
        boolean toggle = checked;

        // super.performClick returns false when no click listener ran, and plays the click sound
        // only when one did. Here the sound is played in the other case, so every click makes a
        // sound.
        if (!super.performClick()) {
            playSoundEffect(SoundEffectConstants.CLICK);
        }
        if (checked == toggle) {
            toggle();
            if (checked && group != null) {
                group.setOthersChecked(this, false);
            }
            if (group != null) {
                group.notifyListener();
            }
        }

        // The click is always reported as handled.
        return true;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void setGroup(CheckableGroup group) {
        this.group = group;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
