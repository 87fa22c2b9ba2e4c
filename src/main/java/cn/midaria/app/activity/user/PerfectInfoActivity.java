/*
 * Collects a user's real name, ID-card number and ID-card photo after registration and submits
 * them to the second registration step. On create it asks for the upload target URL and takes the
 * status and customer id from the intent, or from stored preferences when an applyType is already
 * saved; a saved applyType also switches the form into an editable or read-only mode and loads the
 * existing profile. Photos go from a bottom popup through the crop helper to UploadUtils, and a
 * successful upload sets idCardImage and isImageUploaded, which both submit buttons require.
 * Server replies arrive in handSuccess, keyed by request tag; the plain submit and skip paths end
 * in a login that saves the session and opens MainActivity.
 */
package cn.midaria.app.activity.user;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.midaria.R;
import cn.midaria.app.activity.MainActivity;
import cn.midaria.framework.SApplication;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.AsteriskEncryptUtil;
import cn.midaria.framework.util.L;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.UploadUtils;
import cn.midaria.framework.widget.IOSAlertDialog;
import cn.midaria.framework.widget.imagecropper.BitmapUtil;
import cn.midaria.framework.widget.imagecropper.CropHandler;
import cn.midaria.framework.widget.imagecropper.CropHelper;
import cn.midaria.framework.widget.imagecropper.CropParams;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectInfoActivity extends BaseActivity implements CropHandler,
		View.OnClickListener {
	private static final String URL_REGISTERTWO = "https://api.carshare.example/api/user/registerTwo.htm";

	/**
	 * Endpoint whose reply carries the file-upload target under map.uploadUrl; requested once in
	 * onCreate.
	 */
	private static final String URL_UPLOAD = "https://api.carshare.example/api/user/findUrl.htm";

	/**
	 * Both profile-fetch requests use this endpoint; only their tags differ, which selects how
	 * handSuccess fills the form.
	 */
	private static final String URL_FIND_USER_INFO = "https://api.carshare.example/api/user/findUserInfo.htm";

	private ImageView mImage;
	private TextView mUpload;
	private EditText mUserName;
	private EditText mIdCardNo;
	private Button mSkip, mComplete, mComplete1;
	private CropParams mCropParams;
	private ProgressBar mProgressBar;

	private String mPhoneNumber;
	private String mPassword;
	private String mCustomerId;
	private String mStatus;
	/**
	 * Image reference from the "data" field of the upload reply, sent as idCardImg; null until an
	 * upload succeeds.
	 */
	private String idCardImage;
	/**
	 * Filled from the "upload" reply and used as the target in onPhotoCropped; it stays null until
	 * that reply arrives.
	 */
	private String UploadUrl;
	private LinearLayout mIsHind;

	/**
	 * Message for the rejection dialog: the server's checkRemarks, or a default text when that is
	 * empty.
	 */
	private String CheckRemark;

	/**
	 * Static handle to the newest instance, assigned in onCreate.
	 */
	public static PerfectInfoActivity currentActivity;
	private String finalPath;
	/**
	 * Set only by uploadSuccess; both submit paths refuse to send until it is true.
	 */
	private boolean isImageUploaded = false;
	/**
	 * Snapshot of the stored applyType taken once in onCreate; initView passes it to
	 * isPerfectInfoData.
	 */
	private String applyType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_perfect_info);
		ActivityTaskManager.getInstance().putActivity("PerfectInfoActivity",
				this);
		currentActivity = this;

		applyType = (String) SPUtils.get(this, "applyType", "");
		L.d("333333", applyType + "--2");
		Intent it = getIntent();
		mPhoneNumber = it.getStringExtra("phone");
		mPassword = it.getStringExtra("pwd");

		// An empty stored applyType means a fresh registration, so status and customerId come from
		// the caller's intent; otherwise the stored status and userId are used.
		if (SPUtils.get(this, "applyType", "").toString().equals("")) {
			mStatus = it.getStringExtra("status");
			mCustomerId = it.getStringExtra("customerId");
		} else {
			mStatus = SPUtils.get(this, "applyType", "").toString();
			mCustomerId = SPUtils.get(this, "userId", "").toString();
		}

		// The upload URL is fetched before the views are built so it is usually present by the
		// time the user picks a photo.
		requestUpload();
		initView();
	}

	/**
	 * Sets the form mode from the status string, and every branch hides mSkip and mComplete. "注册中"
	 * shows the editable section and mComplete1 without fetching anything. "未通过" does the same and
	 * also loads the rejected data. "审核中" and any other value lock both fields, hide the upload
	 * control, and load the saved data with the ID number masked.
	 */
	private void isPerfectInfoData(String applyType) {
		if (applyType.equals("注册中")) {
			mSkip.setVisibility(View.GONE);
			mComplete.setVisibility(View.GONE);
			mIsHind.setVisibility(View.VISIBLE);
			mComplete1.setVisibility(View.VISIBLE);
			L.d("applyType1", applyType);
		} else if (applyType.equals("未通过")) {
			mSkip.setVisibility(View.GONE);
			mComplete.setVisibility(View.GONE);
			mComplete1.setVisibility(View.VISIBLE);
			mIsHind.setVisibility(View.VISIBLE);
			L.d("applyType2", applyType);
			requestFindRejectedUserInfo();

		} else if (applyType.equals("审核中")) {
			mSkip.setVisibility(View.GONE);
			mComplete.setVisibility(View.GONE);
			mUpload.setVisibility(View.GONE);
			mUserName.setEnabled(false);
			mIsHind.setVisibility(View.GONE);
			mIdCardNo.setEnabled(false);
			L.d("applyType3", applyType);
			requestFindUserInfo();
		} else {
			mSkip.setVisibility(View.GONE);
			mComplete.setVisibility(View.GONE);
			mUpload.setVisibility(View.GONE);
			mIsHind.setVisibility(View.GONE);
			mUserName.setEnabled(false);
			mIdCardNo.setEnabled(false);
			L.d("applyType4", applyType);
			requestFindUserInfo();
		}

	}

	/**
	 * Views must be bound before isPerfectInfoData runs, because that method changes their
	 * visibility and enabled state.
	 */
	private void initView() {

		mCropParams = new CropParams(this);
		mIsHind = (LinearLayout) findViewById(R.id.api_isHind);
		mImage = (ImageView) findViewById(R.id.api_img);
		mProgressBar = (ProgressBar) findViewById(R.id.api_progressBar);
		mUserName = (EditText) findViewById(R.id.api_Username);

		mIdCardNo = (EditText) findViewById(R.id.api_Driving_license_no);

		mUpload = (TextView) findViewById(R.id.api_upload);

		mSkip = (Button) findViewById(R.id.api_Skip);
		mComplete = (Button) findViewById(R.id.api_complete);
		mComplete1 = (Button) findViewById(R.id.api_complete1);

		mSkip.setOnClickListener(this);
		mComplete1.setOnClickListener(this);
		mUpload.setOnClickListener(this);
		mComplete.setOnClickListener(this);

		// The mode is applied only when a status is stored; otherwise the layout's default
		// buttons, including skip and plain complete, stay as they are.
		if (!SPUtils.get(this, "applyType", "").toString().equals("")) {
			isPerfectInfoData(applyType);
		}

	}

	@Override
	public void onClick(View v) {
		// matches() needs the whole text to fit: 14 digits plus one letter or digit (15 chars), or
		// 17 digits plus one (18 chars). For example, 17 digits followed by X passes, while 16
		// digits or 19 characters fail.
		Pattern idNumPattern = Pattern
				.compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
		Matcher idNumMatcher = idNumPattern.matcher(mIdCardNo
				.getText().toString());

		switch (v.getId()) {
		case R.id.api_upload:

			showPopupWindos(v);
			break;
		case R.id.api_Skip:
			requestLogin();
			break;
		// Review submission, reached only in the editable modes. Checks run in order: empty name,
		// empty ID, ID format, uploaded photo; only the first failing check shows its message.
		case R.id.api_complete1:
			if (mUserName.getText().toString().equals("")) {
				cn.midaria.framework.util.T.showShort(PerfectInfoActivity.this,
						"请输入姓名！");
			} else if (mIdCardNo.getText().toString().equals("")) {

				cn.midaria.framework.util.T.showShort(PerfectInfoActivity.this,
						"请输入身份证号！");

			} else if (!idNumMatcher.matches()) {
				cn.midaria.framework.util.T.showShort(PerfectInfoActivity.this,
						"请输入正确的身份证号！");
			} else if (isImageUploaded) {
				requestRegisterTwoForReview();
			} else {
				cn.midaria.framework.util.T.showShort(PerfectInfoActivity.this,
						"请上传图片");
			}

			break;
		// Submission from a fresh registration: same checks, but a success leads on to an
		// automatic login instead of locking the form.
		case R.id.api_complete:
			if (mUserName.getText().toString().equals("")) {

				cn.midaria.framework.util.T.showShort(PerfectInfoActivity.this,
						"请输入姓名！");
			} else if (mIdCardNo.getText().toString().equals("")) {

				cn.midaria.framework.util.T.showShort(PerfectInfoActivity.this,
						"请输入身份证号！");

			} else if (!idNumMatcher.matches()) {
				cn.midaria.framework.util.T.showShort(PerfectInfoActivity.this,
						"请输入正确的身份证号！");

			} else if (isImageUploaded) {
				requestRegisterTwo();
			} else {
				cn.midaria.framework.util.T.showShort(PerfectInfoActivity.this,
						"请上传图片");
			}

			break;
		}
	}

	/**
	 * Logs in with the phone and password taken from the launch intent; the reply is handled by
	 * processLogin under the tag "login".
	 */
	private void requestLogin() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", mPhoneNumber);
		params.put("loginPassword", mPassword);
		showLoadingDialog();
		post("https://api.carshare.example/api/user/login.htm", params, null, "login");
	}

	/**
	 * Sends the same fields as requestRegisterTwoForReview; only the tag "registertwo" differs,
	 * and on success it triggers a login.
	 */
	public void requestRegisterTwo() {
		showLoadingDialog();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("idCard", mIdCardNo.getText().toString());
		param.put("name", mUserName.getText().toString());
		L.d("IMAGE", idCardImage);
		param.put("idCardImg", idCardImage);
		param.put("customerId", mCustomerId);
		param.put("status", mStatus);
		post(URL_REGISTERTWO, param, null, "registertwo");
	}

	/**
	 * Tag "registertwo1" makes handSuccess store the new status, return it to the caller and lock
	 * the form.
	 */
	public void requestRegisterTwoForReview() {
		showLoadingDialog();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("idCard", mIdCardNo.getText().toString());
		param.put("name", mUserName.getText().toString());
		L.d("IMAGE", idCardImage);
		param.put("idCardImg", idCardImage);
		param.put("customerId", mCustomerId);
		param.put("status", mStatus);
		post(URL_REGISTERTWO, param, null, "registertwo1");
	}

	public void requestUpload() {

		HashMap<String, String> param = new HashMap<String, String>();

		post(URL_UPLOAD, param, null, "upload");
	}

	/**
	 * Tag "findUserInfo" fills the form read-only with the ID number masked.
	 */
	public void requestFindUserInfo() {

		HashMap<String, String> param = new HashMap<String, String>();

		param.put("customerId", SPUtils.get(this, "userId", "").toString());
		param.put("user_token", SPUtils.get(this, "userToken", "").toString());

		post(URL_FIND_USER_INFO, param, null, "findUserInfo");
	}

	/**
	 * Tag "findUserInfo1" fills the form for editing with the full ID number and shows the
	 * rejection remark.
	 */
	public void requestFindRejectedUserInfo() {

		HashMap<String, String> param = new HashMap<String, String>();

		param.put("customerId", SPUtils.get(this, "userId", "").toString());
		param.put("user_token", SPUtils.get(this, "userToken", "").toString());

		post(URL_FIND_USER_INFO, param, null, "findUserInfo1");
	}

	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);
		closeDialog();
		if (tag.equals("login")) {
			closeDialog();
			processLogin(obj);
		}
		if (tag.equals("upload")) {
			try {
				UploadUrl = obj.getJSONObject("map").getString("uploadUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// After a plain registration step the user is logged in straight away, which ends in
		// processLogin and MainActivity.
		if (tag.equals("registertwo")) {
			requestLogin();
		}
		if (tag.equals("registertwo1")) {
			cn.midaria.framework.util.T.showLong(PerfectInfoActivity.this,
					"信息完善成功，请等待审核！");
			try {
				// The status from the reply is saved and returned with result code 100; the views
				// are then locked as in the under-review mode, and mComplete1 is also hidden so
				// the form cannot be sent twice.
				SPUtils.put(this, "applyType",
						obj.getString("status"));
				Intent data = new Intent();
				data.putExtra("status", obj.getString("status"));
				setResult(100, data);
				mSkip.setVisibility(View.GONE);
				mComplete.setVisibility(View.GONE);
				mUpload.setVisibility(View.GONE);
				mUserName.setEnabled(false);
				mIsHind.setVisibility(View.GONE);
				mComplete1.setVisibility(View.GONE);
				mIdCardNo.setEnabled(false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (tag.equals("findUserInfo")) {
			try {

				JSONObject object = obj.getJSONObject("map");
				mUserName.setText(object.getString("name"));
				String idCard = object.getString("idCard");

				// Shown through AsteriskEncryptUtil.encry with 6 and 14, unlike the rejected
				// branch, which shows the full number so it can be corrected.
				mIdCardNo.setText(AsteriskEncryptUtil.encry(idCard,
						6, 14));
				// Stored applyType and realName are refreshed from the server, and the status goes
				// back to the caller with result code 100.
				SPUtils.put(this, "applyType", object.getString("applyType"));
				SPUtils.put(this, "realName", object.getString("name"));

				downImage(object.getString("idCardImg"));
				Intent data = new Intent();
				data.putExtra("status", object.getString("applyType"));
				setResult(100, data);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		if (tag.equals("findUserInfo1")) {
			try {

				JSONObject object = obj.getJSONObject("map");
				// An empty remark falls back to the default rejection message.
				if (object.getString("checkRemarks").equals("")) {
					CheckRemark = "你的资料未通过审核,请重新完善!";
				} else {
					CheckRemark = object.getString("checkRemarks");
				}

				SPUtils.put(this, "applyType", object.getString("applyType"));
				SPUtils.put(this, "realName", object.getString("name"));
				IOSAlertDialog iosDialog = new IOSAlertDialog(this);
				// The dialog's only button has an empty listener, so it just closes the dialog.
				iosDialog.builder().setTitle("温馨提示").setMessage(CheckRemark)
						.setNegativeButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {

							}
						}).show();
				mUserName.setText(object.getString("name"));
				String idCard = object.getString("idCard");

				mIdCardNo.setText(idCard);
				Intent data = new Intent();
				data.putExtra("status", object.getString("applyType"));
				setResult(100, data);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Writes the session into preferences and global data and removes any stored password before
	 * opening the main page. The puts run in order, so a missing JSON field stops at that point:
	 * earlier values are already saved, and startMainPage is not reached.
	 */
	private void processLogin(JSONObject json) {
		try {
			JSONObject obj = json.getJSONObject("user");
			SPUtils.put(this, "userName", mPhoneNumber);
			SPUtils.remove(this, "userPwd"); // 不在本地保存密码，清掉以前存下的明文
			SPUtils.put(this, "userToken", obj.getString("userToken"));
			SPUtils.put(this, "userId", obj.getString("id"));
			SPUtils.put(this, "userSex", obj.getString("sex"));
			SPUtils.put(this, "realName", obj.getString("name"));
			SPUtils.put(this, "applyType", obj.getString("status"));
			SPUtils.put(this, "isLogin", true);
			SPUtils.put(this, "isGuide", true);

			/* 将登录状态放入全局变量中 */
			SApplication.getInstance().setGlobalData("userId", obj.getString("id"));
			SApplication.getInstance().setGlobalData("userPWD", this.mPassword);
			SApplication.getInstance().setGlobalData("userToken", obj.getString("userToken"));
			SApplication.getInstance().setGlobalData("userName", mPhoneNumber);
			SApplication.getInstance().setGlobalData("realName", obj.getString("name"));
			SApplication.getInstance().setGlobalData("userSex", obj.getString("sex"));
			SApplication.getInstance().setGlobalData("applyType", obj.getString("status"));

			startMainPage();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * finish() removes this screen so Back from MainActivity does not return to the form.
	 */
	private void startMainPage() {
		Intent it = new Intent(this, MainActivity.class);
		startActivity(it);
		finish();
	}

	/**
	 * Loads the stored ID-card image into mImage; the progress bar shows on start and hides on
	 * every end state (failed, complete or cancelled).
	 */
	private void downImage(String url) {

		app.getImageLoader().displayImage(url, mImage,
				app.getDisplayImageOptions(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						mProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						mProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						mProgressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						mProgressBar.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Dims the window to 0.7 alpha while the chooser is open, and every way out puts it back to 1.
	 * refreshUri runs before the choice so each pick gets a fresh crop output URI.
	 */
	private void showPopupWindos(View v) {

		View contentView = LayoutInflater.from(this).inflate(
				R.layout.activity_pictures_to_choose, null);

		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		final WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha = 0.7f;
		mCropParams.refreshUri();
		this.getWindow().setAttributes(lp);
		RelativeLayout pic_Select = (RelativeLayout) contentView
				.findViewById(R.id.pic_select);
		pic_Select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lp.alpha = 1f;
				PerfectInfoActivity.this.getWindow().setAttributes(lp);
				popupWindow.dismiss();
				// Crop is enabled and compression is off, so onPhotoCropped shows the cropped
				// image itself and onCompressed is not expected.
				mCropParams.enable = true;
				mCropParams.compress = false;
				Intent intent = CropHelper.buildGalleryIntent(mCropParams);
				startActivityForResult(intent, CropHelper.REQUEST_CROP);
			}

		});

		RelativeLayout pic_take = (RelativeLayout) contentView
				.findViewById(R.id.pic_take);
		pic_take.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lp.alpha = 1f;
				PerfectInfoActivity.this.getWindow().setAttributes(lp);
				popupWindow.dismiss();
				mCropParams.enable = true;
				mCropParams.compress = false;
				Intent intent = CropHelper.buildCameraIntent(mCropParams);
				// The camera result goes through CropHelper.handleResult, which can start further
				// steps through handleIntent.
				startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
			}

		});

		RelativeLayout cancle = (RelativeLayout) contentView
				.findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lp.alpha = 1f;
				PerfectInfoActivity.this.getWindow().setAttributes(lp);
				popupWindow.dismiss();
			}

		});

		contentView.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setAnimationStyle(R.style.timepopwindow_anim_style);

		// Back is caught on the focused content view so that pressing it both dismisses the popup
		// and restores the window alpha.
		contentView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					lp.alpha = 1f;
					PerfectInfoActivity.this.getWindow().setAttributes(lp);
					popupWindow.dismiss();
					return true;
				}

				return false;
			}

		});
		// Covers dismissals that bypass the buttons, such as a touch outside the focusable popup.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				PerfectInfoActivity.this.getWindow().setAttributes(lp);
			}
		});
		// Anchored at the bottom of the window and full width, as set in the constructor.
		popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onDestroy() {
		// Removes the crop helper's temporary files before the activity goes away.
		CropHelper.clearCacheDir();
		super.onDestroy();
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		Log.d("tagPath", "Crop Uri in path: " + uri.getPath());
		if (!mCropParams.compress) { // 未压缩时直接显示裁剪后的图片
			mImage.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri));
		}
		mProgressBar.setVisibility(View.VISIBLE);

		HashMap<String, String> param = new HashMap<String, String>();

		param.put("filename", "1111");

		final UploadUtils upload = UploadUtils.getInstance();
		upload.setOnUploadProcessListener(new uploadListener());

		upload.uploadFile(uri.getPath(), "upload", UploadUrl, param);

	}

	@Override
	public void onCompressed(Uri uri) {

		// Shows the compressed image; with compress kept false by the popup handlers,
		// onPhotoCropped does the display instead.
		mImage.setImageBitmap(BitmapUtil.decodeUriAsBitmap(this, uri));

	}

	@Override
	public void onCancel() {
		Toast.makeText(this, "裁剪取消", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onFailed(String message) {
		Toast.makeText(this, "裁剪失败", Toast.LENGTH_LONG).show();
	}

	@Override
	public void handleIntent(Intent intent, int requestCode) {
		this.startActivityForResult(intent, requestCode);
	}

	/* 失败 成功 上传过程 */
	class uploadListener implements UploadUtils.OnUploadProcessListener {

		@Override
		public void uploadFail(String message) {
			cn.midaria.framework.util.T.showShort(PerfectInfoActivity.this,
					"照片上传失败,请重新上传");
		}

		@Override
		public void uploadSuccess(String result) {
			cn.midaria.framework.util.T.showShort(PerfectInfoActivity.this,
					"上传成功!");

			try {

				JSONObject obj = new JSONObject(result);

				// This reference is what requestRegisterTwo and requestRegisterTwoForReview send
				// as idCardImg.
				idCardImage = obj.getString("data");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			L.d("result", result);
			mProgressBar.setVisibility(View.GONE);
			isImageUploaded = true;

		}

		@Override
		public void uploadProcess(int uploadSize) {

		}

		@Override
		public void uploadInit(long fileSize) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, including camera, gallery and crop, goes back to the crop helper, which
		// calls onPhotoCropped, onCancel or onFailed on this handler.
		CropHelper.handleResult(this, requestCode, resultCode, data);
		if (requestCode == 1) {
			Log.e("ss", "");
		}
	}

	/* 屏幕切换 */
	@Override
	protected void onResume() {
		// Locks the screen to portrait on resume if no orientation has been requested yet.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			System.out.println("屏幕切换");
		}
		super.onResume();
	}
}
