/*
 * Builds an alert dialog with an optional message and an optional layout, for both the support and
 * the platform AlertDialog. The base class calls one of the two create*Builder methods to start
 * the builder, adds the title and buttons, creates the dialog and then calls the matching
 * on*DialogCreated hook. That hook inflates the layout, hands it to the listener and only then
 * sets it as the dialog's view.
 */
package builder;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class CustomViewDialog extends DialogBuilder {
	
	public static interface ViewInflatedListener{
		public void onViewInflated(View view);
	}
	
	private CharSequence message;
	private View view;
	private int layoutResId;
	private ViewInflatedListener inflateListener;
	
	public CustomViewDialog(Context context,int title,int message) {
		super(context, title);
		// Resource id 0 means no message: the message stays null and neither builder calls
		// setMessage.
		setMessage(message != 0 ? context.getString(message) : null);
	}

	public CustomViewDialog(Context context,CharSequence title,CharSequence message){
		super(context,title);
		setMessage(message);
	}

	private void setMessage(CharSequence text){
		this.message = text;
	}
	
	@Override
	protected AlertDialog.Builder createSupportBuilder(int theme) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),theme);
		if(message!=null){
			builder.setMessage(message);
		}
		if(view!=null){
			builder.setView(view);
		}
		return builder;
	}

	@Override
	protected android.app.AlertDialog.Builder createPlatformBuilder(int theme) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext(),theme);
		if(message!=null){
			builder.setMessage(message);
		}
		if(view!=null){
			builder.setView(view);
		}
		return builder;
	}

	@Override
	protected void onSupportDialogCreated(AlertDialog dialog) {
		super.onSupportDialogCreated(dialog);
		// A layout id of 0, which holds until setLayout is called, skips inflation entirely.
		if(layoutResId != 0){
			// The layout is inflated with no parent, using the dialog's own inflater, after the
			// dialog object already exists.
			View view = dialog.getLayoutInflater().inflate(layoutResId, null);
			if(inflateListener != null){
				// The listener sees the view before it is attached, so it can fill in or wire up
				// child views first.
				inflateListener.onViewInflated(view);
			}
			dialog.setView(view);
		}
	}

	@Override
	protected void onPlatformDialogCreated(android.app.AlertDialog dialog) {
		super.onPlatformDialogCreated(dialog);
		if(layoutResId != 0){
			View view = dialog.getLayoutInflater().inflate(layoutResId, null);
			if(inflateListener != null){
				inflateListener.onViewInflated(view);
			}
			dialog.setView(view);
		}
	}

	/**
	 * Must be called before create(), because the id and listener are read only inside the
	 * creation hooks.
	 */
	public void setLayout(int layoutResId,ViewInflatedListener listener){
		this.layoutResId = layoutResId;
		this.inflateListener = listener;
	}
}
