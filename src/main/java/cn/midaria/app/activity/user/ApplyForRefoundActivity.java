/*
 * Collects deposit-refund reasons from seven checkboxes and an optional free-text advice field,
 * then posts them as a refund application. Each checkbox change rebuilds the remarks string from
 * per-box text slots, and submit refuses to proceed while remarks is empty. A confirmation dialog
 * must be accepted before requestApplyBack sends the request. A successful reply under tag
 * applyBack only shows a toast and leaves the screen open.
 */
package cn.midaria.app.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.midaria.R;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.L;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.T;
import cn.midaria.framework.widget.IOSAlertDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class ApplyForRefoundActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{

    private CheckBox ch1;
    private CheckBox ch2;
    private CheckBox ch3;
    private CheckBox ch4;
    private CheckBox ch5;
    private CheckBox ch6;
    private CheckBox ch7;
    private EditText advice;
    private Button submit;
    /**
     * Semicolon-joined labels of the checked boxes; empty means no reason is selected, which
     * blocks submission in onClick.
     */
    private String remarks="";
    private String  advices;
    private static final String URL_APPIY_BACK = "https://api.carshare.example/api/Account/applyDrawBack.htm";

    /**
     * One slot per checkbox. Each holds that box's label plus a semicolon while checked and an
     * empty string otherwise, and remarks is their concatenation.
     */
    private String text1="";
    private String text2="";
    private String text3="";
    private String text4="";
    private String text5="";
    private String text6="";
    private String text7="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_for_refund);
		ActivityTaskManager.getInstance().putActivity("ApplyForRefoundActivity", this);
		initView();
	}

	private void initView() {
        ch1=(CheckBox) findViewById(R.id.CheckBox1);
        ch2=(CheckBox) findViewById(R.id.CheckBox2);
        ch3=(CheckBox) findViewById(R.id.CheckBox3);
        ch4=(CheckBox) findViewById(R.id.CheckBox4);
        ch5=(CheckBox) findViewById(R.id.CheckBox5);
        ch6=(CheckBox) findViewById(R.id.CheckBox6);
        ch7=(CheckBox) findViewById(R.id.CheckBox7);
        // All seven boxes share this activity as listener, and onCheckedChanged tells them apart
        // by view id.
        ch1.setOnCheckedChangeListener(this);
        ch2.setOnCheckedChangeListener(this);
        ch3.setOnCheckedChangeListener(this);
        ch4.setOnCheckedChangeListener(this);
        ch5.setOnCheckedChangeListener(this);
        ch6.setOnCheckedChangeListener(this);
        ch7.setOnCheckedChangeListener(this);

        advice=(EditText) findViewById(R.id.advice);
        submit=(Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);
	}
	
	//申请退还押金
	public void requestApplyBack() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("customerId", (String) SPUtils.get(this, "userId", ""));
		// Here the token travels as a form field and null is passed as post's token argument,
		// unlike AgreementDialogActivity and ChangePasswordActivity, which pass it separately.
		param.put("user_token", (String) SPUtils.get(this, "userToken", ""));
		param.put("remarks",remarks);
		// An empty advice field is sent as an empty string; the key is never omitted.
		if(advice.getText().toString().equals("")){
			advices ="";
		}else{
			advices =advice.getText().toString();
		}
		param.put("advice",advices);
		post(URL_APPIY_BACK, param, null, "applyBack");
		
	}
	@Override
		protected void handSuccess(JSONObject obj, Object tag) {
			super.handSuccess(obj, tag);
			// Success only confirms with a toast; the form stays open and its selections are kept.
			if(tag.equals("applyBack")){
				T.showShort(this, "提交成功！");
			}
		}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean isChecked) {
		  // Only the slot of the box that changed is updated, then remarks is rebuilt from all
		  // seven.
		  switch(view.getId()){
          case R.id.CheckBox1:
              if(isChecked)
              {
            	  text1 = view.getText().toString()+";";
              }else{
            	  text1 = "";
              }
              break;
          case R.id.CheckBox2:
              if(isChecked){
            	  text2 = view.getText().toString()+";";
              }else{
            	  text2 = "";
              }
              break;
          case R.id.CheckBox3:
              if(isChecked){
            	  text3 = view.getText().toString()+";";
              }else{
            	  text3 = "";
              }
              break;
          case R.id.CheckBox4:
              if(isChecked){
            	  text4 = view.getText().toString()+";";
              }else{
            	  text4 = "";
              }
              break;
          case R.id.CheckBox5:
              if(isChecked){
            	  text5 = view.getText().toString()+";";
              }else{
            	  text5 = "";
              }
              break;
          case R.id.CheckBox6:
              if(isChecked){
            	  text6 = view.getText().toString()+";";
              }else{
            	  text6 = "";
              }
              break;
          case R.id.CheckBox7:
              if(isChecked){
            	  text7 = view.getText().toString()+";";
              }else{
            	  text7 = "";
              }
              break;
      }
		  // Joining the slots in fixed order makes remarks follow checkbox order, not click order.
		  // Example: checking box 5 labelled B and then box 2 labelled A gives A;B;, and
		  // unchecking box 2 leaves B;.
		  remarks = text1+text2+text3+text4+text5+text6+text7;
		  L.d("remarks", remarks);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit:
			if(remarks.equals("")){
				T.showShort(this, "请至少选择一项退款原因!");
			}else{
				IOSAlertDialog iosDialog = new IOSAlertDialog(this);
				// The positive button carries the cancel label and has an empty handler; the
				// negative button is the confirm action that calls requestApplyBack.
				iosDialog.builder().setTitle("小易温馨提示").setMessage("申请退还期间您将不能租车，是否确定退还押金？")
				  .setPositiveButton("取消",new View.OnClickListener() {
		 
		              @Override
		         public void onClick(View w) {
		        	
		              }
		            })
		            .setNegativeButton("确定", new View.OnClickListener() {
		             
		              @Override
		              public void onClick(View v) {
		        
		            	  requestApplyBack();
		              }
		            }).show();
			}
			break;
		}
		
	}
	
}
