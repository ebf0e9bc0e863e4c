package com.meizu.gamesdk.gamecenter.platform;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Static helpers that build platform dialogs. Every show* method calls builder.show(), so it must
 * run on the main thread with a context that can host a window, normally an Activity.
 */
public class WidgetHelper {

    /**
     * Only builds the dialog; the caller must call show(). Touches outside never dismiss it, so
     * when cancellable is true only the back key cancels it.
     */
    public static ProgressDialog getWaitDialog(Context context, String message, boolean cancellable) {
        ProgressDialog waitDialog = new ProgressDialog(context);
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDialog.setMessage(message);
        waitDialog.setIndeterminate(false);
        waitDialog.setCancelable(cancellable);
        waitDialog.setCanceledOnTouchOutside(false);
        return waitDialog;
    }

    public static AlertDialog showMessageDialog(Context context,
                                                String title, String message, String buttonText,
                                                DialogInterface.OnClickListener click, DialogInterface.OnCancelListener cancelEvent, int titleIcon, boolean Cancellable) {
        // Theme argument 5 is passed the same way in every builder here; keep them in step.
        AlertDialog.Builder builder = new AlertDialog.Builder(context,5);
        // An empty title is treated like null, so no title bar is added.
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        // Resource ids are positive, so 0 or a negative value means no icon.
        if (titleIcon > 0) {
            builder.setIcon(titleIcon);
        }
        builder.setPositiveButton(buttonText, click);
        builder.setCancelable(Cancellable);
        if (cancelEvent != null) {
            builder.setOnCancelListener(cancelEvent);
        }
        final AlertDialog dialog = builder.show();
        return dialog;
    }

    /**
     * dismissEvent is accepted but not registered. The dialog is never cancellable, so cancelEvent
     * fires only if code calls cancel() on the returned dialog.
     */
    public static AlertDialog showOKAndCancelDialog(Context context, String title, String message, String okBtnName, String cancelBtnName,
                                                    DialogInterface.OnClickListener okclick,
                                                    DialogInterface.OnClickListener cancelClick, DialogInterface.OnCancelListener cancelEvent, DialogInterface.OnDismissListener dismissEvent, int titleIcon) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context,5);
        if (title != null) {
            builder.setTitle(title);
        }
        if (titleIcon > 0) {
            builder.setIcon(titleIcon);
        }
        builder.setMessage(message).setPositiveButton(okBtnName, okclick);
        builder.setNegativeButton(cancelBtnName, cancelClick);
        if (cancelEvent != null) {
            builder.setOnCancelListener(cancelEvent);
        }
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();
        return dialog;
    }
    /**
     * Same as showOKAndCancelDialog, but the message is a CharSequence, so styled (Spanned) text
     * keeps its formatting.
     */
    public static AlertDialog showOKAndCancelHtmlDialog(Context context, String title, CharSequence message, String okBtnName, String cancelBtnName,
                                                        DialogInterface.OnClickListener okclick,DialogInterface.OnClickListener cancelClick, DialogInterface.OnCancelListener cancelEvent, DialogInterface.OnDismissListener dismissEvent, int titleIcon) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context,5);
        if (title != null) {
            builder.setTitle(title);
        }
        if (titleIcon > 0) {
            builder.setIcon(titleIcon);
        }
        builder.setMessage(message).setPositiveButton(okBtnName, okclick);
        builder.setNegativeButton(cancelBtnName, cancelClick);
        if (cancelEvent != null) {
            builder.setOnCancelListener(cancelEvent);
        }
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();
        return dialog;
    }

    /**
     * Single-button dialog that the back key cannot close; okclick is the only way out unless code
     * dismisses it.
     */
    public static AlertDialog showOKDialog(Context context, String title, String message, String okBtnName,
                                           DialogInterface.OnClickListener okclick, int titleIcon) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, 5);
        if (title != null) {
            builder.setTitle(title);
        }
        if (titleIcon > 0) {
            builder.setIcon(titleIcon);
        }
        builder.setMessage(message).setPositiveButton(okBtnName, okclick);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();
        return dialog;
    }
}
