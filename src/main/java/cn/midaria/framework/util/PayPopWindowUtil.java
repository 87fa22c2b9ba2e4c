/*
 * Shows a payment popup anchored at the bottom of an activity, displaying an amount and letting
 * the user pick one of two payment methods. While the popup is open the activity window is dimmed
 * to 0.7 alpha, and the close button, the back key and confirm each restore it to 1 before
 * dismissing. The chosen method lives in the static payType and the confirm callback in a static
 * listener, so setOnPayListener must be called before confirm is tapped for anything beyond
 * closing to happen.
 */
package cn.midaria.framework.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.midaria.R;

import java.math.BigDecimal;

/**
 * 支付界面
 * 
 * 
 */
public class PayPopWindowUtil {
	/**
	 * Selects how the amount is formatted: TOTAL_INTEGER truncates to a whole number, TOTAL_FLOAT
	 * prints a float.
	 */
	public static final int TOTAL_INTEGER = 0;
	public static final int TOTAL_FLOAT = 1;
	/**
	 * One listener is shared by every popup; setting a new one replaces the previous one.
	 */
	private static OnPayListener onPayListener;

	public static void setOnPayListener(OnPayListener payListener) {
		onPayListener = payListener;
	}

	/**
	 * 1 or 2 for the selected method; public and static so code outside the popup can read it.
	 */
	public static int payType = 1;

	@SuppressLint("NewApi")
	public static void showPopupWindos(final Activity activity,View v, BigDecimal total, int totalType) {

		// Reset on each show so a choice made in an earlier popup does not carry over.
		payType = 1;
		
		View contentView = LayoutInflater.from(activity).inflate(R.layout.activity_payment, null);
		
		// The final true makes the popup focusable, which lets the content view receive the back
		// key handled below.
		final PopupWindow popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		//支付金额
		TextView mTotal = (TextView) contentView.findViewById(R.id.textView22);
		final WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// For a total of 12.99, TOTAL_INTEGER shows "12元" and TOTAL_FLOAT shows "12.99元"; any
		// other totalType leaves the layout's text unchanged.
		if(totalType == TOTAL_INTEGER){
			mTotal.setText(new StringBuilder().append(total.intValue()).append("元").toString());
		}else if(totalType == TOTAL_FLOAT){
			mTotal.setText(new StringBuilder().append(total.floatValue()).append("元").toString());
		}
		//支付方式二
		final ImageView payMethod2Button = (ImageView) contentView.findViewById(R.id.button3);

		// lp is the window's attribute object, captured by every close path so each can set alpha
		// back to 1.
		lp.alpha = 0.7f;
		activity.getWindow().setAttributes(lp);

		//关闭
		ImageView closeButton = (ImageView) contentView.findViewById(R.id.ImageView1);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
				popupWindow.dismiss();
			}
		});
		//支付方式一
		final ImageView payMethod1Button = (ImageView) contentView.findViewById(R.id.button1);
		payMethod1Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Swaps the two images so the selected method shows the _s drawable and the other
				// the _u drawable.
				payType = 1;
				payMethod1Button.setImageResource(R.drawable.sel_pay_treasur_s);
				payMethod2Button.setImageResource(R.drawable.sel_pay_treasur_u);
			}
		});
		
		payMethod2Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				payType = 2;
				payMethod1Button.setImageResource(R.drawable.sel_pay_treasur_u);
				payMethod2Button.setImageResource(R.drawable.sel_pay_treasur_s);
			}
		});
		
		//确认支付
		Button confirmButton = (Button) contentView.findViewById(R.id.button2);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// "canClick" is saved as "false" only when a listener exists; the popup closes
				// either way.
				if(onPayListener != null){
					onPayListener.onpay();
					SPUtils.put(activity, "canClick", "false");
				}
				lp.alpha = 1f;
				activity.getWindow().setAttributes(lp);
				popupWindow.dismiss();
			}
		});

		contentView.setFocusable(true);
		popupWindow.setTouchable(true);
		contentView.setFocusableInTouchMode(true);
		contentView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Back is consumed on any key action, undoing the dim and closing the popup; other
				// keys pass through.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					lp.alpha = 1f;
					activity.getWindow().setAttributes(lp);
					popupWindow.dismiss();
					return true;
				}

				return false;
			}
		});

		popupWindow.showAtLocation(v,Gravity.BOTTOM, 0, 0);
	}

	public interface OnPayListener{
		public void onpay();
	}

	
}
