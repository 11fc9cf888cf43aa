package app.data;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Iterator;

import jp.gr.java_conf.yamato.android.timetable.AppData;
import jp.gr.java_conf.yamato.android.timetable.CharInfo;
import jp.gr.java_conf.yamato.android.timetable.ColorInfo;
import jp.gr.java_conf.yamato.android.timetable.DataCard;
import jp.gr.java_conf.yamato.android.timetable.MinutesText;
import jp.gr.java_conf.yamato.android.timetable.RowData;
import jp.gr.java_conf.yamato.android.timetable.TableData;
import jp.gr.java_conf.yamato.android.timetable.data.C1AppData;
import jp.gr.java_conf.yamato.android.timetable.data.C1DataCard;
import jp.gr.java_conf.yamato.android.timetable.data.CDataCard;
import jp.gr.java_conf.yamato.android.timetable.data.IAppData;
import jp.gr.java_conf.yamato.android.timetable.data.ICharInfo;
import jp.gr.java_conf.yamato.android.timetable.data.IColorInfo;
import jp.gr.java_conf.yamato.android.timetable.data.IDataCard;
import jp.gr.java_conf.yamato.android.timetable.data.IMinutesText;
import jp.gr.java_conf.yamato.android.timetable.data.IRowData;
import jp.gr.java_conf.yamato.android.timetable.data.ITableData;
import jp.gr.java_conf.yamato.android.timetable.data.Serializations;
import jp.gr.java_conf.yamato.android.timetable.dialog.CategoryCardDialog;

/**
 * AppData holder.
 */
public class AppDataRepository {
    private Context context;
    private IAppData appData;
    private ActivityHelper activity;

    /**
     * Create new AppData holder instance.
     */
    public AppDataRepository(ActivityHelper activity) {
        this.activity = activity;
        this.context = activity.getContext();
    }

    /**
     * Replace the TableData in card.
     * @param c Card
     * @param data Data card
     */
    public void replaceTableData(IDataCard c, IDataCard data) {
        /* Make a copy of Table Data */
        ITableData table = Serializations.createTableData();
        // The new table replaces c's previous one before it is filled.
        c.setTableData(table);

        // Indices 0 to attrCount-1 come from card c, not from data. A null entry at any of those
        // indices in the source throws NullPointerException.
        copyTable(table, data.getTableData(), c.getAttrCount());
    }

    /**
     * Deep copy: new color info, char info, rows and minutes texts are created, so later edits to
     * the source do not reach the copy.
     */
    private void copyTable(ITableData table, ITableData data, int attrCount) {
        /* Make a copy of Table Data */
        table.setMemo(data.getMemo());
        table.setTableColor(data.getTableColor());

        /* Make a copy of Color Info */
        for (int i = 0; i < attrCount; i++) {
            IColorInfo ci = data.getItemColorInfo(i);
            IColorInfo colorInfo = Serializations.createColorInfo(
                    ci.getColor(), ci.getColorName(), ci.getDelimiter(), ci.getInfo(),
                    ci.isInfoEnabled());
            table.setItemColorInfo(i, colorInfo);
        }

        /* Make a copy of Char Info */
        for (int i = 0; i < attrCount; i++) {
            ICharInfo ci = data.getItemExtraInfo(i);
            ICharInfo charInfo = Serializations.createCharInfo(
                    ci.getCharString(), ci.getDelimiter(), ci.getInfo(), ci.isInfoEnabled());
            table.setItemExtraInfo(i, charInfo);
        }

        /* Make a copy of Row Data */
        copyRows(table, data);
    }

    /**
     * Add a C1 data card.
     *
     * @param id the card id
     * @param name the card name
     * @return newly added IDataCard or null if an error occurs.
     */
    public IDataCard addC1DataCard(String id, String name) {
        IDataCard dc = Serializations.createC1DataCard(id, name);
        // load() must run first, since appData is null until then. Null is returned when appData
        // refuses the card.
        if (appData.addDataCard(dc)) {
            return dc;
        }
        return null;
    }

    /**
     * Add a C1 data card.
     *
     * @param id the card id
     * @param name the card name
     * @return newly added IDataCard or null if an error occurs.
     */
    public IDataCard addC1DataCardWithRows(String id, String name, int minH, int maxH) {
        ITableData table = Serializations.createTableData();
        // One empty row per number from minH to maxH inclusive; for example, 5 and 24 give 20
        // rows, and minH greater than maxH gives none.
        for (int i = minH; i <= maxH; i++) {
            table.add(Serializations.createRowData(i));
        }
        IDataCard dc = Serializations.createC1DataCard(id, name);
        // The table is attached before adding, so the card enters appData already filled.
        dc.setTableData(table);
        if (appData.addDataCard(dc)) {
            return dc;
        }
        return null;
    }

    /**
     * Get the current AppData.
     * @return IAppData
     */
    public IAppData getAppData() {
        return appData;
    }

    /**
     * Get DataCard for the specified ID.
     *
     * @param id card id
     * @return IDataCard
     */
    public IDataCard getDataCard(String id) {
        return appData.getDataCard(id);
    }

    /**
     * Load data.
     * App data is loaded from internal file.
     * If the data cannot be found in internal file, the data may be v11 data.
     */
    public void load() {
        try {
            // The current-format file is tried first; a missing file, unreadable data or failed
            // cast all leave appData null, so the older file is tried next.
            appData = (IAppData) AppDataStorage.readSerialized(context, "app_data_12.dat");
        } catch (Exception ignored) { }
        if (appData == null) {
            try {
                AppData appData11 = (AppData) AppDataStorage.readSerialized(context,
                        "app_data.dat");
                if (appData11 != null) {
                    /* Convert AppData11 into AppData12 */
                    IAppData appData = Serializations.createAppData("1.2");
                    copyDataCards(appData, appData11);
                    this.appData = appData;
                }
            } catch (Exception ignored) { }
        }
        // This runs after either load path, so data from either file ends up in C1 form.
        upgradeToC1();
        // If neither file yields data, start with empty C1 data, so after load returns normally
        // appData is never null.
        if (appData == null) {
            appData = Serializations.createC1AppData("1.6");
        }
    }

    private void upgradeToC1() {
        // Nothing to do when nothing was loaded or the data is already in C1 form.
        if (appData == null || appData instanceof C1AppData) {
            return;
        }
        IAppData newAppData = Serializations.createC1AppData("1.6");
        Iterator<IDataCard> it = appData.iteratorOfDataCards();
        while (it.hasNext()) {
            IDataCard oldCard = it.next();
            // CDataCard is wrapped in a new C1DataCard. A C1DataCard is reused as the same
            // instance. Any other card type throws, and appData stays unchanged because it is only
            // replaced at the end.
            if (oldCard instanceof CDataCard) {
                C1DataCard newCard = new C1DataCard((CDataCard)oldCard, null);
                newAppData.addDataCard(newCard);
            } else if (oldCard instanceof C1DataCard) {
                newAppData.addDataCard(oldCard);
            } else {
                throw new IllegalStateException("Illegal data format found");
            }
        }
        /* Transform color tables */
        {
            // Preference colors are appended in their original order to the new data's lists.
            Iterator<Integer> it2 = appData.getPrefTableColors().iterator();
            while (it2.hasNext()) {
                newAppData.getPrefTableColors().add(it2.next());
            }
        }
        {
            Iterator<Integer> it2 = appData.getPrefTextColors().iterator();
            while (it2.hasNext()) {
                newAppData.getPrefTextColors().add(it2.next());
            }
        }
        // Swapped in only after every card and color list has been copied.
        appData = newAppData;
    }

    /**
     * Each card is added before it is filled; filling the same instance afterwards still shows up
     * in appData.
     */
    private void copyDataCards(IAppData appData, AppData appData11) {
        Iterator<DataCard> it = appData11.iteratorOfDataCards();
        while (it.hasNext()) {
            DataCard dataCard11 = it.next();
            IDataCard dataCard = Serializations.createDataCard(dataCard11.getName());
            appData.addDataCard(dataCard);
            copyCard(dataCard, dataCard11);
        }
    }

    private void copyCard(IDataCard dataCard, DataCard dataCard11) {
        ITableData tableData = Serializations.createTableData();
        dataCard.setTableData(tableData);
        copyLegacyTable(tableData, dataCard11.getTableData());
    }

    private void copyLegacyTable(ITableData tableData, TableData tableData11) {
        /* Make a copy of Table Data */
        tableData.setMemo(tableData11.getMemo());
        tableData.setTableColor(tableData11.getTableColor());

        /* Make a copy of Color Info */
        int count = 4;
        for (int i = 0; i < count; i++) {
            ColorInfo ci = tableData11.getItemColorInfo(i);
            IColorInfo colorInfo = Serializations.createColorInfo(
                    ci.getColor(), ci.getColorName(), ci.getDelimiter(), ci.getInfo(),
                    ci.isInfoEnabled());
            tableData.setItemColorInfo(i, colorInfo);
        }

        /* Make a copy of Char Info */
        for (int i = 0; i < count; i++) {
            CharInfo ci = tableData11.getItemExtraInfo(i);
            ICharInfo charInfo = Serializations.createCharInfo(
                    ci.getCharString(), ci.getDelimiter(), ci.getInfo(), ci.isInfoEnabled());
            tableData.setItemExtraInfo(i, charInfo);
        }

        /* Make a copy of Row Data */
        copyLegacyRows(tableData, tableData11);
    }

    private void copyLegacyRows(ITableData table, TableData data) {
        for (RowData row: data) {
            // Only row number, minute number, color index and extra index carry over from the
            // legacy rows.
            IRowData rowCopy = Serializations.createRowData(row.getRowNumber());
            copyLegacyMinutesTexts(rowCopy, row);
            table.add(rowCopy);
        }
    }

    private void copyLegacyMinutesTexts(IRowData target, RowData source) {
        for (MinutesText minutesText: source) {
            IMinutesText minutesTextCopy =
                    Serializations.createMinutesText(minutesText.getNumber());
            minutesTextCopy.setColorIndex(minutesText.getColorIndex());
            minutesTextCopy.setExtraIndex(minutesText.getExtraIndex());
            target.add(minutesTextCopy);
        }
    }


    private void copyRows(ITableData table, ITableData data) {
        for (IRowData row: data) {
            IRowData rowCopy = Serializations.createRowData(row.getRowNumber());
            copyMinutesTexts(rowCopy, row);
            table.add(rowCopy);
        }
    }

    private void copyMinutesTexts(IRowData target, IRowData source) {
        for (IMinutesText minutesText: source) {
            IMinutesText minutesTextCopy =
                    Serializations.createMinutesText(minutesText.getNumber());
            minutesTextCopy.setColorIndex(minutesText.getColorIndex());
            minutesTextCopy.setExtraIndex(minutesText.getExtraIndex());
            target.add(minutesTextCopy);
        }
    }

    /**
     * Remove the DataCard represents the data.
     * @param dataCard IDataCard
     * @return true for success.
     */
    public boolean removeDataCard(IDataCard dataCard) {
        return appData.removeDataCard(dataCard);
    }

    /**
     * Save AppData into the specified file.
     * @param fileXML Destination file for XML output.
     * @return true for file saved
     */
    public boolean exportTo(File fileXML) {
        return AppDataStorage.writeXmlFile(context, fileXML, appData);
    }

    /**
     * Restore AppData from the specified file.
     * @param fileXML Source file for XML input.
     * @return true for file restored
     */
    public boolean importFrom(File fileXML) {
        // Reading into a fresh instance means a failed or partial read never replaces the current
        // data.
        IAppData data = Serializations.createC1AppData("1.6");
        // A null or missing file falls back to backup.xml in the app data dir, so the backup may
        // be restored instead.
        if (AppDataStorage.readXmlFile(context, fileXML, data)) {
            // Options are refreshed and the category dialog shown only after a successful read.
            appData = data;
            activity.getOptions().refresh();
            new CategoryCardDialog(activity).show();
            return true;
        }
        return false;
    }

    /**
     * Restore AppData from the specified bytes.
     * @param imageBytes XML data bytes.
     * @return true for file restored
     */
    public boolean importBytes(byte[] imageBytes) {
        InputStream i = new ByteArrayInputStream(imageBytes);
        IAppData data = Serializations.createC1AppData("1.6");
        if (AppDataStorage.readXmlStream(context, i, data)) {
            appData = data;
            activity.getOptions().refresh();
            new CategoryCardDialog(activity).show();
            return true;
        }
        return false;
    }

    /**
     * Save appData in internal file.
     * @return true for success.
     */
    public boolean saveToInternal() {
        // Written under the name load() tries first, so saved data takes precedence over the
        // legacy file.
        return AppDataStorage.writeSerialized(context, "app_data_12.dat", appData);
    }

    /**
     * Get the number of Cards.
     * @return number of cards.
     */
    public int getCardCount() {
        return appData.sizeOfDataCards();
    }
}
