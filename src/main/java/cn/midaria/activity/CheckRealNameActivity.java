/*
 * Runs the real-name certification form (name, ID number and an ID photo), prefilled from the
 * server and submitted back. onCreate records whether the caller passed the sign-up marker, then
 * starts loadConfig for the upload token and loadRealName. loadRealName stores the current status,
 * the raw ID number and the photo pair, then calls fillForm to show them with the ID masked. The
 * ID watcher copies text only while that field has focus, so the masked text written by fillForm
 * does not replace the raw number held in idCard. Submit checks the name, rejects emoji, checks
 * the ID's presence and format and the photo pair, then sends them with the session user id and
 * the loaded status.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.api.BaseCallback;
import cn.midaria.bean.BaseResponse;
import cn.midaria.bean.response.ConfigResponse;
import cn.midaria.bean.response.RealNameResponse;
import cn.midaria.bean.response.SubmitRealNameResponse;
import cn.midaria.util.BitmapUtil;
import cn.midaria.util.DensityUtil;
import cn.midaria.util.EmojiDetector;
import cn.midaria.util.EventTracker;
import cn.midaria.util.FileUploader;
import cn.midaria.util.ImageLoader2;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.Logger;
import cn.midaria.util.StringMasker;
import cn.midaria.util.StringUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.util.imagecropper.ImageCropHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckRealNameActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Intent extra key; when it holds FROM_SIGN_UP, onCreate sets fromSignUp.
	 */
	public static final String EXTRA_FROM = "key_from";
	public static final String FROM_SIGN_UP = "value_from_sign_up";
	private EditText idCardEdit;
	private EditText realNameEdit;
	private ImageView photoView;
	private Button submitButton;
	private TextView tipsView;
	private TextView reasonView;

	/**
	 * Check status from loadRealName, sent back unchanged with the submit request; it stays empty
	 * if loading failed.
	 */
	private String status = "";
	private String uploadToken = "";
	private String photoUrl = "";
	private String photoData = "";
	/**
	 * Raw ID number from the server or from typing; fillForm's masked display text is kept out of
	 * it by the focus check in the watcher.
	 */
	private String idCard = "";
	private String realName = "";
	private boolean fromSignUp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Read before super.onCreate so the flag is already set before any base-class setup runs.
		if (FROM_SIGN_UP
				.equals(getIntent().getStringExtra(EXTRA_FROM))) {
			fromSignUp = true;
		}
		super.onCreate(savedInstanceState);
		loadConfig();
		loadRealName();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissLoading();
		ImageCropHelper.release();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_check_real_name;
	}

	@Override
	protected int getToolbarId() {
		return R.id.toolbar;
	}

	@Override
	protected void inflateView() {
		realNameEdit = (EditText) findViewById(R.id.edt_real_name);
		idCardEdit = (EditText) findViewById(R.id.edt_id_card);
		photoView = (ImageView) findViewById(R.id.iv_photo);
		submitButton = (Button) findViewById(R.id.btn_submit);
		tipsView = (TextView) findViewById(R.id.tv_tips);
		reasonView = (TextView) findViewById(R.id.tv_reason);
	}

	@Override
	protected void onViewCreated() {
		photoView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		// Tips start hidden; fillForm decides their visibility per status.
		tipsView.setVisibility(View.GONE);

		idCardEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// fillForm's setText fires this watcher too, but the field is not focused then.
				// This keeps the masked display value out of idCard, so the unmasked number loaded
				// in loadRealName is what gets submitted.
				if (idCardEdit.isFocused()) {
					idCard = s.toString();
				}
			}
		});

		realNameEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Unlike the ID watcher, this one copies on every change, including fillForm's
				// setText.
				realName = s.toString();
			}
		});

		// 设置注意项颜色
		String text = getString(R.string.tips_please_upload_ID_card_suffix);
		// Colours the whole suffix string blue and appends it after whatever text tipsView already
		// holds.
		SpannableString spannableString = new SpannableString(text);

		spannableString.setSpan(new ForegroundColorSpan(getResources()
				.getColor(R.color.color_midaria_blue)), 0, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tipsView.append(spannableString);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit: {
			// Checks run in order: name present, name free of emoji, ID present, ID format valid,
			// both photo values present. Only the first failure is reported.
			String code = idCard;
			String name = realName;
			if (StringUtil.isEmpty(name)) {
				ToastUtil
						.show(this,
								R.string.prompt_please_input_your_real_name);
			} else if (EmojiDetector.containsEmoji(name)) {
				ToastUtil.show(this, "暂不支持表情，请删除后重试");
			} else if (StringUtil.isEmpty(code)) {
				ToastUtil.show(this,
						R.string.prompt_please_input_your_ID);
			} else if (!StringUtil.isIdCardNumber(code)) {
				ToastUtil.show(this,
						R.string.prompt_illegal_ID);
			} else if (StringUtil.isEmpty(photoUrl)
					|| StringUtil.isEmpty(photoData)) {
				ToastUtil.show(this,
						R.string.prompt_please_take_a_pic);
			} else {
				submit(name, code);
				// The event is logged as soon as the request is started, before its result is
				// known.
				EventTracker.onEvent(
						CheckRealNameActivity.this,
						"evt_certification_realname");
			}
			break;
		}
		case R.id.iv_photo:
			// The chosen image comes back through onActivityResult.
			IntentHelper.pickPic(this, false, true);
			break;
		}
	}

	/**
	 * 填写实名认证信息
	 */
	private void fillForm(RealNameResponse info) {

		// A null response leaves every view unchanged.
		if (info != null) {
			// 设置身份证号（部分隐藏）
			if (!StringUtil.isEmpty(info.getIdCard())) {
				// Only the displayed value is masked, by passing 6 and 14 to StringMasker; idCard
				// keeps the full number.
				idCardEdit
						.setText(StringMasker.maskString(
								StringUtil.nullToEmpty(info.getIdCard()), 6, 14));
			} else {
				idCardEdit.setText("");
			}
			realNameEdit.setText(StringUtil.nullToEmpty(info.getName()));
			// 初始化图片
			ImageLoader2.display(
					ImageLoader2.resizeUrl(StringUtil
							.nullToEmpty(info.getFidCardImg()), DensityUtil
							.dip2px(this, 172.0f),
							DensityUtil.dip2px(this, 135.0f)),
					photoView, R.drawable.placeholder_in_real_name,
					R.drawable.placeholder_in_real_name);
			// 根据认证状态设置表单是否可编辑
			String status = info.getCheckStatus();
			// "审核中" locks the form and shows the tips. "已通过" and "已冻结" lock it with the tips
			// INVISIBLE, so they keep their layout space. "未通过" reopens the form and shows the
			// rejection reason. "注册中" reopens it without a reason. Any other status leaves the
			// views untouched.
			if ("审核中".equals(status)) {
				idCardEdit.setEnabled(false);
				realNameEdit.setEnabled(false);
				photoView.setClickable(false);
				submitButton.setVisibility(View.GONE);
				tipsView.setVisibility(View.VISIBLE);
				reasonView.setVisibility(View.GONE);
			} else if ("已通过".equals(status) || "已冻结".equals(status)) {
				idCardEdit.setEnabled(false);
				realNameEdit.setEnabled(false);
				photoView.setClickable(false);
				submitButton.setVisibility(View.GONE);
				tipsView.setVisibility(View.INVISIBLE);
				reasonView.setVisibility(View.GONE);
			} else if ("未通过".equals(status)) {
				idCardEdit.setEnabled(true);
				realNameEdit.setEnabled(true);
				photoView.setClickable(true);
				submitButton.setVisibility(View.VISIBLE);
				tipsView.setVisibility(View.VISIBLE);
				reasonView.setVisibility(View.VISIBLE);
				// Falls back to the default reason text when the server gives none, then formats
				// the result into the prefix string.
				String reason = StringUtil.defaultIfEmpty(info.getReason(),
						getString(R.string.default_reason_at_no_passed));
				reasonView.setText(getString(
						R.string.reason_at_no_passed_prefix, reason));
			} else if ("注册中".equals(status)) {
				idCardEdit.setEnabled(true);
				realNameEdit.setEnabled(true);
				photoView.setClickable(true);
				submitButton.setVisibility(View.VISIBLE);
				tipsView.setVisibility(View.VISIBLE);
				reasonView.setVisibility(View.GONE);
			}
		}

	}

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
		fileUploader.setCallback(new RealNameUploadCallback(this));
		fileUploader.upload(path, "upload", uploadToken, params);
	}

	// 上传图片回调接口
	private static class RealNameUploadCallback implements
			FileUploader.UploadCallback {

		/**
		 * Held weakly so that a pending upload does not keep a destroyed activity alive; once the
		 * reference is cleared, results are dropped without a message.
		 */
		WeakReference<CheckRealNameActivity> activityRef;

		public RealNameUploadCallback(CheckRealNameActivity activity) {
			activityRef = new WeakReference<CheckRealNameActivity>(activity);
		}

		@Override
		public void onFailure(String error) {
			CheckRealNameActivity activity = activityRef.get();
			if (activity != null) {
				activity.dismissLoading();
				ToastUtil.show(activity,
						R.string.upload_failed);
			}
		}

		@Override
		public void onSuccess(String result) {
			CheckRealNameActivity activity = activityRef.get();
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

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onProgress(long total) {
		}
	}

	private void loadRealName() {
		// Each of the three callbacks below dismisses this loading dialog.
		showLoading();
		HashMap<String, String> params = new HashMap<String, String>();
		MyApplication.getDataManager()
				.findUserInfo(this, params, new BaseCallback() {

					@Override
					public void onSuccess(BaseResponse response) {
						dismissLoading();
						RealNameResponse realNameResponse = (RealNameResponse) response;
						// status and idCard take the server values as they are, while both photo
						// values are normalised to empty strings so the emptiness checks in
						// onClick behave the same for missing data.
						status = realNameResponse.getCheckStatus();
						idCard = realNameResponse.getIdCard();
						photoUrl = StringUtil.nullToEmpty(realNameResponse.getIdCardImg());
						photoData = StringUtil.nullToEmpty(realNameResponse.getFidCardImg());
						fillForm(realNameResponse);
					}

					@Override
					public void showNetworkError(String title,
							String description) {
						dismissLoading();
					}

					@Override
					public void showErrorMessage(BaseResponse response) {
						dismissLoading();
					}

				}, RealNameResponse.class);
	}

	/**
	 * name and code are the values onClick has already checked.
	 */
	private void submit(String name, String code) {
		showLoading();

		Map<String, String> params = new HashMap<>();
		params.put("idCard", code); // 身份证号码
		params.put("name", name); // 真实姓名
		params.put("idCardImg", photoUrl); // 身份证照片
		params.put("fidCardImg", photoData);
		// The customer id is read from the current session at submit time.
		String userId = UserSession.getInstance().getUserId();
		params.put("customerId", userId); // 用户编号
		// Sends back the status from the last load, or an empty string if loading failed.
		params.put("status", status);
		MyApplication.getDataManager()
				.registerTwoDfs(this, params, new BaseCallback() {

					@Override
					public void onSuccess(BaseResponse response) {
						dismissLoading();
						SubmitRealNameResponse submitRealNameResponse = (SubmitRealNameResponse) response;
						ToastUtil
								.show(CheckRealNameActivity.this,
										R.string.prompt_for_submit_successfully);
						// finish is called first, then verify is called with this activity as its
						// context.
						finish();
						MyApplication.getDataManager()
								.verify(CheckRealNameActivity.this);
					}

					@Override
					public void showNetworkError(String title,
							String description) {
						dismissLoading();
						CheckRealNameActivity.this.showNetworkError(CheckRealNameActivity.this);
					}

					@Override
					public void showErrorMessage(BaseResponse response) {
						dismissLoading();
						// Shows the message from the server's response header.
						ToastUtil.show(
								CheckRealNameActivity.this,
								response.getHeader().getMessage());
					}
				}, SubmitRealNameResponse.class);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result with request code 100 is handled. A null intent or a missing
		// "key_result_uri" extra throws inside the try block and is reported as a crop failure.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			try {
				String path = ((Uri) data
						.getParcelableExtra("key_result_uri"))
						.getEncodedPath();
				// The upload starts before the local preview is decoded, so the preview appears
				// even if the upload later fails.
				uploadImage(path);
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
