package jp.gr.java_conf.yamato.android.timetable.data;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the layout produced by IXmlWriter into an IAppData. Each readXml* method consumes events
 * until its own end tag, so it returns with the parser on that end tag and the caller's loop
 * carries on from there. Start tags a method does not know are skipped, but their contents are
 * still scanned by the same loop.
 */
public class IXmlReader {

    /**
     * Returns false on any exception, including malformed numbers and missing attributes, since
     * Integer.valueOf(null) throws NumberFormatException. Cards added before the failure stay in
     * appData; nothing is rolled back.
     */
    public static boolean readXml(InputStream inputStream, IAppData appData) {
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(inputStream, "UTF-8");
            while (true) {
                int state = parser.next();
                if (state == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("AppData")) {  // これ以外なら異常終了
                        // The app and version attributes written by IXmlWriter are not checked
                        // here.
                        readXmlAppData(parser, appData);
                    } else {
                        throw new ReadXmlException();
                    }
                } else if (state == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 終了タグ "AppData" に到達するまで読み込みを続ける。
     * <ul>
     * <li>Preferences タグを発見した時 ->  readXmlPreferences(parser, appData);
     * <li>DataCards タグを発見した時    ->  readXmlDataCards(parser, appData);
     * </ul>
     *
     * @param parser
     * @param appData
     * @throws IOException
     * @throws ReadXmlException
     * @throws XmlPullParserException
     */
    private static void readXmlAppData(XmlPullParser parser, IAppData appData) throws IOException, ReadXmlException, XmlPullParserException {
        // Preferences and DataCards may come in either order or more than once; each occurrence
        // adds to appData.
        while (true) {
            int state = parser.next();
            if (state == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName.equals("Preferences")) {
                    readXmlPreferences(parser, appData);
                } else if (tagName.equals("DataCards")) {
                    readXmlDataCards(parser, appData);
                }
            } else if (state == XmlPullParser.END_TAG && parser.getName().equals("AppData")) {  // 正しく "AppData" 終了タグだった場合のみ戻る
                break;
            } else if (state == XmlPullParser.END_DOCUMENT) {
                throw new ReadXmlException(); // おかしい
            }
        }
    }

    /**
     * 終了タグ "DataCard" に到達するまで読み込みを続ける。
     * <ul>
     * <li>Name 要素を発見した時        -> dataCard を生成して appData に追加する
     * <li>Category 要素を発見した時     -> E1DataCard を用いて設定する
     * <li>TableData タグを発見した時     -> readXmlTableData(parser, tableData);
     * </ul>
     *
     * @param parser
     * @param appData
     * @throws IOException
     * @throws ReadXmlException
     * @throws XmlPullParserException
     */
    private static void readXmlDataCard(XmlPullParser parser, IAppData appData) throws IOException, ReadXmlException, XmlPullParserException {
        // Stays null until a Name element is read. A Category before Name is ignored and a
        // TableData before Name throws, so Name has to come first.
        IDataCard dataCard = null;
        while (true) {
            int state = parser.next();
            if (state == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName.equals("Name")) {
                    // nextText() leaves the parser on the Name end tag, so this loop never sees
                    // that tag.
                    String dataCardName = parser.nextText();
                    if (dataCardName.length() > 0) {
                        // The category starts as null and is set only if a Category element
                        // follows.
                        dataCard = Serializations.createC1DataCard(dataCardName, null);
                        // The result of addDataCard is not checked; the card is filled in below
                        // either way. A second Name inside the same DataCard creates and adds
                        // another card, and later elements go to that one.
                        appData.addDataCard(dataCard);
                    } else {
                        throw new ReadXmlException(); // 名前が空
                    }
                } else if (tagName.equals("Category")) {
                    if (dataCard != null) {
                        ((E1DataCard) dataCard).setCategory(parser.nextText());
                    }
                } else if (tagName.equals("TableData")) {
                    if (dataCard != null) {
                        // The table is attached to the card before its contents are read, because
                        // readXmlItemColors and readXmlItemExtras reach the card through
                        // tableData.getDataCard().
                        ITableData tableData = Serializations.createTableData();
                        dataCard.setTableData(tableData);
                        readXmlTableData(parser, tableData);
                    } else {
                        throw new ReadXmlException(); // まだ DataCard が設定されていない
                    }
                }
            } else if (state == XmlPullParser.END_TAG && parser.getName().equals("DataCard")) { // 正しく "DataCard" 終了タグだった場合のみ戻る
                break;
            } else if (state == XmlPullParser.END_DOCUMENT) {
                throw new ReadXmlException(); // おかしい
            }
        }
    }

    /**
     * 終了タグ "DataCards" に到達するまで読み込みを続ける。
     * <ul>
     * <li>DataCard タグを発見した時     -> readXmlDataCard(parser, appData);
     * </ul>
     *
     * @param parser
     * @param appData
     * @throws IOException
     * @throws ReadXmlException
     * @throws XmlPullParserException
     */
    private static void readXmlDataCards(XmlPullParser parser, IAppData appData) throws IOException, ReadXmlException, XmlPullParserException {
        while (true) {
            int state = parser.next();
            if (state == XmlPullParser.START_TAG && parser.getName().equals("DataCard")) {
                readXmlDataCard(parser, appData);
            } else if (state == XmlPullParser.END_TAG && parser.getName().equals("DataCards")) { // 正しく "DataCards" 終了タグだった場合のみ戻る
                break;
            } else if (state == XmlPullParser.END_DOCUMENT) {
                throw new ReadXmlException(); // おかしい
            }
        }
    }

    /**
     * 終了タグ "ItemColor" に到達するまで読み込みを続け、読み込んだ内容を id 番目の ItemColor に設定する。
     * <ul>
     * <li>Color 要素を発見した時       -> itemColorInfo.setColor(Integer.valueOf(parser.nextText()));
     * <li>ColorName 要素を発見した時   -> itemColorInfo.setColorName(parser.nextText());
     * <li>Delimiter 要素を発見した時   -> itemColorInfo.setDelimiter(parser.nextText());
     * <li>Info 要素を発見した時        -> itemColorInfo.setInfo(parser.nextText());
     * <li>InfoEnabled 要素を発見した時 -> itemColorInfo.setInfoEnabled(Boolean.valueOf(parser.nextText()));
     * </ul>
     *
     * @param parser
     * @param tableData
     * @param id
     * @throws IOException
     * @throws ReadXmlException
     * @throws XmlPullParserException
     */
    private static void readXmlItemColor(XmlPullParser parser, ITableData tableData, int id)
            throws IOException, ReadXmlException, XmlPullParserException {
        // Starts from the defaults of createColorInfo(); fields missing from the XML keep them.
        IColorInfo itemColorInfo = Serializations.createColorInfo();
        while (true) {
            int state = parser.next();
            if (state == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName.equals("Color")) {
                    // Signed decimal int text, so a colour with the top bit set is negative, e.g.
                    // 0xFFFFFFFF is read from "-1".
                    itemColorInfo.setColor(
                            Integer.valueOf(parser.nextText()));
                } else if (tagName.equals("ColorName")) {
                    itemColorInfo.setColorName(parser.nextText());
                } else if (tagName.equals("Delimiter")) {
                    itemColorInfo.setDelimiter(parser.nextText());
                } else if (tagName.equals("Info")) {
                    itemColorInfo.setInfo(parser.nextText());
                } else if (tagName.equals("InfoEnabled")) {
                    // Boolean.valueOf gives true only for "true" in any letter case; anything
                    // else, including an empty element, gives false.
                    itemColorInfo.setInfoEnabled(
                            Boolean.valueOf(
                                    parser.nextText()));
                }
            } else if (state == XmlPullParser.END_TAG && parser.getName().equals("ItemColor")) { // 正しく "ItemColor" 終了タグだった場合のみ戻る
                break;
            } else if (state == XmlPullParser.END_DOCUMENT) {
                throw new ReadXmlException(); // おかしい
            }
        }

        // Stored only after the ItemColor end tag, so an entry cut off by the end of the document
        // throws and is never stored.
        tableData.setItemColorInfo(id, itemColorInfo);
    }

    /**
     * 終了タグ "ItemColors" に到達するまで読み込みを続ける。
     * <ul>
     * <li>ItemColor タグを発見した時     -> readXmlItemColor(parser, tableData, id);
     * </ul>
     *
     * @param parser
     * @param tableData
     * @throws IOException
     * @throws ReadXmlException
     * @throws XmlPullParserException
     */
    private static void readXmlItemColors(XmlPullParser parser, ITableData tableData)
            throws IOException, ReadXmlException, XmlPullParserException {
        while (true) {
            int state = parser.next();
            if (state == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName.equals("ItemColor")) {
                    // The id attribute is required; a missing or non-numeric value throws
                    // NumberFormatException.
                    int id = Integer.valueOf(parser.getAttributeValue("", "id"));
                    // Ids 0 to 4 are stored as they are. Every entry with a higher id calls
                    // enhanceAttrs once more before it is read, so ids 5, 6 and 7 make three
                    // calls.
                    if (id > 4) {
                        tableData.getDataCard().enhanceAttrs();
                    }
                    readXmlItemColor(parser, tableData, id);
                }
            } else if (state == XmlPullParser.END_TAG && parser.getName().equals("ItemColors")) { // 正しく "ItemColors" 終了タグだった場合のみ戻る
                break;
            } else if (state == XmlPullParser.END_DOCUMENT) {
                throw new ReadXmlException(); // おかしい
            }
        }
    }

    /**
     * 終了タグ "ItemExtra" に到達するまで読み込みを続け、読み込んだ内容を id 番目の ItemExtra に設定する。
     * <ul>
     * <li>Character 要素を発見した時   -> itemExtraInfo.setChar(parser.nextText());
     * <li>Delimiter 要素を発見した時   -> itemExtraInfo.setDelimiter(parser.nextText());
     * <li>Info 要素を発見した時        -> itemExtraInfo.setInfo(parser.nextText());
     * <li>InfoEnabled 要素を発見した時 -> itemExtraInfo.setInfoEnabled(Boolean.valueOf(parser.nextText()));
     * </ul>
     *
     * @param parser
     * @param tableData
     * @param id
     * @throws IOException
     * @throws ReadXmlException
     * @throws XmlPullParserException
     */
    private static void readXmlItemExtra(XmlPullParser parser, ITableData tableData, int id)
            throws IOException,
            ReadXmlException,
            XmlPullParserException {
        // Starts from the defaults of createCharInfo(); fields missing from the XML keep them.
        ICharInfo itemExtraInfo = Serializations.createCharInfo();
        while (true) {
            int state = parser.next();
            if (state == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName.equals("Character")) {
                    itemExtraInfo.setChar(parser.nextText());
                } else if (tagName.equals("Delimiter")) {
                    itemExtraInfo.setDelimiter(parser.nextText());
                } else if (tagName.equals("Info")) {
                    itemExtraInfo.setInfo(parser.nextText());
                } else if (tagName.equals("InfoEnabled")) {
                    itemExtraInfo.setInfoEnabled(
                            Boolean.valueOf(parser.nextText()));
                }
            } else if (state == XmlPullParser.END_TAG && parser.getName().equals("ItemExtra")) { // 正しく "ItemExtra" 終了タグだった場合のみ戻る
                break;
            } else if (state == XmlPullParser.END_DOCUMENT) {
                throw new ReadXmlException(); // おかしい
            }
        }

        // Stored only after the ItemExtra end tag, so a cut-off entry is never stored.
        tableData.setItemExtraInfo(id, itemExtraInfo);
    }

    /**
     * 終了タグ "ItemExtras" に到達するまで読み込みを続ける。
     * <ul>
     * <li>ItemExtra タグを発見した時     -> readXmlItemExtra(parser, tableData, id);
     * </ul>
     *
     * @param parser
     * @param tableData
     * @throws IOException
     * @throws ReadXmlException
     * @throws XmlPullParserException
     */
    private static void readXmlItemExtras(XmlPullParser parser, ITableData tableData)
            throws IOException, ReadXmlException, XmlPullParserException {
        while (true) {
            int state = parser.next();
            if (state == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName.equals("ItemExtra")) {
                    int id = Integer.valueOf(parser.getAttributeValue("", "id"));
                    // Same rule as in readXmlItemColors: each id above 4 calls enhanceAttrs, and
                    // these calls come on top of those already made for ItemColors.
                    if (id > 4) {
                        tableData.getDataCard().enhanceAttrs();
                    }
                    readXmlItemExtra(parser, tableData, id);
                }
            } else if (state == XmlPullParser.END_TAG &&
                    parser.getName().equals("ItemExtras")) { // 正しく "ItemExtras" 終了タグだった場合のみ戻る
                break;
            } else if (state == XmlPullParser.END_DOCUMENT) {
                throw new ReadXmlException(); // おかしい
            }
        }
    }

    /**
     * 終了タグ "MinutesTexts" に到達するまで読み込みを続ける。
     * <ul>
     * <li>MinutesText タグを発見した時 -> num, CI, EI 属性から MinutesText を生成して rowData に追加する
     * </ul>
     *
     * @param parser
     * @param rowData
     * @throws IOException
     * @throws ReadXmlException
     * @throws XmlPullParserException
     */
    private static void readXmlMinutesTexts(XmlPullParser parser, IRowData rowData)
            throws IOException, ReadXmlException, XmlPullParserException {
        while (true) {
            int state = parser.next();
            if (state == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName.equals("MinutesText")) {
                    // num, CI and EI are all required and must be decimal int text. A missing one
                    // throws and ends the whole read.
                    String num = parser.getAttributeValue("", "num");
                    int minutesTextInt = Integer.valueOf(num);
                    int ci = Integer.valueOf(parser.getAttributeValue("", "CI"));
                    int ei = Integer.valueOf(parser.getAttributeValue("", "EI"));
                    IMinutesText minutesText = Serializations.createMinutesText(minutesTextInt);
                    minutesText.setColorIndex(ci);
                    minutesText.setExtraIndex(ei);
                    rowData.add(minutesText);
                }
            } else if (state == XmlPullParser.END_TAG && parser.getName().equals("MinutesTexts")) { // 正しく "MinutesTexts" 終了タグだった場合のみ戻る
                break;
            } else if (state == XmlPullParser.END_DOCUMENT) {
                throw new ReadXmlException(); // おかしい
            }
        }
    }

    /**
     * 終了タグ "Preferences" に到達するまで読み込みを続ける。
     * <ul>
     * <li>TableColors 要素を発見した時     -> readXmlTableColors(parser, appData);
     * <li>TextColors 要素を発見した時      -> readXmlTextColors(parser, appData);
     * </ul>
     *
     * @param parser
     * @param appData
     * @throws IOException
     * @throws ReadXmlException
     * @throws XmlPullParserException
     */
    private static void readXmlPreferences(XmlPullParser parser, IAppData appData)
            throws IOException, ReadXmlException, XmlPullParserException {
        while (true) {
            int state = parser.next();
            if (state == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName.equals("TableColors")) {
                    readXmlTableColors(parser, appData);
                } else if (tagName.equals("TextColors")) {
                    readXmlTextColors(parser, appData);
                }
            } else if (state == XmlPullParser.END_TAG && parser.getName().equals("Preferences")) { // 正しく "Preferences" 終了タグだった場合のみ戻る
                break;
            } else if (state == XmlPullParser.END_DOCUMENT) {
                throw new ReadXmlException(); // おかしい
            }
        }
    }

    /**
     * 終了タグ "RowData" に到達するまで読み込みを続ける。
     * <ul>
     * <li>MinutesTexts タグを発見した時     -> readXmlMinutesTexts(parser, rowData);
     * </ul>
     *
     * @param parser
     * @param rowData
     * @throws IOException
     * @throws ReadXmlException
     * @throws XmlPullParserException
     */
    private static void readXmlRowData(XmlPullParser parser, IRowData rowData)
            throws IOException, ReadXmlException, XmlPullParserException {
        while (true) {
            int state = parser.next();
            if (state == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName.equals("MinutesTexts")) {
                    readXmlMinutesTexts(parser, rowData);
                }
            } else if (state == XmlPullParser.END_TAG && parser.getName().equals("RowData")) { // 正しく "RowData" 終了タグだった場合のみ戻る
                break;
            } else if (state == XmlPullParser.END_DOCUMENT) {
                throw new ReadXmlException(); // おかしい
            }
        }
    }

    /**
     * 終了タグ "RowDatas" に到達するまで読み込みを続ける。
     * <ul>
     * <li>RowData タグを発見した時     -> readXmlRowData(parser, rowData); の後 tableData に追加する
     * </ul>
     *
     * @param parser
     * @param tableData
     * @throws IOException
     * @throws ReadXmlException
     * @throws XmlPullParserException
     */
    private static void readXmlRowDatas(XmlPullParser parser, ITableData tableData)
            throws IOException, ReadXmlException, XmlPullParserException {
        while (true) {
            int state = parser.next();
            if (state == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName.equals("RowData")) {
                    // num must be decimal int text; a missing or malformed value throws.
                    IRowData rowData = Serializations.createRowData(
                            Integer.valueOf(parser.getAttributeValue("", "num")));
                    readXmlRowData(parser, rowData);
                    // The row is added to the table only after its end tag, so a failure inside a
                    // row leaves that row out.
                    tableData.add(rowData);
                }
            } else if (state == XmlPullParser.END_TAG &&
                    parser.getName().equals("RowDatas")) {
                break;
            } else if (state == XmlPullParser.END_DOCUMENT) {
                throw new ReadXmlException(); // おかしい
            }
        }
    }

    /**
     * 終了タグ "TableColors" に到達するまで読み込みを続ける。
     * <ul>
     * <li>Color タグを発見した時 -> appData.getPrefTableColors().add(Integer.valueOf(parser.getAttributeValue("", "value")));
     * </ul>
     *
     * @param parser
     * @param appData
     * @throws IOException
     * @throws ReadXmlException
     * @throws XmlPullParserException
     */
    private static void readXmlTableColors(XmlPullParser parser, IAppData appData)
            throws IOException, ReadXmlException, XmlPullParserException {
        // Values are appended to the list returned by getPrefTableColors, and nothing clears it
        // first.
        List<Integer> prefTableColors = appData.getPrefTableColors();
        while (true) {
            int state = parser.next();
            // Each Color is an empty element carrying the value attribute. Its end tag matches
            // neither branch and is passed over.
            if (state == XmlPullParser.START_TAG && parser.getName().equals("Color")) {
                prefTableColors.add(
                        Integer.valueOf(parser.getAttributeValue("", "value")));  // アトリビュートは "value"
            } else if (state == XmlPullParser.END_TAG &&
                    parser.getName().equals("TableColors")) { // 正しく "TableColors" 終了タグだった場合のみ戻る
                break;
            } else if (state == XmlPullParser.END_DOCUMENT) {
                throw new ReadXmlException(); // おかしい
            }
        }
    }

    /**
     * 終了タグ "TableData" に到達するまで読み込みを続ける。
     * <ul>
     * <li>Memo 要素を発見した時         -> tableData.setMemo(parser.nextText());
     * <li>TableColor 要素を発見した時   -> tableData.setTableColor(Integer.valueOf(parser.nextText()));
     * <li>ItemColors タグを発見した時   -> readXmlItemColors(parser, tableData);
     * <li>ItemExtras タグを発見した時   -> readXmlItemExtras(parser, tableData);
     * <li>RowDatas タグを発見した時     -> readXmlRowDatas(parser, tableData);
     * </ul>
     *
     * @param parser
     * @param tableData
     * @throws IOException
     * @throws ReadXmlException
     * @throws XmlPullParserException
     */
    private static void readXmlTableData(XmlPullParser parser, ITableData tableData)
            throws IOException, ReadXmlException, XmlPullParserException {
        while (true) {
            int state = parser.next();
            if (state == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                if (tagName.equals("Memo")) {
                    tableData.setMemo(parser.nextText());
                } else if (tagName.equals("TableColor")) {
                    // Decimal int text; a missing or malformed value throws and ends the whole
                    // read with false.
                    tableData.setTableColor(Integer.valueOf(parser.nextText()));
                } else if (tagName.equals("ItemColors")) {
                    readXmlItemColors(parser, tableData);
                } else if (tagName.equals("ItemExtras")) {
                    readXmlItemExtras(parser, tableData);
                } else if (tagName.equals("RowDatas")) {
                    readXmlRowDatas(parser, tableData);
                }
            } else if (state == XmlPullParser.END_TAG && parser.getName().equals("TableData")) { // 正しく "TableData" 終了タグだった場合のみ戻る
                break;
            } else if (state == XmlPullParser.END_DOCUMENT) {
                throw new ReadXmlException(); // おかしい
            }
        }
    }

    /**
     * 終了タグ "TextColors" に到達するまで読み込みを続ける。
     * <ul>
     * <li>Color タグを発見した時     -> appData.getPrefTextColors().add(Integer.valueOf(parser.getAttributeValue("", "value")));
     * </ul>
     *
     * @param parser
     * @param appData
     * @throws IOException
     * @throws ReadXmlException
     * @throws XmlPullParserException
     */
    private static void readXmlTextColors(XmlPullParser parser, IAppData appData)
            throws IOException,
            ReadXmlException,
            XmlPullParserException {
        // Appended like the table colours; nothing clears the list first.
        List<Integer> prefTextColors = appData.getPrefTextColors();
        while (true) {
            int state = parser.next();
            if (state == XmlPullParser.START_TAG && parser.getName().equals("Color")) {
                prefTextColors.add(
                        Integer.valueOf(parser.getAttributeValue("", "value")));
            } else if (state == XmlPullParser.END_TAG && parser.getName().equals("TextColors")) { // 正しく "TextColors" 終了タグだった場合のみ戻る
                break;
            } else if (state == XmlPullParser.END_DOCUMENT) {
                throw new ReadXmlException(); // おかしい
            }
        }
    }

    /**
     * The constructors are private, so only IXmlReader throws this. readXml catches every
     * exception, so it never leaves this class.
     */
    public static class ReadXmlException extends Exception {

        private static final long serialVersionUID = 1L;

        private ReadXmlException() {
            super();
        }

        private ReadXmlException(String detailMessage) {
            super(detailMessage);
        }
    }

}
