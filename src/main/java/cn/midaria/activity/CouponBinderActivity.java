/*
 * Binds a coupon by its serial number. The button reads the edit field, and validateInput rejects
 * an empty serial with a toast. bindCoupon then sends the serial through the data manager,
 * finishing the screen on success, or otherwise showing the network or server error and staying
 * open.
 */
package cn.midaria.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.api.BaseCallback;
import cn.midaria.bean.BaseResponse;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class CouponBinderActivity extends BaseActivity {
	private Button bindButton;
	private EditText serialNumberEdit;
	private String serialNumber = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_coupon_binder;
	}

	@Override
	protected int getToolbarId() {
		return R.id.toolbar;
	}

	@Override
	protected void inflateView() {
		super.inflateView();
		serialNumberEdit = (EditText) findViewById(R.id.edt_coupon_serial_number);
		bindButton = (Button) findViewById(R.id.btn_bind);
	}

	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		bindButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInput()) {
					bindCoupon();
				}
			}
		});
	}

	private boolean validateInput() {
		// Reads the view directly each time, since this screen keeps no text watcher.
		String serial = serialNumberEdit.getText().toString();
		if (StringUtil.isEmpty(serial)) {
			ToastUtil
					.show(this,
							R.string.hint_input_coupon_serial_number);
			return false;
		}
		return true;
	}

	// 绑定
	private void bindCoupon() {
		showLoading();
		Map<String, String> params = new HashMap<String, String>();
		String serial = serialNumberEdit.getText().toString();
		// Anything StringUtil.isEmpty treats as empty is replaced by an empty string before
		// sending.
		serial = StringUtil.isEmpty(serial) ? "" : serial;
		MyApplication.getDataManager()
				.bindNewCoupon(this, serial, new BaseCallback() {

					@Override
					public void onSuccess(BaseResponse response) {
						// The loading dialog shown before the request is hidden on every outcome.
						dismissLoading();
						ToastUtil
								.show(
										CouponBinderActivity.this,
										R.string.success_binding);
						finish();
					}

					@Override
					public void showNetworkError(String code,
							String description) {
						dismissLoading();
						CouponBinderActivity.this.showNetworkError(CouponBinderActivity.this);
					}

					@Override
					public void showErrorMessage(BaseResponse response) {
						dismissLoading();
						ToastUtil.show(
								CouponBinderActivity.this,
								response.getHeader().getMessage());
					}
				});
	}

}
