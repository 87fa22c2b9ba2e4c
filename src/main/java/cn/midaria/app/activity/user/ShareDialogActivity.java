/*
 * Shows a share sheet and shares content to the WEIXIN, WEIXIN_CIRCLE or SINA platform through the
 * Umeng social API. A click records the chosen platform in index. It then either posts the share
 * record to the server at once or first runs OAuth, whose callbacks store the user's profile name
 * in SPUtils before posting. The server reply (tag "share") sets isCreated and fires the real
 * ShareAction for the stored platform. The share result then either opens ShareDialogInfoActivity
 * or finishes with a toast, and the text, image and links all come from the launching intent's
 * extras.
 */
package cn.midaria.app.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.midaria.R;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.SPUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享对话框
 * 
 * 
 */
public class ShareDialogActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * mLinear is the platform button panel; when AnimationTag is "1" it stays hidden until the car
	 * image animation ends.
	 */
	private LinearLayout mWeiXinBtn, mWeiXinCircleBtn, mCancleBtn, mSinaWeiboBtn, mLinear;
	/**
	 * Set in initView; onActivityResult forwards results to it so OAuth and share flows that
	 * return to this activity reach the SDK.
	 */
	private UMShareAPI mShareAPI = null;
	private ImageView mImage, mImageCar;
	// 友盟分享内容
	private String mContent, mImageUrl, sinaUrl, weixinUrl, mTitle;

	// 分享后是否跳转分享成功页面
	private boolean isCreated = true;

	// 分享平台类型
	private static int index;
	/**
	 * Loaded only in the AnimationTag "1" branch of initView and stays null otherwise.
	 */
	private Animation anim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_dialog);
		// initView must run after setContentView because it looks up views in that layout.
		initView();

		// The extras are stored here but only used later, when handSuccess builds the ShareAction.
		mContent = getIntent().getStringExtra("content");
		mImageUrl = getIntent().getStringExtra("imgUrl");

		// 转发新浪微博URL
		sinaUrl = getIntent().getStringExtra("urlSina");
		// 转发微信URL
		weixinUrl = getIntent().getStringExtra("urlWX");
		mTitle = getIntent().getStringExtra("title");
	}

	private void initView() {
		mShareAPI = UMShareAPI.get(this);
		mWeiXinBtn = (LinearLayout) findViewById(R.id.asd_weixin);
		mWeiXinCircleBtn = (LinearLayout) findViewById(R.id.asd_weixin_circle);
		mSinaWeiboBtn = (LinearLayout) findViewById(R.id.asd_sina_weibo);
		mImage = (ImageView) findViewById(R.id.asd_share);
		mImageCar = (ImageView) findViewById(R.id.asd_share_car);
		mCancleBtn = (LinearLayout) findViewById(R.id.asd_cancle);
		mCancleBtn.setOnClickListener(this);
		mWeiXinBtn.setOnClickListener(this);
		mLinear = (LinearLayout) findViewById(R.id.asd_linearLayout1);
		mWeiXinCircleBtn.setOnClickListener(this);
		mSinaWeiboBtn.setOnClickListener(this);

		// With tag "1" the car image plays out_up while the panel is invisible, and onAnimationEnd
		// reveals the panel; any other value hides both images and shows the panel at once.
		if (getIntent().getStringExtra("AnimationTag").equals("1")) {
			mLinear.setVisibility(View.INVISIBLE);
			mImage.setVisibility(View.VISIBLE);
			mImageCar.setVisibility(View.VISIBLE);
			anim = AnimationUtils.loadAnimation(ShareDialogActivity.this, R.anim.out_up);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mLinear.setVisibility(View.VISIBLE);
				}
			});
			mImageCar.setAnimation(anim);

		} else {
			mImage.setVisibility(View.INVISIBLE);
			mImageCar.setVisibility(View.INVISIBLE);
			mLinear.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each platform case sets index first, because the server reply handled in handSuccess
		// reads it to pick the platform. An authorized platform posts the share record directly,
		// otherwise OAuth runs and its listener posts later.
		switch (v.getId()) {
		// 分享到微信
		case R.id.asd_weixin:
			// index is static and holds 1, 2 or 3 for WEIXIN, WEIXIN_CIRCLE and SINA.
			index = 1;
			if (mShareAPI.isAuthorize(this, SHARE_MEDIA.WEIXIN)) {
				requestShare();
			} else {
				mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN, umAuthListener);
			}

			break;
		// 分享到朋友圈
		case R.id.asd_weixin_circle:
			index = 2;
			if (mShareAPI.isAuthorize(this, SHARE_MEDIA.WEIXIN_CIRCLE)) {
				requestShare();
			} else {
				mShareAPI.doOauthVerify(this, SHARE_MEDIA.WEIXIN_CIRCLE, umAuthListener);
			}

			break;
		// 分享到新浪微博
		case R.id.asd_sina_weibo:
			index = 3;
			// SINA also requires the client package to be installed; without it only a toast
			// appears and nothing is posted.
			if (isInstalled(this, "com.sina.weibo")) { // 安装微博客户端
				if (mShareAPI.isAuthorize(this, SHARE_MEDIA.SINA)) {
					requestShare();
				} else {
					mShareAPI.doOauthVerify(this, SHARE_MEDIA.SINA, sinaAuthListener);
				}
			} else { // 未安装客户端提示
				cn.midaria.framework.util.T.showShort(this, "您还没有安装新浪微博!");
			}

			break;
		case R.id.asd_cancle:
			finish();
			break;
		default:
			break;
		}
	}

	// 判断应用是否已安装
	public static boolean isInstalled(Context context, String packageName) {
		PackageManager pm;
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			pm = context.getPackageManager();
			pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;

	}

	/**
	 * 请求分享
	 */
	private void requestShare() {
		// Posts the stored orderId and userId (sent as customerId) under tag "share", with no
		// token. Missing preferences fall back to empty strings, and the platform share itself
		// happens only in handSuccess.
		HashMap<String, String> parames = new HashMap<>();
		parames.put("orderId", SPUtils.get(ShareDialogActivity.this, "orderId", "").toString());
		parames.put("customerId", (String) SPUtils.get(ShareDialogActivity.this, "userId", ""));
		super.post("https://eg.carshare.example/wx/userinfo/successShare.htm", parames, null, "share");
	}

	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);
		if (tag.equals("share")) {
			try {
				// If the reply lacks isCreated the JSONException is logged and the previous value
				// stays, which starts as true.
				isCreated = obj.getBoolean("isCreated");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The branches differ only in platform, title prefix and link. The two WEIXIN variants
			// use shareWXName and weixinUrl, and SINA uses shareSinaName and sinaUrl. For example,
			// a stored name "Nick" with mTitle "'s trip" gives the title "Nick's trip".
			if (index == 1) {
				// 分享到微信
				UMImage image = new UMImage(this, mImageUrl);

				new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
						.withTitle(SPUtils.get(ShareDialogActivity.this, "shareWXName", "").toString() + mTitle)
						.withText(mContent).withTargetUrl(weixinUrl).withMedia(image).share();
			} else if (index == 2) {
				// 分享到朋友圈
				UMImage image = new UMImage(this, mImageUrl);
				new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
						.withTitle(SPUtils.get(ShareDialogActivity.this, "shareWXName", "").toString() + mTitle)
						.withText(mContent).withTargetUrl(weixinUrl).withMedia(image).share();
			} else if (index == 3) {
				// 分享到新浪微博
				UMImage image = new UMImage(this, mImageUrl);
				new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener)
						.withTitle(SPUtils.get(ShareDialogActivity.this, "shareSinaName", "").toString() + mTitle)
						.withText(mContent).withTargetUrl(sinaUrl).withMedia(image).share();

			}
		}
	}

	// 友盟登录回调
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			if (data != null) {
				getUserInfo(platform);
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			requestShare();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			requestShare();

		}
	};

	/**
	 * Like umAuthListener but for SINA; it fetches the profile even when data is null.
	 */
	private UMAuthListener sinaAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			getSinaUserInfo(platform);
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			requestShare();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			requestShare();

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mShareAPI.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * On success, isCreated from the server reply decides between opening ShareDialogInfoActivity
	 * or showing a toast, and both paths finish this activity. On error only a toast appears and
	 * the sheet stays open. On cancel the info page opens when isCreated is true, but this
	 * activity stays.
	 */
	public UMShareListener umShareListener = new UMShareListener() {

		@Override
		public void onResult(SHARE_MEDIA platform) {

			if (isCreated) {
				Intent it = new Intent(ShareDialogActivity.this, ShareDialogInfoActivity.class);
				startActivity(it);
				finish();
			} else {
				finish();
				Toast.makeText(ShareDialogActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(ShareDialogActivity.this, platform + "分享失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			if (isCreated) {
				Intent it = new Intent(ShareDialogActivity.this, ShareDialogInfoActivity.class);
				startActivity(it);
			}
		}
	};

	/**
	 * Stores the profile's nickname as shareWXName, the title prefix for both WEIXIN shares.
	 * requestShare runs only on completion, so an error or cancel here ends the flow without
	 * sharing.
	 */
	private void getUserInfo(SHARE_MEDIA platform) {
		mShareAPI.getPlatformInfo(this, platform, new UMAuthListener() {
			@Override
			public void onError(SHARE_MEDIA media, int action, Throwable t) {

			}

			@Override
			public void onComplete(SHARE_MEDIA media, int action, Map<String, String> info) {
				SPUtils.put(ShareDialogActivity.this, "shareWXName", info.get("nickname").toString());
				requestShare();
			}

			@Override
			public void onCancel(SHARE_MEDIA media, int action) {

			}
		});
	}

	/**
	 * Stores screen_name as shareSinaName for the SINA title; as with getUserInfo, only completion
	 * leads on to requestShare.
	 */
	private void getSinaUserInfo(SHARE_MEDIA platform) {
		mShareAPI.getPlatformInfo(this, platform, new UMAuthListener() {
			@Override
			public void onError(SHARE_MEDIA media, int action, Throwable t) {
			}

			@Override
			public void onComplete(SHARE_MEDIA media, int action, Map<String, String> info) {
				SPUtils.put(ShareDialogActivity.this, "shareSinaName", info.get("screen_name").toString());

				requestShare();
			}

			@Override
			public void onCancel(SHARE_MEDIA media, int action) {
			}
		});
	}
}
