/*
 * Holds an int color with its name, a delimiter and info text with an enabled flag; setters return
 * IColorInfo, allowing chained calls.
 */
package jp.gr.java_conf.yamato.android.timetable.data;

public interface IColorInfo {

    int getColor();

    String getColorName();

    String getDelimiter();

    String getInfo();

    boolean isInfoEnabled();

    IColorInfo setColor(int color);

    IColorInfo setColorName(String colorName);

    IColorInfo setDelimiter(String delimiter);

    IColorInfo setInfo(String info);

    IColorInfo setInfoEnabled(boolean infoEnabled);

}
