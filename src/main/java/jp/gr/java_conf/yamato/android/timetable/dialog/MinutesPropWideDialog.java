/*
 * Builds an editor for one minutes entry of a timetable row, offering eight color slots and eight
 * extra-character slots laid out over four layout rows. createDialog inflates the eight-slot
 * layout and binds every cell and label, tagging each cell with its slot index and checking the
 * cells that match the entry's current indices. It then groups the cells, fills the title and
 * labels, and attaches listeners. A group change writes the checked cell's tag back to the entry
 * as its color or extra index, or -1 when nothing is checked. Long-click listeners come from
 * per-slot ColorPropertyDialog and CharPropertyDialog instances that receive this dialog as their
 * MinutesPropContent, and cancelling refreshes the host options or rebuilds the row depending on
 * backToHost.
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

public class MinutesPropWideDialog extends DialogController implements MinutesPropContent {

    /**
     * Supplies the context, the theme string and the options object refreshed when a cancel goes
     * back to the host.
     */
    private ActivityHelper host;
    private RowComponent presenter;
    /**
     * Selects the cancel action; it is cleared on every createDialog and changed only through
     * setBackToHost.
     */
    private boolean backToHost;

    /**
     * Each group spans eight cells across two layout rows, added in slot order 0 to 7.
     */
    private CheckableGroup colorGroup;
    private CheckableGroup extraGroup;

    /**
     * Color slots 0 to 3 sit in layout row 1 and slots 4 to 7 in layout row 3; the field suffix
     * equals both the slot index and the tag.
     */
    private CheckedFrameLayout colorCell0;
    private CheckedFrameLayout colorCell1;
    private CheckedFrameLayout colorCell2;
    private CheckedFrameLayout colorCell3;
    private CheckedFrameLayout colorCell4;
    private CheckedFrameLayout colorCell5;
    private CheckedFrameLayout colorCell6;
    private CheckedFrameLayout colorCell7;

    /**
     * Extra slots 0 to 3 sit in layout row 2 and slots 4 to 7 in layout row 4.
     */
    private CheckedFrameLayout extraCell0;
    private CheckedFrameLayout extraCell1;
    private CheckedFrameLayout extraCell2;
    private CheckedFrameLayout extraCell3;
    private CheckedFrameLayout extraCell4;
    private CheckedFrameLayout extraCell5;
    private CheckedFrameLayout extraCell6;
    private CheckedFrameLayout extraCell7;

    private TextView topText;

    /**
     * Taken once from the presenter's row data in the constructor and read by slot index 0 to 7 in
     * updateColors and updateExtras.
     */
    private ITableData tableData;

    /**
     * Labels are separate from the cells: color labels show their slot's color as background, and
     * extra labels show their slot's char string.
     */
    private TextView colorLabel0;
    private TextView colorLabel1;
    private TextView colorLabel2;
    private TextView colorLabel3;
    private TextView extraLabel0;
    private TextView extraLabel1;
    private TextView extraLabel2;
    private TextView extraLabel3;

    /**
     * Labels for slots 4 to 7 come from layout rows 3 and 4, the same rows as their cells.
     */
    private TextView colorLabel4;
    private TextView colorLabel5;
    private TextView colorLabel6;
    private TextView colorLabel7;
    private TextView extraLabel4;
    private TextView extraLabel5;
    private TextView extraLabel6;
    private TextView extraLabel7;

    public MinutesPropWideDialog(ActivityHelper host, RowComponent presenter) {
        super(host.getContext(), host.getHost());
        this.host = host;
        this.presenter = presenter;
        this.tableData = presenter.getRowData().getTableData();
    }

    @Override
    protected Dialog createDialog() {
        // Cleared on every build so that a flag left from an earlier showing does not pick this
        // dialog's cancel action.
        backToHost = false;
        // Any theme string other than exactly "light" falls back to the default dialog theme.
        int themeId = host.getTheme().equals("light")
                ? R.style.DialogThemeLight
                : R.style.DialogTheme;
        Dialog dialog = new Dialog(getContext(), themeId);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This layout must contain every id that bindViews looks up, four rows of four cells and
        // labels; findViewById returns null for a missing id, and the later setTag on that cell
        // throws NullPointerException.
        dialog.setContentView(R.layout.view_minutes_prop_dialog_8);
        // Touching outside cancels the dialog, which runs the listener installed by
        // setCancelBehavior.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Order matters: bindViews fills the cell fields that the group setups add, and
        // bindClickListeners needs both groups to exist; the initial checks in bindViews run
        // before any group listener is registered.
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

    /**
     * Cells from layout rows 1 and 3 join one group, so only the tags, not the layout rows, decide
     * which index is stored.
     */
    private void setupColorGroup() {
        colorGroup = new CheckableGroup();
        colorGroup.addCheckable(colorCell0);
        colorGroup.addCheckable(colorCell1);
        colorGroup.addCheckable(colorCell2);
        colorGroup.addCheckable(colorCell3);
        colorGroup.addCheckable(colorCell4);
        colorGroup.addCheckable(colorCell5);
        colorGroup.addCheckable(colorCell6);
        colorGroup.addCheckable(colorCell7);
    }

    private void setupExtraGroup() {
        extraGroup = new CheckableGroup();
        extraGroup.addCheckable(extraCell0);
        extraGroup.addCheckable(extraCell1);
        extraGroup.addCheckable(extraCell2);
        extraGroup.addCheckable(extraCell3);
        extraGroup.addCheckable(extraCell4);
        extraGroup.addCheckable(extraCell5);
        extraGroup.addCheckable(extraCell6);
        extraGroup.addCheckable(extraCell7);
    }

    private void bindClickListeners() {
        colorGroup.setListener(
                new CheckableGroup.GroupListener() {
                    @Override
                    public void onGroupChanged(CheckableGroup group) {
                        // The Integer tag is the slot index; for example, checking colorCell6 (id
                        // vmpd_cfl_3_3) stores 6, and a null result from getFirstChecked stores
                        // -1.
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
                        // Same mapping for the extra rows: the local named colorIndex holds an
                        // extra slot index from 0 to 7, and -1 is stored when nothing is checked.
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

        // Each of the sixteen cells gets its own editor, whose slot index equals the cell's tag,
        // with this dialog passed in as the MinutesPropContent it can call back.
        colorCell0.setOnLongClickListener(
                new ColorPropertyDialog(host, presenter, 0, this).getLongClickListener(true));
        colorCell1.setOnLongClickListener(
                new ColorPropertyDialog(host, presenter, 1, this).getLongClickListener(true));
        colorCell2.setOnLongClickListener(
                new ColorPropertyDialog(host, presenter, 2, this).getLongClickListener(true));
        colorCell3.setOnLongClickListener(
                new ColorPropertyDialog(host, presenter, 3, this).getLongClickListener(true));
        colorCell4.setOnLongClickListener(
                new ColorPropertyDialog(host, presenter, 4, this).getLongClickListener(true));
        colorCell5.setOnLongClickListener(
                new ColorPropertyDialog(host, presenter, 5, this).getLongClickListener(true));
        colorCell6.setOnLongClickListener(
                new ColorPropertyDialog(host, presenter, 6, this).getLongClickListener(true));
        colorCell7.setOnLongClickListener(
                new ColorPropertyDialog(host, presenter, 7, this).getLongClickListener(true));
        extraCell0.setOnLongClickListener(
                new CharPropertyDialog(host, presenter, 0, this).getLongClickListener(true));
        extraCell1.setOnLongClickListener(
                new CharPropertyDialog(host, presenter, 1, this).getLongClickListener(true));
        extraCell2.setOnLongClickListener(
                new CharPropertyDialog(host, presenter, 2, this).getLongClickListener(true));
        extraCell3.setOnLongClickListener(
                new CharPropertyDialog(host, presenter, 3, this).getLongClickListener(true));
        extraCell4.setOnLongClickListener(
                new CharPropertyDialog(host, presenter, 4, this).getLongClickListener(true));
        extraCell5.setOnLongClickListener(
                new CharPropertyDialog(host, presenter, 5, this).getLongClickListener(true));
        extraCell6.setOnLongClickListener(
                new CharPropertyDialog(host, presenter, 6, this).getLongClickListener(true));
        extraCell7.setOnLongClickListener(
                new CharPropertyDialog(host, presenter, 7, this).getLongClickListener(true));
    }

    /**
     * For id vmpd_cfl_r_c, rows 1 and 3 hold colors and rows 2 and 4 hold extras; the slot is c-1
     * in rows 1 and 2 and c+3 in rows 3 and 4, e.g. vmpd_cfl_3_2 is colorCell5 and vmpd_cfl_4_4 is
     * extraCell7.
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

        colorCell4 = (CheckedFrameLayout) dialog.findViewById(R.id.vmpd_cfl_3_1);
        colorCell5 = (CheckedFrameLayout) dialog.findViewById(R.id.vmpd_cfl_3_2);
        colorCell6 = (CheckedFrameLayout) dialog.findViewById(R.id.vmpd_cfl_3_3);
        colorCell7 = (CheckedFrameLayout) dialog.findViewById(R.id.vmpd_cfl_3_4);
        extraCell4 = (CheckedFrameLayout) dialog.findViewById(R.id.vmpd_cfl_4_1);
        extraCell5 = (CheckedFrameLayout) dialog.findViewById(R.id.vmpd_cfl_4_2);
        extraCell6 = (CheckedFrameLayout) dialog.findViewById(R.id.vmpd_cfl_4_3);
        extraCell7 = (CheckedFrameLayout) dialog.findViewById(R.id.vmpd_cfl_4_4);


        // Holds the title text written by updateTitle.
        topText = (TextView) dialog.findViewById(R.id.vmpd_text_top);

        colorLabel0 = (TextView) dialog.findViewById(R.id.vmpd_text_1_1);
        colorLabel1 = (TextView) dialog.findViewById(R.id.vmpd_text_1_2);
        colorLabel2 = (TextView) dialog.findViewById(R.id.vmpd_text_1_3);
        colorLabel3 = (TextView) dialog.findViewById(R.id.vmpd_text_1_4);
        extraLabel0 = (TextView) dialog.findViewById(R.id.vmpd_text_2_1);
        extraLabel1 = (TextView) dialog.findViewById(R.id.vmpd_text_2_2);
        extraLabel2 = (TextView) dialog.findViewById(R.id.vmpd_text_2_3);
        extraLabel3 = (TextView) dialog.findViewById(R.id.vmpd_text_2_4);

        // The label ids follow the same row and column scheme as the cells, so label n sits beside
        // cell n, e.g. vmpd_text_3_1 is colorLabel4.
        colorLabel4 = (TextView) dialog.findViewById(R.id.vmpd_text_3_1);
        colorLabel5 = (TextView) dialog.findViewById(R.id.vmpd_text_3_2);
        colorLabel6 = (TextView) dialog.findViewById(R.id.vmpd_text_3_3);
        colorLabel7 = (TextView) dialog.findViewById(R.id.vmpd_text_3_4);
        extraLabel4 = (TextView) dialog.findViewById(R.id.vmpd_text_4_1);
        extraLabel5 = (TextView) dialog.findViewById(R.id.vmpd_text_4_2);
        extraLabel6 = (TextView) dialog.findViewById(R.id.vmpd_text_4_3);
        extraLabel7 = (TextView) dialog.findViewById(R.id.vmpd_text_4_4);

        // setTag(int) boxes the value to Integer, which the group listeners cast back; each tag
        // must equal the slot index that the matching long-click editor receives.
        colorCell0.setTag(0);
        colorCell1.setTag(1);
        colorCell2.setTag(2);
        colorCell3.setTag(3);
        colorCell4.setTag(4);
        colorCell5.setTag(5);
        colorCell6.setTag(6);
        colorCell7.setTag(7);

        extraCell0.setTag(0);
        extraCell1.setTag(1);
        extraCell2.setTag(2);
        extraCell3.setTag(3);
        extraCell4.setTag(4);
        extraCell5.setTag(5);
        extraCell6.setTag(6);
        extraCell7.setTag(7);

        // Read before any listener exists, so checking the matching cells below does not write
        // these values back to the entry.
        IMinutesText data = getMinutesText();
        int color = data.getColorIndex();
        int extra = data.getExtraIndex();

        // Only indices 0 to 7 check a cell; any other value, such as -1, leaves every color cell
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
            case 4: {
                colorCell4.setChecked(true);
            }
            break;
            case 5: {
                colorCell5.setChecked(true);
            }
            break;
            case 6: {
                colorCell6.setChecked(true);
            }
            break;
            case 7: {
                colorCell7.setChecked(true);
            }
            break;
        }

        // Extra indices outside 0 to 7 likewise leave every extra cell unchecked.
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
            case 4: {
                extraCell4.setChecked(true);
            }
            break;
            case 5: {
                extraCell5.setChecked(true);
            }
            break;
            case 6: {
                extraCell6.setChecked(true);
            }
            break;
            case 7: {
                extraCell7.setChecked(true);
            }
            break;
        }
    }

    /**
     * Assumes the controller's view is a MinutesTextView, since any other view makes the cast
     * throw ClassCastException; the entry is looked up on each call, not cached.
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
        colorLabel4.setBackgroundColor(tableData.getItemColorInfo(4).getColor());
        colorLabel5.setBackgroundColor(tableData.getItemColorInfo(5).getColor());
        colorLabel6.setBackgroundColor(tableData.getItemColorInfo(6).getColor());
        colorLabel7.setBackgroundColor(tableData.getItemColorInfo(7).getColor());
    }

    @Override
    public void updateExtras() {
        extraLabel0.setText(tableData.getItemExtraInfo(0).getCharString());
        extraLabel1.setText(tableData.getItemExtraInfo(1).getCharString());
        extraLabel2.setText(tableData.getItemExtraInfo(2).getCharString());
        extraLabel3.setText(tableData.getItemExtraInfo(3).getCharString());
        extraLabel4.setText(tableData.getItemExtraInfo(4).getCharString());
        extraLabel5.setText(tableData.getItemExtraInfo(5).getCharString());
        extraLabel6.setText(tableData.getItemExtraInfo(6).getCharString());
        extraLabel7.setText(tableData.getItemExtraInfo(7).getCharString());
    }
}
