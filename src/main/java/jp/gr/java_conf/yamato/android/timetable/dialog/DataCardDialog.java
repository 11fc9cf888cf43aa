/*
 * Shows a per-card menu for one data card. Each item either toggles the host's edit mode or opens
 * a sub-dialog that edits the card's category, memo, table colour, name or attributes, or copies
 * or deletes it. Sub-dialogs write to the card, the repository from host.getDataManager() and the
 * options panel from host.getOptions(), then close themselves and usually the menu. Every listener
 * shares the host and dataCard fields. Each cast to E1DataCard assumes the card is of that type
 * and throws ClassCastException otherwise.
 */
package jp.gr.java_conf.yamato.android.timetable.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Iterator;
import java.util.TreeSet;

import app.data.ActivityHelper;
import app.data.AppDataRepository;
import app.data.ViewUtils;
import app.dialog.base.DialogController;
import app.checkable.CardPanel;
import jp.gr.java_conf.yamato.android.timetable.R;
import jp.gr.java_conf.yamato.android.timetable.data.E1DataCard;
import jp.gr.java_conf.yamato.android.timetable.data.IDataCard;

public class DataCardDialog extends DialogController {
    /**
     * Supplies the context, strings, repository, options panel and edit flag used by every
     * sub-dialog listener.
     */
    private ActivityHelper host;
    /**
     * Set once in the constructor and never reassigned. Rename and copy create a different card,
     * but this field keeps pointing at the original.
     */
    private IDataCard dataCard;

    public DataCardDialog(ActivityHelper host, IDataCard dataCard) {
        // The parent receives host.getHost(), and each sub-dialog here is also shown through
        // host.getHost().showDialog.
        super(host.getContext(), host.getHost());
        this.host = host;
        this.dataCard = dataCard;
    }

    /**
     * Category editor: a text field prefilled with the current category and a button that picks an
     * existing category. The buttons use DialogInterface listeners, so any button closes the
     * dialog at once with no check. OK stores the text even when it is empty, Delete stores null,
     * and Cancel changes nothing.
     */
    @SuppressLint("InflateParams")
    private void showCategoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle(host.getString(R.string._change_category_));

        AlertDialog dialog = builder.create();
        LayoutInflater inflater = dialog.getLayoutInflater();
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.dialog_category, null);
        final EditText editText = (EditText) linearLayout.findViewById(R.id.dialog_category_editText1);
        editText.getText().clear();
        editText.getText().append(((E1DataCard) dataCard).getCategory());

        Button btn = (Button) linearLayout.findViewById(R.id.dialog_category_button1);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The TreeSet removes duplicates and sorts the categories. For example, cards with
                // "Work", "Home", "Work" and "" give the list ["Home", "Work"].
                TreeSet<String> tmpCategoryList = new TreeSet<String>();

                Iterator<IDataCard> it = host.getAppData().iteratorOfDataCards();
                while (it.hasNext()) {
                    E1DataCard e1DataCard = (E1DataCard) it.next();
                    String c = e1DataCard.getCategory();
                    // Null and empty categories are skipped, so they never appear as choices.
                    if (c != null && c.length() > 0) {
                        tmpCategoryList.add(c);
                    }
                }
                final String[] categories = tmpCategoryList.toArray(new String[tmpCategoryList.size()]);
                // When no card has a category, the button does nothing instead of showing an empty
                // list.
                if (categories.length <= 0) {
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(host.getString(R.string._change_category_));
                builder.setItems(
                        categories,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The index points into categories. Picking one only fills the
                                // text field, and the category is stored only when OK is pressed
                                // in the outer dialog.
                                if (which >= 0) {
                                    editText.setText(categories[which]);
                                }
                            }
                        }
                );

                AlertDialog dialog = builder.create();
                Window window = dialog.getWindow();
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.setCanceledOnTouchOutside(true);
                host.getHost().showDialog(dialog);
            }
        });
        // The view is attached after create() but before showDialog, while the dialog's content
        // can still be set.
        dialog.setView(linearLayout);

        // One listener serves all three buttons. Only positive and neutral change the card, and
        // the negative button falls to default.
        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        ((E1DataCard) dataCard).setCategory(editText.getText().toString());
                        break;
                    // The neutral button is labelled Delete and sets the category to null rather
                    // than an empty string.
                    case DialogInterface.BUTTON_NEUTRAL:
                        ((E1DataCard) dataCard).setCategory(null);
                        break;
                    default:
                }
            }
        };
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, host.getString(R.string._ok_), l);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, host.getString(R.string._delete_), l);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, host.getString(R.string._cancel_), l);
        // Set after setView and the buttons but before showDialog, like the other sub-dialogs.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setCanceledOnTouchOutside(true);
        host.attachVisibilityListeners(dialog);
        host.getHost().showDialog(dialog);
    }

    /**
     * Picks one of two colour dialogs from host.isUseColorChooser(): when it is true,
     * ColorPickerDialog is built with -1, otherwise ColorChooserDialog is built with the card's
     * current table colour. Both listeners do the same work: store the colour in the card's table
     * data, pass it to the host, refresh the panel, then call dismissWithParents.
     */
    private void showColorTableDialog() {
        (host.isUseColorChooser()
                ? new ColorPickerDialog(host, -1, dataCard, host.getAppData().getPrefTableColors(),
                        new ColorPickerDialog.ColorSelectionListener() {
                            @Override
                            public void onColorSelected(int color) {
                                // The colour is stored in the card before refresh() runs, so the
                                // refresh already sees the new value.
                                dataCard.getTableData().setTableColor(color);
                                host.setTableColor(color);
                                host.getOptions().refresh();
                                dismissWithParents();
                            }
                        }
                )
                : new ColorChooserDialog(host, dataCard.getTableData().getTableColor(), host.getAppData().getPrefTableColors(),
                        new ColorChooserDialog.ColorSelectedListener() {
                            @Override
                            public void onColorSelected(int color) {
                                dataCard.getTableData().setTableColor(color);
                                host.setTableColor(color);
                                host.getOptions().refresh();
                                dismissWithParents();
                            }
                        }
                )).show();
    }

    /**
     * Copy dialog: the name field is prefilled with the copy prefix plus the card name, and a
     * radio button picks the attribute form. OK validates before closing, so a blank or duplicate
     * title shows a toast and leaves the dialog open. On success the original card stays in the
     * repository, and the new card is selected in the panel.
     */
    @SuppressLint("InflateParams")
    private void showCopyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle(host.getString(R.string._copy_data_));
        // The null listener is replaced after the dialog is shown, so a failed check can
        // leave it open. AlertDialog.getButton returns null until the dialog is shown, so that
        // replacement must stay after showDialog.
        builder.setPositiveButton(host.getString(R.string._ok_), null);
        // The empty listener still lets the neutral button close the dialog, with no change.
        builder.setNeutralButton(host.getString(R.string._cancel_),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );

        final AlertDialog dialog = builder.create();
        LayoutInflater inflater = dialog.getLayoutInflater();
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.dialog_copy, null);
        final EditText editText = (EditText) linearLayout.findViewById(R.id.dialog_copy_editText1);
        final RadioButton radioButton1 = (RadioButton) linearLayout.findViewById(R.id.dialog_copy_radioButton1);
        final RadioButton radioButton2 = (RadioButton) linearLayout.findViewById(R.id.dialog_copy_radioButton2);

        editText.getText().clear();
        editText.getText().append(host.getString(R.string.prefix_copy) + dataCard.getName());

        // A card with 8 attributes preselects the second radio button, so by default the copy
        // keeps that form. For example, getAttrCount() == 8 checks radioButton2.
        if (dataCard.getAttrCount() == 8) {
            radioButton2.setChecked(true);
        } else {
            radioButton1.setChecked(true);
        }

        dialog.setView(linearLayout);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setCanceledOnTouchOutside(true);
        host.attachVisibilityListeners(dialog);
        host.getHost().showDialog(dialog);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String title = editText.getText().toString();
                        // An empty or blank title returns early, leaving the dialog open so the
                        // user can correct it.
                        if (!ViewUtils.isNotBlank(title)) {
                            host.showToastWithGravity(R.string._warn_missing_title_, Toast.LENGTH_SHORT, Gravity.CENTER);
                            return;
                        }

                        CardPanel options = host.getOptions();
                        AppDataRepository repository = host.getDataManager();
                        // The copy inherits the source card's category. A null result is reported
                        // as a duplicate title.
                        IDataCard newCard = repository.addC1DataCard(title, ((E1DataCard) dataCard).getCategory());
                        if (newCard != null) {
                            if (radioButton2.isChecked()) {
                                // enhanceAttrs runs only for the second radio choice. Otherwise
                                // the card keeps whatever attributes addC1DataCard gave it.
                                newCard.enhanceAttrs();
                            }
                            repository.replaceTableData(newCard, dataCard);
                            options.setDataCard(newCard);
                            // dialog.dismiss() closes the copy dialog, and dismiss() closes the
                            // menu this controller created.
                            dialog.dismiss();
                            dismiss();
                        } else {
                            host.showToastWithGravity(R.string._warn_same_title_, Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    }
                }
        );
    }

    /**
     * Memo editor for the card's table data. OK stores the text, refreshes the panel and closes
     * both dialogs. Clear empties the field but keeps the dialog open, and Cancel closes it
     * without saving.
     */
    @SuppressLint("InflateParams")
    private void showMemoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle(host.getString(R.string._create_memo_));
        builder.setPositiveButton(host.getString(R.string._ok_), null);
        // The null listener is replaced after showDialog, because getButton returns null before
        // then. Handled that way, Clear does not dismiss the dialog.
        builder.setNegativeButton(host.getString(R.string._clear_), null);
        builder.setNeutralButton(host.getString(R.string._cancel_),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );

        final AlertDialog dialog = builder.create();
        LayoutInflater inflater = dialog.getLayoutInflater();
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.dialog_memo, null);
        final EditText editText = (EditText) linearLayout.findViewById(R.id.dialog_memo_editText1);
        editText.getText().clear();
        editText.getText().append(dataCard.getTableData().getMemo());
        dialog.setView(linearLayout);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setCanceledOnTouchOutside(true);
        host.attachVisibilityListeners(dialog);
        host.getHost().showDialog(dialog);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An emptied field is stored as an empty string, not null.
                        dataCard.getTableData().setMemo(editText.getText().toString());
                        host.getOptions().refresh();
                        dialog.dismiss();
                        dismiss();
                    }
                }
        );
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editText.getText().clear();
                    }
                }
        );
    }

    /**
     * Confirmation only. No text is entered, so no view or soft-input mode is set.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle(host.getString(R.string._delete_data_));
        builder.setPositiveButton(host.getString(R.string._ok_),
                new DialogInterface.OnClickListener() {
                    // Deletion takes effect at once. The panel drops the card and is cleared, so
                    // no later refresh shows the removed card.
                    public void onClick(DialogInterface dialog, int which) {
                        CardPanel options = host.getOptions();
                        // The card is removed from the repository before the panel is emptied. The
                        // panel's card is then set to null, so it does not keep the removed card.
                        host.getDataManager().removeDataCard(dataCard);
                        options.setDataCard(null);
                        options.clear();
                        dismiss();
                    }
                }
        );
        builder.setNeutralButton(host.getString(R.string._cancel_), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        host.getHost().showDialog(dialog);
    }

    /**
     * Flips the host's edit mode, refreshes the panel so it reflects the new mode and closes the
     * menu. createDialog reads the same flag to label the first menu item.
     */
    private void toggleEditing() {
        host.setEditable(! host.isEditable());
        host.getOptions().refresh();
        dismiss();
    }

    /**
     * Rename works by creating a new card with the new title and the old category. It keeps the
     * attribute form (8 attributes means enhanceAttrs), passes over the old card's table data,
     * selects the new card and removes the old one. Unlike copy, the form comes from the source
     * card, not from a radio button. A blank or duplicate title shows a toast and keeps the dialog
     * open.
     */
    @SuppressLint("InflateParams")
    private void showRenameDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle(host.getString(R.string._rename_data_));
        builder.setPositiveButton(host.getString(R.string._ok_), null);
        builder.setNeutralButton(host.getString(R.string._cancel_),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );

        final AlertDialog dialog = builder.create();
        LayoutInflater inflater = dialog.getLayoutInflater();
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.dialog_rename, null);
        final EditText editText = (EditText) linearLayout.findViewById(R.id.dialog_rename_editText1);
        editText.getText().clear();
        editText.getText().append(dataCard.getName());
        dialog.setView(linearLayout);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.setCanceledOnTouchOutside(true);
        host.attachVisibilityListeners(dialog);
        host.getHost().showDialog(dialog);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = editText.getText().toString();
                        if (ViewUtils.isNotBlank(title)) {
                            CardPanel options = host.getOptions();
                            AppDataRepository repository = host.getDataManager();
                            IDataCard newCard = repository.addC1DataCard(title, ((E1DataCard) dataCard).getCategory());
                            if (newCard != null) {
                                if (dataCard.getAttrCount() == 8) {
                                    newCard.enhanceAttrs();
                                }
                                // The table data moves over before the old card is removed, while
                                // the old card is still in the repository.
                                newCard.setTableData(dataCard.getTableData());
                                // The new card is selected before the old one is removed, so the
                                // panel is never left pointing at a removed card.
                                options.setDataCard(newCard);
                                repository.removeDataCard(dataCard);
                                dialog.dismiss();
                                dismiss();
                            } else {
                                host.showToastWithGravity(R.string._warn_same_title_, Toast.LENGTH_SHORT, Gravity.CENTER);
                            }
                        } else {
                            host.showToastWithGravity(R.string._warn_missing_title_, Toast.LENGTH_SHORT, Gravity.CENTER);
                        }
                    }
                }
        );
    }

    /**
     * Builds the menu. The array order must match the switch cases 0 to 6: reordering one without
     * the other opens the wrong action. The first label reads "stop editing" while the host is
     * editable. For example, if isEditable() is true, tapping item 0 calls toggleEditing and turns
     * editing off.
     */
    @Override
    protected Dialog createDialog() {
        String[] items = new String[] {
                host.getString(R.string._edit_data_),
                host.getString(R.string._create_memo_),
                host.getString(R.string._change_color_table_),
                host.getString(R.string._rename_data_),
                host.getString(R.string._change_category_),
                host.getString(R.string._copy_data_),
                host.getString(R.string._delete_data_)
        };
        if (host.isEditable()) {
            items[0] = host.getString(R.string._stop_editing_);
        }

        final AlertDialog dialog = new AlertDialog.Builder(this.getContext())
                .setTitle(dataCard.getName())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                toggleEditing();
                                break;
                            case 1:
                                showMemoDialog();
                                break;
                            case 2:
                                showColorTableDialog();
                                break;
                            case 3:
                                showRenameDialog();
                                break;
                            case 4:
                                showCategoryDialog();
                                break;
                            case 5:
                                showCopyDialog();
                                break;
                            case 6:
                                showDeleteDialog();
                                break;
                        }
                    }
                })
                .setNegativeButton(host.getString(R.string._cancel_), null)
                .create();

        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }
}
