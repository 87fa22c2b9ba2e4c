/*
 * A modal loading indicator whose nested builder inflates the loading layout, sets a fixed
 * caption, and passes the image's frame animation to a static field that show() starts and
 * dismiss() stops. Because that field is static, each create() replaces the animation for every
 * instance, so show() and dismiss() act on the image of the most recently built dialog. create()
 * must run at least once before either of them is called. Clicks routed to onClick go to whichever
 * cancel listener was registered last.
 */
package cn.midaria.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;

public class LoadingDialog extends Dialog implements View.OnClickListener {

    private static AnimationDrawable frameAnimation;
    private DialogInterface.OnCancelListener cancelListener;

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_router);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, R.style.dialog_router);
    }


    @Override
    public void show() {
        super.show();
        frameAnimation.start();
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
        // Stopping sits outside the isShowing check, so the animation halts even when the window
        // was already gone.
        frameAnimation.stop();
    }


    public void setMessage(CharSequence message) {
    }

    @Override
    public void onClick(View view) {
        if (cancelListener != null) {
            cancelListener.onCancel(this);
        }
    }


    /**
     * A copy of the listener is kept because onClick calls it directly, and the superclass still
     * gets it so normal cancellation, such as the back key, reaches it too.
     */
    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
        this.cancelListener = listener;
    }

    public static class LoadingDialogBuilder {
        private Context context;
        private ImageView loadingImage;

        public LoadingDialogBuilder(Context context) {
            this.context = context;
        }

        public LoadingDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LoadingDialog dialog = new LoadingDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_loading, null);
            dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The inner container is switched to wrap its content, so the visible box stays
            // compact inside the full-width root.
            layout.findViewById(R.id.ll_dialog).setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            loadingImage = ((ImageView) layout.findViewById(R.id.iv_loading));
            loadingImage.setImageResource(R.drawable.loading);
            ((TextView) layout.findViewById(R.id.tv_message)).setText("加载中...");
            // The cast holds only when the loading drawable resource is an animation list; any
            // other drawable makes this line throw ClassCastException.
            LoadingDialog.frameAnimation = (AnimationDrawable) loadingImage.getDrawable();

            dialog.getWindow().setGravity(Gravity.CENTER);

            dialog.setContentView(layout);

            return dialog;
        }
    }
}
