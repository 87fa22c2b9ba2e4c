/*
 * Wraps AlertDialog.Builder in a fluent builder that adds a dialog type. Title, message and button
 * calls pass straight through to the inner builder. create() then adds the icon, and a default
 * title if none was set, according to the type.
 */
package cn.midaria.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框
 */
public class AlertDialogHelper {

    /**
     * 类型决定图标和默认标题：DEFAULT_TYPE 只有内容，TYPE_INFO 为“提示”，TYPE_WARNING 为“警告”
     */
    public static class AlertDialogBuilder {
        public static final int DEFAULT_TYPE = 0;
        public static final int TYPE_INFO = 1;
        public static final int TYPE_WARNING = 2;

        private final Context context;
        private final AlertDialog.Builder builder;
        /**
         * Any value other than TYPE_INFO or TYPE_WARNING gets no icon and no default title, the
         * same as DEFAULT_TYPE.
         */
        private int type = DEFAULT_TYPE;
        /**
         * Records that the caller set a title explicitly, so create() keeps it instead of putting
         * in the type's default.
         */
        private boolean hasTitle;

        public AlertDialogBuilder(Context context) {
            this.context = context;
            this.builder = new AlertDialog.Builder(context);
        }

        public AlertDialogBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public AlertDialogBuilder setTitle(String title) {
            builder.setTitle(title);
            hasTitle = true;
            return this;
        }

        public AlertDialogBuilder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        public AlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        /**
         * Resolves the string resource through the stored context and reuses the String overload.
         */
        public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public AlertDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        /**
         * Type is applied only here, so setType may be called before or after setTitle. Example:
         * TYPE_WARNING with no setTitle gives the alert icon and the title "警告"; with
         * setTitle("A") the title stays "A".
         */
        public Dialog create() {
            if (type == TYPE_INFO) {
                builder.setIcon(android.R.drawable.ic_dialog_info);
                if (!hasTitle) {
                    builder.setTitle("提示");
                }
            } else if (type == TYPE_WARNING) {
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                if (!hasTitle) {
                    builder.setTitle("警告");
                }
            }
            return builder.create();
        }
    }
}
