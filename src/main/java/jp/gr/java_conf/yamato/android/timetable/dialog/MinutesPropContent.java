/*
 * Callbacks the minutes-property dialogs hand to their per-slot color and char editors.
 */
package jp.gr.java_conf.yamato.android.timetable.dialog;

public interface MinutesPropContent {

    public void setBackToHost(boolean b);

    public void updateColors();

    public void updateExtras();

}
