/*
 * Asks for confirmation before removing one minutes entry from its row. The entry comes from the
 * controller's view, cast to MinutesTextView. OK removes it through the view's parent row
 * component, and Cancel does nothing.
 */
package jp.gr.java_conf.yamato.android.timetable.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.dialog.base.DialogController;
import app.checkable.MinutesTextView;
import app.checkable.RowComponent;
import app.data.ActivityHelper;

import jp.gr.java_conf.yamato.android.timetable.R;
import jp.gr.java_conf.yamato.android.timetable.data.IMinutesText;
import jp.gr.java_conf.yamato.android.timetable.data.IRowData;

public class RemoveItemDialog extends DialogController {

  private ActivityHelper host;

  public RemoveItemDialog(ActivityHelper host) {
    super(host.getContext(), host.getHost());
    this.host = host;
  }

  @Override
  protected Dialog createDialog() {
    // getView must return a MinutesTextView here, or the cast fails.
    final MinutesTextView textView = (MinutesTextView) getView();
    final IMinutesText minutesText = textView.getMinutesText();
    IRowData row = minutesText.getRowData();
    final RowComponent rowComponent = textView.getParentRowComponent();
    // The title names the row and the entry: row "8" and entry "15" give "[8:15] " followed by the
    // removal text.
    Dialog dialog = new AlertDialog.Builder(getContext())
        .setTitle(
            "[" + row.getString() + ":" + minutesText.getString() + "] "
                + host.getString(R.string._remove_item_))
        .setPositiveButton(host.getString(R.string._ok_), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The entry is read from the view again at click time instead of using the captured
            // minutesText.
            rowComponent.removeMinutes(textView.getMinutesText());
          }
        }).setNegativeButton(host.getString(R.string._cancel_), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // キャンセル
          }
        }).create();
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

}
