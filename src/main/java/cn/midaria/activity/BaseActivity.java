/*
 * Serves as the common base for the app's screens. onCreate builds the content view either from a
 * subclass layout id or from getContentView, binds views, and then calls overridable hooks for
 * data, toolbar, inflation and post-creation. The startingActivity and exitOnBack flags are set by
 * the start-activity overrides, handleDoubleBackExit and onKeyDown, and onPause reads them to pick
 * the exit transition. Handler callbacks added through registerCallback are recorded so that
 * onDestroy can unregister them along with the view binding and the activity stack entry. Every
 * runtime permission request shares one request code, and the results are routed to per-permission
 * hooks, with a settings dialog on denial whose return is reported in onResume.
 */
package cn.midaria.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.midaria.ActivityStack;
import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.util.HandlerRegistry;
import cn.midaria.util.KeyboardUtil;
import cn.midaria.util.NetworkUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.AlertDialogHelper;
import cn.midaria.widget.EToolbar;
import cn.midaria.widget.LoadingDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Single request code for every permission request made here; onRequestPermissionsResult
     * ignores any other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1200;
    /**
     * Sentinel from getLayoutId or getToolbarId meaning no resource; with it, onCreate takes the
     * view from getContentView and initToolbar skips the toolbar lookup.
     */
    protected static final int NO_LAYOUT_ID = -1;
    protected EToolbar toolbar;
    Unbinder unbinder;
    /**
     * Type and callback pairs that registerCallback actually registered, kept so onDestroy can
     * unregister each one.
     */
    protected List<Pair<Integer, Handler.Callback>> callbacks = new ArrayList<>();
    /**
     * Created lazily by showLoadingDialog and reset to null by dismissLoading, so the next show
     * builds a fresh dialog.
     */
    protected LoadingDialog loadingDialog = null;
    private View contentView;
    /**
     * Set by openAppSettings and consumed once by the next onResume to fire onReturnFromSettings.
     */
    private boolean returnFromSettings = false;

    protected boolean paused = false;

    /**
     * Set after each start-activity call so the following onPause leaves the new screen's slide-in
     * transition alone; onPause clears it.
     */
    boolean startingActivity = false;
    /**
     * Set by a confirmed double back press or by the home key so that onPause uses the fade-out
     * transition once.
     */
    boolean exitOnBack = false;
    /**
     * Static, so the double-back timing is shared by every instance of every subclass rather than
     * kept per screen.
     */
    private static long lastBackPressTime = 0;

    /**
     * The order matters: content is set, then ButterKnife binds, then initData, the toolbar,
     * inflateView and onViewCreated. Bindings and findViewById only work once the content view
     * exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each step below is timed and logged under one tag, with the class name followed directly
        // by the elapsed milliseconds.
        long begintime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
        int layoutId = getLayoutId();
        // Only the layout-id path forces portrait orientation; subclasses that supply
        // getContentView keep the default orientation.
        if (layoutId != NO_LAYOUT_ID) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            contentView = View.inflate(this, layoutId, null);
            setContentView(contentView);

        } else {
            // The base getContentView returns this field, which is still null here, so subclasses
            // taking this path need to override it.
            contentView = getContentView();
            // When the supplied view already carries layout params, they are passed along so
            // setContentView keeps them.
            if (getContentLayoutParams() != null) {
                setContentView(getContentView(), getContentLayoutParams());
            } else {
                setContentView(getContentView());
            }
        }

        if (contentView != null) {
            contentView.setBackgroundColor(getResources().getColor(R.color.base_activity_bg));
        }
        // Binding after setContentView lets the annotated fields resolve against the content view;
        // onDestroy releases the unbinder.
        unbinder = ButterKnife.bind(this);
        Log.d("CountTime", "onCreate:setContentView " + this.getClass().getName() + (System.currentTimeMillis() - begintime));

        long time = System.currentTimeMillis();
        initData(savedInstanceState);
        Log.d("CountTime", "onCreate:init " + this.getClass().getName() + (System.currentTimeMillis() - time));


        long toolbarStart = System.currentTimeMillis();
        initToolbar();
        Log.d("CountTime", "onCreate:initToolBar " + this.getClass().getName() + (System.currentTimeMillis() - toolbarStart));
        long inflateStart = System.currentTimeMillis();
        inflateView();
        Log.d("CountTime", "onCreate:inflateView " + this.getClass().getName() + (System.currentTimeMillis() - inflateStart));
        long viewCreatedStart = System.currentTimeMillis();

        onViewCreated();
        Log.d("CountTime", "onCreate:onViewCreated " + this.getClass().getName() + (System.currentTimeMillis() - viewCreatedStart));
    }

    protected View getContentView() {
        return contentView;
    }

    protected ViewGroup.LayoutParams getContentLayoutParams() {
        return contentView == null ? null : contentView.getLayoutParams();
    }

    protected void initData(Bundle savedInstanceState) {
    }

    /**
     * The cast assumes the view with the toolbar id is an EToolbar; if no such view exists,
     * toolbar stays null and no listener is set.
     */
    private void initToolbar() {
        int toolbarId = getToolbarId();
        if (toolbarId != NO_LAYOUT_ID) {
            toolbar = (EToolbar) findViewById(toolbarId);
            if (toolbar != null) {
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finish runs before onNavigationClick, so the hook still fires after
                        // finishing; returning false from shouldFinishOnNavigation lets a subclass
                        // handle navigation alone.
                        if (shouldFinishOnNavigation()) {
                            finish();
                        }
                        onNavigationClick(v);
                    }
                });
            }
        }
    }

    protected abstract int getLayoutId();

    protected void inflateView() {

    }

    protected void onViewCreated() {

    }

    protected int getToolbarId() {
        return R.id.toolbar;
    }

    public void onNavigationClick(View view) {
    }

    protected boolean shouldFinishOnNavigation() {
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Fires the settings-return hook once, then clears the flag so that later resumes do not
        // repeat it.
        if (returnFromSettings) {
            onReturnFromSettings();
            returnFromSettings = false;
        }
        paused = false;
    }

    @Override
    protected void onPause() {
        // One branch runs per pause. After a start call, the new screen's transition stands. After
        // a double-back or home press, both animations fade out. Otherwise the default slide-right
        // exit is used.
        if (startingActivity) {
            startingActivity = false;
        } else if (exitOnBack) {
            exitOnBack = false;
            overridePendingTransition(R.anim.fast_fade_out, R.anim.fast_fade_out);
        } else {
            overridePendingTransition(R.anim.none_anim, R.anim.slide_right_out);
        }
        super.onPause();

        MobclickAgent.onPause(this);

        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown releases data held for this class, the view bindings, every recorded handler
        // callback and the stack entry.
        MyApplication.getDataManager().release(this.getClass());
        unbinder.unbind();
        for (Pair<Integer, Handler.Callback> callback : callbacks) {
            HandlerRegistry.unregister(callback.first, callback.second);
        }
        callbacks.clear();
        ActivityStack.removeActivity(this);
    }

    public void showToast(Activity activity, String text) {
        if (!isFinishing()) {
            ToastUtil.show(activity, text);
        }
    }

    protected void registerCallback(int type, Handler.Callback callback) {
        // Registers only when the registry is null, has no entry for this type, or the entry's
        // string form does not contain the callback's class name. A second callback of the same
        // class for the same type is therefore skipped, and only pairs that were registered are
        // recorded for removal.
        if (HandlerRegistry.getRegistry() == null || !HandlerRegistry.getRegistry().containsKey(type) || !HandlerRegistry.getRegistry()
                                                                                                                .get(type)
                                                                                                                .toString()
                                                                                                                .contains(callback.getClass()
                                                                                                                                  .getName())) {
            HandlerRegistry.register(type, callback);
            callbacks.add(new Pair<Integer, Handler.Callback>(type, callback));
        }
    }

    public void showNetworkError(Activity activity) {
        if (!isFinishing()) {
            // Chooses one of two messages depending on whether a network is available, so the user
            // can tell a missing connection apart from a busy server.
            if (!NetworkUtil.isNetworkAvailable(activity)) {
                showToast(activity, "暂无网络，请稍后再试");
            } else {
                showToast(activity, "网络或服务器繁忙，请稍候重试");
            }
        }
    }


    protected void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }


    public void showLoading() {
        showLoadingDialog(this);
    }


    public void showLoadingDialog(Activity activity) {
        LoadingDialog.LoadingDialogBuilder builder = new LoadingDialog.LoadingDialogBuilder(activity);
        // The dialog is built only while the field is null and is reused afterwards until
        // dismissLoading clears it.
        if (loadingDialog == null) {
            loadingDialog = builder.create();

            final Window dialogWindow = loadingDialog.getWindow();
            dialogWindow.setWindowAnimations(R.style.Dialog);

        }
        // Skipped while finishing or when the dialog is already showing, so repeated calls show
        // only one dialog.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {

        if (loadingDialog != null) {
            // Dismiss errors are printed and swallowed, and the field is nulled either way so the
            // next showLoadingDialog builds a new dialog.
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog = null;
        }

    }

    protected boolean shouldHideKeyboardOnTouch() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN, if the focused view is an EditText and the touch lands outside it,
        // focus is cleared and the keyboard hidden. The event always continues to the default
        // dispatch.
        if (shouldHideKeyboardOnTouch()) {
            try {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    View v = getCurrentFocus();
                    if (isTouchOutsideEditText(v, ev)) {
                        KeyboardUtil.hideKeyboard(v);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            // The window position plus the view size gives the bounds checked against the touch.
            // For example, a field at left 20, top 100, 300 wide and 80 high keeps focus only for
            // touches strictly inside x 20 to 320 and y 100 to 180; a touch at exactly x 20 counts
            // as outside.
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                return false;
            } else {
                v.clearFocus();
                return true;
            }
        }
        return false;
    }

    public void requestPermission(@NonNull final String permission, @Nullable String reason) {
        // Below API 23 this method does nothing and fires no hook, because permissions are granted
        // at install time on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasPermission = ContextCompat.checkSelfPermission(this, permission);
            if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                // With no reason, the system prompt appears directly. With a reason, a
                // non-cancelable info dialog explains it first, but only when the system reports
                // that a rationale should be shown.
                if (TextUtils.isEmpty(reason)) {
                    doRequestPermissions(new String[]{permission});
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
                        builder.setType(AlertDialogHelper.AlertDialogBuilder.TYPE_INFO);
                        builder.setMessage(reason);
                        builder.setPositiveButton("我知道了", (dialog, which) -> {
                            dialog.dismiss();
                            doRequestPermissions(new String[]{permission});
                        });
                        final Dialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        doRequestPermissions(new String[]{permission});
                    }
                }
            }
        }
    }

    public void requestPermissions(@NonNull final String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> requestPermissions = new ArrayList<>();
            // Already-granted permissions get onPermissionGranted immediately; the rest go into
            // one system request, and no request is made if all are granted. Unlike
            // requestPermission, no rationale dialog is shown.
            for (String permission : permissions) {
                int hasPermission = ContextCompat.checkSelfPermission(this, permission);
                if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permission);
                } else {
                    requestPermissions.add(permission);
                }
            }
            if (!requestPermissions.isEmpty()) {
                doRequestPermissions(requestPermissions.toArray(new String[requestPermissions.size()]));
            }
        }
    }

    private void doRequestPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
    }

    public void onPermissionGranted(String permission) {
    }

    public void onPermissionDenied(String permission) {
    }

    public void onNoPermissionResult() {
    }

    public void onReturnFromSettings() {
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // The platform delivers empty result arrays when a request is interrupted; that
                // case goes to onNoPermissionResult instead.
                if (grantResults.length > 0) {
                    boolean deny = false;
                    // Each permission is reported separately, and any denial shows one settings
                    // dialog after the loop. For example, granting camera and denying storage
                    // fires granted(camera), then denied(storage), then the dialog once.
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            onPermissionGranted(permissions[i]);
                        } else {
                            deny = true;
                            onPermissionDenied(permissions[i]);
                        }
                    }
                    if (deny) {
                        showPermissionDeniedDialog(permissions, grantResults);
                    }
                } else {
                    onNoPermissionResult();
                }
                break;
        }
    }

    public void showPermissionDeniedDialog(@NonNull String[] permissions, @NonNull int[] grantResults) {
        // The arrays are not read; the warning dialog offers either cancelling or opening this
        // app's system settings page.
        AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
        builder.setType(AlertDialogHelper.AlertDialogBuilder.TYPE_WARNING);
        builder.setMessage("缺少必要权限\n将导致部分功能无法正常使用");
        builder.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton("去设置", (dialog, which) -> {
            dialog.dismiss();
            openAppSettings();
        });
        final Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }


    public void openAppSettings() {
        // The flag is set before leaving so that onResume calls onReturnFromSettings when the user
        // comes back.
        returnFromSettings = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI with this app's own package name selects its details page in system
        // settings.
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        // Both start overrides set startingActivity after launching so that this screen's next
        // onPause keeps the slide-in transition.
        super.startActivity(intent, options);
        startingActivity = true;
        overridePendingTransition(R.anim.slide_left_in, R.anim.none_anim);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        startingActivity = true;
        overridePendingTransition(R.anim.slide_left_in, R.anim.none_anim);
    }

    public void handleDoubleBackExit(Activity activity) {
        long curTime = System.currentTimeMillis();
        // A second press within 1350 ms of the previous one finishes the activity. Presses at
        // 10000 and 11000 ms exit, while presses at 10000 and 11400 ms only show the hint. The
        // time is recorded on every press, so each hinted press opens a new window.
        if (curTime - lastBackPressTime <= 1350) {
            exitOnBack = true;
            finish();
        } else {
            ToastUtil.show(activity, "再按一次退出");
        }
        lastBackPressTime = curTime;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The home key only sets exitOnBack so the next onPause uses the fade-out; the key is
        // still passed to the default handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            exitOnBack = true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
