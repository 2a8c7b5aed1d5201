// Stand-in for rsea.tool.dialog.BaseDialog of the outside rsea.tool library (not served by any registry).
package rsea.tool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

/**
 * Title-less dialog whose subclasses report their buttons to okListener and cancelListener.
 */
public class BaseDialog extends Dialog {

    protected DialogInterface.OnClickListener okListener;
    protected DialogInterface.OnClickListener cancelListener;

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setOkListener(DialogInterface.OnClickListener okListener) {
        this.okListener = okListener;
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
