/*
 * Builds an editor for one minutes entry of a timetable row, where the user picks one of four
 * color slots and one of four extra-character slots. createDialog inflates the layout and binds
 * the views, checking the cells that match the entry's current indices. It then groups the cells,
 * fills the title and labels, and wires the listeners. A group change writes the chosen slot index
 * straight back to the entry. Each cell's long-click listener comes from a ColorPropertyDialog or
 * CharPropertyDialog built for that slot and given this dialog as its MinutesPropContent.
 * Cancelling either refreshes the host options or rebuilds the row, depending on backToHost.
 */
package jp.gr.java_conf.yamato.android.timetable.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.dialog.base.DialogController;
import app.checkable.CheckableGroup;
import app.checkable.GroupCheckable;
import app.checkable.MinutesTextView;
import app.checkable.RowComponent;
import app.data.ActivityHelper;
import jp.gr.java_conf.yamato.android.timetable.R;
import jp.gr.java_conf.yamato.android.timetable.data.IMinutesText;
import jp.gr.java_conf.yamato.android.timetable.data.ITableData;
import jp.gr.java_conf.yamato.android.timetable.widget.CheckedFrameLayout;

public class MinutesPropDialog extends DialogController implements MinutesPropContent {

    /**
     * Supplies the context, the theme string and the options object that a host-bound cancel
     * refreshes.
     */
    private ActivityHelper host;
    private RowComponent presenter;
    /**
     * Chooses the cancel action; it is reset to false on every createDialog and changed only
     * through setBackToHost.
     */
    private boolean backToHost;

    /**
     * Each group holds the four cells of one row, and its listener maps the checked cell's tag to
     * a slot index.
     */
    private CheckableGroup colorGroup;
    private CheckableGroup extraGroup;

    private CheckedFrameLayout colorCell0;
    private CheckedFrameLayout colorCell1;
    private CheckedFrameLayout colorCell2;
    private CheckedFrameLayout colorCell3;

    private CheckedFrameLayout extraCell0;
    private CheckedFrameLayout extraCell1;
    private CheckedFrameLayout extraCell2;
    private CheckedFrameLayout extraCell3;

    private TextView topText;

    /**
     * Taken once from the presenter's row data in the constructor; updateColors and updateExtras
     * read slot info from it by index 0 to 3.
     */
    private ITableData tableData;

    /**
     * Labels are separate from the cells: a color label shows its slot's color as background, and
     * an extra label shows its slot's char string.
     */
    private TextView colorLabel0;
    private TextView colorLabel1;
    private TextView colorLabel2;
    private TextView colorLabel3;
    private TextView extraLabel0;
    private TextView extraLabel1;
    private TextView extraLabel2;
    private TextView extraLabel3;

    public MinutesPropDialog(ActivityHelper host, RowComponent presenter) {
        super(host.getContext(), host.getHost());
        this.host = host;
        this.presenter = presenter;
        this.tableData = presenter.getRowData().getTableData();
    }

    @Override
    protected Dialog createDialog() {
        // Cleared on each build so that a flag left from an earlier showing cannot steer this
        // dialog's cancel.
        backToHost = false;
        // Any theme string other than exactly "light" gets the default dialog theme.
        int themeId = host.getTheme().equals("light")
                ? R.style.DialogThemeLight
                : R.style.DialogTheme;
        Dialog dialog = new Dialog(getContext(), themeId);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_minutes_prop_dialog);
        // Touching outside cancels the dialog, which runs the listener installed by
        // setCancelBehavior.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Order matters: bindViews fills the cell fields that the group setups add, and
        // bindClickListeners needs both groups to exist; the initial checks made in bindViews
        // happen before any group listener is registered.
        bindViews(dialog);
        setupColorGroup();
        setupExtraGroup();
        updateTitle();
        updateColors();
        updateExtras();
        bindClickListeners();
        setCancelBehavior(dialog);
        return dialog;
    }

    private void setCancelBehavior(Dialog dialog) {
        dialog.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // When true, the host options are refreshed; otherwise the presenter's row
                        // is rebuilt.
                        if (backToHost) {
                            host.getOptions().refresh();
                        } else {
                            presenter.rebuild();
                        }
                    }
                }
        );
    }

    private void setupColorGroup() {
        colorGroup = new CheckableGroup();
        colorGroup.addCheckable(colorCell0);
        colorGroup.addCheckable(colorCell1);
        colorGroup.addCheckable(colorCell2);
        colorGroup.addCheckable(colorCell3);
    }

    private void setupExtraGroup() {
        extraGroup = new CheckableGroup();
        extraGroup.addCheckable(extraCell0);
        extraGroup.addCheckable(extraCell1);
        extraGroup.addCheckable(extraCell2);
        extraGroup.addCheckable(extraCell3);
    }

    private void bindClickListeners() {
        colorGroup.setListener(
                new CheckableGroup.GroupListener() {
                    @Override
                    public void onGroupChanged(CheckableGroup group) {
                        // Tags were set to the slot index in bindViews, so the cast yields 0 to 3,
                        // e.g. checking colorCell2 stores 2; when no checked item is returned, the
                        // entry's color index becomes -1.
                        GroupCheckable item = group.getFirstChecked(true);
                        if (item != null) {
                            Integer colorIndex = (Integer) ((View) item).getTag();
                            getMinutesText().setColorIndex(colorIndex);
                        } else {
                            getMinutesText().setColorIndex(-1);
                        }
                    }
                }
        );

        extraGroup.setListener(
                new CheckableGroup.GroupListener() {
                    @Override
                    public void onGroupChanged(CheckableGroup group) {
                        // Same mapping for the extra row: the local named colorIndex holds the
                        // extra slot index here, and -1 is stored when nothing is checked.
                        GroupCheckable item = group.getFirstChecked(true);
                        if (item != null) {
                            Integer colorIndex = (Integer) ((View) item).getTag();
                            getMinutesText().setExtraIndex(colorIndex);
                        } else {
                            getMinutesText().setExtraIndex(-1);
                        }
                    }
                }
        );

        // Each cell gets its own editor, whose slot index equals the cell's tag, with this dialog
        // passed in as the MinutesPropContent it can call back.
        colorCell0.setOnLongClickListener(
                new ColorPropertyDialog(host, presenter, 0, this).getLongClickListener(true));
        colorCell1.setOnLongClickListener(
                new ColorPropertyDialog(host, presenter, 1, this).getLongClickListener(true));
        colorCell2.setOnLongClickListener(
                new ColorPropertyDialog(host, presenter, 2, this).getLongClickListener(true));
        colorCell3.setOnLongClickListener(
                new ColorPropertyDialog(host, presenter, 3, this).getLongClickListener(true));
        extraCell0.setOnLongClickListener(
                new CharPropertyDialog(host, presenter, 0, this).getLongClickListener(true));
        extraCell1.setOnLongClickListener(
                new CharPropertyDialog(host, presenter, 1, this).getLongClickListener(true));
        extraCell2.setOnLongClickListener(
                new CharPropertyDialog(host, presenter, 2, this).getLongClickListener(true));
        extraCell3.setOnLongClickListener(
                new CharPropertyDialog(host, presenter, 3, this).getLongClickListener(true));
    }

    /**
     * Cell n of row 1 (colors) or row 2 (extras) maps to an id ending _1_(n+1) or _2_(n+1); for
     * example, colorCell2 is vmpd_cfl_1_3.
     */
    private void bindViews(Dialog dialog) {
        colorCell0 = (CheckedFrameLayout) dialog.findViewById(R.id.vmpd_cfl_1_1);
        colorCell1 = (CheckedFrameLayout) dialog.findViewById(R.id.vmpd_cfl_1_2);
        colorCell2 = (CheckedFrameLayout) dialog.findViewById(R.id.vmpd_cfl_1_3);
        colorCell3 = (CheckedFrameLayout) dialog.findViewById(R.id.vmpd_cfl_1_4);
        extraCell0 = (CheckedFrameLayout) dialog.findViewById(R.id.vmpd_cfl_2_1);
        extraCell1 = (CheckedFrameLayout) dialog.findViewById(R.id.vmpd_cfl_2_2);
        extraCell2 = (CheckedFrameLayout) dialog.findViewById(R.id.vmpd_cfl_2_3);
        extraCell3 = (CheckedFrameLayout) dialog.findViewById(R.id.vmpd_cfl_2_4);

        topText = (TextView) dialog.findViewById(R.id.vmpd_text_top);
        colorLabel0 = (TextView) dialog.findViewById(R.id.vmpd_text_1_1);
        colorLabel1 = (TextView) dialog.findViewById(R.id.vmpd_text_1_2);
        colorLabel2 = (TextView) dialog.findViewById(R.id.vmpd_text_1_3);
        colorLabel3 = (TextView) dialog.findViewById(R.id.vmpd_text_1_4);
        extraLabel0 = (TextView) dialog.findViewById(R.id.vmpd_text_2_1);
        extraLabel1 = (TextView) dialog.findViewById(R.id.vmpd_text_2_2);
        extraLabel2 = (TextView) dialog.findViewById(R.id.vmpd_text_2_3);
        extraLabel3 = (TextView) dialog.findViewById(R.id.vmpd_text_2_4);

        // setTag(int) boxes the value to Integer, which the group listeners cast back; the tag is
        // the slot index written to the entry.
        colorCell0.setTag(0);
        colorCell1.setTag(1);
        colorCell2.setTag(2);
        colorCell3.setTag(3);

        extraCell0.setTag(0);
        extraCell1.setTag(1);
        extraCell2.setTag(2);
        extraCell3.setTag(3);

        IMinutesText data = getMinutesText();
        int color = data.getColorIndex();
        int extra = data.getExtraIndex();

        // Only indices 0 to 3 check a cell; any other value, such as -1, leaves the whole row
        // unchecked because there is no default branch.
        switch (color) {
            case 0: {
                colorCell0.setChecked(true);
            }
            break;
            case 1: {
                colorCell1.setChecked(true);
            }
            break;
            case 2: {
                colorCell2.setChecked(true);
            }
            break;
            case 3: {
                colorCell3.setChecked(true);
            }
            break;
        }

        switch (extra) {
            case 0: {
                extraCell0.setChecked(true);
            }
            break;
            case 1: {
                extraCell1.setChecked(true);
            }
            break;
            case 2: {
                extraCell2.setChecked(true);
            }
            break;
            case 3: {
                extraCell3.setChecked(true);
            }
            break;
        }
    }

    /**
     * Assumes the controller's view is a MinutesTextView, since any other view makes the cast
     * throw ClassCastException; each call looks the entry up again instead of caching it.
     */
    private IMinutesText getMinutesText() {
        return ((MinutesTextView) getView()).getMinutesText();
    }

    /**
     * Shows the row string and the entry string as "[row:entry]"; for example, row "8" and entry
     * "15" give "[8:15]".
     */
    public void updateTitle() {
        IMinutesText minutesText = getMinutesText();
        String title = "[" + minutesText.getRowData().getString()
                + ":" + minutesText.getString() + "]";
        topText.setText(title);
    }

    @Override
    public void setBackToHost(boolean value) {
        backToHost = value;
    }

    @Override
    public void updateColors() {
        colorLabel0.setBackgroundColor(tableData.getItemColorInfo(0).getColor());
        colorLabel1.setBackgroundColor(tableData.getItemColorInfo(1).getColor());
        colorLabel2.setBackgroundColor(tableData.getItemColorInfo(2).getColor());
        colorLabel3.setBackgroundColor(tableData.getItemColorInfo(3).getColor());
    }

    @Override
    public void updateExtras() {
        extraLabel0.setText(tableData.getItemExtraInfo(0).getCharString());
        extraLabel1.setText(tableData.getItemExtraInfo(1).getCharString());
        extraLabel2.setText(tableData.getItemExtraInfo(2).getCharString());
        extraLabel3.setText(tableData.getItemExtraInfo(3).getCharString());
    }
}
