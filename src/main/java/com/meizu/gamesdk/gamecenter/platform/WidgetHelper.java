/*
 * Builds Android dialogs with the device-default light theme. getWaitDialog only configures a
 * spinner dialog and leaves showing it to the caller. Each other method builds an AlertDialog,
 * shows it at once and returns it so the caller can dismiss it later. The alert variants differ in
 * which buttons they add and in whether the back key may cancel them; only showMessageDialog lets
 * its caller choose that.
 */
package com.meizu.gamesdk.gamecenter.platform;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class WidgetHelper {

    /**
     * Returns the dialog unshown, so the caller must call show() and later dismiss it; cancellable
     * lets the back key cancel it, while a touch outside never does.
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

    /**
     * Shows a one-button alert at once. The title is applied only when non-empty, the message only
     * when non-null, and the icon only for a resource id above zero, so passing 0 leaves the title
     * without an icon.
     */
    public static AlertDialog showMessageDialog(Context context,
                                                String title, String message, String buttonText,
                                                DialogInterface.OnClickListener click, DialogInterface.OnCancelListener cancelEvent, int titleIcon, boolean cancellable) {
        // The same theme is passed in every builder here; keep them in step.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        if (titleIcon > 0) {
            builder.setIcon(titleIcon);
        }
        builder.setPositiveButton(buttonText, click);
        builder.setCancelable(cancellable);
        // cancelEvent runs when the dialog is cancelled, which the back key can do only when
        // cancellable is true; a null listener is simply not set.
        if (cancelEvent != null) {
            builder.setOnCancelListener(cancelEvent);
        }
        return builder.show();
    }

    /**
     * Shows a two-button alert that the back key cannot cancel, so cancelEvent fires only if code
     * calls cancel() on the returned dialog; an empty title is still set here, unlike in
     * showMessageDialog.
     */
    public static AlertDialog showOKAndCancelDialog(Context context, String title, String message, String okBtnName, String cancelBtnName,
                                                    DialogInterface.OnClickListener okclick,
                                                    DialogInterface.OnClickListener cancelClick, DialogInterface.OnCancelListener cancelEvent, DialogInterface.OnDismissListener dismissEvent, int titleIcon) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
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
        return builder.show();
    }
    /**
     * Same flow as showOKAndCancelDialog, but the message is a CharSequence, so styled text such
     * as a Spanned keeps its formatting in the dialog body.
     */
    public static AlertDialog showOKAndCancelHtmlDialog(Context context, String title, CharSequence message, String okBtnName, String cancelBtnName,
                                                        DialogInterface.OnClickListener okclick,DialogInterface.OnClickListener cancelClick, DialogInterface.OnCancelListener cancelEvent, DialogInterface.OnDismissListener dismissEvent, int titleIcon) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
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
        return builder.show();
    }

    /**
     * Shows a single-button alert that the back key cannot cancel; tapping the button runs
     * okclick, which may be null, and then dismisses the dialog.
     */
    public static AlertDialog showOKDialog(Context context, String title, String message, String okBtnName,
                                           DialogInterface.OnClickListener okclick, int titleIcon) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        if (title != null) {
            builder.setTitle(title);
        }
        if (titleIcon > 0) {
            builder.setIcon(titleIcon);
        }
        builder.setMessage(message).setPositiveButton(okBtnName, okclick);
        builder.setCancelable(false);
        return builder.show();
    }
}
