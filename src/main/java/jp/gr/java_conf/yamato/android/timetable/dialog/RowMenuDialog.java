/*
 * Shows a context menu for one table row, titled with the row number. It lists only the actions
 * that apply at the moment: input times, clear times, insert a row before or after, and delete the
 * row. Each entry carries a fixed code, and the click handler maps the list position to that code
 * because hidden entries shift positions. Input opens an InputMinutes dialog. The other actions
 * first show a confirmation dialog through the host, and on OK they act on the row component and
 * then call dismiss on this controller.
 */
package jp.gr.java_conf.yamato.android.timetable.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.dialog.base.DialogController;
import app.checkable.RowComponent;
import app.data.ActivityHelper;

import jp.gr.java_conf.yamato.android.timetable.R;
import jp.gr.java_conf.yamato.android.timetable.data.IRowData;

public class RowMenuDialog extends DialogController {

  private ActivityHelper host;
  private RowComponent rowComponent;
  private IRowData row;

  public RowMenuDialog(ActivityHelper host, RowComponent rowComponent) {
    super(host.getContext(), host.getHost());
    this.host = host;
    this.rowComponent = rowComponent;
    this.row = rowComponent.getRowData();
  }

  private void showInputDialog() {
    // The row's string is passed to InputMinutes; the entered times are added to the row before
    // this controller is dismissed.
    InputMinutes lazy = new InputMinutes(host, row.getString(),
        new InputMinutes.TextInputListener() {
          @Override
          public void onInput(String times) {
            rowComponent.addMinutes(times);
            dismiss();
          }
        });
    lazy.show();
  }

  // XXX この辺りは row に持たせていいくらい？ ViewModel 的な

  private boolean hasTimes() {
    // Clearing is offered only when the row holds at least one entry.
    return row.size() > 0;
  }

  private boolean hasMultipleRows() {
    // Deleting is offered only when the table has more than one row, so this menu never offers
    // removing the only row.
    return row.getTableData().size() > 1;
  }

  private boolean canInsertAfter() {
    // A row can be inserted after only if a free row number lies between this row and the next:
    // rows 5 and 7 leave 6 free and allow it, rows 5 and 6 do not. With no next row, this row's
    // number must be 29 or below.
    IRowData next = row.getTableData().next(row);
    if (next != null) {
      int num = row.getRowNumber();
      int nextNum = next.getRowNumber();
      return nextNum - num >= 2;
    } else {
      return row.getRowNumber() <= 29;
    }
  }

  private boolean canInsertBefore() {
    // Same gap rule towards the previous row: rows 3 and 5 allow an insert before 5. Without a
    // previous row the number must be at least 1, so row 0 cannot get a row before it.
    IRowData previous = row.getTableData().previous(row);
    if (previous != null) {
      int num = row.getRowNumber();
      int prvNum = previous.getRowNumber();
      return num - prvNum >= 2;
    } else {
      return row.getRowNumber() >= 1;
    }
  }

  /**
   * Confirmation is shown through the host; the item list has already closed when the entry was
   * chosen.
   */
  private void showClearDialog() {
    Dialog dialog = new AlertDialog.Builder(getContext())
        .setTitle(host.getString(R.string._clear_times_))
        .setPositiveButton(host.getString(R.string._ok_), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            rowComponent.clearMinutes();
            dismiss();
          }
        }).setNeutralButton(host.getString(R.string._cancel_), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // キャンセル。破棄されるのみ。
          }
        }).create();
    dialog.setCanceledOnTouchOutside(true);
    host.getHost().showDialog(dialog);
  }

  /**
   * Pairs a fixed action code with its label; the code, not the list position, decides the action.
   */
  private class RowMenuItem {
    final int code;
    final String label;

    RowMenuItem(int code, String label) {
      this.code = code;
      this.label = label;
    }

    @Override
    public String toString() {
      return label;
    }
  }

  private List<RowMenuItem> buildMenuItems() {
    List<RowMenuItem> items = new ArrayList<RowMenuItem>();

    // Code 1 is added unconditionally, so the menu never has zero entries.
    items.add(new RowMenuItem(1, host.getString(R.string._input_times_)));
    if (hasTimes()) {
      items.add(new RowMenuItem(2, host.getString(R.string._clear_times_)));
    }
    if (canInsertBefore()) {
      items.add(new RowMenuItem(3, host.getString(R.string._insert_row_before_)));
    }
    if (canInsertAfter()) {
      items.add(new RowMenuItem(4, host.getString(R.string._insert_row_after_)));
    }
    if (hasMultipleRows()) {
      items.add(new RowMenuItem(5, host.getString(R.string._delete_row_)));
    }
    return items;
  }

  private void showDeleteDialog() {
    Dialog dialog = new AlertDialog.Builder(getContext())
        .setTitle(host.getString(R.string._delete_row_))
        .setPositiveButton(host.getString(R.string._ok_), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            rowComponent.deleteRow();
            dismiss();
          }
        }).setNeutralButton(host.getString(R.string._cancel_), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // キャンセル。破棄されるのみ。
          }
        }).create();
    dialog.setCanceledOnTouchOutside(true);
    host.getHost().showDialog(dialog);
  }

  private void showInsertAfterDialog() {
    Dialog dialog = new AlertDialog.Builder(getContext())
        .setTitle(host.getString(R.string._insert_row_after_))
        .setPositiveButton(host.getString(R.string._ok_), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            rowComponent.insertRowAfter();
            dismiss();
          }
        }).setNeutralButton(host.getString(R.string._cancel_), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // キャンセル。破棄されるのみ。
          }
        }).create();
    dialog.setCanceledOnTouchOutside(true);
    host.getHost().showDialog(dialog);
  }

  private void showInsertBeforeDialog() {
    Dialog dialog = new AlertDialog.Builder(getContext())
        .setTitle(host.getString(R.string._insert_row_before_))
        .setPositiveButton(host.getString(R.string._ok_), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            rowComponent.insertRowBefore();
            dismiss();
          }
        }).setNeutralButton(host.getString(R.string._cancel_), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // キャンセル。破棄されるのみ。
          }
        }).create();
    dialog.setCanceledOnTouchOutside(true);
    host.getHost().showDialog(dialog);
  }

  // XXX この辺りは row に持たせていいくらい？ Controller 的な

  @Override
  protected Dialog createDialog() {
    final List<RowMenuItem> items = buildMenuItems();

    String title = String.valueOf(row.getRowNumber());
    final String[] labels = new String[items.size()];
    final int[] codes = new int[items.size()];
    // Splits the entries into parallel arrays so that labels[i] and codes[i] describe the same
    // entry.
    for (int i = 0; i < items.size(); ++i) {
      RowMenuItem item = items.get(i);
      labels[i] = item.label;
      codes[i] = item.code;
    }
    Dialog dialog = new AlertDialog.Builder(getContext()).setTitle(title)
        .setItems(labels, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int index) {
            // Looks the code up by position: if only input and delete apply, position 1 holds code
            // 5 and opens the delete confirmation.
            switch (codes[index]) {
            case 1:
              showInputDialog();
              break;
            case 2:
              showClearDialog();
              break;
            case 3:
              showInsertBeforeDialog();
              break;
            case 4:
              showInsertAfterDialog();
              break;
            case 5:
              showDeleteDialog();
              break;
            }
          }
        }).setNegativeButton(host.getString(R.string._cancel_), null).create();
    // Touching outside closes the menu without choosing anything, the same as its Cancel button,
    // which has no listener.
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

}
