/*
 * Wraps an AlertDialog.Builder so a confirm dialog can be set up through chained setters. show()
 * then builds and displays the dialog and keeps it, so that dismiss() can close it. Each button
 * setter replaces the positive or negative button on the shared builder, so the last call for a
 * side wins. Callbacks receive this wrapper rather than the dialog, which lets them call
 * dismiss().
 */
package com.quanolio.weicai.widget;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

public class ConfirmDialogBuilder {

    private final AlertDialog.Builder builder;
    /**
     * Null until show() runs, and dismiss() depends on it.
     */
    private AlertDialog dialog;

    private String positiveText = "确认";
    private String negativeText = "取消";

    public interface ButtonCallback{
        void onAction(ConfirmDialogBuilder dialog);
    }

    public ConfirmDialogBuilder(@NonNull AppCompatActivity activity) {
        builder = new AlertDialog.Builder(activity);
        // A default positive button that only closes the dialog; any later positive setter
        // replaces it.
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public ConfirmDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ConfirmDialogBuilder setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    /**
     * The new label affects only positive buttons set after this call. The default button from the
     * constructor keeps the label it was given.
     */
    public ConfirmDialogBuilder setPositiveText(String text) {
        positiveText = text;
        return this;
    }

    /**
     * 按下取消按钮时关闭对话框
     */
    public ConfirmDialogBuilder setNegativeDismiss(){
        // The negative label is always negativeText, which no setter changes. Unless this method
        // or setNegativeCallback is called, the dialog has no negative button.
        this.builder.setNegativeButton(this.negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfirmDialogBuilder.this.dismiss();
            }
        });
        return this;
    }

    /**
     * 按下确认按钮时关闭对话框
     */
    public ConfirmDialogBuilder setPositiveDismiss(){
        this.builder.setPositiveButton(this.positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfirmDialogBuilder.this.dismiss();
            }
        });
        return this;
    }

    public ConfirmDialogBuilder setPositiveCallback(final ButtonCallback callback){
        // A null callback leaves the current positive button in place.
        if(callback != null) {
            this.builder.setPositiveButton(this.positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onAction(ConfirmDialogBuilder.this);
                }
            });
        }
        return this;
    }

    public ConfirmDialogBuilder setNegativeCallback(final ButtonCallback callback){
        if(callback != null) {
            this.builder.setNegativeButton(this.negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onAction(ConfirmDialogBuilder.this);
                }
            });
        }
        return this;
    }

    public ConfirmDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener){
        this.builder.setOnDismissListener(listener);
        return this;
    }

    public ConfirmDialogBuilder setCancelable(boolean cancelable){
        this.builder.setCancelable(cancelable);
        return this;
    }

    public void show(){
        // Each call builds and shows a new dialog from the builder's current settings and
        // overwrites the stored reference.
        dialog = this.builder.show();
    }

    public void dismiss(){
        // Must come after show(), and it closes only the dialog shown most recently.
        this.dialog.dismiss();
    }
}
