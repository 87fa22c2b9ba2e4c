/*
 * Builds a rounded white alert dialog in code, with an optional title, an optional message and up
 * to two buttons side by side. builder() creates all the views and a new Dialog, so it must be
 * called before any setter or show(), because those use the fields it fills in. Every part starts
 * hidden and becomes visible only when its setter is called. Each button runs the caller's
 * listener and then dismisses the dialog.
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
import android.widget.TextView;

/**
 * 仿iOS的提示对话框：标题、内容，左边positive按钮、右边negative按钮，点击后执行监听并关闭
 */
public class IOSAlertDialog {
    private Context context;
    /**
     * Replaced on every builder() call, so each build starts from hidden, empty views.
     */
    private Dialog dialog;
    private TextView title;
    private TextView message;
    private Button positive;
    private Button negative;

    public IOSAlertDialog(Context context) {
        this.context = context;
    }

    /** 创建对话框，每次显示前调用 */
    public IOSAlertDialog builder() {
        // Pixel sizes are the dp value times density; for example, 270dp at density 2 gives a
        // minimum width of 540px.
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setMinimumWidth((int) (270 * dp));
        root.setPadding(0, (int) (16 * dp), 0, 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * dp);
        root.setBackground(bg);
        title = text(root, 18, 0xFF222222, dp);
        message = text(root, 15, 0xFF555555, dp);

        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        // A 1px-high divider separates the texts from the button row.
        root.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        LinearLayout buttons = new LinearLayout(context);
        // Positive is added first, so it sits on the left; the two buttons share the row width
        // through equal weights.
        positive = button(buttons);
        negative = button(buttons);
        root.addView(buttons);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        // A transparent window background lets the rounded GradientDrawable corners show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return this;
    }

    private TextView text(LinearLayout root, int size, int color, float dp) {
        TextView tv = new TextView(context);
        tv.setTextSize(size);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding((int) (16 * dp), 0, (int) (16 * dp), (int) (12 * dp));
        // Starts GONE, so an unset title or message takes no space.
        tv.setVisibility(View.GONE);
        root.addView(tv);
        return tv;
    }

    private Button button(LinearLayout buttons) {
        Button b = new Button(context);
        b.setTextSize(16);
        b.setTextColor(0xFF007AFF);
        b.setBackgroundColor(Color.TRANSPARENT);
        b.setVisibility(View.GONE);
        // Width 0 with weight 1 makes visible buttons split the row evenly; a GONE button gives
        // its share to the other one.
        buttons.addView(b, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return b;
    }

    public IOSAlertDialog setTitle(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public IOSAlertDialog setMessage(CharSequence text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
        return this;
    }

    public IOSAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(positive, text, listener);
    }

    public IOSAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(negative, text, listener);
    }

    /**
     * Wraps the caller's listener so that the dialog is dismissed after it runs; a null listener
     * still dismisses.
     */
    private IOSAlertDialog setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
