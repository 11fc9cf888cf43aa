/*
 * Contract for objects that create a Dialog and expose the Context it is built with.
 */
package builder;

import android.app.Dialog;
import android.content.Context;

public interface DialogProvider {
    Dialog create();
    Context getContext();
}
