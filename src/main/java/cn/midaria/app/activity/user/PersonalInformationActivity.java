/*
 * Shows the signed-in customer's profile and lets four of its fields be edited in a bottom popup.
 * onCreate binds the views, makes this activity the click listener for the rows, fills
 * placeholders from the stored applyType and posts a profile query. handSuccess then fills the
 * cached status, email, work unit, industry and address fields, and the name, sex and age rows.
 * The name, sex and age rows open PerfectInfoActivity, while four other rows open showPopWindow,
 * whose submit posts one field through requestPersonalInformation and updates the matching cached
 * field. Both requests read userId and userToken from SPUtils, and handSuccess tells their replies
 * apart by tag.
 */
package cn.midaria.app.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.AsteriskEncryptUtil;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.T;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class PersonalInformationActivity extends BaseActivity implements View.OnClickListener {
    private static final String URL_QUERY_INFORMATION = "https://api2.rentapp.example/api/user/info/getCustomerInfo.htm";
    private static final String URL_PERSONAL_INFORMATION = "https://api2.rentapp.example/api/user/info/updateCustomerInfo.htm";
    private RelativeLayout mNameRelate;
    private RelativeLayout mSexRelate;
    private RelativeLayout mAgeRelate;
    private RelativeLayout mPhoneRelate;
    private RelativeLayout mEmailRelate;
    private RelativeLayout mHangyeRelate;
    private RelativeLayout mCompanyRelate;
    private RelativeLayout mAdressRelate;
    private TextView mUserNameTv;
    private TextView mSexNameTv;
    private TextView mAgeNameTv;
    private TextView mPhoneNumber;

    private String mStatus;//为认证状态
    private String mEmail;//邮箱
    /**
     * These cached values prefill the popup. mWorkUnit is sent as type workUnit and prompted with
     * the industry hint, and mIndustry is sent as type industry and prompted with the company-name
     * hint.
     */
    private String mWorkUnit;//行业
    private String mIndustry;//公司
    private String mAddress;//常用地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_information);
        ActivityTaskManager.getInstance().putActivity("PersonalInformationActivity", this);
        // initView must run first, because initListener and initData dereference the view fields
        // it assigns.
        initView();
        initListener();
        initData();
        // When the query succeeds, its reply overwrites whatever initData put in the name, sex and
        // age rows.
        requestQueryInformation();
    }

    /**
     * 初始化界面显示的数据
     */
    private void initData() {
        // Uses the applyType cached in SPUtils so the rows show something before any network reply
        // arrives. 注册中 and 未通过 give the same prompt to verify identity. Any other value, including
        // the empty default, posts the profile query.
        if ((SPUtils.get(this, "applyType", "")).toString().equals("注册中")) {
            mUserNameTv.setText("请实名认证");
            mSexNameTv.setText("请实名认证");
            mAgeNameTv.setText("请实名认证");
        } else if ((SPUtils.get(this, "applyType", "")).toString().equals("未通过")) {
            mUserNameTv.setText("请实名认证");
            mSexNameTv.setText("请实名认证");
            mAgeNameTv.setText("请实名认证");
        } else {
            requestQueryInformation();
        }
        String phone = (String) SPUtils.get(this, "userName", "");
        // The stored userName is shown through AsteriskEncryptUtil.encry with the bounds 3 and 7
        // rather than as plain text.
        mPhoneNumber.setText(AsteriskEncryptUtil.encry(phone, 3, 7));
    }

    private void initListener() {
        mNameRelate.setOnClickListener(this);
        mSexRelate.setOnClickListener(this);
        mAdressRelate.setOnClickListener(this);
        mPhoneRelate.setOnClickListener(this);
        mEmailRelate.setOnClickListener(this);
        mAgeRelate.setOnClickListener(this);
        mHangyeRelate.setOnClickListener(this);
        mCompanyRelate.setOnClickListener(this);
        mAdressRelate.setOnClickListener(this);
    }

    private void initView() {
        mNameRelate = (RelativeLayout) findViewById(R.id.api_name_relate);
        mSexRelate = (RelativeLayout) findViewById(R.id.api_sex_relate);
        mAgeRelate = (RelativeLayout) findViewById(R.id.api_age_relate);
        mPhoneRelate = (RelativeLayout) findViewById(R.id.api_phone_relate);
        mEmailRelate = (RelativeLayout) findViewById(R.id.api_youxiang_relate);
        mHangyeRelate = (RelativeLayout) findViewById(R.id.api_hangye_relate);
        mCompanyRelate = (RelativeLayout) findViewById(R.id.api_complete_relate);
        mAdressRelate = (RelativeLayout) findViewById(R.id.api_adress_relate);
        mUserNameTv = (TextView) findViewById(R.id.api_really_name);
        mSexNameTv = (TextView) findViewById(R.id.api_really_sex);
        mAgeNameTv = (TextView) findViewById(R.id.api_really_age);
        mPhoneNumber = (TextView) findViewById(R.id.api_really_phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.api_name_relate:
                startActivity(new Intent(PersonalInformationActivity.this, PerfectInfoActivity.class));
                break;
            case R.id.api_sex_relate:
                startActivity(new Intent(PersonalInformationActivity.this, PerfectInfoActivity.class));
                break;
            case R.id.api_age_relate:
                startActivity(new Intent(PersonalInformationActivity.this, PerfectInfoActivity.class));
                break;
            // The number passed to showPopWindow travels on to requestPersonalInformation, which
            // maps it to a field type: 1 email, 2 workUnit, 3 industry, 4 address.
            case R.id.api_youxiang_relate:
                showPopWindow(v, 1);
                break;
            case R.id.api_hangye_relate:
                showPopWindow(v, 2);
                break;
            case R.id.api_complete_relate:
                showPopWindow(v, 3);
                break;
            case R.id.api_adress_relate:
                showPopWindow(v, 4);
                break;
            // The phone row is registered in initListener but falls through to here, so tapping it
            // does nothing.
            default:
                break;
        }
    }


    /**
     * 利用弹窗修改信息
     */
    private void showPopWindow(View v, final int position) {
        // The layout is inflated fresh on each call, so each popup starts from the layout's own
        // state before prefilling. With a null root, the PopupWindow size arguments below set
        // width and height.
        View contentView = LayoutInflater.from(PersonalInformationActivity.this)
                .inflate(R.layout.activity_personal_popup_window, null);
        // The final true makes the popup focusable, so its EditTexts can take keyboard input.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        // Dims the whole activity to 70% opacity while the popup is open. The dismiss listener
        // below sets alpha back to 1.0 however it closes, a touch outside included.
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        final LinearLayout textLayout = (LinearLayout) contentView.findViewById(R.id.appw_text);
        LinearLayout addressLayout = (LinearLayout) contentView.findViewById(R.id.appw_adress);
        final EditText addressEdit = (EditText) contentView.findViewById(R.id.appw_edit_text);
        final EditText textEdit = (EditText) contentView.findViewById(R.id.appw_edit_text1);
        ImageView closeImage = (ImageView) contentView.findViewById(R.id.appw_image);
        // Positions 1 to 3 share the single-line layout and textEdit. Position 4 shows the
        // address layout and reads addressEdit. An empty or null stored value shows a hint instead
        // of text.
        if (position == 1) {
            textLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
            if (mEmail == null || mEmail.equals("")) {
                textEdit.setHint("请填写您的电子邮箱");
            } else {
                textEdit.setText(mEmail);
            }
        } else if (position == 2) {
            textLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
            if (mWorkUnit == null || mWorkUnit.equals("")) {
                textEdit.setHint("请填写您的行业");
            } else {
                textEdit.setText(mWorkUnit);
            }
        } else if (position == 3) {
            textLayout.setVisibility(View.VISIBLE);
            addressLayout.setVisibility(View.GONE);
            if (mIndustry == null || mIndustry.equals("")) {
                textEdit.setHint("请输入您的公司名称");
            } else {
                textEdit.setText(mIndustry);
            }
        } else if (position == 4) {
            textLayout.setVisibility(View.GONE);
            addressLayout.setVisibility(View.VISIBLE);
            if (mAddress == null || mAddress.equals("")) {
                addressEdit.setHint("请输入您的常用地址");
            } else {
                addressEdit.setText(mAddress);
            }
        }
        closeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                popupWindow.dismiss();
            }
        });
        Button submitButton = (Button) contentView.findViewById(R.id.appw_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
                popupWindow.dismiss();
                // The popup is dismissed first. Then the edited text is posted and written into
                // the cached field at once, without waiting for the reply, so reopening the popup
                // prefills the new value even if the update request fails. An empty edit posts an
                // empty value.
                if (position == 1) {
                    requestPersonalInformation(position, textEdit.getText().toString());
                    mEmail = textEdit.getText().toString();
                } else if (position == 2) {
                    requestPersonalInformation(position, textEdit.getText().toString());
                    mWorkUnit = textEdit.getText().toString();
                } else if (position == 3) {
                    requestPersonalInformation(position, textEdit.getText().toString());
                    mIndustry = textEdit.getText().toString();
                } else if (position == 4) {
                    requestPersonalInformation(position, addressEdit.getText().toString());
                    mAddress = addressEdit.getText().toString();
                }
            }
        });
        popupWindow.setAnimationStyle(R.style.timepopwindow_anim_style);
        popupWindow.setFocusable(true);
        // ADJUST_RESIZE lets the popup resize when the soft keyboard opens.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The content view must be focusable in touch mode to receive the back key in onKey below.
        // Returning true consumes back while the popup shows, so the activity does not also handle
        // it.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && popupWindow.isShowing()) {
                    lp.alpha = 1.0f;
                    getWindow().setAttributes(lp);
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        // 在底部显示  
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 个人信息修改
     */
    private void requestPersonalInformation(int position, String content) {
        HashMap<String, String> param = new HashMap();
        // Maps the position to the server field name. A position outside 1 to 4 sends only
        // customerId, with no type or value.
        if (position == 1) {
            param.put("type", "email");
            param.put("value", content);
        } else if (position == 2) {
            param.put("type", "workUnit");
            param.put("value", content);
        } else if (position == 3) {
            param.put("type", "industry");
            param.put("value", content);
        } else if (position == 4) {
            param.put("type", "address");
            param.put("value", content);
        }
        param.put("customerId", (String) SPUtils.get(PersonalInformationActivity.this, "userId", ""));
        // The reply arrives in handSuccess under the tag personalInformation, which only shows a
        // toast. The profile rows are not refreshed.
        post(URL_PERSONAL_INFORMATION, param, (String) SPUtils.get(PersonalInformationActivity.this, "userToken", ""), "personalInformation");
    }

    /**
     * 获取个人信息的接口
     */
    private void requestQueryInformation() {
        HashMap<String, String> param = new HashMap();
        param.put("customerId", (String) SPUtils.get(this, "userId", ""));
        post(URL_QUERY_INFORMATION, param, (String) SPUtils.get(this, "userToken", ""), "queryInformation");
    }


    @Override
    protected void handSuccess(JSONObject obj, Object tag) {
        super.handSuccess(obj, tag);
        // The tags are checked one after the other rather than with else-if, since each reply
        // carries a single tag.
        if (tag.equals("personalInformation")) {
            T.showShort(this, "提交成功!");
        }
        if (tag.equals("queryInformation")) {
            try {
                // Each getString throws JSONException when its key is missing, which skips the
                // rest of the block. Fields read before the missing key keep their new values,
                // later ones keep their old values, and the rows stay as they were.
                JSONObject object = obj.getJSONObject("map");
                mStatus = object.getString("status");
                mEmail = object.getString("email");
                mWorkUnit = object.getString("workUnit");
                mIndustry = object.getString("industry");
                mAddress = object.getString("address");
                if (mStatus.equals("注册中")) {
                    mUserNameTv.setText("请实名认证");
                    mSexNameTv.setText("请实名认证");
                    mAgeNameTv.setText("请实名认证");
                } else if (mStatus.equals("未通过")) {
                    mUserNameTv.setText("请实名认证");
                    mSexNameTv.setText("请实名认证");
                    mAgeNameTv.setText("请实名认证");
                } else {
                    mUserNameTv.setText(object.getString("name"));
                    // Any sex value other than M, including an empty string, shows 女.
                    if (object.getString("sex").equals("M")) {
                        mSexNameTv.setText("男");
                    } else {
                        mSexNameTv.setText("女");
                    }
                    mAgeNameTv.setText(object.getString("age"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
