/*
 * Shows the user's real name together with the real-name and car-owner verification states fetched
 * from the server. needReload links the lifecycle and the network: initData and each click on a
 * check item set it, and onResume consumes it by calling loadProfile once. A successful response
 * goes to updateStatus, which maps the server's Chinese status strings onto description text and
 * color for the three items. Failures are ignored, and the items keep what they showed.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.OnClick;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.api.BaseCallback;
import cn.midaria.bean.BaseResponse;
import cn.midaria.model.user.UserProfileResponse;
import cn.midaria.util.StringUtil;
import cn.midaria.widget.PreferenceItemView;

import java.util.HashMap;

/**
 * 我的信息
 */
public class MyProfileActivity extends BaseActivity {

    @BindView(R.id.piv_real_name)
    PreferenceItemView pivName;
    @BindView(R.id.piv_check_real_name)
    PreferenceItemView pivCheckRealName;
    @BindView(R.id.piv_check_car_owner)
    PreferenceItemView pivCheckCarOwner;
    /**
     * Starts false, and only initData and onClick turn it on, so a plain resume does not refetch
     * the profile.
     */
    private boolean needReload = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        needReload = true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_profile;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needReload) {
            // Cleared before loading, so the profile is fetched once per request even if the
            // activity resumes again while the call is still running.
            needReload = false;
            loadProfile();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    @OnClick({R.id.piv_check_real_name, R.id.piv_check_car_owner})
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.piv_check_real_name:
                // Set before leaving, so the statuses are refreshed when the user returns from the
                // verification screen, where they may have changed.
                needReload = true;
                startActivity(new Intent(this, CheckRealNameActivity.class));
                break;
            case R.id.piv_check_car_owner:
                needReload = true;
                startActivity(new Intent(this, CheckCarOwnerActivity.class));
                break;
        }
    }

    private void loadProfile() {
        HashMap<String, String> params = new HashMap<String, String>();

        // Network and server errors are swallowed, so after a failure the items keep whatever
        // description they had from the layout or an earlier load.
        MyApplication.getDataManager().getNewUserInfo(this, params, new BaseCallback() {
            @Override
            public void onSuccess(BaseResponse data) {
                // 刷新个人信息
                UserProfileResponse user = (UserProfileResponse) data;
                updateStatus(user);
            }

            @Override
            public void showNetworkError(String code, String errorMsg) {
            }

            @Override
            public void showErrorMessage(BaseResponse response) {
            }
        }, UserProfileResponse.class);

    }

    private void updateStatus(UserProfileResponse user) {
        String realNameStatus = user.getRealNameStatus();
        // Three statuses count as verified: passed (已通过), frozen (已冻结) and normal (正常). All three
        // show the formatted real name, but only passed and frozen set the check item's text and
        // color; for 正常 the item keeps its current description.
        if ("已通过".equals(realNameStatus) || "已冻结".equals(realNameStatus) || "正常".equals(realNameStatus)) {
            if (!"正常".equals(realNameStatus)){
                pivCheckRealName.setDescription(R.string.real_name_status_passed);
                pivCheckRealName.setDescriptionColor(getResources().getColor(R.color.color_midaria_blue));
            }
            pivName.setDescription(StringUtil.formatName(user.getRealName()));
        } else if ("未通过".equals(realNameStatus)) {
            // Rejected (未通过) and under review (审核中) both use the blue color and show the alias in
            // place of a name; only the status text differs.
            pivCheckRealName.setDescription(R.string.real_name_status_no_pass);
            pivCheckRealName.setDescriptionColor(getResources().getColor(R.color.color_midaria_blue));
            pivName.setDescription(getString(R.string.me_alias_for_no_checked_real_name));
        } else if ("审核中".equals(realNameStatus)) {
            pivCheckRealName.setDescription(R.string.real_name_status_checking);
            pivCheckRealName.setDescriptionColor(getResources().getColor(R.color.color_midaria_blue));
            pivName.setDescription(getString(R.string.me_alias_for_no_checked_real_name));
        } else {
            // Any other value, including null, falls here: the real_name_status_signing text in
            // dark color, with the alias shown as the name.
            pivCheckRealName.setDescription(R.string.real_name_status_signing);
            pivCheckRealName.setDescriptionColor(getResources().getColor(R.color.color_text_black_dark));
            pivName.setDescription(getString(R.string.me_alias_for_no_checked_real_name));
        }
        String carOwnerStatus = user.getCarOwnerStatus();
        // Car-owner status is matched the same way. Awaiting (待认证), certified (完成认证) and rejected
        // (认证不通过) share the blue color and differ only in text; unmatched values fall through to
        // the later branches.
        if ("待认证".equals(carOwnerStatus)) {
            pivCheckCarOwner.setDescription(R.string.car_owner_status_checking);
            pivCheckCarOwner.setDescriptionColor(getResources().getColor(R.color.color_midaria_blue));
        } else if ("完成认证".equals(carOwnerStatus)) {
            pivCheckCarOwner.setDescription(R.string.car_owner_status_passed);
            pivCheckCarOwner.setDescriptionColor(getResources().getColor(R.color.color_midaria_blue));
        } else if ("认证不通过".equals(carOwnerStatus)) {
            pivCheckCarOwner.setDescription(R.string.car_owner_status_no_pass);
            pivCheckCarOwner.setDescriptionColor(getResources().getColor(R.color.color_midaria_blue));
        } else if("正常".equals(realNameStatus)){
            pivCheckCarOwner.setDescription("");
        } else {
            // The default shows the not-yet-checked text in dark color.
            pivCheckCarOwner.setDescription(R.string.car_owner_status_no_check);
            pivCheckCarOwner.setDescriptionColor(getResources().getColor(R.color.color_text_black_dark));
        }
    }
}
