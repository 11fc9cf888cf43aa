/*
 * Shows a list dialog whose rows are ListItem objects. The labels are copied out at construction,
 * and a tap on row n calls onSelected() on items[n]. The list is set on whichever builder kind
 * DialogBuilder picks. With no items both builders are null, so create() returns null.
 */
package builder;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

public class ListDialog extends DialogBuilder {
	
	/**
	 * Row of the list: its label is shown, and onSelected runs when the row is tapped.
	 */
	public static abstract class ListItem{
		private CharSequence label;
		
		public ListItem(CharSequence label){
			this.label = label;
		}

		protected abstract void onSelected();
		
		public CharSequence getLabel(){
			return label;
		}
	}
	
	private CharSequence[] labels;
	private DialogInterface.OnClickListener itemClickListener;

	public ListDialog(Context context,int title,ListItem[] items) {
		super(context,title);
		initItems(items);
	}
	
	private void initItems(final ListItem[] items){
		// labels and items share indices, which the click listener relies on.
		this.labels = new CharSequence[items.length];
		for(int i=0;i<this.labels.length;i++){
			this.labels[i] = items[i].getLabel();
		}
		itemClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row, the same index used in labels.
				items[which].onSelected();
			}
		};
	}

	@Override
	protected AlertDialog.Builder createSupportBuilder(int theme) {
		if(labels.length > 0){
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),theme);
			if(itemClickListener!=null){
				builder.setItems(labels, itemClickListener);
			}else{
				builder.setItems(labels, getClickListener());
			}
			return builder;
		}
		return null;
	}

	@Override
	protected android.app.AlertDialog.Builder createPlatformBuilder(int theme) {
		if(labels.length > 0){
			android.app.AlertDialog.Builder builder;
			// The constructor that takes a theme exists from API 11; older versions get the
			// default theme.
			if(Build.VERSION.SDK_INT >= 11){
				builder = new android.app.AlertDialog.Builder(getContext(),theme);
			}else{
				builder = new android.app.AlertDialog.Builder(getContext());
			}
			if(itemClickListener!=null){
				builder.setItems(labels, itemClickListener);
			}else{
				builder.setItems(labels, getClickListener());
			}
			return builder;
		}
		return null;
	}
}
