/*
 * Final ProgressDialog subclass whose two constructors pass the context, and optionally a theme
 * resource id, straight to the platform dialog.
 */
package b.h.g.k;

import android.app.ProgressDialog;
import android.content.Context;

public final class VKProgressDialog extends ProgressDialog {
    public VKProgressDialog(Context context) {
        super(context);
    }

    public VKProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
