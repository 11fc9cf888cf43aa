/*
 * Shows an on-screen keypad of ten digits plus a delete key and a delimiter key, and hands the
 * typed text to a TextInputListener on OK. After each key press, the whole text is re-examined to
 * choose a State, and updateKeys enables or disables buttons to match. The result is that each
 * group between delimiters has at most two digits and no second digit after a leading 6–9, keeping
 * every group between 0 and 59. The text lives in the EditText's Editable, and OK and cancel both
 * clear it so the next showing starts empty.
 */
package jp.gr.java_conf.yamato.android.timetable.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import app.data.ActivityHelper;
import app.dialog.base.DialogController;
import jp.gr.java_conf.yamato.android.timetable.R;

public class InputMinutes extends DialogController {

	/**
	 * The button bound to backspaceKey deletes the last character, and the one bound to
	 * delimiterKey is appended like a digit to separate groups.
	 */
	private static char backspaceKey = 0x003c;
	private static char delimiterKey = 0x002c;
	
	/**
	 * Sets of enabled keys: NUMBERS is digits only, NUMBERS_BS is digits and delete, NUMBERS_BS_DL
	 * is all keys, and BS_DL is only delete and the delimiter.
	 */
	private enum State {
		NUMBERS, NUMBERS_BS, NUMBERS_BS_DL, BS_DL
	}

	private Editable inputText;
	private String prompt;
	private TextInputListener listener;
	private Map<Character, Button> keyButtons = new HashMap<Character, Button>();
	private ActivityHelper host;

	public InputMinutes(ActivityHelper host, String text, TextInputListener listener) {
		super(host.getContext(), host.getHost());
		this.host = host;
		prompt = text + ": ";
		this.listener = listener;
	}

	private void bindKey(Button button, final char key) {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The length check keeps a delete on empty text from failing, though NUMBERS
				// already disables delete there.
				if (key == backspaceKey) {
					int length = inputText.length();
					if (length > 0) {
						inputText.delete(length - 1, length);
					}
				} else {
					inputText.append(key);
				}
				State state;
				int length = inputText.length();
				if (length == 0) {
					state = State.NUMBERS;
				} else if (length == 1) {
					// A single 6–9 cannot take a second digit without going past 59, so digits are
					// turned off; 0–5 may still take one.
					char c1 = inputText.charAt(0);
					if (c1 == '6' || c1 == '7' || c1 == '8' || c1 == '9') {
						state = State.BS_DL;
					} else {
						state = State.NUMBERS_BS_DL;
					}
				} else {
					// Worked cases: "1," ends in a delimiter, giving NUMBERS_BS; "1,7" ends in 7,
					// giving BS_DL; "15" has two digits, giving BS_DL; "1,5" gives NUMBERS_BS_DL.
					char c1 = inputText.charAt(length - 1);
					char c2 = inputText.charAt(length - 2);
					if (! Character.isDigit(c1)) {
						state = State.NUMBERS_BS;
					} else {
						if (c1 == '6' || c1 == '7' || c1 == '8' || c1 == '9') {
							state = State.BS_DL;
						} else if (Character.isDigit(c2)) {
							state = State.BS_DL;
						} else {
							state = State.NUMBERS_BS_DL;
						}
					}
				}
				updateKeys(state);
			}
		});
		// updateKeys looks buttons up here, so all twelve keys must be bound before it first runs
		// or get returns null.
		keyButtons.put(key, button);
	}

	private void updateKeys(State state) {
		switch (state) {
		case NUMBERS:
			keyButtons.get('1').setEnabled(true);
			keyButtons.get('2').setEnabled(true);
			keyButtons.get('3').setEnabled(true);
			keyButtons.get('4').setEnabled(true);
			keyButtons.get('5').setEnabled(true);
			keyButtons.get('6').setEnabled(true);
			keyButtons.get('7').setEnabled(true);
			keyButtons.get('8').setEnabled(true);
			keyButtons.get('9').setEnabled(true);
			keyButtons.get('0').setEnabled(true);
			keyButtons.get(backspaceKey).setEnabled(false);
			keyButtons.get(delimiterKey).setEnabled(false);
			break;
		case NUMBERS_BS:
			keyButtons.get('1').setEnabled(true);
			keyButtons.get('2').setEnabled(true);
			keyButtons.get('3').setEnabled(true);
			keyButtons.get('4').setEnabled(true);
			keyButtons.get('5').setEnabled(true);
			keyButtons.get('6').setEnabled(true);
			keyButtons.get('7').setEnabled(true);
			keyButtons.get('8').setEnabled(true);
			keyButtons.get('9').setEnabled(true);
			keyButtons.get('0').setEnabled(true);
			keyButtons.get(backspaceKey).setEnabled(true);
			keyButtons.get(delimiterKey).setEnabled(false);
			break;
		case NUMBERS_BS_DL:
			keyButtons.get('1').setEnabled(true);
			keyButtons.get('2').setEnabled(true);
			keyButtons.get('3').setEnabled(true);
			keyButtons.get('4').setEnabled(true);
			keyButtons.get('5').setEnabled(true);
			keyButtons.get('6').setEnabled(true);
			keyButtons.get('7').setEnabled(true);
			keyButtons.get('8').setEnabled(true);
			keyButtons.get('9').setEnabled(true);
			keyButtons.get('0').setEnabled(true);
			keyButtons.get(backspaceKey).setEnabled(true);
			keyButtons.get(delimiterKey).setEnabled(true);
			break;
		case BS_DL:
			keyButtons.get('1').setEnabled(false);
			keyButtons.get('2').setEnabled(false);
			keyButtons.get('3').setEnabled(false);
			keyButtons.get('4').setEnabled(false);
			keyButtons.get('5').setEnabled(false);
			keyButtons.get('6').setEnabled(false);
			keyButtons.get('7').setEnabled(false);
			keyButtons.get('8').setEnabled(false);
			keyButtons.get('9').setEnabled(false);
			keyButtons.get('0').setEnabled(false);
			keyButtons.get(backspaceKey).setEnabled(true);
			keyButtons.get(delimiterKey).setEnabled(true);
			break;
		}
	}

	@SuppressLint("InflateParams")
	private View createView(LayoutInflater inflater) {
		View layout = inflater.inflate(R.layout.dialog_input_number, null);
		TextView txtHour = (TextView) layout.findViewById(R.id.txtHour);
		txtHour.setText(prompt);
		// Editing this Editable changes the field directly, so the keypad text shows without
		// further calls.
		inputText = ((EditText) layout.findViewById(R.id.edInput)).getText();
		Button btn1 = (Button) layout.findViewById(R.id.btn1);
		Button btn2 = (Button) layout.findViewById(R.id.btn2);
		Button btn3 = (Button) layout.findViewById(R.id.btn3);
		Button btn4 = (Button) layout.findViewById(R.id.btn4);
		Button btn5 = (Button) layout.findViewById(R.id.btn5);
		Button btn6 = (Button) layout.findViewById(R.id.btn6);
		Button btn7 = (Button) layout.findViewById(R.id.btn7);
		Button btn8 = (Button) layout.findViewById(R.id.btn8);
		Button btn9 = (Button) layout.findViewById(R.id.btn9);
		Button btn0 = (Button) layout.findViewById(R.id.btn0);
		Button btnBackSpace = (Button) layout.findViewById(R.id.btnBackSpace);
		Button btnDelimiter = (Button) layout.findViewById(R.id.btnDelimiter);
		bindKey(btn1, '1');
		bindKey(btn2, '2');
		bindKey(btn3, '3');
		bindKey(btn4, '4');
		bindKey(btn5, '5');
		bindKey(btn6, '6');
		bindKey(btn7, '7');
		bindKey(btn8, '8');
		bindKey(btn9, '9');
		bindKey(btn0, '0');
		bindKey(btnBackSpace, backspaceKey);
		bindKey(btnDelimiter, delimiterKey);
		// Runs only after all bindKey calls, starting with digits only.
		updateKeys(State.NUMBERS);
		return layout;
	}

	@Override
	protected Dialog createDialog() {
		Context context = host.getContext();
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onInput(inputText.toString());
				}
				// Clearing and resetting keys after reporting means a reopened dialog starts
				// empty.
				inputText.clear();
				updateKeys(State.NUMBERS);
			}
		};
		DialogInterface.OnClickListener neutralListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				inputText.clear();
				updateKeys(State.NUMBERS);
			}
		};
		AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setPositiveButton(context.getString(R.string._ok_), positiveListener)
				.setNeutralButton(context.getString(R.string._cancel_), neutralListener).create();
		dialog.setView(createView(dialog.getLayoutInflater()));
		// The dialog can only close through its buttons, which are the paths that clear the text.
		dialog.setCanceledOnTouchOutside(false);
		// Keeps the system keyboard hidden, so text enters only through the keypad buttons.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		host.attachVisibilityListeners(dialog);
		return dialog;
	}

	/**
	 * Receives the typed text unparsed, with delimiter characters included.
	 */
	public interface TextInputListener {
		void onInput(String hours);
	}
}
