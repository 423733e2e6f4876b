/*
 * Builds and shows a confirmation dialog from an optional title, message and button labels, and
 * reports the user's choice to a ConfirmListener. The static create method stores each value
 * through the setters, then builds the AlertDialog and shows it. Values set after that do not
 * change a dialog that is already built. A click on either button calls the listener and then
 * dismisses the dialog. A back-press cancel also reports onNegative, while touches outside the
 * dialog do not cancel it.
 */
package app.resources;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

public class ConfirmDialog implements DialogInterface.OnCancelListener {
    private Activity activity;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private ConfirmListener listener;
    private Dialog dialog;

    public ConfirmDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * 私有对话框生成
     */
    private void buildDialog() {
        // Each part is added only when its text is non-null and non-empty, so an empty button
        // label leaves that button out entirely.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity).setCancelable(true).setIconAttribute(android.R.attr.alertDialogIcon);
        if (!TextUtils.isEmpty(this.title)) {
            builder.setTitle(this.title);
        }
        if (!TextUtils.isEmpty(this.message)) {
            builder.setMessage(this.message);
        }
        if (!TextUtils.isEmpty(this.positiveText)) {
            builder.setPositiveButton(this.positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        // The listener gets the stored Dialog and runs before dismissal; any
                        // exception thrown by dismiss is caught and ignored.
                        listener.onPositive(ConfirmDialog.this.dialog);
                    }
                    try {
                        ConfirmDialog.this.dialog.dismiss();
                    }  catch (Exception exception) {
                    }
                }
            });
        }
        if (!TextUtils.isEmpty(this.negativeText)) {
            builder.setNegativeButton(this.negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onNegative(ConfirmDialog.this.dialog);
                    }
                    try {
                        ConfirmDialog.this.dialog.dismiss();
                    }  catch (Exception exception) {
                    }
                }
            });
        }
        final Dialog dialog = builder.create();
        // Outside touches never cancel, but setCancelable(true) still lets back press cancel, and
        // that cancel is routed to onCancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(this);
        this.dialog = dialog;
    }

    /**
     * 展示
     */
    private void show() {
        // Exceptions from show are caught and printed, not thrown to the caller of create.
        try {
            dialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Any of the strings may be null or empty; the dialog is already showing when this method
     * returns.
     */
    public static ConfirmDialog create(Activity activity, String title, String message,
                                       String confirmButton, String cancelButton, final ConfirmListener action
    ) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(title);
        confirmDialog.setMessage(message);
        confirmDialog.setPositiveText(confirmButton);
        confirmDialog.setNegativeText(cancelButton);
        confirmDialog.setListener(action);
        confirmDialog.buildDialog();
        confirmDialog.show();
        return  confirmDialog;
    }

    /**
     * dialog取消
     */
    public void dismiss() {
        // Does nothing if buildDialog has not run yet.
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * 设置
     */
    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel is reported the same way as the negative button, so the listener cannot tell
        // them apart.
        if (listener != null) {
            listener.onNegative(this.dialog);
        }
    }

    public interface ConfirmListener {
        void onPositive(Dialog dialog);
        void onNegative(Dialog dialog);
    }

}
