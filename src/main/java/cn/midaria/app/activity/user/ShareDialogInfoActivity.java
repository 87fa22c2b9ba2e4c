/*
 * Success screen shown after a share: it displays the item_share_dialog layout and closes when the
 * isd_cancle view is tapped.
 */
package cn.midaria.app.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.framework.activity.BaseActivity;

/**
 * 分享成功
 * 
 * 
 */
public class ShareDialogInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView mCancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_share_dialog);
		mCancle = (TextView) findViewById(R.id.isd_cancle);
		mCancle.setOnClickListener(this);
	}

	/**
	 * Only mCancle is registered, so any click here closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
