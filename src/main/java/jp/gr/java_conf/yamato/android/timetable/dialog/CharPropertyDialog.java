/*
 * Edits the extra character info of one table row in an untitled, themed dialog that has no
 * buttons. The fields are filled from the row's current info, and edits are written back only when
 * the dialog is cancelled, by back or by a touch outside. createDialog first keeps a baseline from
 * Serializations.createCharInfo, then binds and fills the views and installs the cancel listener.
 * On cancel the listener stores the fields and asks the listener to update extras. It raises the
 * back-to-host flag only if the stored info no longer equals the baseline.
 */
package jp.gr.java_conf.yamato.android.timetable.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import app.dialog.base.DialogController;
import app.checkable.RowComponent;
import app.data.ActivityHelper;

import jp.gr.java_conf.yamato.android.timetable.R;
import jp.gr.java_conf.yamato.android.timetable.data.ICharInfo;
import jp.gr.java_conf.yamato.android.timetable.data.ITableData;
import jp.gr.java_conf.yamato.android.timetable.data.Serializations;

public class CharPropertyDialog extends DialogController {

  private ITableData tableData;
  private int rowIndex;
  /**
   * Told after each save so the parent content can refresh its extras and learn whether anything
   * changed.
   */
  private MinutesPropContent refreshListener;

  private CheckBox enabledBox;
  private EditText nameEdit;
  private EditText delimiterEdit;
  private EditText infoEdit;

  private ICharInfo originalInfo;
  private ActivityHelper host;

  public CharPropertyDialog(ActivityHelper host, RowComponent row, int rowIndex,
      MinutesPropContent refreshListener) {
    super(host.getContext(), host.getHost());
    this.host = host;
    this.tableData = row.getRowData().getTableData();
    this.rowIndex = rowIndex;
    this.refreshListener = refreshListener;
  }

  /**
   * Must run after setContentView, since the ids are looked up in the dialog's content.
   */
  private void bindViews(Dialog dialog) {
    enabledBox = (CheckBox) dialog.findViewById(R.id.vmpe_checkbox);
    nameEdit = (EditText) dialog.findViewById(R.id.vmpe_edit1);
    delimiterEdit = (EditText) dialog.findViewById(R.id.vmpe_edit2);
    infoEdit = (EditText) dialog.findViewById(R.id.vmpe_edit3);
  }

  private void fillViews() {
    enabledBox.setChecked(tableData.getItemExtraInfo(rowIndex).isInfoEnabled());
    // Each text is cleared before appending so that only the stored value remains, whatever text
    // the layout starts with.
    nameEdit.getText().clear();
    nameEdit.getText().append(tableData.getItemExtraInfo(rowIndex).getCharString());
    delimiterEdit.getText().clear();
    delimiterEdit.getText().append(tableData.getItemExtraInfo(rowIndex).getDelimiter());
    infoEdit.getText().clear();
    infoEdit.getText().append(tableData.getItemExtraInfo(rowIndex).getInfo());
  }

  private void setCancelAction(Dialog dialog) {
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // The setters are chained on the row's current info and the result is stored back for the
        // same row, so all four fields are saved together.
        tableData.setItemExtraInfo(rowIndex, tableData.getItemExtraInfo(rowIndex)
            .setInfoEnabled(enabledBox.isChecked()).setChar(nameEdit.getText().toString())
            .setDelimiter(delimiterEdit.getText().toString()).setInfo(infoEdit.getText().toString()));
        refreshListener.updateExtras();

        // A dialog closed without edits leaves the back-to-host flag untouched.
        if (!tableData.getItemExtraInfo(rowIndex).equals(originalInfo)) {
          refreshListener.setBackToHost(true);
        }
      }
    });
  }

  @Override
  protected Dialog createDialog() {
    // Taken before any edit so that the cancel handler has a baseline to compare with.
    originalInfo = Serializations.createCharInfo(tableData.getItemExtraInfo(rowIndex));

    int theme;
    // Any theme name other than "light" falls back to DialogTheme.
    if (host.getTheme().equals("light")) {
      theme = R.style.DialogThemeLight;
    } else {
      theme = R.style.DialogTheme;
    }
    Dialog dialog = new Dialog(getContext(), theme);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.view_minutes_prop_extra);
    dialog.setCanceledOnTouchOutside(true);
    // Keeps the soft keyboard hidden when the dialog opens, even though it holds text fields.
    dialog.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    bindViews(dialog);
    fillViews();
    // Views are bound and filled before the cancel listener is set, because that listener reads
    // them.
    setCancelAction(dialog);
    host.attachVisibilityListeners(dialog);
    return dialog;
  }

}
