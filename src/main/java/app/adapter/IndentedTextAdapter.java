/*
 * Draws tree rows whose depth shows either as repeated prefix text (mode 0) or as extra start-side
 * padding plus an optional icon (mode 1). getView reuses or inflates a row, records the start
 * padding once as a base, finds the TextView, then applies the mode. Icons come from an
 * IconProvider, which is told whether the node is a FileNode symbolic link.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import filetree.FileNode;
import tree.TreeNode;

public class IndentedTextAdapter extends TreeListAdapter {
	private LayoutInflater inflater;
	private int resourceId;
	private int textResId = 0;
	private int indentMode = 0;
	private String indentString = "  ";
	/**
	 * Turned into pixels in mode 1 by multiplying by density.
	 */
	private int indentStep = 12;  // dp
	private float density;
	private IconProvider iconProvider = null;
    private int basePadding;
    /**
     * Set once, from the first row getView handles; every later row's indent is measured from this
     * value.
     */
    private boolean paddingInitialized;

	public IndentedTextAdapter(Context context, int resourceId, int textResId, TreeNode root) {
		super(root);
		inflater = LayoutInflater.from(context);
		this.resourceId = resourceId;
		this.textResId = textResId;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;
		paddingInitialized = false;
	}

    public IndentedTextAdapter(Context context, int resourceId, TreeNode root) {
        this(context, resourceId, 0, root);
    }

	public void setIconProvider(IconProvider provider) {
		iconProvider = provider;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ?
				convertView :
				inflater.inflate(resourceId, parent, false);
		// The base must be read before any setPadding call, because recycled rows already carry
		// indented padding and reading it later would add indents on top of indents.
		if(!paddingInitialized) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                boolean rtl = view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                // Start side is the right edge in right-to-left layouts, the left edge otherwise.
                basePadding = rtl ? view.getPaddingRight() : view.getPaddingLeft();
            }
            else {
                basePadding = view.getPaddingLeft();
            }
            paddingInitialized = true;
        }
		TextView text;
		try {
			if (textResId == 0) {
				// the item view itself is the TextView.
				text = (TextView) view;
			} else {
				text = (TextView)view.findViewById(textResId);
			}
		} catch (ClassCastException e) {
			throw new IllegalStateException(
					"ArrayAdapter requires the resource ID to be a TextView", e);
		}
		TreeNode node = getItem(position);
		int depth = node.getDepth();
		boolean isSymlink;
		if( node instanceof FileNode ) {
			isSymlink = ((FileNode)node).isSymbolicLink();
		}
		else {
			isSymlink = false;
		}
		// Example: depth 2 with the two-space indentString gives four spaces before the node text.
		// Modes other than 0 and 1 leave the text and padding of the row as they are.
		if( indentMode == 0 ) {
			StringBuilder buf = new StringBuilder();
			for( int i=0; i< depth; i++ ) {
				buf.append(indentString);
			}
			text.setText(buf.toString() + node.toString());
		}
		else if( indentMode == 1 ) {
            int paddingLeft = view.getPaddingLeft(),
                    paddingTop = view.getPaddingTop(),
                    paddingRight = view.getPaddingRight(),
                    paddingBottom = view.getPaddingBottom();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                    view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                paddingRight = (int)(basePadding + indentStep * density * depth);
            else
                paddingLeft = (int)(basePadding + indentStep * density * depth);
			// Only the start-side padding changes; the other three sides are read back and kept.
			view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			text.setText(node.toString());
			if( iconProvider != null ) {

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
						view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    // An icon id of 0 means no drawable for that side.
                    text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            iconProvider.getIcon(node, isSymlink), 0);
                }
                else {
					text.setCompoundDrawablesWithIntrinsicBounds(
							iconProvider.getIcon(node, isSymlink), 0, 0, 0);
				}
			}
			else {
				// Clears icons so a recycled row does not keep one from an earlier node.
				text.setCompoundDrawables(null, null, null, null);
			}
		}
		return view;
	}
	
	public void setIndentMode(int mode) {
		this.indentMode = mode;
	}

	public interface IconProvider {
		public int getIcon(TreeNode node, boolean isSymbolicLink);
	}
}
