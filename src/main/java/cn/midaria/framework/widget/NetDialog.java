/*
 * Builds a rounded white dialog in code with an optional spinner, an optional text and up to two
 * buttons. Everything starts hidden; the add* methods reveal each part, so a caller turns one
 * dialog into a spinner, a message or a prompt. Clicks only run the listeners the caller sets; the
 * buttons never dismiss the dialog themselves, so a listener must call close() when the dialog
 * should go away.
 */
package cn.midaria.framework.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 网络请求对话框：等待进度条、提示内容及确定、取消按钮，按需显示
 */
public class NetDialog extends Dialog {
    private ProgressBar processBar;
    private TextView content;
    private Button confirm;
    private Button cancel;

    public NetDialog(Context context) {
        super(context);
        // Has to run before setContentView below, because window features cannot be requested
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        // Sizes are in dp times density; for example, a 240dp minimum width at density 3 is 720px.
        root.setMinimumWidth((int) (240 * dp));
        root.setPadding((int) (20 * dp), (int) (20 * dp), (int) (20 * dp), (int) (12 * dp));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * dp);
        root.setBackground(bg);

        processBar = new ProgressBar(context);
        processBar.setVisibility(View.GONE);
        root.addView(processBar);
        content = new TextView(context);
        content.setTextColor(0xFF333333);
        content.setTextSize(16);
        content.setGravity(Gravity.CENTER);
        content.setPadding(0, (int) (8 * dp), 0, (int) (8 * dp));
        content.setVisibility(View.GONE);
        root.addView(content);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        confirm = button(context);
        cancel = button(context);
        // Width 0 with weight 1 gives each visible button half the row, and a lone visible button
        // the whole row.
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // A transparent window background lets the rounded corners of the root background show
        // through.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shared by confirm and cancel so both buttons look the same; like every other part, they
     * start GONE.
     */
    private static Button button(Context context) {
        Button b = new Button(context);
        b.setTextColor(0xFF2BB673);
        b.setTextSize(16);
        b.setBackgroundColor(Color.TRANSPARENT);
        b.setVisibility(View.GONE);
        return b;
    }

    /** 设置提示内容 */
    public void addContent(String text) {
        content.setText(text);
        content.setVisibility(View.VISIBLE);
    }

    /** 显示等待进度条 */
    public void addProcessBar() {
        processBar.setVisibility(View.VISIBLE);
    }

    /** 点击对话框外部是否关闭 */
    public void isTouchDismiss(boolean dismiss) {
        // Passes the flag straight to Dialog.setCanceledOnTouchOutside, so true closes the dialog
        // when a touch lands outside it.
        setCanceledOnTouchOutside(dismiss);
    }

    /** 显示确定按钮 */
    public void addConfirmButton(String text) {
        confirm.setText(text);
        confirm.setVisibility(View.VISIBLE);
    }

    /** 显示取消按钮 */
    public void addCancelButton(String text) {
        cancel.setText(text);
        cancel.setVisibility(View.VISIBLE);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        confirm.setOnClickListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
    }

    /** 关闭对话框 */
    public void close() {
        dismiss();
    }
}
