/*
 * Builds a list dialog for picking a data card, either at top level or inside one category. At top
 * level the list shows each distinct non-empty category, sorted and bracketed, then the names of
 * cards that have no category. Choosing a category opens a new instance filtered to it and
 * dismisses this one with its parents. Choosing a card selects it through the host's card panel. A
 * filtered instance lists only the cards whose category equals the filter exactly.
 */
package jp.gr.java_conf.yamato.android.timetable.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.dialog.base.DialogController;
import app.data.ActivityHelper;
import app.data.AppDataRepository;

import jp.gr.java_conf.yamato.android.timetable.data.E1DataCard;
import jp.gr.java_conf.yamato.android.timetable.data.IDataCard;

public class CategoryCardDialog extends DialogController {

  private ActivityHelper host;
  private AppDataRepository cardSource;

  /**
   * Null means top-level mode; otherwise only cards with exactly this category are listed.
   */
  private String categoryFilter;

  public CategoryCardDialog(ActivityHelper host) {
    super(host.getContext(), host.getHost());
    this.host = host;
    this.cardSource = host.getDataManager();
    categoryFilter = null;
  }

  public CategoryCardDialog(ActivityHelper host, String category) {
    super(host.getContext(), host.getHost());
    this.host = host;
    this.cardSource = host.getDataManager();
    categoryFilter = category;
  }

  private String wrapCategory(String category) {
    return "[ " + category + " ]";
  }

  /**
   * Strips the two characters that wrapCategory adds on each side, e.g. "[ Bus ]" (length 7) gives
   * substring(2, 5) = "Bus".
   */
  private String unwrapCategory(String category) {
    return category.substring(2, category.length() - 2);
  }

  @Override
  protected Dialog createDialog() {
    int cardCount = cardSource.getCardCount();
    // With no cards there is nothing to list, so no dialog is built.
    if (cardCount <= 0) {
      return null;
    }
    // The TreeSet drops duplicate categories and keeps them sorted.
    Set<String> categories = new TreeSet<String>();
    final List<String> cardNames = new ArrayList<String>();
    final List<String> items = new ArrayList<String>();
    if (categoryFilter == null) {
      Iterator<IDataCard> itr = cardSource.getAppData().iteratorOfDataCards();
      while (itr.hasNext()) {
        E1DataCard card = (E1DataCard) itr.next();
        if (card.getCategory() != null && card.getCategory().length() > 0) {
          categories.add(wrapCategory(card.getCategory()));
        } else {
          cardNames.add(card.getName());
        }
      }
      items.addAll(categories);
    } else {
      Iterator<IDataCard> itr = cardSource.getAppData().iteratorOfDataCards();
      while (itr.hasNext()) {
        E1DataCard card = (E1DataCard) itr.next();
        String cat = card.getCategory();
        if (cat != null && cat.equals(categoryFilter)) {
          cardNames.add(card.getName());
        }
      }
    }
    items.addAll(cardNames);

    // In filtered mode the set stays empty, so this is 0 and every row is a card.
    final int categoryCount = categories.size();

    Dialog dialog = new AlertDialog.Builder(getContext())
        .setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int index) {
            // Categories fill the first categoryCount positions because they were added to items
            // before the card names.
            if (index >= 0 && index < categoryCount) {
              new CategoryCardDialog(host, unwrapCategory(items.get(index))).show();
              dismissWithParents();
            } else if (index >= categoryCount && index < items.size()) {
              String cardName = items.get(index);
              IDataCard card = cardSource.getDataCard(cardName);
              host.getOptions().setDataCardSelected(card, false);
            }
          }
        }).create();
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

}
