/*
 * Shows a dialog for editing one color of a timetable card: the table color when colorIndex is -1,
 * or one of eight item text colors when it is 0 to 7. The constructor reads the starting color
 * into currentColor. createDialog saves a copy of it and builds the content through
 * createContentView, which adds a preview row, a palette of swatches and three RGB seek bars.
 * Every seek bar change, whether from dragging, a swatch click or a label click, writes one
 * channel into currentColor and repaints the preview through updateSwatchColor. OK hands the final
 * ARGB value to the listener, and cancelling puts the saved color back. The palette list is edited
 * in place by the add and remove dialogs.
 */
package jp.gr.java_conf.yamato.android.timetable.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.Locale;

import app.checkable.SpacerView;
import app.data.ActivityHelper;
import app.data.ArgbColor;
import app.data.ViewUtils;
import app.dialog.base.DialogController;
import app.dialog.base.DialogManager;
import jp.gr.java_conf.yamato.android.timetable.R;
import jp.gr.java_conf.yamato.android.timetable.data.IDataCard;
import jp.gr.java_conf.yamato.android.timetable.data.ITableData;

/**
 * ColorPicker
 * 時間割の色を設定するダイアログ
 */
public class ColorPickerDialog extends DialogController {

	/**
	 * 配色を選択されたときのリスナー
	 * 
	 */
	public interface ColorSelectionListener {
		/**
		 * Called only from the OK button, with the ARGB int of the edited color, and only when a
		 * listener was given.
		 */
		public void onColorSelected(int color);
	}

	// アクティビティ
	private ActivityHelper host;

	// 現在の色
	private ArgbColor currentColor;

	// もとの色
	private ArgbColor originalColor;
	
	// 時間割
	private IDataCard card;

	// 色の場所
	private int colorIndex;

	// 登録された色一覧
	private List<Integer> palette;

	// レイアウト
	private LinearLayout topLayout;
	/**
	 * Row of numbered labels. With colorIndex -1 its background shows the color being edited;
	 * otherwise its background is the table color at alpha 102.
	 */
	private ViewGroup previewLayout;

	// ラベル
	private TextView redText;
	/**
	 * The green and blue labels, like the red one, show a channel value in the form "G = 012" and
	 * raise that channel by one when clicked.
	 */
	private TextView greenText;
	private TextView blueText;

	// プレビュー
	private TextView itemLabel1;
	/**
	 * Labels 5 to 8 are created only when the card has at least five attributes and stay null
	 * otherwise.
	 */
	private TextView itemLabel2;
	private TextView itemLabel3;
	private TextView itemLabel4;
	private TextView itemLabel5;
	private TextView itemLabel6;
	private TextView itemLabel7;
	private TextView itemLabel8;

	// シークバー
	private SeekBar redSeekBar;
	/**
	 * Range 0 to 255 is set in setupSeekBar, so each bar's progress is exactly one color channel.
	 */
	private SeekBar greenSeekBar;
	private SeekBar blueSeekBar;

	// リスナー
	private ColorSelectionListener listener;

	/**
	 * The palette list is stored by reference, so colors added or removed here also change the
	 * caller's list.
	 */
	public ColorPickerDialog(ActivityHelper host, int colorIndex, IDataCard card,
			List<Integer> palette, ColorSelectionListener listener) {
		// Both the context and the dialog manager come from the host helper.
		super(host.getContext(), host.getHost());
		this.host = host;
		this.colorIndex = colorIndex;
		this.card = card;
		ITableData tableData = card.getTableData();

		// Picks the starting color: -1 reads the table color, and 0 to 7 read the item color at
		// that index. For example, colorIndex 3 reads getItemColorInfo(3).
		switch (colorIndex) {
			case -1:
				currentColor = new ArgbColor(card.getTableData().getTableColor());
				break;

			case 0:
				currentColor = new ArgbColor(tableData.getItemColorInfo(0).getColor());
				break;

			case 1:
				currentColor = new ArgbColor(tableData.getItemColorInfo(1).getColor());
				break;

			case 2:
				currentColor = new ArgbColor(tableData.getItemColorInfo(2).getColor());
				break;

			case 3:
				currentColor = new ArgbColor(tableData.getItemColorInfo(3).getColor());
				break;

			case 4:
				currentColor = new ArgbColor(tableData.getItemColorInfo(4).getColor());
				break;

			case 5:
				currentColor = new ArgbColor(tableData.getItemColorInfo(5).getColor());
				break;

			case 6:
				currentColor = new ArgbColor(tableData.getItemColorInfo(6).getColor());
				break;

			case 7:
				currentColor = new ArgbColor(tableData.getItemColorInfo(7).getColor());
				break;

			// Any other index starts from opaque white, and updateSwatchColor will then repaint
			// nothing.
			default:
				currentColor = new ArgbColor(Color.WHITE);
				break;
		}
		this.palette = palette;
		this.listener = listener;
	}

	/**
	 * 色がクリックされた
	 */
	private OnClickListener newPaletteClickListener() {
		// The view's tag holds the palette color as stored. Each setProgress call fires
		// onProgressChanged, which writes the channel back into currentColor and refreshes the
		// preview, so the bars and the preview follow the clicked swatch.
		return new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// setArgb takes the tag's full value, alpha included, and the seek bars never
				// change alpha afterwards.
				currentColor.setArgb((int) v.getTag());
				redSeekBar.setProgress(currentColor.getRed());
				greenSeekBar.setProgress(currentColor.getGreen());
				blueSeekBar.setProgress(currentColor.getBlue());
			}
		};
	}

	/**
	 * 色がタッチされた
	 */
	@SuppressLint("ClickableViewAccessibility")
	private OnTouchListener newPaletteTouchListener() {

		// Gives press feedback by redrawing the swatch with another alpha. Returning false leaves
		// the event unconsumed, so the click and long-click listeners still fire.
		return new OnTouchListener() {
			@Override
			public boolean onTouch(final View v, final MotionEvent event) {
				// In table-color mode fillPalette draws swatches at alpha 102, so a press dims
				// them to 51. Release or cancel goes back to 102, the resting look.
				if (colorIndex == -1) {
					ArgbColor drawColor;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						drawColor = new ArgbColor((int) v.getTag()).setAlpha(51);
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						return false;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						drawColor = new ArgbColor((int) v.getTag()).setAlpha(102);
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						drawColor = new ArgbColor((int) v.getTag()).setAlpha(102);
					} else {
						return false;
					}
					v.setBackgroundColor(drawColor.toArgb());
					return false;
				} else {
					// In item mode swatches rest at their own color, so a press draws alpha 102
					// and release or cancel redraws the tag color unchanged.
					ArgbColor drawColor;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						drawColor = new ArgbColor((int) v.getTag()).setAlpha(102);
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						return false;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						drawColor = new ArgbColor((int) v.getTag());
					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						drawColor = new ArgbColor((int) v.getTag());
					} else {
						return false;
					}
					v.setBackgroundColor(drawColor.toArgb());
					return false;
				}
			}
		};
	}

	/**
	 * プレビュー初期化
	 */
	private void buildPreview() {
		// Lays out a spacer, then each label followed by a spacer, coloring each label's text with
		// its item color. Labels 1 to 4 are always built.
		ITableData tableData = card.getTableData();
		int areaRowNum = card.getAttrCount();
		// 表示
		if (colorIndex != -1) {
			// In item mode the table color is only a faded backdrop. In table mode
			// updateSwatchColor paints this background instead.
			previewLayout.setBackgroundColor(tableData.getTableColorCode().copy().setAlpha(102)
					.toArgb());
		}

		previewLayout.addView(new SpacerView(host));

		itemLabel1 = new TextView(this.getContext());
		itemLabel1.setText(String.valueOf(1));
		itemLabel1.setTextSize(host.getTextSize());
		itemLabel1.setTextColor(tableData.getItemColorInfo(0).getColor());
		previewLayout.addView(itemLabel1,
				ViewUtils.createLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		previewLayout.addView(new SpacerView(host));

		itemLabel2 = new TextView(this.getContext());
		itemLabel2.setText(String.valueOf(2));
		itemLabel2.setTextSize(host.getTextSize());
		itemLabel2.setTextColor(tableData.getItemColorInfo(1).getColor());
		previewLayout.addView(itemLabel2,
				ViewUtils.createLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		previewLayout.addView(new SpacerView(host));

		itemLabel3 = new TextView(this.getContext());
		itemLabel3.setText(String.valueOf(3));
		itemLabel3.setTextSize(host.getTextSize());
		itemLabel3.setTextColor(tableData.getItemColorInfo(2).getColor());
		previewLayout.addView(itemLabel3,
				ViewUtils.createLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		previewLayout.addView(new SpacerView(host));

		itemLabel4 = new TextView(this.getContext());
		itemLabel4.setText(String.valueOf(4));
		itemLabel4.setTextSize(host.getTextSize());
		itemLabel4.setTextColor(tableData.getItemColorInfo(3).getColor());
		previewLayout.addView(itemLabel4,
				ViewUtils.createLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		previewLayout.addView(new SpacerView(host));

		// With fewer than five attributes the row stops after label 4, and itemLabel5 to
		// itemLabel8 are not created.
		if (areaRowNum < 5) {
			return;
		}
		itemLabel5 = new TextView(this.getContext());
		itemLabel5.setText(String.valueOf(5));
		itemLabel5.setTextSize(host.getTextSize());
		itemLabel5.setTextColor(tableData.getItemColorInfo(4).getColor());
		previewLayout.addView(itemLabel5,
				ViewUtils.createLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		previewLayout.addView(new SpacerView(host));

		itemLabel6 = new TextView(this.getContext());
		itemLabel6.setText(String.valueOf(6));
		itemLabel6.setTextSize(host.getTextSize());
		itemLabel6.setTextColor(tableData.getItemColorInfo(5).getColor());
		previewLayout.addView(itemLabel6,
				ViewUtils.createLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		previewLayout.addView(new SpacerView(host));

		itemLabel7 = new TextView(this.getContext());
		itemLabel7.setText(String.valueOf(7));
		itemLabel7.setTextSize(host.getTextSize());
		itemLabel7.setTextColor(tableData.getItemColorInfo(6).getColor());
		previewLayout.addView(itemLabel7,
				ViewUtils.createLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		previewLayout.addView(new SpacerView(host));

		itemLabel8 = new TextView(this.getContext());
		itemLabel8.setText(String.valueOf(8));
		itemLabel8.setTextSize(host.getTextSize());
		itemLabel8.setTextColor(tableData.getItemColorInfo(7).getColor());
		previewLayout.addView(itemLabel8,
				ViewUtils.createLinearParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		previewLayout.addView(new SpacerView(host));

	}

	/**
	 * ダイアログの中身を生成
	 */
	@SuppressLint("InflateParams")
	private View createContentView(LayoutInflater inflater) {
		// Passing no parent leaves the view unattached, and AlertDialog.setView attaches it later.
		View layout = inflater.inflate(R.layout.color_chooser2, null);

		// The fields must be looked up first, because every setup call below reads them.
		topLayout = (LinearLayout) layout.findViewById(R.id.cc_ll_top);
		previewLayout = (ViewGroup) layout.findViewById(R.id.cc_ll_pv_im);
		redText = (TextView) layout.findViewById(R.id.cc_ll_red_tv);
		greenText = (TextView) layout.findViewById(R.id.cc_ll_green_tv);
		blueText = (TextView) layout.findViewById(R.id.cc_ll_blue_tv);
		redSeekBar = (SeekBar) layout.findViewById(R.id.cc_ll_red_sb);
		greenSeekBar = (SeekBar) layout.findViewById(R.id.cc_ll_green_sb);
		blueSeekBar = (SeekBar) layout.findViewById(R.id.cc_ll_blue_sb);

		FrameLayout preview = (FrameLayout) layout.findViewById(R.id.frame_cc_ll_pv_im);
		preview.setBackgroundColor(host.getBackgroundColor());

		// Order matters: setupPreviewClick calls updateSwatchColor, which needs the labels made by
		// buildPreview.
		buildPreview();
		fillPalette(topLayout);
		setupPreviewClick();
		setupChannelTags();
		// Channels 1, 2 and 3 must match the tags set in setupChannelTags.
		setupSeekBar(redSeekBar, 1, currentColor.getRed());
		setupSeekBar(greenSeekBar, 2, currentColor.getGreen());
		setupSeekBar(blueSeekBar, 3, currentColor.getBlue());

		return layout;
	}

	/**
	 * Scales by the screen density and truncates. For example, 25 dp gives 50 px at density 2.0
	 * and 37 px at density 1.5.
	 */
	private int dpToPx(final int dp) {
		return (int) (dp * getContext().getResources().getDisplayMetrics().density);
	}

	/**
	 * The values are used as pixels as they are, so callers pass dpToPx results.
	 */
	private LinearLayout.LayoutParams newLayoutParams(final int wdp, final int hdp) {
		return new LinearLayout.LayoutParams(wdp, hdp);
	}

	/**
	 * プレビューを更新する
	 */
	private void updateSwatchColor() {
		// For -1 it paints the preview background with currentColor at alpha 102, working on
		// copy() so currentColor keeps its own alpha. For 0 to 7 it recolors the text of the
		// matching label (index 0 maps to itemLabel1). Any other index changes nothing.
		TextView target;
		switch (colorIndex) {
			case -1:
				ArgbColor argbColor = currentColor.copy().setAlpha(102);
				previewLayout.setBackgroundColor(argbColor.toArgb());
				return;
			case 0:
				target = itemLabel1;
				break;
			case 1:
				target = itemLabel2;
				break;
			case 2:
				target = itemLabel3;
				break;
			case 3:
				target = itemLabel4;
				break;
			case 4:
				target = itemLabel5;
				break;
			case 5:
				target = itemLabel6;
				break;
			case 6:
				target = itemLabel7;
				break;
			case 7:
				target = itemLabel8;
				break;
			default:
				return;
		}
		target.setTextColor(currentColor.toArgb());
	}

	/**
	 * パレットに色を並べる
	 */
	private void fillPalette(ViewGroup palette) {

		// The row is rebuilt from scratch on every call, so after an add or remove it matches the
		// list again.
		palette.removeAllViews();
		palette.setBackgroundColor(host.getBackgroundColor());

		for (int color : this.palette) {
			View colorView = new View(getContext());

			final ArgbColor argbColor;
			// Table-color swatches are drawn at alpha 102, like the preview background, while the
			// tag keeps the unaltered value.
			if (colorIndex == -1) {
				argbColor = new ArgbColor(color).setAlpha(102);
			} else {
				argbColor = new ArgbColor(color);
			}
			colorView.setBackgroundColor(argbColor.toArgb());
			colorView.setTag(color);
			colorView.setOnClickListener(newPaletteClickListener());

			// Each swatch gets its own RemoveColorDialog for a long press.
			colorView.setOnLongClickListener(
					(new RemoveColorDialog(host.getContext(), host.getHost())).getLongClickListener(true));
			colorView.setOnTouchListener(newPaletteTouchListener());

			// Each swatch is 25 dp square with 5 dp on every side, so it takes 35 dp of row width.
			LinearLayout.LayoutParams params = newLayoutParams(dpToPx(25), dpToPx(25));
			params.setMargins(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(5));
			palette.addView(colorView, params);
		}
	}

	/**
	 * シークバーをセットアップする
	 */
	private void setupSeekBar(SeekBar seekBar, int channel, int value) {
		// The value is padded to three digits, so 7 shows as "R = 007". Only the string that
		// matches channel is used. A channel outside 1 to 3 sets no label and no channel.
		String redLabel = "R = " + String.format(Locale.ENGLISH, "%03d", value);
		String greenLabel = "G = " + String.format(Locale.ENGLISH, "%03d", value);
		String blueLabel = "B = " + String.format(Locale.ENGLISH, "%03d", value);
		if (channel == 1) {
			redText.setText(redLabel);
		} else if (channel == 2) {
			greenText.setText(greenLabel);
		} else if (channel == 3) {
			blueText.setText(blueLabel);
		}
		// The progress is set before the listener is attached, so this first value does not write
		// into currentColor or call updateSwatchColor.
		seekBar.setMax(255);
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				String redLabel = "R = " + String.format(Locale.ENGLISH, "%03d", progress);
				String greenLabel = "G = " + String.format(Locale.ENGLISH, "%03d", progress);
				String blueLabel = "B = " + String.format(Locale.ENGLISH, "%03d", progress);
				if (channel == 1) {
					redText.setText(redLabel);
					currentColor.setRed(progress);
				} else if (channel == 2) {
					greenText.setText(greenLabel);
					currentColor.setGreen(progress);
				} else if (channel == 3) {
					blueText.setText(blueLabel);
					currentColor.setBlue(progress);
				}
				// Repaints after every channel change, including repeated calls with the same
				// value.
				updateSwatchColor();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * ラベルにタグを貼り付ける
	 */
	private void setupChannelTags() {
		// The tags 1 to 3 are the channel numbers that newChannelClickListener reads back.
		redText.setTag(1);
		redText.setOnClickListener(newChannelClickListener());
		greenText.setTag(2);
		greenText.setOnClickListener(newChannelClickListener());
		blueText.setTag(3);
		blueText.setOnClickListener(newChannelClickListener());
	}

	/**
	 * プレビューにリスナーを貼り付ける
	 */
	private void setupPreviewClick() {
		// Tapping the preview opens the add dialog. The updateSwatchColor call paints the initial
		// preview, because the seek bar setup does not trigger it.
		previewLayout.setOnClickListener((new AddColorDialog(host.getContext(), host.getHost())).getClickListener());
		updateSwatchColor();
	}

	/**
	 * ラベルがクリックされたとき
	 */
	private OnClickListener newChannelClickListener() {
		return new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Raises the tagged channel by one and stops at 255. For example, red 254 becomes
				// 255; at 255 the sum is 256 > 255, so the click does nothing. setProgress then
				// updates the color through onProgressChanged.
				int channelType = (int) v.getTag();
				if (channelType == 1) {
					int red = redSeekBar.getProgress() + 1;
					if (red > 255) {
						return;
					}
					redSeekBar.setProgress(red);
				} else if (channelType == 2) {
					int green = greenSeekBar.getProgress() + 1;
					if (green > 255) {
						return;
					}
					greenSeekBar.setProgress(green);
				} else if (channelType == 3) {
					int blue = blueSeekBar.getProgress() + 1;
					if (blue > 255) {
						return;
					}
					blueSeekBar.setProgress(blue);
				}
			}
		};
	}

	/**
	 * 追加ダイアログ
	 */
	private class AddColorDialog extends DialogController {

		/**
		 * コンストラクタ
		 */
		public AddColorDialog(Context context, DialogManager dialogManager) {
			super(context, dialogManager);
		}

		/**
		 * ダイアログ生成
		 */
		@Override
		protected Dialog createDialog() {
			final AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(R.string._add_pref_).setPositiveButton(R.string._ok_,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Appends the current ARGB value without checking for duplicates, then
							// redraws the palette.
							palette.add(currentColor.toArgb());
							fillPalette(topLayout);
						}
					}).setNegativeButton(R.string._cancel_, null).create();
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		}
	}

	/**
	 * 削除ダイアログ
	 */
	private class RemoveColorDialog extends DialogController {

		/**
		 * コンストラクタ
		 */
		public RemoveColorDialog(Context context, DialogManager dialogManager) {
			super(context, dialogManager);
		}

		/**
		 * ダイアログ生成
		 */
		@Override
		protected Dialog createDialog() {
			final AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(R.string._remove_pref_).setPositiveButton(R.string._ok_,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The tag is read from the view returned by getView(). indexOf
							// followed by remove(int) deletes only the first equal entry. An
							// absent color gives -1, which leaves the list unchanged, but the
							// palette is still redrawn.
							Integer color = (Integer) getView().getTag();
							int index = palette.indexOf(color);
							if (index >= 0) {
								palette.remove(index);
							}
							fillPalette(topLayout);
						}
					}).setNegativeButton(R.string._cancel_, null).create();
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		}
	}

	/**
	 * ダイアログ
	 */
	@Override
	protected Dialog createDialog() {
		// 元の色をセット
		originalColor = new ArgbColor(currentColor.toArgb());

		// ダイアログ生成
		final AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(R.string._change_color_).setPositiveButton(R.string._ok_,
				new DialogInterface.OnClickListener() {
					// OK reports currentColor as it is; the original snapshot is not used.
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onColorSelected(currentColor.toArgb());
						}
					}
				}).setNeutralButton(R.string._cancel_, new DialogInterface.OnClickListener() {
			// Cancel here, and the cancel listener below (back key or a tap outside), both reset
			// currentColor to the value saved when the dialog was created.
			public void onClick(DialogInterface dialog, int which) {
				currentColor = originalColor;
			}
		}).create();

		// The content is built with the dialog's own inflater and set before the dialog is
		// returned, so it is in place when the dialog is shown.
		LayoutInflater inflater = dialog.getLayoutInflater();
		dialog.setView(createContentView(inflater));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				currentColor = originalColor;
			}
		});
		// A tap outside counts as a cancel, so it also runs the color reset above.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

}
