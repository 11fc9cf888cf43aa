/*
 * Holds a character string, delimiter and info text with an enabled flag; setters return
 * ICharInfo, allowing chained calls.
 */
package jp.gr.java_conf.yamato.android.timetable.data;

public interface ICharInfo {

    String getCharString();

    String getDelimiter();

    String getInfo();

    boolean isInfoEnabled();

    ICharInfo setChar(String charString);

    ICharInfo setDelimiter(String delimiter);

    ICharInfo setInfo(String info);

    ICharInfo setInfoEnabled(boolean infoEnabled);

}
