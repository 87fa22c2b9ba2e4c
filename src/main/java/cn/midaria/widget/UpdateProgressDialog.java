/*
 * A download-progress dialog built through its nested builder. The setters store the title and the
 * cancel button's text and listener, create() inflates the layout and applies them, and
 * setProgress then drives the bar and the percent label. The builder keeps the views it found in
 * create(), so setProgress must be called on the same builder after create(), and a second
 * create() points it at the newest dialog. The dialog is made non-cancelable, so closing it is
 * left to the cancel listener or the caller.
 */
package cn.midaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.midaria.R;

/**
 * 下载文件的对话框
 *
 */
public class UpdateProgressDialog extends Dialog {

    public UpdateProgressDialog(Context context) {
        super(context);
    }

    public UpdateProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    protected UpdateProgressDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class UpdateProgressDialogBuilder {
        private Context context;

        private String title;

        private String message;

        private String cancelText;

        /**
         * OnClickListener here resolves to DialogInterface's listener type through Dialog; it
         * receives the dialog and BUTTON_NEGATIVE.
         */
        private OnClickListener cancelListener;

        private TextView percentText;

        private ProgressBar progressBar;

        public UpdateProgressDialogBuilder(Context context) {
            this.context = context;
        }

        public UpdateProgressDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public UpdateProgressDialogBuilder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public UpdateProgressDialogBuilder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public UpdateProgressDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public UpdateProgressDialogBuilder setView(View v) {
            return this;
        }

        public UpdateProgressDialogBuilder setCancelButton(int cancelText, OnClickListener listener) {
            this.cancelText = (String) context.getText(cancelText);
            this.cancelListener = listener;
            return this;
        }

        public UpdateProgressDialogBuilder setCancelButton(String cancelText, OnClickListener listener) {
            this.cancelText = cancelText;
            this.cancelListener = listener;
            return this;
        }

        /**
         * Example: 42 sets the bar to 42 and the label to "42%". Both views are assigned only in
         * create(), so calling this earlier throws NullPointerException.
         */
        public void setProgress(int progress) {
            progressBar.setProgress(progress);
            percentText.setText(progress + "%");
        }


        public UpdateProgressDialog create() {
            final UpdateProgressDialog dialog;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new UpdateProgressDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.update_progress_dialog, null);

            dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // A null or empty title falls back to the fixed default caption.
            if (!TextUtils.isEmpty(title)) {
                ((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
            } else {
                ((TextView) layout.findViewById(R.id.dialog_title)).setText("提示");
            }
            percentText = ((TextView) layout.findViewById(R.id.percent));
            percentText.setText("0%");
            progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
            progressBar.setProgress(0);

            // Without cancel text the button is hidden; with text but no listener it is shown, yet
            // clicking it does nothing.
            if (cancelText != null) {
                TextView btnCancel = ((TextView) layout.findViewById(R.id.dialog_cancel));
                btnCancel.setText(cancelText);
                if (cancelListener != null) {
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The click does not dismiss the dialog by itself, so the listener has
                            // to close it if that is wanted.
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
            }
            Window window = dialog.getWindow();
            // 设置布局
            window.setGravity(Gravity.CENTER);
            // The minimum width is 80% of the visible display frame reported for the dialog's
            // decor view; for example, a width of 1080 px gives 864.
            Rect display = new Rect();
            dialog.getWindow().getDecorView().getWindowVisibleDisplayFrame(display);
            layout.setMinimumWidth((int) (display.width() * 0.8f));
            dialog.setContentView(layout);
            // Back presses and outside touches no longer close the dialog, so the download view
            // stays up until code dismisses it.
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
