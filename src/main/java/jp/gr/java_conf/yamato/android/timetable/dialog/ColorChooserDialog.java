/*
 * Lets the user pick an RGB colour with three 0–255 seek bars, a row of saved swatch buttons and a
 * preview view, and passes the result to a ColorSelectedListener when OK is pressed. All of these
 * controls share the mutable currentColor. Swatch clicks load a saved colour into it, and seek bar
 * changes rewrite one channel and repaint the preview. Tapping the preview opens a confirm dialog
 * that appends the colour to the swatch list, and a long press on a swatch opens one that removes
 * it. createDialog snapshots the colour before building the view so that any cancel path can
 * restore it.
 */
package jp.gr.java_conf.yamato.android.timetable.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.Locale;

import app.data.ActivityHelper;
import app.data.ArgbColor;
import app.dialog.base.DialogController;
import app.dialog.base.DialogManager;
import jp.gr.java_conf.yamato.android.timetable.R;

public class ColorChooserDialog extends DialogController {

	/**
	 * Working colour that swatches, seek bars and channel labels write into, and that the OK
	 * button reports.
	 */
	private ArgbColor currentColor;
	/**
	 * Copy of currentColor taken in createDialog, put back by the neutral button and by cancel.
	 */
	private ArgbColor pendingColor;
	/**
	 * Same list object as the constructor's preferences argument, so the add and remove dialogs
	 * change the caller's list in place.
	 */
	private List<Integer> colors;
	private ColorSelectedListener listener;
	private TextView redLabel;
	private TextView greenLabel;
	private TextView blueLabel;
	private SeekBar redBar;
	private SeekBar greenBar;
	private SeekBar blueBar;
	private LinearLayout colorListLayout;
	private View previewView;
	private ActivityHelper host;

	public ColorChooserDialog(ActivityHelper host, int rgb, List<Integer> preferences, ColorSelectedListener listener) {
		super(host.getContext(), host.getHost());
		this.host = host;
		currentColor = new ArgbColor(rgb);
		colors = preferences;
		this.listener = listener;
	}

	private View.OnClickListener createSwatchClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each setProgress fires that bar's change listener whenever the value differs,
				// which rewrites the channel, updates its label and repaints the preview.
				currentColor.setArgb((int) view.getTag());
				redBar.setProgress(currentColor.getRed());
				greenBar.setProgress(currentColor.getGreen());
				blueBar.setProgress(currentColor.getBlue());
			}
		};
	}

	private View.OnTouchListener createSwatchTouchListener() {
		return new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int bgColor;
				// A press paints the swatch with a copy of its colour after setAlpha(0x33) as
				// pressed feedback, and release or cancel restores the tag colour. Other actions,
				// such as moves, change nothing. Returning false in every case lets click and
				// long-click handling still run.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bgColor = (int) v.getTag();
					ArgbColor color = new ArgbColor(bgColor);
					color.setAlpha(0x33);
					bgColor = color.toArgb();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					bgColor = (int) v.getTag();
				} else {
					return false;
				}
				v.setBackgroundColor(bgColor);
				return false;
			}
		};
	}

	@SuppressLint("InflateParams")
	private View createView(LayoutInflater inflater) {
		// Every field assigned here is used by the listeners, so this must finish before any
		// swatch, bar or label can fire.
		View layoutRoot = inflater.inflate(R.layout.color_chooser, null);
		colorListLayout = (LinearLayout) layoutRoot.findViewById(R.id.cc_ll_top);
		previewView = layoutRoot.findViewById(R.id.cc_ll_pv_im);
		redLabel = (TextView) layoutRoot.findViewById(R.id.cc_ll_red_tv);
		greenLabel = (TextView) layoutRoot.findViewById(R.id.cc_ll_green_tv);
		blueLabel = (TextView) layoutRoot.findViewById(R.id.cc_ll_blue_tv);
		redBar = (SeekBar) layoutRoot.findViewById(R.id.cc_ll_red_sb);
		greenBar = (SeekBar) layoutRoot.findViewById(R.id.cc_ll_green_sb);
		blueBar = (SeekBar) layoutRoot.findViewById(R.id.cc_ll_blue_sb);
		refreshSwatches(colorListLayout);
		setupPreview();
		setupChannelButtons();
		// Channel numbers 1, 2 and 3 mean red, green and blue, both here and in the label tags.
		setupChannel(redBar, 1, currentColor.getRed());
		setupChannel(greenBar, 2, currentColor.getGreen());
		setupChannel(blueBar, 3, currentColor.getBlue());
		return layoutRoot;
	}

	private int dpToPx(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// The cast truncates: 25 dp at density 1.5 gives 37.5, so 37 px.
		return (int) (dp * density);
	}

	private LinearLayout.LayoutParams createLayoutParams(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void refreshSwatches(LinearLayout colorListLayout) {
		int size = dpToPx(25);
		int spacing = dpToPx(5);
		// Clearing first lets this run again after an add or remove without duplicating buttons.
		colorListLayout.removeAllViews();
		for (Integer rgb : colors) {
			int color = rgb;
			Button button = new Button(getContext());
			button.setBackgroundColor(color);
			// The tag holds the swatch colour for the click and touch listeners.
			button.setTag(color);
			button.setOnClickListener(createSwatchClickListener());
			// Each swatch gets its own RemoveColorDialog to handle its long press.
			button.setOnLongClickListener(new RemoveColorDialog(host.getContext(), host.getHost()).getLongClickListener(true));
			button.setOnTouchListener(createSwatchTouchListener());
			LinearLayout.LayoutParams params = createLayoutParams(size, size);
			params.setMargins(spacing, spacing, spacing, spacing);
			colorListLayout.addView(button, params);
		}
	}

	private void setupChannel(final SeekBar seekBar, final int channel, final int initial) {
		// Only the text for the given channel is used; for example, an initial value of 7 on
		// channel 1 shows "R = 007".
		String redText = "R = " + String.format(Locale.ENGLISH, "%03d", initial);
		String greenText = "G = " + String.format(Locale.ENGLISH, "%03d", initial);
		String blueText = "B = " + String.format(Locale.ENGLISH, "%03d", initial);

		if (channel == 1) {
			redLabel.setText(redText);
		} else if(channel == 2) {
			greenLabel.setText(greenText);
		} else if (channel == 3) {
			blueLabel.setText(blueText);
		}

		seekBar.setMax(0xff);
		// Progress is set before the listener is attached, so the initial value does not run
		// onProgressChanged.
		seekBar.setProgress(initial);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				String redText = "R = " + String.format(Locale.ENGLISH, "%03d", progress);
				String greenText = "G = " + String.format(Locale.ENGLISH, "%03d", progress);
				String blueText = "B = " + String.format(Locale.ENGLISH, "%03d", progress);
				if (channel == 1) {
					redLabel.setText(redText);
					currentColor.setRed(progress);
				} else if(channel == 2) {
					greenLabel.setText(greenText);
					currentColor.setGreen(progress);
				} else if (channel == 3) {
					blueLabel.setText(blueText);
					currentColor.setBlue(progress);
				}
				// The preview is repainted after every change, including ones caused by swatch
				// clicks and label taps.
				previewView.setBackgroundColor(currentColor.toArgb());
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	private void setupChannelButtons() {
		redLabel.setTag(1);
		redLabel.setOnClickListener(createChannelClickListener());
		greenLabel.setTag(2);
		greenLabel.setOnClickListener(createChannelClickListener());
		blueLabel.setTag(3);
		blueLabel.setOnClickListener(createChannelClickListener());
	}

	private void setupPreview() {
		previewView.setBackgroundColor(currentColor.toArgb());
		previewView.setOnClickListener(new AddColorDialog(host.getContext(), host.getHost()).getClickListener());
	}

	private View.OnClickListener createChannelClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int channel = (int) view.getTag();
				if (channel == 1) {
					// Each tap raises the channel by one, capped at 255: 254 becomes 255, and a
					// tap at 255 does nothing. The bar's listener then updates the label and the
					// colour.
					int value = redBar.getProgress() + 1;
					if (value <= 255) {
						redBar.setProgress(value);
					}
				} else if (channel == 2) {
					int value = greenBar.getProgress() + 1;
					if (value <= 255) {
						greenBar.setProgress(value);
					}
				} else if (channel == 3) {
					int value = blueBar.getProgress() + 1;
					if (value <= 255) {
						blueBar.setProgress(value);
					}
				}
			}
		};
	}

	@Override
	protected Dialog createDialog() {
		// The snapshot is taken before the view exists, so it holds the colour the dialog opened
		// with.
		pendingColor = new ArgbColor(currentColor.toArgb());
		AlertDialog dialog = new AlertDialog.Builder(getContext())
			.setTitle(R.string._change_color_)
			.setPositiveButton(R.string._ok_, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listener != null) {
						listener.onColorSelected(currentColor.toArgb());
					}
				}
			})
			.setNeutralButton(R.string._cancel_, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					currentColor = pendingColor;
				}
			}).create();

		View dialogView = createView(dialog.getLayoutInflater());
		dialog.setView(dialogView);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				currentColor = pendingColor;
			}
		});
		// Touching outside cancels the dialog, which runs the cancel listener above and restores
		// pendingColor.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	private class AddColorDialog extends DialogController {
		public AddColorDialog(Context context, DialogManager host) {
			super(context, host);
		}
		@Override
		protected Dialog createDialog() {
			AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setTitle(R.string._add_pref_)
				.setPositiveButton(R.string._ok_, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Appends the working colour even if the list already holds it, then
						// rebuilds the swatch row.
						colors.add(currentColor.toArgb());
						refreshSwatches(colorListLayout);
					}
				})
				.setNegativeButton(R.string._cancel_, null).create();
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		}
	}

	private class RemoveColorDialog extends DialogController {
		public RemoveColorDialog(Context context, DialogManager host) {
			super(context, host);
		}
		@Override
		protected Dialog createDialog() {
			AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setTitle(R.string._remove_pref_)
				.setPositiveButton(R.string._ok_, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// indexOf finds the first equal entry, so with duplicates only one is
						// removed, and -1 leaves the list unchanged. Passing an int removes by
						// position, not by value.
						Integer color = (Integer) getView().getTag();
						int index = colors.indexOf(color);
						if (index >= 0) {
							colors.remove(index);
						}
						refreshSwatches(colorListLayout);
					}
				})
				.setNegativeButton(R.string._cancel_, null).create();
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		}
	}

	/**
	 * Receives the int from currentColor.toArgb().
	 */
	public interface ColorSelectedListener {
		void onColorSelected(int color);
	}
}
