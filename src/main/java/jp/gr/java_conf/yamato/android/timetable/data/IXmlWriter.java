/*
 * Serializes the app data to a UTF-8 XML document in the tag layout that IXmlReader.readXml parses
 * back. writeXml opens AppData, and the private writers nest downward from there. Preferences
 * holds the table and text color lists. DataCards holds one DataCard per card with its name,
 * category and TableData, and each TableData holds its memo, table color, per-attribute ItemColors
 * and ItemExtras, and RowDatas of MinutesText entries. All writers share one XmlSerializer, so
 * each must close every tag it opens before returning.
 */
package jp.gr.java_conf.yamato.android.timetable.data;

import android.util.Xml;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class IXmlWriter {

    /**
     * Returns true only when the whole document was written and flushed. Any exception is printed
     * and turned into false, including an IOException or a failed cast deeper down, and by then
     * the stream may hold a partial document. The stream is not closed here.
     */
    public static boolean writeXml(OutputStream outputStream, IAppData appData) {
        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(outputStream, "UTF-8");
            serializer.startDocument("UTF-8", true);

            serializer.startTag("", "AppData");
            // readXml checks only the AppData tag name and never reads these two attributes.
            serializer.attribute("", "app", "TimeTable");
            serializer.attribute("", "version", appData.getVersionId());

            writeXmlPreferences(serializer, appData);

            writeXmlDataCards(serializer, appData);

            serializer.endTag("", "AppData");

            serializer.endDocument();
            // Flushing pushes any buffered output into the stream; without it the end of the
            // document could stay unwritten.
            serializer.flush();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    private static void writeXmlDataCards(XmlSerializer serializer, IAppData appData) throws IOException {
        serializer.startTag("", "DataCards");

        Iterator<IDataCard> iterator = appData.iteratorOfDataCards();
        while (iterator.hasNext()) {
            IDataCard dataCard = iterator.next();
            serializer.startTag("", "DataCard");
            // Name must come before Category and TableData. The reader creates the card when it
            // meets Name, ignores Category while no card exists, and throws on TableData if no
            // card exists yet.
            serializer.startTag("", "Name");
            serializer.text(dataCard.getName());
            serializer.endTag("", "Name");

            serializer.startTag("", "Category");
            // Every card must be an E1DataCard; otherwise this cast throws and writeXml returns
            // false.
            serializer.text(((E1DataCard) dataCard).getCategory());
            serializer.endTag("", "Category");

            writeXmlTableData(serializer, dataCard.getTableData());
            serializer.endTag("", "DataCard");
        }
        serializer.endTag("", "DataCards");
    }

    private static void writeXmlItemColors(XmlSerializer serializer, ITableData tableData) throws IOException {
        serializer.startTag("", "ItemColors");
        // Writes one ItemColor per attribute, with ids 0 to getAttrCount()-1. With an attribute
        // count of 7, ids 0 to 6 are written, and on reading, ids 5 and 6 each call enhanceAttrs
        // before the entry is stored.
        for (int i = 0; i < tableData.getDataCard().getAttrCount(); i++) {
            IColorInfo itemColorInfo = tableData.getItemColorInfo(i);
            serializer.startTag("", "ItemColor");
            serializer.attribute("", "id", String.valueOf(i));
            serializer.startTag("", "Color");
            // The color is written as a signed decimal int, which the reader restores with
            // Integer.valueOf.
            serializer.text(String.valueOf(itemColorInfo.getColor()));
            serializer.endTag("", "Color");

            serializer.startTag("", "ColorName");
            serializer.text(itemColorInfo.getColorName());
            serializer.endTag("", "ColorName");

            serializer.startTag("", "Delimiter");
            serializer.text(itemColorInfo.getDelimiter());
            serializer.endTag("", "Delimiter");

            serializer.startTag("", "Info");
            String info = itemColorInfo.getInfo();
            serializer.text(info);
            serializer.endTag("", "Info");

            serializer.startTag("", "InfoEnabled");
            // String.valueOf gives "true" or "false". On the reading side, Boolean.valueOf maps
            // any text other than "true" (ignoring case) to false.
            serializer.text (String.valueOf(itemColorInfo.isInfoEnabled()));
            serializer.endTag("", "InfoEnabled");

            serializer.endTag("", "ItemColor");
        }
        serializer.endTag("", "ItemColors");
    }

    private static void writeXmlItemExtras(XmlSerializer serializer, ITableData tableData) throws IOException {
        serializer.startTag("", "ItemExtras");

        // Uses the same id range as writeXmlItemColors, so each attribute index has both an
        // ItemColor and an ItemExtra entry.
        for (int i = 0; i < tableData.getDataCard().getAttrCount(); i++) {
            ICharInfo itemExtraInfo = tableData.getItemExtraInfo(i);
            serializer.startTag("", "ItemExtra");
            serializer.attribute("", "id", String.valueOf(i));

            serializer.startTag("", "Character");
            serializer.text(String.valueOf(itemExtraInfo.getCharString()));
            serializer.endTag("", "Character");

            serializer.startTag("", "Delimiter");
            serializer.text(itemExtraInfo.getDelimiter());
            serializer.endTag("", "Delimiter");

            serializer.startTag("", "Info");
            String info = itemExtraInfo.getInfo();
            serializer.text(info);
            serializer.endTag("", "Info");

            serializer.startTag("", "InfoEnabled");
            serializer.text(String.valueOf(itemExtraInfo.isInfoEnabled()));
            serializer.endTag("", "InfoEnabled");

            serializer.endTag("", "ItemExtra");
        }
        serializer.endTag("", "ItemExtras");
    }

    private static void writeXmlMinutesText(XmlSerializer serializer, IRowData rowData) throws IOException {
        serializer.startTag("", "MinutesTexts");

        Iterator<IMinutesText> iterator = rowData.iterator();
        while (iterator.hasNext()) {
            IMinutesText minutesText = iterator.next();
            serializer.startTag("", "MinutesText");
            // The reader parses num, CI and EI with Integer.valueOf, so getString must give a
            // plain decimal integer or loading fails.
            serializer.attribute("", "num", minutesText.getString());
            serializer.attribute("", "CI", String.valueOf(minutesText.getColorIndex()));
            serializer.attribute("", "EI", String.valueOf(minutesText.getExtraIndex()));
            serializer.endTag("", "MinutesText");
        }

        serializer.endTag("", "MinutesTexts");
    }

    private static void writeXmlPreferences(XmlSerializer serializer, IAppData appData) throws IOException {
        serializer.startTag("", "Preferences");
        writeXmlTableColors(serializer, appData);
        writeXmlTextColors(serializer, appData);
        serializer.endTag("", "Preferences");
    }

    private static void writeXmlRowData(XmlSerializer serializer, ITableData tableData) throws IOException {
        serializer.startTag("", "RowDatas");

        // Rows are written in the table's iteration order; the reader adds each RowData to the
        // table only after reading its MinutesTexts.
        Iterator<IRowData> iterator = tableData.iterator();
        while (iterator.hasNext()) {
            IRowData rowData = iterator.next();
            serializer.startTag("", "RowData");
            // As with MinutesText, this num is parsed back with Integer.valueOf to create the row.
            serializer.attribute("", "num", rowData.getString());
            writeXmlMinutesText(serializer, rowData);
            serializer.endTag("", "RowData");
        }

        serializer.endTag("", "RowDatas");
    }

    private static void writeXmlTableColors(XmlSerializer serializer, IAppData appData) throws IOException {
        serializer.startTag("", "TableColors");
        List<Integer> tableColors = appData.getPrefTableColors();
        // Entries keep list order, and the reader appends each Color value to the list returned by
        // getPrefTableColors.
        for (int i = 0; i < tableColors.size(); i++) {
            serializer.startTag("", "Color");
            serializer.attribute("", "value", String.valueOf(tableColors.get(i)));
            serializer.endTag("", "Color");
        }

        serializer.endTag("", "TableColors");
    }

    private static void writeXmlTableData(XmlSerializer serializer, ITableData tableData) throws IOException {
        serializer.startTag("", "TableData");
        serializer.startTag("", "Memo");
        serializer.text(tableData.getMemo());
        serializer.endTag("", "Memo");

        serializer.startTag("", "TableColor");
        serializer.text(String.valueOf(tableData.getTableColor()));
        serializer.endTag("", "TableColor");

        writeXmlItemColors(serializer, tableData);
        writeXmlItemExtras(serializer, tableData);
        writeXmlRowData(serializer, tableData);
        serializer.endTag("", "TableData");
    }

    /**
     * Uses the same layout as writeXmlTableColors, but takes getPrefTextColors and closes with
     * TextColors.
     */
    private static void writeXmlTextColors(XmlSerializer serializer, IAppData appData) throws IOException {
        serializer.startTag("", "TextColors");
        List<Integer> textColors = appData.getPrefTextColors();
        for (int i = 0; i < textColors.size(); i++) {
            serializer.startTag("", "Color");
            serializer.attribute("", "value", String.valueOf(textColors.get(i)));
            serializer.endTag("", "Color");
        }

        serializer.endTag("", "TextColors");
    }

}
