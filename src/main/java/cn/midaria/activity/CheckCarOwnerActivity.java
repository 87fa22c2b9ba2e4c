/*
 * Shows a vehicle-owner certification form with brand, plate number, car type and photo, prefills
 * it from the server and submits it. onCreate starts two independent requests: loadConfig stores
 * the upload token, and loadCarOwner fetches the saved record, seeds photoUrl and photoData, then
 * calls fillForm to write the views and lock or unlock them by status. Text watchers copy both
 * edit fields into carBrand and plateNumber, and validateInput and submit read those fields rather
 * than the views. Tapping the photo starts a pick; onActivityResult uploads the chosen file, and
 * the upload callback replaces photoUrl and photoData, which submit sends along with the checked
 * car type.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.api.BaseCallback;
import cn.midaria.bean.BaseResponse;
import cn.midaria.bean.CarOwnerInfo;
import cn.midaria.bean.response.ConfigResponse;
import cn.midaria.bean.response.OwnerInfoResponse;
import cn.midaria.bean.response.SubmitCarResponse;
import cn.midaria.util.BitmapUtil;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.FileUploader;
import cn.midaria.util.ImageLoader2;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.Logger;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.imagecropper.ImageCropHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 车主认证
public class CheckCarOwnerActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText carBrandEdit;
	private EditText plateNumberEdit;
	private RadioGroup carTypeGroup;
	private ImageView photoView;
	private Button submitButton;
	private TextView tipsView;
	private RadioButton gasRadio;
	private RadioButton electricRadio;
	private RadioButton mixedRadio;

	/**
	 * Token from loadConfig that is passed to every upload; it stays empty until that request
	 * succeeds, and a failed request leaves it empty.
	 */
	private String uploadToken = "";
	/**
	 * photoUrl and photoData travel as a pair: they come either from the saved record or from an
	 * upload response, and validateInput refuses to submit unless both are non-empty.
	 */
	private String photoUrl = "";
	private String photoData = "";

	/**
	 * Mirrors of the two edit fields, kept current by the text watchers. fillForm's setText calls
	 * also fire those watchers, so prefilled server values end up here too.
	 */
	private String carBrand = "";
	private String plateNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both requests are asynchronous and independent, so their callbacks may arrive in either
		// order.
		loadConfig();
		loadCarOwner();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hides a loading dialog that a pending request or upload may still have open when the
		// screen goes away.
		dismissLoading();
		ImageCropHelper.release();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_check_car_owner;
	}

	@Override
	protected int getToolbarId() {
		return R.id.toolbar;
	}

	@Override
	protected void inflateView() {
		carBrandEdit = (EditText) findViewById(R.id.edt_car_brand);
		plateNumberEdit = (EditText) findViewById(R.id.edt_plate_number);
		carTypeGroup = (RadioGroup) findViewById(R.id.rg_car_type);
		gasRadio = (RadioButton) findViewById(R.id.rb_ranyou);
		electricRadio = (RadioButton) findViewById(R.id.rb_diandong);
		mixedRadio = (RadioButton) findViewById(R.id.rb_hunhe);
		photoView = (ImageView) findViewById(R.id.iv_photo);
		submitButton = (Button) findViewById(R.id.btn_submit);
		tipsView = (TextView) findViewById(R.id.tv_tips);
	}

	@Override
	protected void onViewCreated() {
		photoView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Tips start hidden; fillForm shows them only for the statuses that need them.
		tipsView.setVisibility(View.GONE);

		carBrandEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged runs for typing and for programmatic setText alike, so this
				// field always matches the view.
				carBrand = s.toString();
			}
		});

		plateNumberEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				plateNumber = s.toString();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_submit:
			// Submits only when every required field passes; otherwise validateInput has already
			// shown a toast.
			if (validateInput()) {
				submit();
			}
			break;
		case R.id.iv_photo:
			// The picked image comes back through onActivityResult.
			IntentHelper.pickPic(this, false, true);
			break;
		}
	}

	// 验证必填项是否为空
	private boolean validateInput() {
		// Checks run in the order brand, plate number, photo, and only the first failure shows a
		// toast. For example, with both text fields empty, only the brand warning appears.
		String brand = carBrand;
		// 车牌号
		String plateNum = plateNumber;
		if (StringUtil.isEmpty(brand)) {
			ToastUtil.show(this, R.string.warning_input_car_brand);
		} else if (StringUtil.isEmpty(plateNum)) {
			ToastUtil.show(this, R.string.warning_input_plate_number);
		} else if (StringUtil.isEmpty(photoUrl)
				|| StringUtil.isEmpty(photoData)) {
			// The photo counts as missing if either the URL or the data value is empty.
			ToastUtil.show(this, R.string.prompt_please_take_a_pic);
		} else {
			return true;
		}
		return false;
	}

	// 填写资料
	private void fillForm(CarOwnerInfo carOwnerInfo) {
		// A null record leaves every view unchanged.
		if (carOwnerInfo != null) {
			// 车辆品牌
			carBrandEdit.setText(StringUtil.nullToEmpty(carOwnerInfo.getCarBrand()));
			// 车牌号
			plateNumberEdit.setText(StringUtil.nullToEmpty(carOwnerInfo.getCarNumber()));
			// 初始化图片
			ImageLoader2.display(
					ImageLoader2.resizeUrl(
							StringUtil.nullToEmpty(carOwnerInfo.getFicon()),
							DensityUtil.dip2px(this,
									200.0f),
							DensityUtil.dip2px(this,
									127.0f)),
					photoView, R.drawable.placeholder_in_car_owner,
					R.drawable.placeholder_in_car_owner);
			// 车辆类型（燃油，电动，混合）
			String carKind = StringUtil.nullToEmpty(carOwnerInfo.getCarType());
			// Keywords are tried in the order fuel, electric, hybrid, and the first hit wins. For
			// example, "油电混合" contains neither "燃油" nor "电动", so it selects the hybrid button. An
			// empty or unrecognised type falls back to the fuel button.
			if (carKind.contains("燃油")) {
				carTypeGroup.check(R.id.rb_ranyou);
			} else if (carKind.contains("电动")) {
				carTypeGroup.check(R.id.rb_diandong);
			} else if (carKind.contains("混")) {
				carTypeGroup.check(R.id.rb_hunhe);
			} else {
				// 默认燃油
				carTypeGroup.check(R.id.rb_ranyou);
			}
			// 根据认证状态设置表单是否可编辑
			String status = carOwnerInfo.getStatus();
			// "待认证" locks every input and hides submit but shows the tips. "完成认证" locks the form
			// and hides the tips. "认证不通过" and every other status, null included, reopen the form
			// for resubmission with the tips shown.
			if ("待认证".equals(status)) {
				carBrandEdit.setEnabled(false);
				plateNumberEdit.setEnabled(false);
				photoView.setClickable(false);
				setFormEnabled(false);
				submitButton.setVisibility(View.GONE);
				tipsView.setVisibility(View.VISIBLE);
			} else if ("完成认证".equals(status)) {
				carBrandEdit.setEnabled(false);
				plateNumberEdit.setEnabled(false);
				photoView.setClickable(false);
				setFormEnabled(false);
				submitButton.setVisibility(View.GONE);
				tipsView.setVisibility(View.GONE);
			} else if ("认证不通过".equals(status)) {
				carBrandEdit.setEnabled(true);
				plateNumberEdit.setEnabled(true);
				photoView.setClickable(true);
				setFormEnabled(true);
				submitButton.setVisibility(View.VISIBLE);
				tipsView.setVisibility(View.VISIBLE);
			} else {
				carBrandEdit.setEnabled(true);
				plateNumberEdit.setEnabled(true);
				photoView.setClickable(true);
				setFormEnabled(true);
				submitButton.setVisibility(View.VISIBLE);
				tipsView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void setFormEnabled(boolean isEnabled) {
		// ViewGroup.setEnabled does not reach child views, so each radio button is disabled
		// separately as well as the group.
		carTypeGroup.setEnabled(isEnabled);
		carTypeGroup.setClickable(isEnabled);
		gasRadio.setEnabled(isEnabled);
		electricRadio.setEnabled(isEnabled);
		mixedRadio.setEnabled(isEnabled);
	}

	// 请求上传token
	private void loadConfig() {
		// Network and server errors are ignored here, so uploadToken stays empty for any later
		// upload.
		MyApplication.getDataManager()
				.findUrl(this, null, new BaseCallback() {

					@Override
					public void onSuccess(BaseResponse response) {
						ConfigResponse configResponse = (ConfigResponse) response;
						uploadToken = configResponse.getToken();

					}

					@Override
					public void showNetworkError(String title,
							String description) {
					}

					@Override
					public void showErrorMessage(BaseResponse response) {
					}

				}, ConfigResponse.class);
	}

	/**
	 * 上传图片
	 * 
	 * @param path
	 *            图片路径
	 */
	private void uploadImage(String path) {
		// The loading dialog stays up until the upload callback's onSuccess or onFailure dismisses
		// it.
		showLoading();
		Map<String, String> params = new HashMap<String, String>();
		params.put("biz", "user");
		params.put("bizKey", "用户证件");
		FileUploader fileUploader = FileUploader.getInstance();
		// The callback is installed on the shared uploader right before each upload, so that
		// call's result comes back to this screen.
		fileUploader.setCallback(new CarOwnerUploadCallback(this));
		// The token is whatever loadConfig has stored so far, which is empty if it has not
		// returned yet.
		fileUploader.upload(path, "upload", uploadToken, params);
	}

	// 上传图片回调接口
	private static class CarOwnerUploadCallback implements
			cn.midaria.util.FileUploader.UploadCallback {

		/**
		 * Held weakly so that a pending upload does not keep a destroyed activity alive; once the
		 * reference is cleared, results are dropped without a message.
		 */
		WeakReference<CheckCarOwnerActivity> activityRef;

		public CarOwnerUploadCallback(CheckCarOwnerActivity activity) {
			activityRef = new WeakReference<CheckCarOwnerActivity>(activity);
		}

		@Override
		public void onFailure(String error) {
			CheckCarOwnerActivity activity = activityRef.get();
			if (activity != null) {
				activity.dismissLoading();
				ToastUtil.show(activity,
						R.string.upload_failed);
			}
		}

		@Override
		public void onSuccess(String result) {
			CheckCarOwnerActivity activity = activityRef.get();
			if (activity != null) {
				activity.dismissLoading();
				ToastUtil.show(activity,
						R.string.upload_sucessful);
				try {
					JSONObject obj = new JSONObject(result);
					// getString throws if a key is missing. If "url" is present and "data" is
					// absent, photoUrl has already been replaced while photoData keeps its old
					// value.
					activity.photoUrl = obj.getString("url");
					activity.photoData = obj.getString("data");
					Logger.debug("TAGA:" + activity.photoUrl + ","
							+ activity.photoData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Upload progress is not shown in either overload.
		 */
		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onProgress(long total) {
		}
	}

	private void loadCarOwner() {
		// Each of the three callbacks below dismisses this loading dialog.
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		MyApplication.getDataManager()
				.customerCarInfo(this, params, new BaseCallback() {

					@Override
					public void onSuccess(BaseResponse response) {
						dismissLoading();
						OwnerInfoResponse ownerInfoResponse = (OwnerInfoResponse) response;
						// The saved record's icon and ficon seed photoUrl and photoData, so an
						// unchanged photo still passes validateInput on resubmission.
						photoUrl = StringUtil.nullToEmpty(ownerInfoResponse.getCarOwnerInfo()
								.getIcon());
						photoData = StringUtil.nullToEmpty(ownerInfoResponse.getCarOwnerInfo()
								.getFicon());
						// 填写表单
						fillForm(ownerInfoResponse.getCarOwnerInfo());
					}

					@Override
					public void showNetworkError(String code,
							String description) {
						// Errors only hide the spinner, without any message.
						dismissLoading();
					}

					@Override
					public void showErrorMessage(BaseResponse response) {
						dismissLoading();
					}

				}, OwnerInfoResponse.class);
	}

	// 提交表单
	private void submit() {
		showLoading();
		// Stays empty when no radio button is checked, because getCheckedRadioButtonId then
		// returns -1 and matches no case.
		String carType = "";
		switch (carTypeGroup.getCheckedRadioButtonId()) {
		case R.id.rb_ranyou:
			carType = getResources().getString(R.string.ranyou);
			break;
		case R.id.rb_diandong:
			carType = getResources().getString(R.string.diandong);
			break;
		case R.id.rb_hunhe:
			carType = getResources().getString(R.string.hunhe);
			break;
		default:
			break;
		}

		Map<String, String> params = new HashMap<>();
		// Values come from the watcher-mirrored fields and the photo pair, not from the views
		// directly.
		params.put("carNumber", plateNumber); // 车牌号
		params.put("carType", carType); // 车辆类型
		params.put("icon", photoUrl); // 照片链接
		params.put("ficon", photoData);
		params.put("carBrand", carBrand); // 车辆品牌
		MyApplication.getDataManager()
				.certificateCustomerCarDfs(this, params, new BaseCallback() {
							@Override
							public void onSuccess(BaseResponse response) {
								dismissLoading();
								SubmitCarResponse r = (SubmitCarResponse) response;
								// If the header is not successful, the spinner is already closed
								// but the screen stays open and no toast is shown.
								if (r.getHeader().isSuccess()) {
									ToastUtil
											.show(CheckCarOwnerActivity.this,
													R.string.prompt_for_submit_successfully);
									finish();
								}
							}

							@Override
							public void showNetworkError(String code,
									String description) {
								dismissLoading();
								CheckCarOwnerActivity.this.showNetworkError(CheckCarOwnerActivity.this);
							}

							@Override
							public void showErrorMessage(BaseResponse response) {
								dismissLoading();
								// Shows the message from the server's response header.
								ToastUtil.show(
										CheckCarOwnerActivity.this,
										response.getHeader().getMessage());
							}
						}, SubmitCarResponse.class);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result with request code 100 is handled; any other result, including a
		// cancelled pick, is ignored.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// A null intent or a missing "key_result_uri" extra throws inside the try block and is
			// reported as a crop failure.
			try {
				String path = ((Uri) data
						.getParcelableExtra("key_result_uri"))
						.getEncodedPath();
				// The upload starts before the local preview is decoded, so the preview appears
				// even if the upload later fails.
				uploadImage(path);
				// Decodes at the view's current width to keep the preview bitmap close to its
				// displayed size.
				Bitmap bitmap = BitmapUtil.decodeBitmap(path,
						photoView.getWidth());
				photoView.setImageBitmap(bitmap);
			} catch (Exception e) {
				ToastUtil.show(this,
						R.string.crop_fail);
			}
		}
	}
}
