/*
 * Shows a prompt that displays the phone number passed as the "phone" extra. Confirming returns
 * result code 90 and closes the prompt, cancelling just closes it, and tapping the underlined
 * number opens the dialer with it before closing.
 */
package cn.midaria.app.activity.order;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.fragment.CarRentalOrderFragment;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;

public class WarmPromptActivity  extends BaseActivity implements OnClickListener{
	private Button    sure;
	private Button	  cancel;
	private LinearLayout       mExitTextView;
	private TextView           mPhoneTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warm_prompt);
		ActivityTaskManager.getInstance().putActivity("WarmPromptActivity", this);
		sure=(Button)findViewById(R.id.sure);
		sure.setOnClickListener(this);
		cancel=(Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		
		mExitTextView  = (LinearLayout)findViewById(R.id.Lieanyout4);
		mExitTextView.setOnClickListener(this);
		mPhoneTextView =(TextView)findViewById(R.id.textView7);
		// setFlags replaces the paint flags with underline only, which is why anti-aliasing is set
		// again next.
		mPhoneTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mPhoneTextView.getPaint().setAntiAlias(true);
		mPhoneTextView.setOnClickListener(this);
		if(getIntent()!=null){
			mPhoneTextView.setText(getIntent().getStringExtra("phone"));
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.sure){// 确定
			Intent intent=new Intent(this, CarRentalOrderFragment.class);
			// The intent is handed back only as result data and is never started; code 90 is the
			// value the caller receives.
			setResult(90, intent);
			this.finish();
		}
		if(v.getId()==R.id.cancel){// 取消
			this.finish();
		}
		if(v.getId()==R.id.textView7){// 致电
			// The number dialled is whatever the view shows; ACTION_DIAL only opens the dialer,
			// and the prompt finishes right after.
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+mPhoneTextView.getText().toString()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
		    startActivity(intent);
		    this.finish();
		}
	}

}
