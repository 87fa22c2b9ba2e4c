package cn.midaria.app.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;

/**
 * 导航诱导界面：百度导航算路成功后打开，起点由Bundle "routePlanNode" 传入；点击退出导航结束
 */
public class BNDemoGuideActivity extends Activity {

	private BNRoutePlanNode mBNRoutePlanNode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mBNRoutePlanNode = (BNRoutePlanNode) bundle.getSerializable("routePlanNode");
		}
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(this);
		title.setText(mBNRoutePlanNode != null ? "正在导航" : "导航失败");
		title.setTextColor(Color.BLACK);
		title.setTextSize(20);
		root.addView(title);
		Button exit = new Button(this);
		exit.setText("退出导航");
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(exit);
		setContentView(root);
	}
}
