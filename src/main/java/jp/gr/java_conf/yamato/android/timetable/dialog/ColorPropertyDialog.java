/*
 * Edits the colour info of one table row in an untitled, themed dialog without buttons. A colour
 * preview, a checkbox and three text fields are filled from the row's current info. Tapping the
 * preview frame opens a colour picker, and its choice is written into the row at once and shown in
 * the preview. The checkbox and texts are stored only when the dialog is cancelled, by back or a
 * touch outside. The cancel listener then asks the listener to update colours and sets the
 * back-to-host flag when the stored info differs from the baseline captured in createDialog.
 */
package jp.gr.java_conf.yamato.android.timetable.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.dialog.base.DialogController;
import app.checkable.RowComponent;
import app.data.ActivityHelper;

import jp.gr.java_conf.yamato.android.timetable.R;
import jp.gr.java_conf.yamato.android.timetable.data.IColorInfo;
import jp.gr.java_conf.yamato.android.timetable.data.IDataCard;
import jp.gr.java_conf.yamato.android.timetable.data.ITableData;
import jp.gr.java_conf.yamato.android.timetable.data.Serializations;

public class ColorPropertyDialog extends DialogController {

  private ITableData tableData;
  private int rowIndex;
  private MinutesPropContent refreshListener;

  /**
   * The tap target that opens the colour picker; colorPreview inside it shows the current colour.
   */
  private FrameLayout frame;
  private TextView colorPreview;
  private CheckBox enabledBox;
  private EditText nameEdit;
  private EditText delimiterEdit;
  private EditText infoEdit;

  private IColorInfo originalInfo;
  private ActivityHelper host;

  public ColorPropertyDialog(ActivityHelper host, RowComponent row, int rowIndex,
      MinutesPropContent refreshListener) {
    super(host.getContext(), host.getHost());
    this.host = host;
    this.tableData = row.getRowData().getTableData();
    this.rowIndex = rowIndex;
    this.refreshListener = refreshListener;
  }

  private void bindViews(Dialog dialog) {
    frame = (FrameLayout) dialog.findViewById(R.id.vmpc_frame);
    colorPreview = (TextView) dialog.findViewById(R.id.vmpc_text);
    enabledBox = (CheckBox) dialog.findViewById(R.id.vmpc_checkbox);
    nameEdit = (EditText) dialog.findViewById(R.id.vmpc_edit1);
    delimiterEdit = (EditText) dialog.findViewById(R.id.vmpc_edit2);
    infoEdit = (EditText) dialog.findViewById(R.id.vmpc_edit3);
  }

  private void fillViews() {
    // The preview shows the stored colour, not a value taken from the text fields.
    colorPreview.setBackgroundColor(tableData.getItemColorInfo(rowIndex).getColor());
    enabledBox.setChecked(tableData.getItemColorInfo(rowIndex).isInfoEnabled());
    nameEdit.getText().clear();
    nameEdit.getText().append(tableData.getItemColorInfo(rowIndex).getColorName());
    delimiterEdit.getText().clear();
    delimiterEdit.getText().append(tableData.getItemColorInfo(rowIndex).getDelimiter());
    infoEdit.getText().clear();
    infoEdit.getText().append(tableData.getItemColorInfo(rowIndex).getInfo());
  }

  private void setCancelAction(Dialog dialog) {
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // The colour is not read from any field here; the picker callback already stored it, so
        // this saves the checkbox and the three texts on top of that.
        tableData.setItemColorInfo(rowIndex, tableData.getItemColorInfo(rowIndex)
            .setInfoEnabled(enabledBox.isChecked()).setColorName(nameEdit.getText().toString())
            .setDelimiter(delimiterEdit.getText().toString())
            .setInfo(infoEdit.getText().toString()));
        refreshListener.updateColors();
        // Compared against the baseline taken in createDialog, before any picker or field edit.
        if (!tableData.getItemColorInfo(rowIndex).equals(originalInfo)) {
          refreshListener.setBackToHost(true);
        }
      }
    });
  }

  private void setupColorPicker() {
    DialogController cf;
    // When the host's isUseColorChooser flag is set, ColorPickerDialog is used with the row's data
    // card; otherwise ColorChooserDialog starts from the row's stored colour. Both receive the
    // preferred text colours, and on selection both update the preview and store the colour into
    // the row's info straight away.
    if (host.isUseColorChooser()) {
      IDataCard dataCard = tableData.getDataCard();
      cf = new ColorPickerDialog(host, rowIndex, dataCard, host.getAppData().getPrefTextColors(),
          new ColorPickerDialog.ColorSelectionListener() {
            @Override
            public void onColorSelected(int color) {
              colorPreview.setBackgroundColor(color);
              // setColor's result is written back for the same row, so the chosen colour is
              // already stored when the cancel handler later builds on this info.
              tableData.setItemColorInfo(rowIndex,
                  tableData.getItemColorInfo(rowIndex).setColor(color));
            }
          });
    } else {
      cf = new ColorChooserDialog(host, tableData.getItemColorInfo(rowIndex).getColor(),
          host.getAppData().getPrefTextColors(), new ColorChooserDialog.ColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
              colorPreview.setBackgroundColor(color);
              tableData.setItemColorInfo(rowIndex,
                  tableData.getItemColorInfo(rowIndex).setColor(color));
            }
          });
    }
    // Tapping the preview frame opens the picker chosen above, built anew each time so that it
    // starts from the stored colour rather than from sliders that Cancel left.
    cf.setDismissEnabled(true);
    // Must follow bindViews, because frame is assigned there.
    frame.setOnClickListener(cf.getClickListener());
  }

  @Override
  protected Dialog createDialog() {
    // Taken before the views are filled or the picker is wired, so later edits show up as a
    // difference.
    originalInfo = Serializations.createColorInfo(tableData.getItemColorInfo(rowIndex));

    int theme;
    if (host.getTheme().equals("light")) {
      theme = R.style.DialogThemeLight;
    } else {
      theme = R.style.DialogTheme;
    }
    Dialog dialog = new Dialog(getContext(), theme);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.view_minutes_prop_color);
    dialog.setCanceledOnTouchOutside(true);
    dialog.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    bindViews(dialog);
    fillViews();
    // Set up before the cancel listener; both work on the row's stored info, the picker at
    // selection time and the listener at cancel time.
    setupColorPicker();
    setCancelAction(dialog);
    host.attachVisibilityListeners(dialog);
    return dialog;
  }

}
