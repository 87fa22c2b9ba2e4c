/*
 * Shows the share panel as a plain dialog, sending a title, text, image and per-platform link from
 * the intent to WeChat friends, WeChat Moments or Sina Weibo via the UMeng SDK. A tap stores the
 * target in shareType. If the platform is already authorised, it shares immediately. Otherwise
 * OAuth runs, then the user profile is fetched, and the matching share method runs only after both
 * succeed. A failure or cancel in auth or the profile fetch ends with a toast and no share, and
 * every share outcome closes the dialog.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.midaria.R;
import cn.midaria.util.ToastUtil;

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
 * @desc 分享页面
 */
public class ShareDialogNormalActivity extends BaseActivity implements
		OnClickListener {
	private LinearLayout weixinLayout, weixinCircleLayout, sinaWeiboLayout,
			contentLayout;
	/**
	 * Share payload copied from intent extras; an extra missing from the intent leaves its field
	 * null.
	 */
	private String content, imgUrl, title, wxUrl, sinaUrl;
	/**
	 * Last tapped target: 1 is WeChat friends, 2 is Moments and 3 is Weibo. It is static, so it is
	 * shared across instances and read back after the asynchronous profile fetch.
	 */
	private static int shareType;
	private View cancelView, shareView;
	// 分享回调
	public UMShareListener shareListener = new UMShareListener() {

		/**
		 * 分享成功回调
		 */
		@Override
		public void onResult(SHARE_MEDIA platform) {
			// Success, failure and cancel each finish the activity first and then show a toast, so
			// the panel never stays open after a share attempt.
			ShareDialogNormalActivity.this.finish();
			Toast.makeText(ShareDialogNormalActivity.this, "分享成功",
					Toast.LENGTH_SHORT).show();

		}

		/**
		 * 分享失败回调
		 */
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			ShareDialogNormalActivity.this.finish();
			Toast.makeText(ShareDialogNormalActivity.this, "分享失败",
					Toast.LENGTH_SHORT).show();
		}

		/**
		 * 分享取消回调
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			ShareDialogNormalActivity.this.finish();
			Toast.makeText(ShareDialogNormalActivity.this, "分享取消",
					Toast.LENGTH_SHORT).show();

		}
	};
	// 授权
	private UMShareAPI shareApi = null;

	/**
	 * @desc 判断某APP是否安装
	 * @param pkgName
	 *            包名
	 */
	public static boolean isPackageInstalled(Context context, String pkgName) {
		// Builds a list of every installed package name and tests membership; a null or empty
		// pkgName returns false without querying the package manager.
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
		// Extras are copied before super.onCreate; the window then spans the full width and wraps
		// its height.
		Intent intent = getIntent();
		if (intent != null) {
			content = intent.getStringExtra("content");
			imgUrl = intent.getStringExtra("imgUrl");
			sinaUrl = intent.getStringExtra("urlSina");
			wxUrl = intent.getStringExtra("urlWX");
			title = intent.getStringExtra("title");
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

	/**
	 * @desc 初始化分享视图
	 */
	private void initShareViews() {
		// shareApi is null until here and is used without a check in onClick and onActivityResult,
		// so the views must be inflated before either runs.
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
		// There is no AnimationTag check here: shareView always starts invisible and the content
		// panel visible.
		contentLayout.setVisibility(View.VISIBLE);
		shareView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.ivCancle:
			finish();
			break;
		case R.id.asd_weixin:
			// shareType is set before branching so the later profile callback can tell friends
			// from Moments.
			shareType = 1;
			// 判断微信是否授权
			if (shareApi.isAuthorize(this, SHARE_MEDIA.WEIXIN)) {
				shareToWeixin();
			} else {
				// 先进入授权流程
				shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
			}
			break;
		case R.id.asd_weixin_circle:
			shareType = 2;
			if (shareApi.isAuthorize(this, SHARE_MEDIA.WEIXIN_CIRCLE)) {
				shareToWeixinCircle();
			} else {
				shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN_CIRCLE,
						authListener);
			}
			break;
		case R.id.asd_sina_weibo:
			shareType = 3;
			// Weibo needs the com.sina.weibo package; without it, a toast is the only effect.
			if (isPackageInstalled(this, "com.sina.weibo")) {
				if (shareApi.isAuthorize(this, SHARE_MEDIA.SINA)) {
					shareToSina();
				} else {
					// Weibo uses its own listener, which leads to getSinaUserInfoThenShare rather
					// than the WeChat path.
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
	 * @desc 微信好友链接分享
	 */
	private void shareToWeixin() {
		// The image is loaded from imgUrl and the link is wxUrl; only the platform differs from
		// the Moments share.
		UMImage image = new UMImage(ShareDialogNormalActivity.this, imgUrl);
		new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN)
				.setCallback(shareListener).withTitle(title).withText(content)
				.withTargetUrl(wxUrl).withMedia(image).share();
	}

	/**
	 * @desc 微信朋友圈分享
	 */
	private void shareToWeixinCircle() {
		UMImage image = new UMImage(ShareDialogNormalActivity.this, imgUrl);
		new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
				.setCallback(shareListener).withTitle(title).withText(content)
				.withTargetUrl(wxUrl).withMedia(image).share();
	}

	/**
	 * @desc 新浪微博分享
	 */
	private void shareToSina() {
		UMImage image = new UMImage(ShareDialogNormalActivity.this, imgUrl);
		// Same payload as the WeChat shares, but the link is sinaUrl.
		new ShareAction(this).setPlatform(SHARE_MEDIA.SINA)
				.setCallback(shareListener).withTitle(title).withText(content)
				.withTargetUrl(sinaUrl).withMedia(image).share();
	}

	/**
	 * WeChat OAuth result: a non-null data map leads to the profile fetch, a null map stops
	 * silently, and error or cancel show a toast without sharing.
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
			ToastUtil.show(ShareDialogNormalActivity.this, "授权失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			ToastUtil.show(ShareDialogNormalActivity.this, "授权取消");
		}
	};
	/**
	 * Weibo OAuth result, handled like authListener but continuing to the Weibo profile fetch.
	 */
	private UMAuthListener sinaAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {

			if (data != null) {
				getSinaUserInfoThenShare(platform);
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			ToastUtil.show(ShareDialogNormalActivity.this, "授权失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			ToastUtil.show(ShareDialogNormalActivity.this, "授权取消");
		}
	};

	/**
	 * 根据platform，在授权成功之后，获取微信用户信息
	 */
	private void getUserInfoThenShare(SHARE_MEDIA platform) {
		// Shares only after the profile request completes, ignoring the returned map. The branch
		// covers only shareType 1 and 2 because the Weibo flow never reaches this method; any
		// other value does nothing.
		shareApi.getPlatformInfo(ShareDialogNormalActivity.this, platform,
				new UMAuthListener() {
					@Override
					public void onError(SHARE_MEDIA platform, int action,
							Throwable t) {
						ToastUtil.show(ShareDialogNormalActivity.this, "获取用户信息失败");
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int action,
							Map<String, String> data) {
						if (shareType == 1) {
							shareToWeixin();
						} else if (shareType == 2) {
							shareToWeixinCircle();
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform, int action) {
						ToastUtil.show(ShareDialogNormalActivity.this, "获取用户信息取消");
					}
				});
	}

	// 获取新浪微博用户信息
	private void getSinaUserInfoThenShare(SHARE_MEDIA platform) {
		// Fetches the Weibo profile, then shares to Weibo when the request completes, without
		// reading the returned map; error or cancel only show a toast.
		shareApi.getPlatformInfo(ShareDialogNormalActivity.this, platform,
				new UMAuthListener() {
					@Override
					public void onError(SHARE_MEDIA platform, int action,
							Throwable t) {
						ToastUtil.show(ShareDialogNormalActivity.this, "获取用户信息失败");
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int action,
							Map<String, String> data) {
						shareToSina();
					}

					@Override
					public void onCancel(SHARE_MEDIA platform, int action) {
						ToastUtil.show(ShareDialogNormalActivity.this, "获取用户信息取消");
					}
				});
	}

	/**
	 * @desc 结果回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands every result to the SDK so that OAuth and shares returning from another app can
		// complete and reach the listeners.
		shareApi.onActivityResult(requestCode, resultCode, data);
	}

}
