/*
 * Fills two independent NumberPickers with setPicker, preselects items with setSelectOptions, and
 * reports the chosen indices when the submit button is tapped. setPicker must run first, because
 * setValue is limited to the range that setPicker sets. Dismissing the window sets the host
 * window's alpha back to full.
 */
package cn.midaria.app.activity.user;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.midaria.R;

/**
 * 车牌所属地区选择弹框：省份简称一列、字母一列，点“确定”回调所选的位置
 */
public class SelectProvincesPopupWindow extends PopupWindow implements View.OnClickListener {
	private NumberPicker mOptions1, mOptions2;
	private TextView mLabel1, mLabel2;
	private OnOptionsSelectListener optionsSelectListener;

	public SelectProvincesPopupWindow(final Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_select_provinces, null);
		mOptions1 = (NumberPicker) view.findViewById(R.id.psp_options1);
		mOptions2 = (NumberPicker) view.findViewById(R.id.psp_options2);
		mLabel1 = (TextView) view.findViewById(R.id.psp_label1);
		mLabel2 = (TextView) view.findViewById(R.id.psp_label2);
		view.findViewById(R.id.psp_submit).setOnClickListener(this);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.timepopwindow_anim_style);
		// 弹框关闭时恢复界面亮度
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// The window is only restored when the popup was built with an Activity context;
				// with any other context, nothing is reset.
				if (context instanceof Activity) {
					WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
					lp.alpha = 1.0f;
					((Activity) context).getWindow().setAttributes(lp);
				}
			}
		});
	}

	/** 设置两列的选项，两列互不联动 */
	public void setPicker(String[] options1Items, String[] options2Items, boolean linkage) {
		// The linkage flag is ignored, and neither column updates the other.
		setItems(mOptions1, options1Items);
		setItems(mOptions2, options2Items);
	}

	private void setItems(NumberPicker picker, String[] items) {
		// Clearing the old labels first stops the picker from indexing the previous array with the
		// new range, e.g. a 26-item array read with a new max of 30.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(items.length - 1);
		picker.setDisplayedValues(items);
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so
		// values are chosen by scrolling, not typing.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
	}

	/** 每列后面的单位文字 */
	public void setLabels(String label1, String label2, String label3) {
		// label3 is ignored because only two columns exist.
		mLabel1.setText(label1);
		mLabel2.setText(label2);
	}

	/** 默认选中的位置 */
	public void setSelectOptions(int option1, int option2, int option3) {
		// option3 is ignored. Calling this before setPicker applies the values to the old range.
		mOptions1.setValue(option1);
		mOptions2.setValue(option2);
	}

	public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
		this.optionsSelectListener = optionsSelectListener;
	}

	@Override
	public void onClick(View v) {
		if (optionsSelectListener != null) {
			// The minimum is 0, so getValue is the array index: picking the third item and the
			// first item reports (2, 0, 0). The third value is always 0.
			optionsSelectListener.onOptionsSelect(mOptions1.getValue(), mOptions2.getValue(), 0);
		}
		dismiss();
	}

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}
}
