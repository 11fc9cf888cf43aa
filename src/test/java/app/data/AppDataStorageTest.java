/*
 * Tests that AppDataStorage writes the app data as XML and reads it back unchanged, and that it
 * refuses input that is not that XML. sampleData and card build the data and are public so other
 * tests, such as the Drive restore test, can make the same content.
 */
package app.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import jp.gr.java_conf.yamato.android.timetable.data.E1DataCard;
import jp.gr.java_conf.yamato.android.timetable.data.IAppData;
import jp.gr.java_conf.yamato.android.timetable.data.IDataCard;
import jp.gr.java_conf.yamato.android.timetable.data.IMinutesText;
import jp.gr.java_conf.yamato.android.timetable.data.IRowData;
import jp.gr.java_conf.yamato.android.timetable.data.ITableData;
import jp.gr.java_conf.yamato.android.timetable.data.Serializations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppDataStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    public static IAppData sampleData() {
        IAppData data = Serializations.createC1AppData("1.6");
        data.addDataCard(card("Bus", "Commute", 4, 7, 9));
        // The Train card takes 8 attributes and fills the optional table fields, memo, colors and
        // item infos, that Bus leaves empty.
        IDataCard wide = card("Train", "", 8, 22, 23);
        wide.getTableData().setMemo("platform 2");
        wide.getTableData().setTableColor(0xff80c0ff);
        wide.getTableData().setItemColorInfo(6, Serializations.createColorInfo(0xffff0000, "Rapid", ":", "stops less", true));
        wide.getTableData().setItemExtraInfo(7, Serializations.createCharInfo("L", "=", "last", true));
        data.addDataCard(wide);
        data.getPrefTableColors().add(0xff123456);
        data.getPrefTextColors().add(0xff654321);
        return data;
    }

    /**
     * Builds a card with one row per hour from firstHour to lastHour inclusive; only attrs of
     * exactly 8 enhances the attributes.
     */
    public static IDataCard card(String name, String category, int attrs, int firstHour, int lastHour) {
        IDataCard card = Serializations.createC1DataCard(name, category);
        if (attrs == 8) {
            card.enhanceAttrs();
        }
        ITableData table = Serializations.createTableData();
        for (int h = firstHour; h <= lastHour; h++) {
            IRowData row = Serializations.createRowData(h);
            // The first minute equals the hour, since hours here are below 60, so 22 gives minute
            // 22; it takes color index attrs - 1 and extra index 1, and a second minute of 45
            // follows.
            IMinutesText m = Serializations.createMinutesText(h % 60);
            m.setColorIndex(attrs - 1);
            m.setExtraIndex(1);
            row.add(m);
            row.add(Serializations.createMinutesText(45));
            table.add(row);
        }
        card.setTableData(table);
        return card;
    }

    private byte[] write(IAppData data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A failed write fails the test here rather than returning empty bytes.
        assertTrue(AppDataStorage.writeXmlStream(context, out, data));
        return out.toByteArray();
    }

    @Test
    public void xmlRoundTripKeepsEveryField() {
        byte[] xml = write(sampleData());
        IAppData read = Serializations.createC1AppData("1.6");
        assertTrue(AppDataStorage.readXmlStream(context, new ByteArrayInputStream(xml), read));

        assertEquals(2, read.sizeOfDataCards());
        IDataCard train = read.getDataCard("Train");
        assertEquals(8, train.getAttrCount());
        assertEquals("platform 2", train.getTableData().getMemo());
        assertEquals("Rapid", train.getTableData().getItemColorInfo(6).getColorName());
        assertEquals("L", train.getTableData().getItemExtraInfo(7).getCharString());
        assertEquals("Commute", ((E1DataCard) read.getDataCard("Bus")).getCategory());
        assertEquals(Integer.valueOf(0xff123456), read.getPrefTableColors().get(0));
        // Writing the read data again must give the same bytes, so any field the reader drops or
        // the writer changes shows up here.
        assertArrayEquals(xml, write(read));
    }

    @Test
    public void streamThatIsNotTheAppsXmlIsRefused() {
        IAppData read = Serializations.createC1AppData("1.6");
        byte[] html = "<html><body>not a timetable</body></html>".getBytes(StandardCharsets.UTF_8);
        // Well-formed HTML is still refused, so the reader checks more than that the input is XML;
        // plain text, which is not XML at all, is refused too.
        assertFalse(AppDataStorage.readXmlStream(context, new ByteArrayInputStream(html), read));
        assertFalse(AppDataStorage.readXmlStream(context,
                new ByteArrayInputStream("plain text".getBytes(StandardCharsets.UTF_8)), read));
    }
}
