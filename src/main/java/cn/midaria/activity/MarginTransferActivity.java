/*
 * Screen with two actions: one opens the transfer rules page in WebActivity, the other asks the
 * server to move the deposit into the balance. A loading dialog covers the request. Success shows
 * a toast and closes the page. Failures close the dialog and show either the network-error prompt
 * or the server's message, and the page stays open.
 */
package cn.midaria.activity;

import android.content.Intent;
import android.view.View;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.api.ApiUrls;
import cn.midaria.api.BaseCallback;
import cn.midaria.bean.BaseResponse;
import cn.midaria.util.ToastUtil;

import java.util.HashMap;

/**
 * 押金转余额：把已交的押金转入余额，可查看转余额规则
 */
public class MarginTransferActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_margin_transfer;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onViewCreated() {
        findViewById(R.id.btn_transfer).setOnClickListener(this);
        findViewById(R.id.tv_transfer_rules).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The rules link returns early, so only the transfer button reaches the request below.
        if (v.getId() == R.id.tv_transfer_rules) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra(WebActivity.EXTRA_URL, ApiUrls.transferDepositPageUrl);
            startActivity(intent);
            return;
        }
        showLoading();
        // The request carries no parameters; an empty map is sent.
        MyApplication.getDataManager().transferToBalance(this, new HashMap<String, String>(), new BaseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                ToastUtil.show(MarginTransferActivity.this, R.string.success_transfer_to_balance);
                finish();
            }

            @Override
            public void showNetworkError(String title, String message) {
                dismissLoading();
                MarginTransferActivity.this.showNetworkError(MarginTransferActivity.this);
            }

            @Override
            public void showErrorMessage(BaseResponse response) {
                dismissLoading();
                showToast(MarginTransferActivity.this, response.getStatus().getMessage());
            }
        });
    }
}
