/*
 * Per-activity holder for display, table, backup and Drive settings, plus the banner ad and the
 * set of table rows. The load methods read settings from the default SharedPreferences.
 * saveSettings writes the table, backup and Drive values back through one editor and applies them
 * asynchronously. loadDisplaySettings derives the text sizes and the theme background colour, and
 * reloadSettings also resets the row set. Because items starts null, clearItems or reloadSettings
 * must run before addItem or getItemIterator. The ad view exists only after initAds; the pause,
 * resume and visibility methods do nothing until then or after destroyAd.
 */
package app.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import app.checkable.CardPanel;
import app.checkable.RowComponent;
import app.dialog.base.DialogManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jp.gr.java_conf.yamato.android.timetable.data.IAppData;
import jp.gr.java_conf.yamato.android.timetable.data.IDataCard;

public class ActivityHelper {

	/** Activityの参照 */
	private final Activity activity;
	/** Context */
	private final Context context;
	/** SharedPreferences */
	private final SharedPreferences preferences;

	/** テーブル名 */
	private String tableName;
	/** 表を編集可能か */
	private boolean editable = false;
	/** アプリの背景色(デフォルト) */
	private int backgroundColor;
	/** テーブルの色 */
	private int tableColor;
	/** テキストのフォントサイズ */
	private float textSize;
	/** テキストのフォントサイズ×scaledDensityの半分 */
	private float halfTextSize;
	/** Optionパネル */
	private CardPanel options;
	/** Table部分のコンテンツ */
	private Set<RowComponent> items;
	/** TOAST */
	private Toast toast;
	/** 広告表示用のView */
	private AdView adView;
	/** データカード */
	private IDataCard dataCard;
	/** カラーピッカー使うか */
	private boolean useColorChooser;
	/** 背景色の情報を描画するか */
	private boolean paintBackgroundColorInfo;

	/** アプリデータの取得元 */
	private AppDataRepository dataManager;
	/** 画面の向き */
	private String orientation;
	/** テーマ */
	private String theme;

	/** ダイアログ連携 */
	private final DialogManager host;

	/** Google Driveを使うか */
	private boolean useGoogleDrive;
	/** Googleアカウント */
	private String googleAccount;
	/** 最初に選択されたGoogle DriveのファイルID */
	private String firstSelectedFileId;
	/** バックアップファイルのパス */
	private String backupFilePath;



	public ActivityHelper(Activity activity) {
		this.activity = activity;
		this.context = activity;
		this.preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// The activity must implement DialogManager, otherwise this cast throws ClassCastException
		// at construction.
		this.host = (DialogManager) activity;

		// Defaults used until loadThemeSettings runs; themeOrOrientationChanged compares the
		// stored preferences against these cached values.
		this.theme = "light";
		this.orientation = "default";
	}


	private AdSize createAdSize() {

		// スクリーンの幅に合うバナーのサイズを取得する。
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		// Width in dp is pixels divided by density, e.g. 1080 px at density 3.0 gives 360.
		int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
		// 横向きの場合は幅を半分にする
		Configuration configuration = activity.getResources().getConfiguration();
		if (configuration != null) switch (configuration.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE: {
				// In landscape the banner gets half the width, e.g. 720 dp becomes 360 dp.
				adWidth /= 2;
				break;
			}
		}
		// インライン広告のサイズを取得
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);

	}

	//region ------------------ public メソッド ------------------

	public Iterator<RowComponent> getItemIterator() {
		// Throws NullPointerException until clearItems or reloadSettings has created the set.
		return items.iterator();
	}

	public void loadBackupPath() {
		// Stays null when no path has been stored yet.
		backupFilePath = preferences.getString("pref_backup_filepath", null);
	}

	public void loadDriveSettings() {
		useGoogleDrive = preferences.getBoolean("use_gd", false);
		googleAccount = preferences.getString("pref_gd_account", null);
		firstSelectedFileId = preferences.getString("pref_gd_first_selected_file_id", null);
	}

	public void loadTableSettings() {
		// An empty name is used when none is stored; the int literal below is the table colour
		// used when none is stored.
		tableName = preferences.getString("current_table_name", "");
		editable = preferences.getBoolean("editable", false);
		tableColor = preferences.getInt("pref_table_color", 0xffffffc8);
	}

	public void loadThemeSettings() {
		theme = preferences.getString("theme", "light");
		orientation = preferences.getString("orientation", "default");
	}

	public boolean isPaintBackgroundColorInfo() {
		return paintBackgroundColorInfo;
	}

	public void pauseAd() {

		if ( adView != null ) {
			adView.pause();
		}
	}

	public void reloadSettings() {
		// Display settings are re-read first, then the row set is replaced by an empty one,
		// discarding every row added so far.
		this.loadDisplaySettings();
		this.clearItems();
	}

	public void resumeAd() {

		if ( adView != null )
			adView.resume();
	}

	public void saveBackupPath(SharedPreferences.Editor editor) {
		editor.putString("pref_backup_filepath", backupFilePath);
	}

	public void saveDriveSettings(SharedPreferences.Editor editor) {
		editor.putBoolean("use_gd", useGoogleDrive);
		editor.putString("pref_gd_account", googleAccount);
		editor.putString("pref_gd_first_selected_file_id", firstSelectedFileId);
	}

	public void saveSettings() {
		// One editor collects all three groups so they are written together. apply writes
		// asynchronously and reports no failure. Theme and orientation are not written here.
		SharedPreferences.Editor editor = preferences.edit();
		saveTableSettings(editor);
		saveBackupPath(editor);
		saveDriveSettings(editor);
		editor.apply();
	}

	public void saveTableSettings(SharedPreferences.Editor editor) {
		editor.putString("current_table_name", tableName);
		editor.putBoolean("editable", editable);
		editor.putInt("pref_table_color", tableColor);
	}

	public void setAdVisibility(int visibility) {

		if ( adView != null )
			adView.setVisibility(visibility);
	}

	public void applyClickable(View v) {
		// Views are clickable only while the table is editable; this must be called again after
		// setEditable to update them.
		v.setClickable(editable);
	}

	public void setTableName(String s) { tableName = s; }

	public void setDataCard(IDataCard v) { dataCard = v; }

	public void setDataManager(AppDataRepository manager) { dataManager = manager; }

	public void setEditable(boolean b) { editable = b; }

	public void setGoogleAccount(String v) { googleAccount = v; }

	public void setUseGoogleDrive(boolean b) { useGoogleDrive = b; }

	public void setFirstSelectedFileId(String v) { firstSelectedFileId = v; }

	public void applyLongClickable(View v) {
		// Same rule as applyClickable, for long clicks.
		v.setLongClickable(editable);
	}

	public void setBackupFilePath(String s) {
		backupFilePath = s;
	}

	public void setTableColor(int c) { tableColor = c; }

	public void setOptions(CardPanel cardPanel) {
		options = cardPanel;
	}

	/**
	 * Returns false when an equal row is already present, because the set keeps no duplicates.
	 */
	public boolean addItem(RowComponent item) { return items.add(item); }

	public void showToast(int resId, int toastDuration) {
		// Cancelling the previous toast first stops toasts from queuing up behind each other.
		if ( toast != null ) {
			toast.cancel();
		}

		toast = Toast.makeText(this.getContext(), this.getContext().getResources().getString(resId), toastDuration);
		toast.show();
	}

	public boolean themeOrOrientationChanged() {
		// Reads the stored values fresh and compares them with those cached by the last
		// loadThemeSettings; returns true if either one differs.
		String themePrev = preferences.getString("theme", "light");
		String orientationPrev = preferences.getString("orientation", "default");

		if ( !themePrev.equals(theme) ) {
			return true;
		} else {
			return !orientationPrev.equals(orientation);
		}
	}

	/**
	 * @param toastDuration Toast.LENGTH_SHORT
	 *                      Toast.LENGTH_LONG
	 * @param toastGravity  TOASTの表示位置(Gravity)
	 */
	public void showToastWithGravity(int resId, int toastDuration, int toastGravity) {
		if ( toast != null ) {
			toast.cancel();
		}

		toast = Toast.makeText(this.getContext(), this.getContext().getResources().getString(resId), toastDuration);
		toast.setGravity(toastGravity, 0, 0);
		toast.show();
	}

	//endregion ------------------ public メソッド ------------------

	public void clearItems() {
		// A new set replaces the old one, so an iterator handed out earlier keeps walking the old
		// rows.
		items = new HashSet<>();
	}

	public void attachVisibilityListeners(Dialog dialog) {
		// ダイアログが開いた時に広告非表示
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				ActivityHelper.this.setAdVisibility(View.GONE);
			}
		});

		// ダイアログを閉じた時に広告表示
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ActivityHelper.this.setAdVisibility(View.VISIBLE);
			}
		});
	}

	//region ------------------ ゲッター ------------------

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public float getTextSize() {
		return textSize;
	}

	//endregion ------------------ ゲッター ------------------

	public void initAds() {
		// AdMob広告初期化
		MobileAds.initialize(activity, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {

			}
		});
		// Ads初期化の完了は待たない

		adView = new AdView(activity);
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// 所定の画面サイズに合う広告を表示
		AdRequest adRequest = new AdRequest.Builder().build();
		// The size must be set before loadAd; it follows the current screen width and orientation.
		adView.setAdSize(createAdSize());
		adView.loadAd(adRequest);
	}

	public float getHalfTextSize() {
		return halfTextSize;
	}

	public void destroyAd() {

		if ( adView != null ) {
			adView.destroy();
		}

		// Cleared so that later pause, resume and visibility calls become no-ops.
		adView = null;
	}

	public boolean isUseColorChooser() {
		return useColorChooser;
	}

	public void loadDisplaySettings() {

		// Viewレイアウトのピクセル寸法をsp単位に変換するための密度パラメータを得る。
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		float density = displayMetrics.scaledDensity;

		// textsize is stored as a string, defaulting to 20; a non-numeric value makes parseFloat
		// throw NumberFormatException.
		textSize = Float.parseFloat(getPreferences().getString("textsize", "20"));
		// Half the size in pixels, e.g. 20 sp at scaledDensity 3.0 gives 20 * 3 / 2 = 30.
		halfTextSize = textSize * density / 2f;

		// テーマの android:colorBackground の色を取得する
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
		// Falls back to 0 if the theme lacks the attribute; recycle returns the TypedArray to the
		// pool and must follow the read.
		backgroundColor = typedArray.getColor(0, 0);
		typedArray.recycle();

		useColorChooser = getPreferences().getBoolean("use_color_chooser_2", true);
		paintBackgroundColorInfo = getPreferences().getBoolean("paint_background_color_info", false);
	}

	//region ------------------ ゲッター ------------------

	public Activity getActivity() {
		return activity;
	}

	public AdView getAdView() {
		return adView;
	}

	public IAppData getAppData() {
		// Throws NullPointerException until setDataManager has been called.
		return dataManager.getAppData();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 画面の向き
	 */
	public String getOrientation() {
		return orientation;
	}

	public String getTableName() {
		return tableName;
	}

	public String getTheme() {
		return theme;
	}

	public IDataCard getDataCard() {
		return dataCard;
	}

	public AppDataRepository getDataManager() {
		return dataManager;
	}

	//endregion ------------------ ゲッター ------------------

	public DialogManager getHost() {
		return host;
	}

	public boolean isUseGoogleDrive() {
		return useGoogleDrive;
	}

	public String getFirstSelectedFileId() {
		return firstSelectedFileId;
	}

	public String getBackupFilePath() {
		return backupFilePath;
	}

	public int getTableColor() {
		return tableColor;
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public String getString(int resId) {
		return context.getResources().getString(resId);
	}

	public CardPanel getOptions() {
		return options;
	}

	public boolean isEditable() {
		return editable;
	}

}
