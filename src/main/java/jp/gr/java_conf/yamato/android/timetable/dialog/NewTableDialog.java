/*
 * Collects a title, an optional category, a start and an end value from 0 to 26 and an enhance
 * option, then creates a new data card from them. createDialog builds an AlertDialog whose OK
 * button has no builder listener; onAfterShow then replaces the button's click listener, so a
 * missing or clashing title only shows a toast and leaves the dialog open. On success the new card
 * gets the host's table colour, is enhanced if chosen, and is selected in the card panel. This
 * dialog and its parents are then dismissed. A side button offers the categories already in use.
 */
package jp.gr.java_conf.yamato.android.timetable.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Iterator;
import java.util.TreeSet;

import app.dialog.base.DialogController;
import app.checkable.CardPanel;
import app.data.ActivityHelper;
import app.data.AppDataRepository;
import app.data.ViewUtils;

import jp.gr.java_conf.yamato.android.timetable.R;
import jp.gr.java_conf.yamato.android.timetable.data.E1DataCard;
import jp.gr.java_conf.yamato.android.timetable.data.IDataCard;

public class NewTableDialog extends DialogController {

  private EditText titleEdit;
  private EditText categoryEdit;
  private Spinner startSpinner;
  private Spinner endSpinner;
  private RadioButton enhanceBox;

  private ActivityHelper host;

  public NewTableDialog(ActivityHelper host) {
    super(host.getContext(), host.getHost());
    this.host = host;
  }

  /**
   * Runs when OK is tapped; the title is taken as typed and must not be blank, while the category
   * is trimmed and may be empty.
   */
  private View.OnClickListener createOkListener() {
    return new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CardPanel panel = host.getOptions();
        AppDataRepository repo = host.getDataManager();
        String title = titleEdit.getText().toString();
        String category = categoryEdit.getText().toString().trim();
        if (ViewUtils.isNotBlank(title)) {
          // The two spinner values are passed as the row range; a null result is answered with the
          // same-title warning.
          IDataCard card = repo.addC1DataCardWithRows(title, category,
              (Integer) startSpinner.getSelectedItem(), (Integer) endSpinner.getSelectedItem());
          if (card != null) {
            // Gives the new card's table the host's current table colour before the card is
            // selected.
            card.getTableData().setTableColor(host.getTableColor());
            if (enhanceBox.isChecked()) {
              card.enhanceAttrs();
            }
            panel.setDataCardSelected(card, true);

            dismissWithParents();
          } else {
            host.showToastWithGravity(R.string._warn_same_title_, Toast.LENGTH_SHORT,
                Gravity.CENTER);
          }
        } else {
          host.showToastWithGravity(R.string._warn_missing_title_, Toast.LENGTH_SHORT,
              Gravity.CENTER);
        }
      }
    };
  }

  @SuppressLint("InflateParams")
  private View createContentView(LayoutInflater inflater) {
    // Inflated with no parent because the view is handed to the AlertDialog through setView.
    View content = inflater.inflate(R.layout.dialog_new, null);

    titleEdit = (EditText) content.findViewById(R.id.dialog_new_editText1);
    categoryEdit = (EditText) content.findViewById(R.id.dialog_new_editText2);
    Button categoryButton = (Button) content.findViewById(R.id.dialog_new_button1);
    startSpinner = (Spinner) content.findViewById(R.id.dialog_new_spinner1);
    endSpinner = (Spinner) content.findViewById(R.id.dialog_new_spinner2);
    enhanceBox = (RadioButton) content.findViewById(R.id.dialog_new_radioButton2);

    categoryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Gathers the distinct non-empty categories of all cards, sorted by the TreeSet; with
        // none, the button does nothing.
        TreeSet<String> categories = new TreeSet<String>();
        Iterator<IDataCard> itr = host.getAppData().iteratorOfDataCards();
        while (itr.hasNext()) {
          E1DataCard card = (E1DataCard) itr.next();
          String cat = card.getCategory();
          if (cat != null && cat.length() > 0) {
            categories.add(cat);
          }
        }

        final String[] items = categories.toArray(new String[categories.size()]);
        if (items.length <= 0) {
          return;
        }
        android.app.Dialog dialog = new AlertDialog.Builder(getContext())
            .setTitle(host.getString(R.string._change_category_))
            .setItems(items, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int index) {
                // Choosing an entry replaces the category text rather than appending to it.
                if (index >= 0) {
                  categoryEdit.setText(items[index]);
                }
              }
            }).create();
        dialog.getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setCanceledOnTouchOutside(true);
        // Shown through the host rather than as a child of this controller.
        host.getHost().showDialog(dialog);
      }
    });

    // スピナーの設定
    ArrayAdapter<Integer> startAdapter = new ArrayAdapter<Integer>(getContext(),
        android.R.layout.simple_spinner_item);
    // Position i holds value i, so a spinner value can be passed straight to setSelection as a
    // position.
    for (int i = 0; i < 27; ++i) {
      startAdapter.add(Integer.valueOf(i));
    }
    ArrayAdapter<Integer> endAdapter = new ArrayAdapter<Integer>(getContext(),
        android.R.layout.simple_spinner_item);
    for (int i = 0; i < 27; ++i) {
      endAdapter.add(Integer.valueOf(i));
    }
    startSpinner.setAdapter(startAdapter);
    startSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> view, View selectedView, int position, long id) {
        Integer start = (Integer) startSpinner.getSelectedItem();
        Integer end = (Integer) endSpinner.getSelectedItem();
        // Keeps start at or below end: picking start 20 while end is 17 moves start back to 17.
        if (start.intValue() > end.intValue()) {
          startSpinner.setSelection(end.intValue());
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> view) {
      }
    });
    endSpinner.setAdapter(endAdapter);
    endSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> view, View selectedView, int position, long id) {
        Integer start = (Integer) startSpinner.getSelectedItem();
        Integer end = (Integer) endSpinner.getSelectedItem();
        // Same rule from the other side: picking end 4 while start is 6 moves end up to 6.
        if (start.intValue() > end.intValue()) {
          endSpinner.setSelection(start.intValue());
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> view) {
      }
    });
    // Defaults are 6 to 17; both listeners are already attached, so the clamp also applies to
    // these selections.
    startSpinner.setSelection(6);
    endSpinner.setSelection(17);

    return content;
  }

  @Override
  protected Dialog createDialog() {
    // The positive button gets a null listener here; its real handler is installed in onAfterShow.
    AlertDialog ad = new AlertDialog.Builder(getContext())
        .setTitle(host.getString(R.string._create_new_table_))
        .setPositiveButton(getContext().getResources().getString(R.string._ok_), null).create();
    View content = createContentView(ad.getLayoutInflater());
    ad.setView(content);
    ad.getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    ad.setCanceledOnTouchOutside(true);
    host.attachVisibilityListeners(ad);
    return ad;
  }

  /**
   * getButton only returns the button once the dialog is shown, so the listener is attached here;
   * setting the button's own View.OnClickListener bypasses AlertDialog's automatic dismiss, which
   * leaves the OK handler to decide when to close.
   */
  @Override
  protected void onAfterShow(android.app.Dialog dialog) {
    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
        .setOnClickListener(createOkListener());
  }

}
