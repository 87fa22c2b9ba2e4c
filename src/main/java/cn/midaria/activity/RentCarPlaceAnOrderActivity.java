/*
 * Shows a rental car's details, price model and insurance options, then runs a chain of server
 * checks that ends in placing an order. The car data comes from intent extras and a serialized
 * bean. Two requests started in onViewCreated fill the image count and the price panel, and
 * showPriceInfo stores the price id, disclaimer link and insurance state in fields. Tapping the
 * order button runs checkCarPrice, checkUserQualification, checkMerchantContract, a confirmation
 * dialog, submitOrder and confirmOrder in that order, each started from the previous step's
 * success callback. The insurance switch and the enterprise box set insuranceFlag,
 * insuranceTapCount and the pay type sent with the order.
 */
package cn.midaria.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.midaria.MyApplication;
import cn.midaria.R;
import cn.midaria.UserSession;
import cn.midaria.api.ApiUrls;
import cn.midaria.api.BaseCallback;
import cn.midaria.app.activity.order.CarImagesActivity;
import cn.midaria.app.activity.order.OrderTabActivity;
import cn.midaria.app.activity.user.MarginActivity;
import cn.midaria.bean.BaseResponse;
import cn.midaria.model.CarBean;
import cn.midaria.model.CarImage;
import cn.midaria.model.CarImagesResult;
import cn.midaria.model.ContractResult;
import cn.midaria.model.EnterpriseInfo;
import cn.midaria.model.OrderIdResult;
import cn.midaria.model.PriceChangeResult;
import cn.midaria.model.ReserveCheckResult;
import cn.midaria.model.RentPriceInfo;
import cn.midaria.model.RentSiteInfo;
import cn.midaria.util.DisplayUtil;
import cn.midaria.util.ImageLoader2;
import cn.midaria.util.IntentHelper;
import cn.midaria.util.ListUtil;
import cn.midaria.util.StringUtil;
import cn.midaria.util.TimeUtil;
import cn.midaria.util.ToastUtil;
import cn.midaria.widget.AlertDialogHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One onClick handles the service text, both order buttons and the car image by switching on the
 * view id. Other views get their own listeners in inflateView.
 */
public class RentCarPlaceAnOrderActivity extends BaseActivity implements View.OnClickListener{

    @BindView(R.id.ll_enterprise_layout)
    LinearLayout llEnterprise;

    @BindView(R.id.cb_enterprise)
    CheckBox cbEnterprise;

    /**
     * The views from here to insuranceSwitch are looked up by hand in inflateView rather than
     * bound by annotation, so they are null until inflateView has run.
     */
    private RelativeLayout nightRentView;
    private RelativeLayout riseInPriceWarnView;
    private TextView riseInPriceWarnText;
    private RelativeLayout unitaryRentView;
    private TextView unitaryRentText;

    private TextView serviceView;
    private TextView insuranceValueView;
    private TextView insuranceOriginView;
    private TextView counselInsuranceView;

    private CheckBox insuranceSwitch;

    /**
     * Holds the last price model returned by loadPriceInfo. It stays null until a successful load,
     * and both order buttons test it before doing anything.
     */
    private RentPriceInfo priceInfo;
    /**
     * Filled from the price map in showPriceInfo. Until then it is null, and the help icon and
     * service text open the web page with that value.
     */
    private String disclaimerUrl;
    /**
     * priceId and priceName come from the map's id and priceName keys. They are sent with the
     * order as priceTypeId and priceTypeName.
     */
    private String priceId;
    private String priceName;
    /**
     * Holds the string form of the int extra, so a missing siteId extra gives "0".
     */
    private String siteId;
    private String siteName;
    private Double siteLat;
    private Double siteLng;
    private String carId;
    private String merchantId;
    private String carTypeName;
    private String manufacturerName;
    private String carNumber;
    /**
     * Sent as the insurance parameter: "1" when insured, "0" when not. Both the switch listener
     * and showPriceInfo write it.
     */
    private String insuranceFlag = "1";
    private String littleImage;
    String placeholder;
    /**
     * Null until loadCarImages succeeds. The car image opens the gallery only when this list holds
     * at least one picture.
     */
    private ArrayList<CarImage> carImages;
    /**
     * Set only when the intent has extras. It selects between the self-service and the
     * staff-handled confirmation texts.
     */
    private Boolean hasDevice;
    /**
     * needSurance and noInsurance are set from the price map in showPriceInfo. They decide whether
     * the insurance switch may be shown or tapped, and the enterprise listener reads them too.
     */
    private boolean needSurance;

    private boolean noInsurance;
    /**
     * When true, the contract step leads to the self-service or staff confirmation. When false, it
     * leads to the no-order message or, after the agreement page, to the no-price dialog.
     */
    private boolean canPlaceOrder = true;

    /**
     * Sent with the order. It is incremented on every checked-state change of the insurance
     * switch, including changes made by code.
     */
    private int insuranceTapCount = 0;

    private LinearLayout insuranceLayout;

    private Button placeOrderButton;
    @BindView(R.id.rl_no_data_view)
    RelativeLayout mNoDataView;
    @BindView(R.id.bt_again_load)
    Button mBtAgainLoad;

    /**
     * 设置计费面板
     */
    @BindView(R.id.tv_plate_rent)
    TextView tvPlate;
    @BindView(R.id.tv_rent_CarIndo)
    TextView tvCarinfo;
    @BindView(R.id.tv_rent_battery)
    TextView tvBattery;
    /**
     * Although named like a text view, this is a Button that opens the cost estimate through
     * onClick.
     */
    @BindView(R.id.tv_place_an_order_count)
    Button tvCount;
    @BindView(R.id.tv_rent_info1)
    TextView tvInfo1;
    @BindView(R.id.tv_rent_info2)
    TextView tvInfo2;
    @BindView(R.id.iv_car_rent)
    RoundedImageView ivCar;
    @BindView(R.id.tv_image_count)
    TextView tvImageCount;
    @BindView(R.id.iv_insurance_help)
    ImageView ivHelp;




    /**
     * The extras are read before super.onCreate, so the fields already hold the car, site and
     * merchant data when the base class's setup runs. Without extras, each field here keeps its
     * default and hasDevice stays null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            manufacturerName = extras.getString("manufacturerName");
            carTypeName = extras.getString("carTypeName");
            carNumber = extras.getString("carNumber");
            carId = extras.getString("carId");
            // getInt returns 0 for a missing key, so siteId becomes "0", and that value is sent as
            // both the pickup and the return site.
            siteId = String.valueOf(extras.getInt("siteId"));
            siteName = extras.getString("siteName");
            // A missing coordinate defaults to 0 and is boxed into the Double field. Both
            // coordinates are forwarded to the cost estimate screen.
            siteLat = extras.getDouble("siteLat", 0);
            siteLng = extras.getDouble("siteLng", 0);
            merchantId = extras.getString("merchantId");
            littleImage = extras.getString("mLittleImage");
            hasDevice = extras.getBoolean("hasDevice");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onNavigationClick(View v) {
        super.onNavigationClick(v);
        // The base navigation handler runs first, then the screen closes.
        finish();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rent_car_place_an_order;
    }

    @Override
    protected void inflateView() {
        super.inflateView();
        // The warning background alpha of 230 out of 255 keeps it about 90% opaque.
        riseInPriceWarnView = (RelativeLayout) findViewById(R.id.rl_rise_in_price_warn);
        riseInPriceWarnText = (TextView) findViewById(R.id.tv_rise_in_price_warn);
        riseInPriceWarnView.getBackground().setAlpha(230);

        placeOrderButton = (Button) findViewById(R.id.tv_place_an_order);
        serviceView = (TextView) findViewById(R.id.avr_service);
        insuranceValueView = (TextView) findViewById(R.id.avr_insurance_value);
        insuranceOriginView = (TextView) findViewById(R.id.avr_insurance_origin);
        insuranceSwitch = (CheckBox) findViewById(R.id.avr_switch_button);
        counselInsuranceView = (TextView) findViewById(R.id.tv_counsel_insurance);
        insuranceLayout = (LinearLayout) findViewById(R.id.ll_insurance_layout);

        // Both views go through onClick, where the order button starts the price-check chain.
        serviceView.setOnClickListener(this);
        placeOrderButton.setOnClickListener(this);
        nightRentView = (RelativeLayout) findViewById(R.id.ll_night_rent_view);
        // Hidden at start. showPriceInfo shows it only when the price map reports a night charge.
        nightRentView.setVisibility(View.GONE);

        unitaryRentView = (RelativeLayout) findViewById(R.id.rl_unitary_rent_car);
        unitaryRentText = (TextView) findViewById(R.id.tv_unitary_rent_car);

        // When enterprise is checked, the insurance switch is hidden. When unchecked, the switch
        // reappears only if insurance is optional (neither noInsurance nor needSurance). Both
        // paths reset the switch to checked, unless the price model disabled insurance (its layout
        // is hidden). That fires the insurance listener only if the state actually changes.
        cbEnterprise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    insuranceSwitch.setVisibility(View.GONE);
                } else {
                    if (noInsurance || needSurance) {
                        insuranceSwitch.setVisibility(View.GONE);
                    } else {
                        insuranceSwitch.setVisibility(View.VISIBLE);
                    }
                }
                insuranceSwitch.setChecked(insuranceLayout.getVisibility() == View.VISIBLE);
            }
        });

        //设置计费面板

        CarBean bean = (CarBean) getIntent().getSerializableExtra("bean");
        // The bean extra is read without a null check, so the screen needs a CarBean under "bean"
        // to open.
        tvPlate.setText(bean.getPlateNumber());
        // Example: car type "Sedan" with seat count 5 shows as "Sedan 5座".
        tvCarinfo.setText(bean.getCarTypeName()+" " +  bean.getSeatCount()+"座");

        // With battery info present, the range is shown as is. Without it, a range of exactly
        // "0.0" shows as "--", and any other value such as "120" shows as "120km".
        if(bean.getBatteryInfo()!=null){
            tvBattery.setText(bean.getBatteryRange()+"km");
        }else{
            if ("0.0".equals(bean.getBatteryRange())){
                tvBattery.setText("--");
            }else{
                tvBattery.setText(bean.getBatteryRange() + "km");
            }

        }


        // The image URL is resized to a 75dp square, converted to pixels for the screen density,
        // to match the thumbnail.
        String url = ImageLoader2.getResizedUrl(bean.getImageUrl(), DisplayUtil.dip2px(this, 75.0F), DisplayUtil.dip2px(this, 75.0F));

        // The same placeholder drawable is used while loading and on failure.
        ImageLoader2.displayImage(url, this.ivCar, R.drawable.iv_default_placeholder, R.drawable.iv_default_placeholder);

        // Both are dispatched by id in onClick: the count button opens the cost estimate and the
        // image opens the gallery.
        tvCount.setOnClickListener(this);
        ivCar.setOnClickListener(this);

        // Any toolbar menu item opens the merchant agreement page in a web view, since the
        // listener does not check which item was tapped.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent intent = new Intent(RentCarPlaceAnOrderActivity.this, WebActivity.class);
                // merchantId is appended as a query parameter. If it is null, the query reads
                // merchantId=null.
                intent.putExtra("url", ApiUrls.merchantsDealPageUrl + "?merchantId=" + merchantId);
                intent.putExtra("title", "商家协议");
                startActivity(intent);
                // Returning false reports the click as not consumed.
                return false;
            }
        });

        // Opens the same disclaimer page as the service text but with a different title. It uses
        // whatever disclaimerUrl holds, which is null before the price load.
        ivHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(RentCarPlaceAnOrderActivity.this, WebActivity.class);
                intent.putExtra("title", "不计免赔");
                intent.putExtra("url", disclaimerUrl);
                startActivity(intent);

            }
        });

        // The retry button on the no-data view repeats both startup requests. A successful price
        // load hides that view again.
        mBtAgainLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCarImages();
                loadPriceInfo();
            }
        });
    }

    /**
     * Each case builds its own intent, and ids not listed here do nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.avr_service:

                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", disclaimerUrl);
                intent.putExtra("title", "不计免赔服务");
                startActivity(intent);
                break;
            case R.id.tv_place_an_order:
                // Without a loaded price map, the order flow does not start and the user sees only
                // the no-price dialog.
                if (priceInfo == null || priceInfo.getPriceMap() == null) {
                    showNoPriceDialog();
                } else {
                    checkCarPrice();
                }

                break;
            case R.id.tv_place_an_order_count:
                // The estimate screen needs the price model id, so it is gated the same way as
                // ordering.
                if (priceInfo == null || priceInfo.getPriceMap() == null) {
                    showNoPriceDialog();
                } else {
                    intent = new Intent(RentCarPlaceAnOrderActivity.this, RentCostEstimatingActivity.class);
                    Map<String, String> map = this.priceInfo.getPriceMap();
                    // The price id is read straight from the map. siteLat and siteLng are passed
                    // as the boxed values read in onCreate.
                    intent.putExtra("priceId", map.get("id"));
                    intent.putExtra("siteName", siteName);
                    intent.putExtra("siteLat", siteLat);
                    intent.putExtra("siteLng", siteLng);
                    intent.putExtra("merchantId", merchantId);
                    startActivity(intent);
                }
                break;
            case R.id.iv_car_rent:
                // With no images loaded, the tap does nothing.
                if (this.carImages != null && this.carImages.size() > 0) {
                    intent = new Intent(RentCarPlaceAnOrderActivity.this, CarImagesActivity.class);
                    // 旧版的车辆图片页读 photos（每张一个 {photo: 地址}）和 carNumber
                    ArrayList<HashMap<String, String>> photos = new ArrayList<HashMap<String, String>>();
                    for (CarImage image : carImages) {
                        HashMap<String, String> photo = new HashMap<String, String>();
                        photo.put("photo", image.getPicUrl());
                        photos.add(photo);
                    }
                    intent.putExtra("photos", photos);
                    intent.putExtra("carNumber", carNumber);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * First step of ordering: asks the server whether this car's price changed for the current
     * user. A change stops the flow and reloads prices; otherwise the flow continues with
     * checkUserQualification. Errors end the flow with the network screen or a toast of the server
     * message.
     */
    private void checkCarPrice() {
        showLoading();
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("carId", carId);
        paramsMap.put("customerId", UserSession.getInstance().getUserId());
        MyApplication.getDataManager().checkNewTCPrice(this, paramsMap, new BaseCallback() {
            @Override
            public void showNetworkError(String code, String msg) {
                dismissLoading();
                RentCarPlaceAnOrderActivity.this.showNetworkError(RentCarPlaceAnOrderActivity.this);
            }

            @Override
            public void showErrorMessage(BaseResponse response) {
                dismissLoading();
                showToast(RentCarPlaceAnOrderActivity.this, response.getStatus().getMessage());
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                PriceChangeResult priceChangeResult = (PriceChangeResult) response;

                // On a change the user must confirm, which reloads the price panel. The order does
                // not continue, so the user has to tap place order again under the new prices.
                if (priceChangeResult.getPriceChangeInfo().isChanged()){
                    AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(RentCarPlaceAnOrderActivity.this);
                    builder.setType(AlertDialogHelper.AlertDialogBuilder.DEFAULT_TYPE);
                    builder.setMessage("租车价格已变动，请查看当前最新价格");
                    builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            loadPriceInfo();
                        }
                    });
                    Dialog alertDialg = builder.create();
                    // The dialog is not cancelable, so back or an outside tap cannot close it
                    // without triggering the reload.
                    alertDialg.setCancelable(false);
                    alertDialg.show();
                }else{
                    // The price is unchanged, so the flow moves on to the user check.
                    checkUserQualification();
                }

            }
        }, PriceChangeResult.class);

    }


    /**
     * Second step: sends the user type to checkBlacklist. If the response asks for a dialog, the
     * server message is shown and the user either continues to checkMerchantContract or stops;
     * otherwise the flow continues straight away.
     */
    private void checkUserQualification() {
        showLoading();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // Concatenating with an empty string turns the user type into the string value the
        // parameter map needs.
        paramsMap.put("userType", "" + UserSession.getInstance().getUserType());
        MyApplication.getDataManager().checkBlacklist(this, paramsMap, new BaseCallback() {
            @Override
            public void showNetworkError(String code, String msg) {
                dismissLoading();
                RentCarPlaceAnOrderActivity.this.showNetworkError(RentCarPlaceAnOrderActivity.this);
            }

            @Override
            public void showErrorMessage(BaseResponse response) {
                dismissLoading();
                showToast(RentCarPlaceAnOrderActivity.this, response.getStatus().getMessage());
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                ReserveCheckResult checkResult = (ReserveCheckResult) response;
                ReserveCheckResult.RentLimitInfo rentLimitInfo = checkResult.getRentLimitInfo();
                boolean showDialog = rentLimitInfo.isShowDialog();
                if (showDialog) {
                    AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(RentCarPlaceAnOrderActivity.this);
                    builder.setMessage(rentLimitInfo.getMessage());
                    builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            checkMerchantContract();
                        }
                    });
                    builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only closes the dialog, which ends the ordering flow.
                            dialog.dismiss();
                        }
                    });
                    Dialog alertDialg = builder.create();
                    alertDialg.setCancelable(false);
                    alertDialg.show();
                } else {
                    checkMerchantContract();
                }
            }
        }, ReserveCheckResult.class);
    }


    /**
     * Fetches the car's pictures into carImages and shows their count; for example, three images
     * give "3张". It runs at start and on retry.
     */
    private void loadCarImages() {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("carId", carId);
        showLoading();
        MyApplication.getDataManager().getCarImages(this, paramsMap, new BaseCallback() {
            @Override
            public void showNetworkError(String code, String msg) {
                dismissLoading();
                RentCarPlaceAnOrderActivity.this.showNetworkError(RentCarPlaceAnOrderActivity.this);
            }

            @Override
            public void showErrorMessage(BaseResponse response) {
                dismissLoading();
                showToast(RentCarPlaceAnOrderActivity.this, response.getStatus().getMessage());
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                CarImagesResult result = (CarImagesResult)response;
                carImages = result.getImages();
                // For an empty list, the count text keeps its previous value.
                if(!ListUtil.isEmpty(carImages)){
                    int count = carImages.size();
                    tvImageCount.setText(count+"张");
                }
            }
        }, CarImagesResult.class);
    }


    /**
     * 获取价格模型信息
     */
    public void loadPriceInfo() {
        // Fetches the price model for this car and merchant. Only a network failure or a null
        // result shows the no-data view; a server error just shows a toast and leaves the panel as
        // it was.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("carId", carId);
        paramsMap.put("merchantId", merchantId);
        showLoading();
        MyApplication.getDataManager().getNewPrice(this, paramsMap, new BaseCallback() {
            @Override
            public void showNetworkError(String code, String msg) {
                dismissLoading();
                setNoDataVisible(true);
                RentCarPlaceAnOrderActivity.this.showNetworkError(RentCarPlaceAnOrderActivity.this);
            }

            @Override
            public void showErrorMessage(BaseResponse response) {
                dismissLoading();
                showToast(RentCarPlaceAnOrderActivity.this, response.getStatus().getMessage());
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                // The field is replaced before the null check, so a null result also clears the
                // model that the order buttons test.
                priceInfo = (RentPriceInfo) response;
                if (null != priceInfo) {
                    setNoDataVisible(false);
                    showPriceInfo(priceInfo);
                } else {
                    setNoDataVisible(true);
                }
            }
        }, RentPriceInfo.class);
    }


    /**
     * Last server step before confirmation: builds the order from the intent data, the price
     * fields set in showPriceInfo and the insurance state. On success the new order id goes to
     * confirmOrder. On error a toast appears, and codes 0, 1 and 3 also open a dialog.
     */
    private void submitOrder() {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userType", "" + UserSession.getInstance().getUserType());
        paramsMap.put("carId", carId);
        paramsMap.put("priceTypeId", priceId);
        paramsMap.put("priceTypeName", priceName);
        paramsMap.put("manufacturerName", manufacturerName);
        paramsMap.put("carTypeName", carTypeName);
        // The pickup site and the return site are the same site.
        paramsMap.put("schemingGetSiteId", String.valueOf(siteId));
        paramsMap.put("schemingReturnSiteId", String.valueOf(siteId));
        paramsMap.put("carNumber", carNumber);
        paramsMap.put("merchantId", merchantId);
        paramsMap.put("insurance", insuranceFlag);
        paramsMap.put("insuranceTapCount", "" + insuranceTapCount);
        // payType is "2" when the enterprise box is checked and "1" otherwise.
        if (cbEnterprise.isChecked()){
            paramsMap.put("payType", "2");
        }else{
            paramsMap.put("payType", "1");
        }
        showLoading();
        MyApplication.getDataManager().addNewVerUserOrderInsurance(this, paramsMap,new BaseCallback(){
            @Override
            public void showNetworkError(String code, String msg) {
                dismissLoading();
                RentCarPlaceAnOrderActivity.this.showNetworkError(RentCarPlaceAnOrderActivity.this);
            }

            @Override
            public void showErrorMessage(BaseResponse response) {
                dismissLoading();
                // The toast appears for every error code, and the dialogs below add an action for
                // specific codes.
                showToast(RentCarPlaceAnOrderActivity.this, response.getStatus().getMessage());
                AlertDialogHelper.AlertDialogBuilder builder;
                Dialog alertDialg;
                // Code 0 offers the order list, 1 the real-name check and 3 the margin page. Any
                // other code gets only the toast.
                switch (response.getStatus().getCode()) {
                    case 0:
                        builder = new AlertDialogHelper.AlertDialogBuilder(RentCarPlaceAnOrderActivity.this);
                        builder.setMessage(response.getStatus().getMessage());
                        builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(RentCarPlaceAnOrderActivity.this, OrderTabActivity.class);
                                // The same key "0" is passed when confirmOrder opens the order
                                // list.
                                intent.putExtra("key", "0");
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialg = builder.create();
                        alertDialg.setCancelable(false);
                        alertDialg.show();
                        break;
                    case 1:
                        builder = new AlertDialogHelper.AlertDialogBuilder(RentCarPlaceAnOrderActivity.this);
                        builder.setMessage(response.getStatus().getMessage());
                        builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                IntentHelper.openCheckRealName(RentCarPlaceAnOrderActivity.this);
                            }
                        });
                        builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialg = builder.create();
                        alertDialg.setCancelable(false);
                        alertDialg.show();
                        break;
                    case 3:
                        builder = new AlertDialogHelper.AlertDialogBuilder(RentCarPlaceAnOrderActivity.this);
                        builder.setMessage(response.getStatus().getMessage());
                        builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(RentCarPlaceAnOrderActivity.this, MarginActivity.class);
                                startActivity(intent);
                            }
                        });
                        builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialg = builder.create();
                        alertDialg.setCancelable(false);
                        alertDialg.show();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                // The returned order id is what ties the location record in confirmOrder to this
                // order.
                String orderId = ((OrderIdResult) response).getOrderId();
                confirmOrder(orderId);
            }
        }, OrderIdResult.class);
    }


    /**
     * Final step: records the user's current location against the new order, under function name
     * 租车 and table order. Only on success does it show the success toast, open the order list and
     * close this screen.
     */
    public void confirmOrder(String orderId) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("functionName", "租车");
        // Both coordinates are read from the location held by the application object.
        paramsMap.put("lat", String.valueOf(MyApplication.getInstance().getLocation().latitude));
        paramsMap.put("lng", String.valueOf(MyApplication.getInstance().getLocation().longitude));
        paramsMap.put("orderId", orderId);
        paramsMap.put("functionTable","order");
        showLoading();
        MyApplication.getDataManager().collectLocation(this, paramsMap, new BaseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                RentCarPlaceAnOrderActivity.this.showToast(RentCarPlaceAnOrderActivity.this, "预约成功！");
                Intent intent = new Intent(RentCarPlaceAnOrderActivity.this, OrderTabActivity.class);
                intent.putExtra("key", "0");
                startActivity(intent);
                // finish removes this screen, so going back from the order list does not return to
                // the booking form.
                finish();

            }

            @Override
            public void showNetworkError(String code, String msg) {
                dismissLoading();
                RentCarPlaceAnOrderActivity.this.showNetworkError(RentCarPlaceAnOrderActivity.this);
            }

            @Override
            public void showErrorMessage(BaseResponse response) {
                // On failure the user stays here with a toast, even though submitOrder already
                // returned an order id.
                dismissLoading();
                showToast(RentCarPlaceAnOrderActivity.this, response.getStatus().getMessage());
            }
        }, BaseResponse.class);

    }

    /**
     * Third step: asks whether the user has read this merchant's agreement. A state of "no" opens
     * the agreement screen with request 101, and onActivityResult continues from there. Any other
     * state goes straight to the confirmation dialog that leads to submitOrder.
     */
    private void checkMerchantContract(){
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("merchantId", merchantId);
        showLoading();
        MyApplication.getDataManager().findMerchantAgreement(this, paramsMap,new BaseCallback(){
            @Override
            public void showNetworkError( String code, String msg) {
                dismissLoading();
                RentCarPlaceAnOrderActivity.this.showNetworkError(RentCarPlaceAnOrderActivity.this);
            }

            @Override
            public void showErrorMessage(BaseResponse response) {
                dismissLoading();
                showToast(RentCarPlaceAnOrderActivity.this, response.getStatus().getMessage());
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
              try {
                  ContractResult merchantResult = (ContractResult) response;
                  //"no",未阅读协议，跳到协议界面
                  String readState = merchantResult.getAgreementState();
                  // The contract number is passed under the key contractNO, together with the
                  // merchant id.
                  String contractNo = merchantResult.getContractNo();

                  if ("no".equals(readState)) {// 未阅读
                      ToastUtil.show(RentCarPlaceAnOrderActivity.this, "请先阅读相关协议");
                      Intent intent = new Intent(RentCarPlaceAnOrderActivity.this, MerchantsDealDialogActivity.class);
                      Bundle bundle = new Bundle();
                      bundle.putString("contractNO", contractNo);
                      bundle.putString("merchantId", merchantId);
                      intent.putExtras(bundle);
                      startActivityForResult(intent, 101);
                  } else {
                      // Both confirmation texts call submitOrder on OK; hasDevice only picks the
                      // wording.
                      if (canPlaceOrder){
                          if (hasDevice) {
                              AlertDialogHelper.AlertDialogBuilder builder
                                      = new AlertDialogHelper.AlertDialogBuilder(RentCarPlaceAnOrderActivity.this);
                              builder.setMessage("您预约的是自助车辆,请您到达租赁点后自助取还车");
                              builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                      dialog.dismiss();
                                      submitOrder();
                                  }
                              });
                              builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                      dialog.dismiss();
                                  }
                              });
                              Dialog alertDialg = builder.create();
                              alertDialg.setCancelable(false);
                              alertDialg.show();
                          }else {
                              AlertDialogHelper.AlertDialogBuilder builder
                                      = new AlertDialogHelper.AlertDialogBuilder(RentCarPlaceAnOrderActivity.this);
                              builder.setMessage("您预约的是非自助车辆,请您到达租赁点后于工作人员处办理租车");
                              builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                      dialog.dismiss();
                                      submitOrder();
                                  }
                              });
                              builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                      dialog.dismiss();
                                  }
                              });
                              Dialog alertDialg = builder.create();
                              alertDialg.setCancelable(false);
                              alertDialg.show();
                          }
                      }else {
                          // With canPlaceOrder false, the message comes from the
                          // tv_place_an_order_none string, but OK still calls submitOrder.
                          AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(RentCarPlaceAnOrderActivity.this);
                          builder.setMessage(RentCarPlaceAnOrderActivity.this.getString(R.string.tv_place_an_order_none));
                          builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                  dialog.dismiss();
                                  submitOrder();
                              }
                          });
                          builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                  dialog.dismiss();
                              }
                          });
                          Dialog alertDialg = builder.create();
                          alertDialg.setCancelable(false);
                          alertDialg.show();
                      }

                  }
              }catch (Exception e){
                  // Any exception while reading the result or building a dialog is only logged,
                  // which ends the flow without feedback.
                  e.printStackTrace();
              }

            }

        }, ContractResult.class);
    }


    /**
     * Continues the order flow after the agreement screen opened by checkMerchantContract.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从协议页面返回
        if (requestCode == 101 && resultCode == 102) {
            // Only request 101 with result 102 continues; any other result leaves the flow
            // stopped. The branches repeat the confirmation dialogs from checkMerchantContract.
            if (canPlaceOrder){
                if (hasDevice) {
                    AlertDialogHelper.AlertDialogBuilder builder
                            = new AlertDialogHelper.AlertDialogBuilder(RentCarPlaceAnOrderActivity.this);
                    builder.setMessage("您预约的是自助车辆,请您到达租赁点后自助取还车");
                    builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            submitOrder();
                        }
                    });
                    builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog alertDialg = builder.create();
                    alertDialg.setCancelable(false);
                    alertDialg.show();
                } else {
                    AlertDialogHelper.AlertDialogBuilder builder
                            = new AlertDialogHelper.AlertDialogBuilder(RentCarPlaceAnOrderActivity.this);
                    builder.setMessage("您预约的是非自助车辆,请您到达租赁点后于工作人员处办理租车");
                    builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            submitOrder();
                        }
                    });
                    builder.setNegativeButton(R.string.dialog_negative_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    Dialog alertDialg = builder.create();
                    alertDialg.setCancelable(false);
                    alertDialg.show();
                }
            }else {
                // Here a false canPlaceOrder shows the no-price dialog instead of the no-order
                // message used in checkMerchantContract.
                showNoPriceDialog();
            }
        }
    }

    /**
     * Tells the user that no price model is loaded. OK only closes the dialog and changes no
     * state.
     */
    private void showNoPriceDialog(){
        /**
         * 模型价格信息为空提示框
         */
        AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this);
        builder.setMessage(getString(R.string.rent_order_none_price));
        builder.setPositiveButton(R.string.dialog_positive_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog alertDialg = builder.create();
        alertDialg.setCancelable(false);
        alertDialg.show();
    }

    /**
     * Starts both loads once the views exist, then registers the insurance listener, so later
     * switch changes from showPriceInfo or the enterprise box update insuranceFlag. Each load
     * shows and dismisses the loading indicator on its own.
     */
    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        loadCarImages();
        loadPriceInfo();

        insuranceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Counted for every change, whether it comes from a tap or from setChecked in
                // code.
                insuranceTapCount++;
                insuranceFlag = isChecked ? "1" : "0";
                // Unchecking hides both the current price and the struck-through original price.
                if (isChecked) {
                    insuranceOriginView.setVisibility(View.VISIBLE);
                    insuranceValueView.setVisibility(View.VISIBLE);
                } else {
                    insuranceOriginView.setVisibility(View.GONE);
                    insuranceValueView.setVisibility(View.GONE);
                }
            }
        });
        // The title shows the car number from the extras.
        toolbar.setTitle(carNumber);
    }

    /**
     * Fills the price panel from the price model and stores the fields the order needs. A missing
     * map hides the insurance and enterprise rows and shows the no-price dialog. Otherwise it sets
     * the unitary rent banner, the enterprise box, the night and rise-in-price hints, the price
     * text, and the insurance section whose state feeds insuranceFlag.
     */
    private void showPriceInfo(RentPriceInfo priceInfo) {
        if (null == priceInfo || priceInfo.getPriceMap() == null) {
            showNoPriceDialog();
            insuranceLayout.setVisibility(View.GONE);
            llEnterprise.setVisibility(View.GONE);
            return;
        }

        // A unitary rent shows one sentence with the time limit, return site and fee, each
        // highlighted by ColoredClickableSpan. For example, a fee of 30 becomes "仅收30元".
        if (priceInfo.isUnitaryRent()){
            unitaryRentView.setVisibility(View.VISIBLE);
            RentSiteInfo siteInfo = priceInfo.getUnitaryRentInfo();
            // Each span offset below is the running sum of the literal lengths before it. Changing
            // any literal means updating every offset after it. Example: "本车辆在" has length 4, so a
            // 4-character timeLimit spans [4,8), "还至" takes [8,10), and siteName starts at 10.
            String timeLimit = TimeUtil.formatTime(siteInfo.getTimeLimit())+"内";
            String siteName = siteInfo.getReturnSiteName();
            String lowestPrice = "仅收"+siteInfo.getRentFee()+"元";

            SpannableString spannableString = new SpannableString("本车辆在"+timeLimit+"还至"+siteName+",租车费用"+lowestPrice);
            spannableString.setSpan(new ColoredClickableSpan(timeLimit),"本车辆在".length(),"本车辆在".length()+timeLimit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ColoredClickableSpan(siteName),"本车辆在".length()+timeLimit.length()+"还至".length(), "本车辆在".length()+timeLimit.length()+"还至".length()+siteName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            ColoredClickableSpan span = new ColoredClickableSpan(lowestPrice);
            spannableString.setSpan(span,
                    "本车辆在".length()+timeLimit.length()+"还至".length()+siteName.length()+",租车费用".length(),
                    "本车辆在".length()+timeLimit.length()+"还至".length()+siteName.length()+",租车费用".length()+lowestPrice.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            unitaryRentText.setText(spannableString);

        }else {
            unitaryRentView.setVisibility(View.GONE);
        }

       EnterpriseInfo enterpriseInfo = priceInfo.getEnterpriseInfo();
        // Checking the box fires the enterprise listener when the box was unchecked, which hides
        // the insurance switch. With enterprise disabled, only the row is hidden and the box keeps
        // its checked state.
        if (enterpriseInfo != null && enterpriseInfo.isEnterpriseEnabled()){
            llEnterprise.setVisibility(View.VISIBLE);
            cbEnterprise.setChecked(true);
        }else {
            llEnterprise.setVisibility(View.GONE);
        }

        Map<String, String> map = priceInfo.getPriceMap();
        if (map == null) {
            showNoPriceDialog();
        } else {
            // 是否有夜间加时费用
            if (map.containsKey("isHadNightCost")) {
                // Boolean.parseBoolean accepts only "true" in any letter case, so "1", "yes" or
                // null all read as false.
                Boolean hadNightCost = false;
                try {
                    hadNightCost = Boolean.parseBoolean(map.get("isHadNightCost"));
                } catch (Exception e) {
                    hadNightCost = false;
                }
                if (hadNightCost) {
                    nightRentView.setVisibility(View.VISIBLE);
                } else {
                    nightRentView.setVisibility(View.GONE);
                }
            } else {
                nightRentView.setVisibility(View.GONE);
            }

            // 是否涨价
            if (map.containsKey("isRiseInPrice")) {
                Boolean isRiseInPrice = false;
                try {
                    isRiseInPrice = Boolean.parseBoolean(map.get("isRiseInPrice"));
                } catch (Exception e) {
                    isRiseInPrice = false;
                }
                // Without a riseInPriceMsg key, the warning shows whatever text it had before.
                // When isRiseInPrice is absent, the warning's visibility is left unchanged.
                if (isRiseInPrice) {
                    String msg = "";
                    if (map.containsKey("riseInPriceMsg")) {
                        msg = map.get("riseInPriceMsg");
                        riseInPriceWarnText.setText(msg);
                    }
                    riseInPriceWarnView.setVisibility(View.VISIBLE);
                } else {
                    riseInPriceWarnView.setVisibility(View.GONE);
                }
            }
            // These fields are read later by submitOrder and the disclaimer links. Keys missing
            // from the map store null.
            disclaimerUrl = map.get("disclaimerUrl");
            priceId = map.get("id");
            priceName = map.get("priceName");
            int enable = 1;
            // Insurance is disabled only when displayStatus is present and not "true". A missing
            // key keeps it enabled, while a value such as "1" disables it.
            if (map.containsKey("displayStatus") && Boolean.parseBoolean(map.get("displayStatus")) == false)
                enable = 0;
            //***********priceInfo begin************//
            String minutePriceStr = map.get("minutePrice");
            String kilometerPriceStr = map.get("kilometerPrice");
            StringBuilder sb = new StringBuilder();
            // Example: minutePrice "0.5" and kilometerPrice "1.2" build "时间(0.5元/分钟)+里程(1.2元/公里)".
            sb.append("时间(").append(minutePriceStr).append("元/分钟)").append("+里程(").append(kilometerPriceStr).append("元/公里)");
            String newString = sb.toString();
            SpannableString styledText = new SpannableString(newString);
            // The first span starts after "时间(" at index 3 and ends after the first 元. In the
            // example it covers [3,7), which is "0.5元".
            styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_text_blue)), 3, newString.indexOf("元") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second span starts two characters after 程, skipping the bracket, and ends after
            // the second 元. In the example 程 is at 13 and the second 元 at 18, so it covers
            // [15,19), which is "1.2元". Both spans depend on the prices themselves containing no 元
            // or 程.
            styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_text_blue)), newString.indexOf("程") + 2, newString.indexOf("元", newString.indexOf("元") + 1) + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvInfo1.setText(styledText);

            String startPriceStr = map.get("startingPrice");
            // startingPrice is shown as the minimum charge; for example, "20" gives "最低消费20元".
            tvInfo2.setText("最低消费" + startPriceStr + "元");

            //***********priceInfo end************//
            if (enable != 0) {
                //***********insurance begin************//
                insuranceLayout.setVisibility(View.VISIBLE);
                // Each successful load resets the flag to insured before the switch state is
                // applied.
                insuranceFlag = "1";
                // noInsurance is true when isInsurance is missing or not "true". needSurance is
                // true only when isNeedSurance is "true".
                noInsurance = !map.containsKey("isInsurance") || !Boolean.parseBoolean(map.get("isInsurance"));
                needSurance = Boolean.parseBoolean(map.get("isNeedSurance"));
                // When insurance is unavailable or compulsory, the switch is hidden. Otherwise it
                // is shown only while the enterprise box is unchecked; with the box checked, it
                // keeps the visibility the enterprise listener gave it.
                if (noInsurance || needSurance){
                    insuranceSwitch.setVisibility(View.GONE);
                }else {
                    if (!cbEnterprise.isChecked()){
                        insuranceSwitch.setVisibility(View.VISIBLE);
                    }
                }
                // Checked in both branches, so compulsory insurance stays on and optional
                // insurance starts on.
                insuranceSwitch.setChecked(true);
                // Taps are allowed only when insurance is optional.
                insuranceSwitch.setClickable(!noInsurance && !needSurance);
                String value = map.get("maxInsuranceFee");
                // The resource text holds the literal tokens maxInsuranceFee and InsuranceMessage,
                // which are replaced with the map's values. An empty InsuranceMessage falls back
                // to the default resource text.
                String message = getString(R.string.counsel_insurance_msg).replace("maxInsuranceFee", value);
                String defaultText = "";
                if (map.containsKey("InsuranceMessage")) {
                    defaultText = map.get("InsuranceMessage");
                }
                message = message.replace("InsuranceMessage", StringUtil.isEmpty(defaultText) ? getString(R.string.counsel_insurance_msg_default) : defaultText);
                counselInsuranceView.setText(message);

                final String valueText = map.get("insuranceFee");
                // Example: insuranceFee "5" shows as "5元/时".
                SpannableStringBuilder ssb = new SpannableStringBuilder(valueText + "元/时");
                insuranceValueView.setText(ssb);
                String originValueText = "";
                if (map.containsKey("InsuranceOrigin")) {
                    originValueText = map.get("InsuranceOrigin");
                }
                // The original price is shown struck through only when it is present and not zero.
                // "0" or "0.00" hides it, while "8" shows a crossed-out "8元/时".
                if (StringUtil.isEmpty(originValueText) || Double.valueOf(originValueText) == 0) {
                    insuranceOriginView.setVisibility(View.GONE);
                } else {
                    insuranceOriginView.setVisibility(View.VISIBLE);
                    insuranceOriginView.setText(originValueText + "元/时");
                    insuranceOriginView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
                //***********insurance end************//
            } else {
                // Disabled insurance: the section is hidden, the switch is unchecked and locked,
                // and the flag is "0". Unchecking fires the switch listener, which also counts a
                // tap and hides the price views.
                insuranceLayout.setVisibility(View.GONE);
                insuranceSwitch.setChecked(false);
                insuranceSwitch.setClickable(false);
                insuranceFlag = "0";
            }

        }
    }

    /**
     * Toggles the no-data overlay that holds the retry button.
     */
    private void setNoDataVisible(Boolean visible) {
        if (visible) {
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            mNoDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Draws parts of the unitary rent sentence in bold yellow without the usual link underline.
     * Tapping does nothing, since onClick is empty.
     */
    private class ColoredClickableSpan extends ClickableSpan{
        private String text;

        public ColoredClickableSpan(String text){
            this.text = text;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.color_yellow_one));

            ds.setFakeBoldText(true);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
        }
    }
}
