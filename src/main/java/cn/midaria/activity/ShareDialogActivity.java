/*
 * Shows a share panel that sends a title, text, image and link from the launching intent to WeChat
 * friends, WeChat Moments or Sina Weibo through the UMeng share SDK. A tap records the chosen
 * target in shareType. If that platform is already authorised, the share happens at once.
 * Otherwise OAuth runs, and its listeners later call performShare, which reads shareType to pick
 * the platform. WeChat targets use the urlWX link and Weibo uses urlSina. Activity results are
 * passed on to the SDK so its auth and share callbacks can fire, and a successful share closes the
 * dialog.
 */
package cn.midaria.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.midaria.R;
import cn.midaria.util.PrefUtil;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分享对话框Activity
 */
public class ShareDialogActivity extends BaseActivity implements
		OnClickListener {

	private LinearLayout weixinLayout, weixinCircleLayout, sinaWeiboLayout,
			contentLayout;
	/**
	 * Share payload copied from intent extras in onCreate; an extra missing from the intent leaves
	 * its field null.
	 */
	private String content, imgUrl, title, orderId, wxUrl, sinaUrl;
	/**
	 * Target chosen by the last tap: 1 is WeChat friends, 2 is WeChat Moments and 3 is Weibo.
	 * Being static, it is shared by every instance and is still set when an asynchronous auth
	 * callback reaches performShare.
	 */
	private static int shareType;
	private View cancelView, shareView;

	/**
	 * Collects the package name of every installed app and checks whether pkgName is among them. A
	 * null or empty pkgName returns false without querying the package manager, and a null package
	 * list also yields false.
	 */
	public static boolean isPackageInstalled(Context context, String pkgName) {
		boolean isInstalled = false;
		if (!TextUtils.isEmpty(pkgName)) {
			List<PackageInfo> packageInfos = context.getPackageManager()
					.getInstalledPackages(0);
			List<String> pkgNames = new ArrayList<>();
			if (packageInfos != null) {
				for (int i = 0; i < packageInfos.size(); i++) {
					pkgNames.add(packageInfos.get(i).packageName);
				}
			}
			isInstalled = pkgNames.contains(pkgName);
		}
		return isInstalled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The share fields are filled before super.onCreate runs; after that the window is set to
		// full screen width with its height wrapping the panel.
		Intent intent = getIntent();
		if (intent != null) {
			content = intent.getStringExtra("content");
			imgUrl = intent.getStringExtra("imgUrl");
			sinaUrl = intent.getStringExtra("urlSina");
			wxUrl = intent.getStringExtra("urlWX");
			title = intent.getStringExtra("title");
			orderId = intent.getStringExtra("orderId");
			super.onCreate(savedInstanceState);
			getWindow().setLayout(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_share;
	}

	@Override
	protected void inflateView() {
		super.inflateView();
		initShareViews();
	}

	private Animation animation;

	private void initShareViews() {
		// shareApi stays null until this runs, and onClick and onActivityResult both call it
		// without a check.
		shareApi = UMShareAPI.get(this);
		weixinLayout = (LinearLayout) findViewById(R.id.asd_weixin);
		weixinCircleLayout = (LinearLayout) findViewById(R.id.asd_weixin_circle);
		sinaWeiboLayout = (LinearLayout) findViewById(R.id.asd_sina_weibo);
		cancelView = findViewById(R.id.ivCancle);
		cancelView.setOnClickListener(this);
		shareView = findViewById(R.id.flShare);
		weixinLayout.setOnClickListener(this);
		contentLayout = (LinearLayout) findViewById(R.id.asd_linearLayout1);
		weixinCircleLayout.setOnClickListener(this);
		sinaWeiboLayout.setOnClickListener(this);

		// Only an AnimationTag extra equal to "1" shows shareView; a missing extra or any other
		// value keeps it invisible, while contentLayout is shown in both cases.
		if ("1".equals(this.getIntent().getStringExtra("AnimationTag"))) {
			// 让布局显示
			contentLayout.setVisibility(View.VISIBLE);
			shareView.setVisibility(View.VISIBLE);

		} else {

			contentLayout.setVisibility(View.VISIBLE);
			shareView.setVisibility(View.INVISIBLE);
		}

	}

	// 动画是否启动
	private boolean animationEnabled = true;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.ivCancle:
			finish();
			break;
		// An already-authorised platform shares straight away; otherwise OAuth starts and
		// authListener continues to performShare once it reports back.
		case R.id.asd_weixin:
			shareType = 1;
			if (shareApi.isAuthorize(this, SHARE_MEDIA.WEIXIN)) {
				performShare();
			} else {

				shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
			}
			break;
		case R.id.asd_weixin_circle:
			shareType = 2;
			if (shareApi.isAuthorize(this, SHARE_MEDIA.WEIXIN_CIRCLE)) {
				performShare();
			} else {
				shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN_CIRCLE,
						authListener);
			}
			break;
		case R.id.asd_sina_weibo:
			shareType = 3;
			// Weibo requires the com.sina.weibo package to be installed; without it only a toast
			// is shown, and shareType stays 3 with nothing sent.
			if (isPackageInstalled(this, "com.sina.weibo")) {

				if (shareApi.isAuthorize(this, SHARE_MEDIA.SINA)) {
					performShare();
				} else {
					shareApi.doOauthVerify(this, SHARE_MEDIA.SINA,
							sinaAuthListener);
				}
			} else {
				Toast.makeText(this, "您还没有安装新浪微博!", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Share outcome callbacks: success closes the dialog before the toast, while failure and
	 * cancel only show a toast and leave the panel open for another try.
	 */
	public UMShareListener shareListener = new UMShareListener() {
		/**
		 * 分享成功的回调
		 * 
		 * @param platform
		 *            平台类型
		 */
		@Override
		public void onResult(SHARE_MEDIA platform) {
			ShareDialogActivity.this.finish();
			Toast.makeText(ShareDialogActivity.this, "分享成功", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(ShareDialogActivity.this, "分享失败", Toast.LENGTH_SHORT)
					.show();
		}

		/**
		 * @desc 分享取消的回调
		 * @param platform
		 *            平台类型
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform) {

			Toast.makeText(ShareDialogActivity.this, "分享取消", Toast.LENGTH_SHORT)
					.show();
		}

	};
	// 授权
	private UMShareAPI shareApi = null;

	/**
	 * Builds one share from the intent fields, with the image loaded from imgUrl and the link set
	 * to wxUrl; friends and Moments differ only in platform.
	 */
	private void shareToWeixin() {
		UMImage image = new UMImage(ShareDialogActivity.this, imgUrl);
		new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
				.setCallback(shareListener).withTitle(title).withText(content)
				.withTargetUrl(wxUrl).withMedia(image).share();
	}

	private void shareToWeixinCircle() {
		UMImage image = new UMImage(ShareDialogActivity.this, imgUrl);
		new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
				.setCallback(shareListener).withTitle(title).withText(content)
				.withTargetUrl(wxUrl).withMedia(image).share();
	}

	/**
	 * Same payload as the WeChat shares, but the link is sinaUrl.
	 */
	private void shareToSina() {
		UMImage image = new UMImage(ShareDialogActivity.this, imgUrl);
		new ShareAction(this).setPlatform(SHARE_MEDIA.SINA)
				.setCallback(shareListener).withTitle(title).withText(content)
				.withTargetUrl(sinaUrl).withMedia(image).share();
	}

	/**
	 * 执行分享
	 */

	private void performShare() {

		// Any value other than 1 or 2 falls through to Weibo, so shareType 3 and the initial 0
		// both call shareToSina.
		if (shareType == 1) {
			shareToWeixin();
		} else if (shareType == 2) {
			shareToWeixinCircle();
		} else {
			shareToSina();
		}
	}

	/**
	 * OAuth result for both WeChat targets. On success with a non-null data map, it fetches the
	 * user profile before sharing; a null map does nothing. Error and cancel still call
	 * performShare, so the share is tried without authorisation.
	 */
	private UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {

			if (data != null) {
				getUserInfoThenShare(platform);
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			performShare();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			performShare();
		}
	};
	/**
	 * Weibo OAuth listener that behaves exactly like authListener, including sharing on error or
	 * cancel.
	 */
	private UMAuthListener sinaAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {

			if (data != null) {
				getUserInfoThenShare(platform);
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			performShare();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			performShare();

		}
	};

	/**
	 * 根据platform，在授权成功之后，获取用户信息
	 */
	private void getUserInfoThenShare(SHARE_MEDIA platform) {
		// Requests the platform's user profile and shares only when that request completes,
		// ignoring the returned map; error or cancel end the flow with no message.
		shareApi.getPlatformInfo(ShareDialogActivity.this, platform,
				new UMAuthListener() {
					@Override
					public void onError(SHARE_MEDIA platform, int action,
							Throwable t) {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int action,
							Map<String, String> data) {
						performShare();
					}

					@Override
					public void onCancel(SHARE_MEDIA platform, int action) {
					}
				});
	}

	// 获取新浪用户名
	private void saveSinaUserNameThenShare(SHARE_MEDIA platform) {
		shareApi.getPlatformInfo(ShareDialogActivity.this, platform,
				new UMAuthListener() {
					@Override
					public void onError(SHARE_MEDIA platform, int action,
							Throwable t) {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int action,
							Map<String, String> data) {
						PrefUtil.put(ShareDialogActivity.this, "shareSinaName",
								data.get("screen_name").toString());
						performShare();
					}

					@Override
					public void onCancel(SHARE_MEDIA platform, int action) {
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes every result to the SDK, which needs it to finish OAuth and shares that return
		// from another app and to invoke the listeners above.
		shareApi.onActivityResult(requestCode, resultCode, data);
	}

}
