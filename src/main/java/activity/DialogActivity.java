/*
 * Activity that hands showDialog, dismiss and dismissAll to a DialogManagerImpl made in onCreate,
 * so dialogs shown through it are tracked and all closed when it pauses.
 */
package activity;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.base.DialogManager;
import app.dialog.base.DialogManagerImpl;

public class DialogActivity extends AppCompatActivity implements DialogManager {

	/**
	 * Null until onCreate runs, so calling any DialogManager method before then throws
	 * NullPointerException.
	 */
	private DialogManager dialogManager;

	/**
	 * A new manager with no tracked dialogs is made on every onCreate, including after the
	 * activity is recreated.
	 */
	private void initDialogManager(Bundle savedInstanceState) {
		dialogManager = new DialogManagerImpl();
	}

	private void dismissOnPause() {
		dismissAll();
	}
	
	@Override
	public void dismiss(Dialog dialog) {
		dialogManager.dismiss(dialog);
	}

	@Override
	public void dismissAll() {
		dialogManager.dismissAll();
	}

	@Override
	public void showDialog(Dialog dialog) {
		dialogManager.showDialog(dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDialogManager(savedInstanceState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Every dialog shown through showDialog is dismissed and forgotten whenever the activity
		// pauses.
		dismissOnPause();
	}

}
