/*
 * Shows the share dialog layout through BaseActivity and finishes when its cancel view is tapped.
 */
package cn.midaria.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.midaria.R;

/**
 * 分享dialog
 */
@Deprecated
public class ShareDialogActivity2 extends BaseActivity implements View.OnClickListener {

    private TextView cancelButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup happens after super.onCreate because the base sets the content view there.
        cancelButton = (TextView) findViewById(R.id.isd_cancle);
        cancelButton.setOnClickListener(this);

    }

    @Override protected int getLayoutId() {
        return R.layout.item_share_dialog;
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
