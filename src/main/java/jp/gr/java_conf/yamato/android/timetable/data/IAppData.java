package jp.gr.java_conf.yamato.android.timetable.data;

import java.util.Iterator;
import java.util.List;

/**
 * Root of the data model. IXmlWriter writes one AppData element from it, and IXmlReader fills an
 * existing instance.
 */
public interface IAppData {

    /**
     * このアプリデータにデータカードの追加を試みる。
     * @param dataCard 追加するデータカード
     * @return 追加に成功した場合true、失敗した場合false
     */
    boolean addDataCard(IDataCard dataCard);

    /**
     * 現在このアプリデータが持っているデータカードの中から指定された名前のものを返す。
     * @param name 取得するデータカードの名前
     * @return 該当するデータカード
     */
    IDataCard getDataCard(String name);

    /**
     * このアプリが持っている全てのデータカードの名前を含んだ List を返す。
     * @return 全てのデータカードの名前を含んだ List
     */
    List<String> getNamesOfDataCard();

    /**
     * 設定で保存された時間割背景色の List を返す。
     * @return 設定で保存された時間割背景色の List
     */
    List<Integer> getPrefTableColors();

    /**
     * 設定で保存された文字色の List を返す。
     * @return 設定で保存された文字色の List
     */
    List<Integer> getPrefTextColors();

    /**
     * Written as the version attribute of the AppData element. IXmlReader does not read it back.
     */
    String getVersionId();

    /**
     * このアプリデータが持っているデータカードのイテレーターを返す。
     * @return このアプリデータが持っているデータカードのイテレーター
     */
    Iterator<IDataCard> iteratorOfDataCards();

    /**
     * このアプリデータが持っているデータカードから指定されたデータカードを削除する。
     * @param dataCard 削除したいデータカード
     * @return 削除した場合true、削除できなかった場合false
     */
    boolean removeDataCard(IDataCard dataCard);

    /**
     * このアプリデータが持っているデータカードの中から指定された名前のデータカードを削除する。
     * @param dataCardName 削除したいデータカードの名前
     * @return 削除した場合true、削除できなかった場合false
     */
    boolean removeDataCard(String dataCardName);

    /**
     * このアプリデータが持っているデータカードの数を返す。
     * @return このアプリデータが持っているデータカードの数
     */
    int sizeOfDataCards();

}
