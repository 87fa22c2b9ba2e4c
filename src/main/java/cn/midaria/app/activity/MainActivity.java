/*
 * Runs the app's main map screen. It gets the user's position from the Baidu location client every
 * 20 seconds, geocodes the chosen city to center the map, and loads one of three point lists
 * (lease sites, charging sites or parking sites) according to the active tab. Requests go out
 * through the base class's post with a string tag, and handSuccess/handError route each reply by
 * that tag. Each marker stores its row index as "pos", so clicks, detail panels and the order
 * buttons all index into carData, chargeData or parkData. A scanned QR code starts a charging
 * chain: port list, then port choice, then merchant agreement, then port check, then a start
 * command sent to the server address returned by the scan query.
 */
package cn.midaria.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.activity.lease.ElectricPileListActivity;
import cn.midaria.app.activity.lease.ParkListActivity;
import cn.midaria.app.activity.lease.VehicleListActivity;
import cn.midaria.app.activity.order.OrderTabActivity;
import cn.midaria.app.activity.user.AgreementDialogActivity;
import cn.midaria.app.activity.user.ContactUsActivity;
import cn.midaria.app.activity.user.MerchantsDealDialogActivity;
import cn.midaria.app.activity.user.MyDetailsActivity;
import cn.midaria.app.activity.user.MyWalletActivity;
import cn.midaria.app.activity.user.PerfectInfoActivity;
import cn.midaria.app.activity.user.SettingActivity;
import cn.midaria.app.activity.user.SwitchCityActivity;
import cn.midaria.app.activity.user.UpdateDialogActivity;
import cn.midaria.app.activity.user.WebViewActivity;
import cn.midaria.app.utils.BNDemoGuideActivity;
import cn.midaria.app.utils.MipcaActivityCapture;
import cn.midaria.framework.SApplication;
import cn.midaria.framework.activity.BaseActivity;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.util.AppInfoUtils;
import cn.midaria.framework.util.L;
import cn.midaria.framework.util.SPUtils;
import cn.midaria.framework.util.T;
import cn.midaria.framework.widget.slidingmenu.SlidingMenu;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements BaiduMap.OnMarkerClickListener, BaiduMap.OnMapClickListener, View.OnClickListener,OnGetGeoCoderResultListener,BaiduMap.OnMapTouchListener,RadioGroup.OnCheckedChangeListener {
	/**
	 * 地图变量
	 */
	private MapView mapView;//地图View
	private BaiduMap baiduMap;//百度地图总类
	private LatLng myCurrentLocation;//当前位置
	private LocationClient mLocClient;//定位客户端
	/**
	 * Tab selector: 1 is lease, 2 is charging, 3 is parking. It decides which list the list-mode
	 * screen receives, how marker clicks are read, which list navigation type 4 uses, and whether
	 * the delayed redraw runnables draw anything at all.
	 */
	private int currentTab = 1;//当前标签
	private GeoCoder mSearch;//搜索工具
	private ImageView myLocation;//定位按钮
	private String currentCityName;//当前选择的城市
	private List<Map<String, Object>> data;
	/**
	 * Rows are rebuilt by updateMapLeasePoint. A row's index equals the "pos" extra of its marker,
	 * so the list must not be reordered while those markers are on the map.
	 */
	private List<Map<String, Object>> carData;//租赁数据源
	private List<Map<String, Object>> parkData;
	/**
	 * Updated on every location fix and handed to SwitchCityActivity. It stays null until the
	 * first fix arrives.
	 */
	private String currentLocationCity;//定位得到的当前城市
	/**
	 * Raw coordinates of the latest fix. They are sent in the location-collection request and
	 * passed to the lease, charge and park list screens.
	 */
	private double lat;
	private double lng;
	/**
	 * 租赁相关变量
	 */
	private RelativeLayout leaseContainer;//租赁信息容器
	private Button leasePointNavi;//导航按钮
	private Button leasePointOrder;//下单按钮
	private TextView leasePointName;//网点名字
	private TextView leasePointAddress;//网点地址
	private TextView leasePointCarNum;//网点车辆数量
	private TextView leasePointDistance;//网点距离
	
	private ImageView mListMode;//列表模式切换按钮
	/**
	 * Set only by showLeasePointDetail. laucherNavi(1) reads it, so a lease marker must have been
	 * clicked first.
	 */
	private LatLng currentLeasePointLocation;//当前选择网点的坐标

	private SApplication app;
	private ImageView image;
	/**
	 * Taken from the port chosen in the radio group. It is sent with the merchant-agreement
	 * request and with checkCharge.
	 */
	private String merchantId;
	/**
	 * Set only by showChargeDetail and read by laucherNavi(2).
	 */
	private LatLng currentChargeLocation;//当前选择网点的坐标
	private RelativeLayout startCharing;
	private Button start_charging;
	/**
	 * Set only by shouParkDetail and read by laucherNavi(3).
	 */
	private LatLng currentParkLocation;//当前选择停车场的坐标
	private static final String URL_REQUEST_LOCATION = "https://api2.carrental.example/api/collect/collectLocation.htm";
	/**
	 * 充电相关变量
	 */
	private RadioGroup mRadioGroup;
	private RelativeLayout chargeContainer;//充电桩信息容器
	private Button chargeNav;//充电导航
	private Button chargeOrder;//充电下单
	private TextView chargePileName;//充电桩名字
	private TextView chargePileDescription;//充电桩描述
	private TextView chargingPileNum;//充电桩数量
	private TextView chargePileDistance;//距离
	private List<Map<String, Object>> chargeData;//充电数据源
	/**
	 * Server address taken from the scan reply. requestStartCharging posts the start command to
	 * this address instead of to a fixed one.
	 */
	private String chargeControllerSystemServer;
	private static final String CHECK_READ_AGREEMENT = "https://api2.carrental.example/api/agreement/findPtAgreement.htm";
	private static final String CHECK_READ_MENCHANTS_AGREEMENT = "https://api2.carrental.example/api/agreement/findMerchantAgreement.htm";
	/**
	 * deviceNo, factoryNo, groupNo, status_port, site_code and imgUrl are all filled from the
	 * "map" object of the "saoma" reply. Several of them are later joined into the ControlKey of
	 * the start command.
	 */
	private String deviceNo;
	private String factoryNo;
	private String groupNo;
	private String status_port;
	private String site_code;
	private String imgUrl;
	/**
	 * 停车相关变量
	 */
	private RelativeLayout parkContainer;
	private Button parkNav;//停车导航
	private Button parkOrder;//停车下单
	private TextView parkPileName;//停车桩名字
	private TextView parkPileDescription;//停车桩描述
	private TextView parkPileNum;//停车桩数量
	private TextView parkPileDistance;//距离
	private ImageView parkImage;
	/**
	 * 顶部栏相关变量
	 */
	private ImageView showMenu;//个人详情按钮
	private TextView city;//城市
	private ImageView mPopupImageView;//弹出扫描二维和码界面操作
	
	/**
	 * The marker shown with the "selected" icon. The next marker click puts its normal icon back.
	 * Every map clear resets it to null because the old marker no longer exists.
	 */
	private Marker prevSelectedMarker;//上一个被点击的标签
	/**
	 * Row index of the selected marker within the current tab's list. changeTab resets it to -1,
	 * and the order buttons read it as it stands.
	 */
	private int pos;
	private ImageView tab1Img;//标签1图标
	private TextView tab1Txt;//标签1文字
	private ImageView tab2Img;//标签2图标
	private TextView tab2Txt;//标签2文字
	private ImageView tab3Img;//标签3图标
	private TextView tab3Txt;//标签3文字
	
	private LinearLayout leaseTab;//取车按钮
	private LinearLayout chargeTab;//充电按钮
	private LinearLayout parkTab;//停车按钮
	/**
	 * Delays marker drawing by one second through the runnables. It is created at the end of
	 * initData, and closeRunable removes its pending posts.
	 */
	private Handler handler;//主线程handler，用于延迟绘制地图标记
	private String customerId;
	/**
	 * Display name of the chosen charging port. It is sent as chargePara in checkCharge.
	 */
	private String chargePara;
	private String grooveNo;
	private String parkingPosition;
	private String chargePosition;
	/**
	 * One row per charging port, in the same order as the radio buttons added to mRadioGroup. This
	 * is why a child index in the group maps directly to a row here.
	 */
	ArrayList<HashMap<String, Object>> radioDate = new ArrayList<HashMap<String, Object>>();
	/**
	 * 左边的菜单
	 */
	private SlidingMenu menu;
	private LinearLayout mContactUs;//联系我
	private LinearLayout mTheWalletMargin;//钱包余额
	private LinearLayout mSet;//设置系统
	private TextView mPhone;//手机号码
	private LinearLayout mElectronicInvoice;//电子发票
	private TextView mRealName;//真实姓名
	private LinearLayout mDa;//违章查询
	private TextView mStatuess;//在左边的菜单审核认证的提示
	private RelativeLayout mPerfect;//个人认证
	private LinearLayout mMidariaMarket;//商城
	private LinearLayout mMessageCenter;//消息中心
	private LinearLayout mInvitePrice;//邀请有奖
	private LinearLayout mTrophy;//优惠活动
	private LinearLayout mOrder;//订单详情
	private LinearLayout mCheckUpdate;
	/**
	 * Turns true on any check change in the port group and goes back to false whenever the port
	 * list is rebuilt. The start-charging button requires it to be true.
	 */
	private boolean portIsSeletor = false;
	private String defaultCityName = "芜湖市";
	/**
	 * Stays true until a "collectionLocation" reply succeeds. Until then every location fix, about
	 * every 20 seconds, posts the collection request again.
	 */
	private boolean isFirst = true;	
	/** 导航部分 */
	private static final String APP_FOLDER_NAME = "midaria1";//存放导航需要的数据
	private String mSDCardPath = null;
	private String authinfo = null;
	private static final String FIND_USER_STATUES = "https://api2.carrental.example/api/user/findUserStatus.htm";//用户的状态
	public static final String ROUTE_PLAN_NODE = "routePlanNode";//百度导航
	/**
	 * Two fixed decimals. For example, 2345.678 m divided by 1000 gives 2.345678, which prints as
	 * "2.35".
	 */
	private DecimalFormat format = new DecimalFormat("0.00");//距离的格式：保留两位小数
	
	private static final String CHECK_VERSION = "https://api2.carrental.example/api/version/checkVersion.htm";
	/** 充电部分*/
	private static final String QUERY_CHARING = "https://api2.carrental.example/api/charge/queryErService.htm";
	private static final String QUERY_JUDGE = "https://api2.carrental.example/api/charge/judgePortIsUseing.htm";
	private boolean hasPortSelected = false;
	private ImageView chargeImage;
	private PushAgent mPushAgent;
	private int index;
	/**
	 * Set in onCreate. updatePortListDate uses it as the inflater context, and it gives other
	 * screens a handle to this one.
	 */
	public static MainActivity currentActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The start order matters. initView must run before initMap and initData because they use
		// the views it binds. initMap must run before initData because initData geocodes through
		// mSearch, which initMap creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActivityTaskManager.getInstance().putActivity("MainActivity", this);
		currentActivity = this;
		initPush();
		// Only a launch that carries "UpdateDialogActivity" = 101 finishes the update dialog and
		// the loading screen. Any other launch gets the default 10 and skips this.
		if(getIntent().getIntExtra("UpdateDialogActivity", 10)==101){
			UpdateDialogActivity.currentActivity.finish();
			LoadingActivity.currentActivity.finish();
		}
		// Sent before any view is bound. A reply with isRead "no" opens AgreementDialogActivity
		// with request code 101.
		requestReadAgreement();
		initView();
		initTab();
		initLeftMenu();
		initNaviData();
		initMap();
		initData();
	}
	private void  initPush(){
		//推送注册
		mPushAgent = PushAgent.getInstance(MainActivity.this);
		mPushAgent.setNotificationPlaySound(1);
		mPushAgent.onAppStart();
		mPushAgent.enable();
		PushAgent.sendSoTimeout(MainActivity.this, 10*60);
	}
	private void requestUserStatues() {
		// Posts with tag "userStatues". handSuccess then clears the status label or shows "(审核中)",
		// depending on the reply.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", (String) SPUtils.get(MainActivity.this, "userId", ""));
		post(FIND_USER_STATUES, params, (String) SPUtils.get(MainActivity.this, "userToken", ""), "userStatues");
	}
	private void requestReadAgreement() {
		// Asks whether platform agreement "1" has been read by the stored user. The tag
		// "isReadAgreement" routes the reply.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", (String) SPUtils.get(MainActivity.this, "userId", ""));
		params.put("ptId", "1");
		post(CHECK_READ_AGREEMENT, params, (String) SPUtils.get(MainActivity.this, "userToken", ""), "isReadAgreement");
	}
	/**
	 * 请求位置服务器接口
	 */
	public void requestCollectionLocation() {
		// The token travels as the "user_token" form field and the header-token argument is null.
		// The current lat/lng are sent along with a fixed function name and orderId "0".
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("customerId", SPUtils.get(MainActivity.this, "userId","").toString());
		param.put("functionName", "地图主页");
		param.put("lat", String.valueOf(lat));
		param.put("lng", String.valueOf(lng));
		param.put("orderId", "0");
		param.put("functionTable", "");
		param.put("user_token", SPUtils.get(MainActivity.this, "userToken","").toString());
		post(URL_REQUEST_LOCATION, param, null, "collectionLocation");
	}
	/**
	 * 初始化视图
	 */
	private void initView() {
		// Zoom and scale controls are hidden, so users zoom only with gestures.
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.showZoomControls(false);
		mapView.showScaleControl(false);
	    myLocation = (ImageView) findViewById(R.id.imageView9);
		myLocation.setOnClickListener(this);
		
		mListMode = (ImageView) findViewById(R.id.imageView11);//列表模式
		mListMode.setOnClickListener(this);
		/**取车相关的*/
		leaseContainer = (RelativeLayout) findViewById(R.id.container);
		// Each detail panel starts hidden and only appears after a marker click or a scan reply.
		leaseContainer.setVisibility(View.GONE);
		leasePointName = (TextView) findViewById(R.id.textView6);
		leasePointAddress = (TextView) findViewById(R.id.textView7);
		leasePointDistance = (TextView) findViewById(R.id.textView9);
		leasePointCarNum = (TextView) findViewById(R.id.textView11);
		leasePointOrder = (Button) findViewById(R.id.button2);
		leasePointOrder.setOnClickListener(this);
		leasePointNavi = (Button) findViewById(R.id.button1);
		leasePointNavi.setOnClickListener(this);
		
		app = SApplication.getInstance();
		// Target view for downImage.
		image = (ImageView) findViewById(R.id.ImageUrl);
		// Read once when the screen is created. requestStartCharging appends it to the ControlKey.
		customerId = (String) SPUtils.get(MainActivity.this, "userId", "");
		// Port-selection panel. It is filled by updatePortListDate and shown after a successful
		// scan query.
		startCharing = (RelativeLayout) findViewById(R.id.StartingChar);
		start_charging = (Button) findViewById(R.id.start_charging);
		start_charging.setOnClickListener(this);
		
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadioGroup.setOnCheckedChangeListener(this);
		parkContainer = (RelativeLayout) findViewById(R.id.parking);
		parkNav = (Button) findViewById(R.id.Button32);
		parkNav.setOnClickListener(this);
		parkOrder = (Button) findViewById(R.id.Button31);
		parkOrder.setOnClickListener(this);
		parkPileName = (TextView) findViewById(R.id.textView33);
		parkPileDescription = (TextView) findViewById(R.id.textView34);
		parkPileDistance = (TextView) findViewById(R.id.textView35);
		parkPileNum = (TextView) findViewById(R.id.textView37);
		/**充电相关的*/
		chargeContainer = (RelativeLayout) findViewById(R.id.RelativeLayout01);
		chargeNav = (Button) findViewById(R.id.Button01);
		chargeNav.setOnClickListener(this);
		chargeOrder = (Button) findViewById(R.id.Button02);
		chargeOrder.setOnClickListener(this);
		chargePileName = (TextView) findViewById(R.id.textView13);
		chargePileDescription = (TextView) findViewById(R.id.textView14);
		chargePileDistance = (TextView) findViewById(R.id.textView15);
		chargingPileNum = (TextView) findViewById(R.id.textView17);
		showMenu = (ImageView) findViewById(R.id.imageView1);//左边的菜单
		showMenu.setOnClickListener(this);
		city = (TextView) findViewById(R.id.textView12);//切换城市
		city.setOnClickListener(this);
		mPopupImageView = (ImageView) findViewById(R.id.imageView2);
		mPopupImageView.setOnClickListener(this);

	}
	/**
     * 初始化标签
     */
	private void initTab() {
		leaseTab = (LinearLayout) findViewById(R.id.tab1);
		leaseTab.setOnClickListener(this);
		chargeTab = (LinearLayout) findViewById(R.id.tab2);
		chargeTab.setOnClickListener(this);
		parkTab = (LinearLayout) findViewById(R.id.tab3);
		parkTab.setOnClickListener(this);
		
		tab1Img = (ImageView) findViewById(R.id.imageView3);
		tab2Img = (ImageView) findViewById(R.id.imageView4);
		tab3Img = (ImageView) findViewById(R.id.imageView5);
		tab1Txt = (TextView) findViewById(R.id.textView2);
		tab2Txt = (TextView) findViewById(R.id.textView3);
		tab3Txt = (TextView) findViewById(R.id.textView4);
	}
	/**
     * 初始化左边菜单
     */
	private void initLeftMenu() {
		// The menu is attached in content mode with sliding disabled, so a swipe cannot open it.
		// The profile button opens MyDetailsActivity instead.
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setSlidingEnabled(false);
		menu.setMenu(R.layout.menu_left);
		mContactUs = (LinearLayout) findViewById(R.id.ml_contact_us);
		mContactUs.setOnClickListener(this);
		mTheWalletMargin = (LinearLayout) findViewById(R.id.ml_the_wallet_margin);
		mTheWalletMargin.setOnClickListener(this);
		mElectronicInvoice = (LinearLayout) findViewById(R.id.electronic_invoice);
		mElectronicInvoice.setOnClickListener(this);
		mOrder = (LinearLayout) findViewById(R.id.tab4);
		mOrder.setOnClickListener(this);
		mSet = (LinearLayout) findViewById(R.id.ml_set);
		mSet.setOnClickListener(this);
		mDa = (LinearLayout) findViewById(R.id.violation_of_the_query);
		mDa.setOnClickListener(this);
		mPerfect = (RelativeLayout) findViewById(R.id.ml_perfect);
		mPerfect.setOnClickListener(this);
		mMidariaMarket = (LinearLayout) findViewById(R.id.midaria_market);
		mMidariaMarket.setOnClickListener(this);
		mMessageCenter = (LinearLayout) findViewById(R.id.message_center);
		mMessageCenter.setOnClickListener(this);
		
		mInvitePrice = (LinearLayout) findViewById(R.id.invite_prize);
		mInvitePrice.setOnClickListener(this);
		
		// Binds the same view and listener a second time. The result is the same as the earlier
		// binding.
		mPerfect = (RelativeLayout) findViewById(R.id.ml_perfect);
		mPerfect.setOnClickListener(this);
		mTrophy = (LinearLayout) findViewById(R.id.midaria_trophy);//优惠活动
		mTrophy.setOnClickListener(this);
		mCheckUpdate = (LinearLayout) findViewById(R.id.checkUpdate);//版本更新
		mCheckUpdate.setOnClickListener(this);
		mStatuess =  (TextView) findViewById(R.id.statuesss);
		mRealName =  (TextView) findViewById(R.id.textView1);
		// A stored applyType of "已通过" shows the real name with no status text. Any other value
		// shows the status in brackets and "游客".
		if(SPUtils.get(MainActivity.this, "applyType", "").equals("已通过")){
			mStatuess.setText("");
			mRealName.setText(SPUtils.get(MainActivity.this, "realName", "").toString());
		}else{
			mStatuess.setText("("+SPUtils.get(MainActivity.this, "applyType", "").toString()+")");
			mRealName.setText("游客");
		}
		// An empty stored real name always shows "游客", whatever the apply status.
		if(SPUtils.get(MainActivity.this, "realName", "").toString().equals("")){
			mRealName.setText("游客");
		}
		// Looked up by the same id as tab1Txt. findViewById returns the first match in the view
		// tree.
		mPhone = (TextView) findViewById(R.id.textView2);
		mPhone.setText(SPUtils.get(MainActivity.this, "userName", "").toString());
		
	}
	/************初始化导航数据 Start***************/
	private void initNaviData() {
		// Navigation setup needs external storage. If no card is mounted, initNavi never runs and
		// the navigation engine is never initialised.
		if (initDirs()) {
			initNavi();
		}
	}
	
	private boolean initDirs() {
		// Returns false only when storage is not mounted or mkdir throws. The boolean result of
		// mkdir itself is ignored, so a failed create that does not throw still returns true.
		mSDCardPath = getSdcardDir();
		if (mSDCardPath == null) {
			return false;
		}
		File f = new File(mSDCardPath, APP_FOLDER_NAME);
		if (!f.exists()) {
			try {
				f.mkdir();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	private void initNavi() {
		// The native libraries are expected under BaiduNaviSDK_SO on external storage, next to the
		// app folder passed to init.
		BaiduNaviManager.getInstance().setNativeLibraryPath(mSDCardPath + "/BaiduNaviSDK_SO");
		BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME,
				new BaiduNaviManager.NaviInitListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						// Status 0 means the key was accepted. Any other status logs the failure
						// message, and nothing else reacts to it.
						if (0 == status) {
							authinfo = "key校验成功!";
						} else {
							authinfo = "key校验失败, " + msg;
						}
						
						L.d(authinfo);
					}

					public void initSuccess() {
						L.d("百度地图导航引擎初始化成功.");
					}

					public void initStart() {
						L.d("百度导航引擎初始化开始");
					}

					public void initFailed() {
						L.d("百度导航引擎初始化失败");
					}
				}, null);
	}
	private String getSdcardDir() {
		// Returns null when storage is not mounted, which makes initDirs return false.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}
	/************初始化导航数据 End***************/
	private void initMap() {
		// This method must also work when called again. The merchant-agreement result path stops
		// the old location client and destroys the old geocoder, then calls it to build fresh
		// ones.
		baiduMap = mapView.getMap();//初始化地图
		baiduMap.setOnMarkerClickListener(this);
		baiduMap.setOnMapClickListener(this);
		baiduMap.setOnMapTouchListener(this);
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);//设置地图的类型，默认是普通地图
		baiduMap.setMyLocationEnabled(true);
		
		/**初始化定位*/
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll is the coordinate system the map draws in, so fixes can be plotted without
		// conversion. Navigation later converts them to GCJ-02.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);
		// The interval is 20000 ms, so MyLocationListenner fires about every 20 seconds while the
		// client runs.
		option.setScanSpan(20000);//每20秒发一次定位请求
	    option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位方式的优先级
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new MyLocationListenner());
		mLocClient.setLocOption(option);
	    mLocClient.start();
		/**初始化地址转换为经纬度数据搜索模块*/
		mSearch = GeoCoder.newInstance();
		// Only forward geocoding is used. The reverse-geocode callback is empty.
		mSearch.setOnGetGeoCodeResultListener(this);
		Log.d("specter", "bdmap:" + com.baidu.mapapi.VersionInfo.getApiVersion());
		Log.d("specter", "bdmap_navi:" + com.baidu.navisdk.VersionInfo.getApiVersion());
		Log.d("specter", "bdmap_location:" + mLocClient.getVersion());
	}
	/**
     * 初始化数据源
     */
	private void initData() {
		// The lists must exist before any reply arrives, because the update methods call clear()
		// on them.
		data = new ArrayList<Map<String, Object>>();
		carData =  new ArrayList<Map<String,Object>>();
		chargeData = new ArrayList<Map<String, Object>>();
		parkData =  new ArrayList<Map<String,Object>>();
		currentCityName = defaultCityName;
		city.setText(defaultCityName);
		// Starts loading at the default city. The geocode result recenters the map and then
		// requests the point list for the current tab.
		searchPointWithCityName(defaultCityName);
		handler = new Handler();
	}
	
	public void onClick(View v) {
		// Before the first fix, myCurrentLocation is null. The recenter, list-mode and navigation
		// buttons would read it, so they only show a toast until a fix arrives.
		if (myCurrentLocation == null && (v == myLocation || v == mListMode || v == leasePointNavi || v == chargeNav || v == parkNav)) {//还没有定位
			T.showShort(MainActivity.this, "正在定位，请稍后再试");
		} else if (v.getId() == myLocation.getId()) {//定位
			updateMapCenter(myCurrentLocation,false);
		} else if(v.getId() == mListMode.getId()) {//列表模式
				// The current tab's list goes as a Serializable extra with request code 91.
				// Picking a row returns its index as "position", which onActivityResult turns into
				// laucherNavi(4).
				Intent intent = new Intent(MainActivity.this, ListModeActivity.class);
				if(currentTab==1){
					intent.putExtra("data", (Serializable) carData);
				}else if(currentTab==2){
					intent.putExtra("data", (Serializable) chargeData);
				}else if(currentTab==3){
					intent.putExtra("data", (Serializable) parkData);
				}
				intent.putExtra("cityName", currentCityName);
				intent.putExtra("currentTab", currentTab);
				intent.putExtra("lat", myCurrentLocation.latitude);
				intent.putExtra("lng", myCurrentLocation.longitude);
				startActivityForResult(intent, 91);
		}else if (v.getId() == leasePointOrder.getId()) {//取车按钮
			Intent intent = new Intent(MainActivity.this, VehicleListActivity.class);
			// pos is the row of the last clicked lease marker. "id" must be an Integer in the row
			// map because of the cast.
			intent.putExtra("siteId",(Integer) carData.get(pos).get("id"));
			intent.putExtra("siteName", carData.get(pos).get("site_name").toString());
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			startActivity(intent);
		}else if (v.getId() == leasePointNavi.getId()) {//导航
			laucherNavi(1);
		}else if (chargeOrder.getId()==v.getId()){//充电
			Intent intent = new Intent(MainActivity.this, ElectricPileListActivity.class);
			intent.putExtra("id", chargeData.get(pos).get("chargeId").toString());
			intent.putExtra("siteName",chargeData.get(pos).get("siteName").toString());
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			startActivity(intent);
		}else if (chargeNav.getId()==v.getId()){
			laucherNavi(2);
		}else if (parkOrder.getId()==v.getId()){//停车
			Intent intent = new Intent(MainActivity.this, ParkListActivity.class);
			intent.putExtra("id", parkData.get(pos).get("site_code").toString());
			intent.putExtra("siteName", parkData.get(pos).get("siteName").toString());
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			startActivity(intent);
		}else if (parkNav.getId()==v.getId()){
			laucherNavi(3);
		}else if (start_charging.getId() == v.getId()){
			// Starts the charging chain only after a port has been picked. The merchant-agreement
			// check runs first, then checkCharge, then requestStartCharging.
			if(portIsSeletor){
				requesatMerchantsdeal();
			}else{
				T.showShort(MainActivity.this, "请选择充电口");
			}
		}else if(v.getId() == leaseTab.getId()){
			changeTab(1);
		}else if(v.getId() == chargeTab.getId()){
			changeTab(2);
		}else if(v.getId() == parkTab.getId()){
			changeTab(3);
		}
		// This switch runs after the if-chain for every click and matches on resource ids. It
		// handles the top bar, the menu entries and the scan button.
		switch (v.getId()) {
		case R.id.imageView2://扫码界面
			// All detail panels are hidden before the scanner opens. The scan result comes back
			// through request code 25.
			leaseContainer.setVisibility(View.GONE);
    		chargeContainer.setVisibility(View.GONE);
    		parkContainer.setVisibility(View.GONE);
			Intent i = new Intent(MainActivity.this,MipcaActivityCapture.class);
			startActivityForResult(i, 25);
			break;
		case R.id.imageView1://个人详情
			startActivity(new Intent(MainActivity.this,MyDetailsActivity.class));
			overridePendingTransition(R.anim.move_left_in_activity, R.anim.move_right_out_activity);
			break;
		case R.id.textView12:// 城市切换
			Intent intent = new Intent(MainActivity.this, SwitchCityActivity.class);
			intent.putExtra("currentLocationCity", currentLocationCity);
			// The located city is passed in. A chosen city comes back with result code 1 and the
			// extra "cityName".
			startActivityForResult(intent, 1);
			break;
		case R.id.tab4://全部订单
			startActivity(new Intent(MainActivity.this,OrderTabActivity.class));
			break;
		case R.id.ml_perfect://个人认证
			Intent perfect = new Intent(MainActivity.this, PerfectInfoActivity.class);
			startActivityForResult(perfect, 10);
			break;
		case R.id.ml_the_wallet_margin://钱包余额
			startActivity(new Intent(MainActivity.this, MyWalletActivity.class));
			break;
		case R.id.electronic_invoice://电子发票
			// Each web entry opens WebViewActivity with a "key" naming the page, plus the user id
			// or token that page needs.
			Intent invoiceIntent = new Intent(MainActivity.this, WebViewActivity.class);
			invoiceIntent.putExtra("key", "电子发票");
			invoiceIntent.putExtra("customerId", (String) SPUtils.get(MainActivity.this, "userId", ""));
			startActivity(invoiceIntent);
			break;
		case R.id.midaria_trophy:
			Intent trophyIntent = new Intent(MainActivity.this, WebViewActivity.class);
			trophyIntent.putExtra("key", "奖杯");
			startActivity(trophyIntent);
			break;
		case R.id.midaria_market://商城
			Intent marketIntent = new Intent(MainActivity.this, WebViewActivity.class);
			marketIntent.putExtra("customerId", (String) SPUtils.get(MainActivity.this, "userId", ""));
			marketIntent.putExtra("user_token", (String) SPUtils.get(MainActivity.this, "userToken", ""));
			marketIntent.putExtra("key", "易开商城");
			startActivity(marketIntent);
			break;
		case R.id.invite_prize://邀请有奖
			Intent inviteIntent = new Intent(MainActivity.this, WebViewActivity.class);
			inviteIntent.putExtra("key", "邀请有奖");
			inviteIntent.putExtra("customerId", (String) SPUtils.get(MainActivity.this, "userId", ""));
			startActivity(inviteIntent);
			break;
		case R.id.message_center://消息中心
			Intent message = new Intent(MainActivity.this, WebViewActivity.class);
			message.putExtra("key", "消息中心");
			startActivity(message);
			break;
		case R.id.checkUpdate://版本更新
			requestCheckVersion();
			break;
		case R.id.ml_contact_us://联系我
			startActivity(new Intent(MainActivity.this, ContactUsActivity.class));
			break;
		case R.id.violation_of_the_query://查询违章
			Intent violationIntent = new Intent(MainActivity.this, WebViewActivity.class);
			violationIntent.putExtra("customerId", (String) SPUtils.get(MainActivity.this, "userId", ""));
			violationIntent.putExtra("key", "违章查询");
			startActivity(violationIntent);
			break;
		case R.id.ml_set://设置
			startActivity(new Intent(MainActivity.this,SettingActivity.class));
			break;
		}
	}
	/**
	 *请求商家的条约
	 */
	private void requesatMerchantsdeal(){
		// The tag "requesatMerchantsdeal" routes the reply. Its isRead value decides between
		// showing the merchant agreement and going straight to checkCharge.
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("customerId", (String) SPUtils.get(MainActivity.this, "userId", ""));
		params.put("merchantId",merchantId);
		post(CHECK_READ_MENCHANTS_AGREEMENT, params, (String) SPUtils.get(MainActivity.this, "userToken", ""), "requesatMerchantsdeal");
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A missing "cityName" extra leaves the city unchanged. A new name recenters the map and
		// reloads points by geocoding.
		if (requestCode == 1 && resultCode == 1 && data != null) {// 切换城市
			String cityName = data.getStringExtra("cityName");
			if (cityName != null) {
				currentCityName = cityName;
				city.setText(currentCityName);
				searchPointWithCityName(currentCityName);
			}
		}else if(requestCode == 10){//个人实名认证
			// Result 100 carries the new verification status. "已通过" shows the stored real name,
			// and any other status shows "(status)" with "游客".
			if(resultCode == 100){
				String status = data.getStringExtra("status");
				mStatuess.setText("("+status+")");
				if(status.equals("已通过")){
					mStatuess.setText("");
					mRealName.setText(SPUtils.get(MainActivity.this, "realName", "").toString());
				}else{
					mStatuess.setText("("+status+")");
					mRealName.setText("游客");
				}
				
			}
		}else if (requestCode == 25) {//扫码界面
			// Only results marked RESULT_SCAN are read. The scanned text must be JSON with a
			// "factoryNo" field, and anything else, including plain text, shows the type-mismatch
			// toast.
			if(resultCode==MipcaActivityCapture.RESULT_SCAN) {
            Bundle bundle = data.getExtras();
            String result =  bundle.getString("result");
            L.d("resultresultresult", result);
            	JSONObject json;
				try {
					json = new JSONObject(result);
					String qr = json.get("factoryNo").toString();
					requestQueryEr(qr);
				} catch (Exception e) {
					T.showShort(MainActivity.this, "二维码类型不匹配");
					e.printStackTrace();
				}
            }
		}else if(requestCode == 101){//商家的条约成功后返回的值
			if(resultCode == 102){
				mLocClient.stop();
				mSearch.destroy();
				initMap();
				int goMainActivity = data.getIntExtra("goMainActivity", 77);
			}
		}else if(requestCode == 91 && resultCode == 91 && data != null){
			// Index into the current tab's list picked in list mode. A missing extra gives 0, the
			// first row.
			index = data.getIntExtra("position", 0);
			laucherNavi(4);
		}
	}

	private void updateMapCenter(LatLng latlng,boolean isLoadData) {
		// Recentering also hides every panel. Only a geocode result passes isLoadData as true, so
		// the my-location button just moves the map without reloading points.
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latlng);
		baiduMap.animateMapStatus(mapStatusUpdate);
		leaseContainer.setVisibility(View.GONE);
		chargeContainer.setVisibility(View.GONE);
		startCharing.setVisibility(View.GONE);
		parkContainer.setVisibility(View.GONE);
		if(isLoadData){
			if (currentTab == 1) {
				requestLeasePointList(currentCityName);
			} else if (currentTab == 2) {
				requestChargeList(currentCityName);
			}else{
				requestParkList(currentCityName);
			}
		}
	}
	
	private void searchPointWithCityName(String cityName) {
		// The city name is used as both city and address, so the geocoder returns that city's
		// location and onGetGeoCodeResult centers the map there.
		mSearch.geocode(new GeoCodeOption().city(cityName).address(cityName));
	}
	/**
	 * 地址转坐标
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		// A null result or any error code shows a toast and leaves the map and points as they
		// were.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			T.showLong(MainActivity.this, "抱歉,没有找到结果");
			return;
		}
		updateMapCenter(result.getLocation(),true);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
		
	}
	/** 启动导航 */
	public void laucherNavi(int type) {
		// Both ends start as bd09ll points and are converted with "bd09ll2gcj", because the route
		// nodes are declared as GCJ02.
		BDLocation startLocation=new BDLocation();
		startLocation.setLongitude(myCurrentLocation.longitude);
		startLocation.setLatitude(myCurrentLocation.latitude);
		BDLocation startLocationGCJ0=LocationClient.getBDLocationInCoorType(startLocation, "bd09ll2gcj");
		BNRoutePlanNode sNode = new BNRoutePlanNode(startLocationGCJ0.getLongitude(), startLocationGCJ0.getLatitude(), "我的位置", null,
				 BNRoutePlanNode.CoordinateType.GCJ02);
		BDLocation endLocation=new BDLocation();
		// Types 1 to 3 use the point saved by the last detail panel of that kind. Any other type
		// reads row index of the current tab's list, parsing lat and lng from their string form.
		if(type == 1){
			endLocation.setLongitude(currentLeasePointLocation.longitude);
			endLocation.setLatitude(currentLeasePointLocation.latitude);
		}else if(type == 2){
			endLocation.setLongitude(currentChargeLocation.longitude);
			endLocation.setLatitude(currentChargeLocation.latitude);
		}else if(type == 3){
			endLocation.setLongitude(currentParkLocation.longitude);
			endLocation.setLatitude(currentParkLocation.latitude);
		}else{  
			if(currentTab == 1){
				endLocation.setLongitude(Double.parseDouble(carData.get(index).get("lng").toString()));
				endLocation.setLatitude(Double.parseDouble(carData.get(index).get("lat").toString()));
			}else if(currentTab == 2){
				endLocation.setLongitude(Double.parseDouble(chargeData.get(index).get("lng").toString()));
				endLocation.setLatitude(Double.parseDouble(chargeData.get(index).get("lat").toString()));
			}else if(currentTab ==3){
				endLocation.setLongitude(Double.parseDouble(parkData.get(index).get("lng").toString()));
				endLocation.setLatitude(Double.parseDouble(parkData.get(index).get("lat").toString()));
			}
		}
		BDLocation endLocationGCJO = LocationClient.getBDLocationInCoorType(endLocation, "bd09ll2gcj");  //  bd09ll   gcj02	还有百度、国测局的	个别业务需求也用GPS实际原始经、纬度。
	    BNRoutePlanNode eNode = new BNRoutePlanNode(endLocationGCJO.getLongitude(), endLocationGCJO.getLatitude(), "目的地", null,
	                    BNRoutePlanNode.CoordinateType.GCJ02);
		if (sNode != null && eNode != null) {
			List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
			list.add(sNode);
			list.add(eNode);
			// The start node goes to the listener, which hands it to the guide screen once the
			// route has been planned.
			BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Lease tab: the previously selected marker gets its normal icon back, chosen from its own
		// row. The 24-hour pair is used when both night flags are "1", and has/no car depends on
		// useable > 0. For example, useable 0 with both flags "1" gives select_24hours_u.
		if(currentTab == 1){
			//取出选择的图标
			if (prevSelectedMarker!= null) {
					if(((Integer)carData.get(prevSelectedMarker.getExtraInfo().getInt("pos")).get("useable")) > 0){
						if(carData.get(prevSelectedMarker.getExtraInfo().getInt("pos")).get("isNightReturnCar").toString().equals("1") && carData.get(prevSelectedMarker.getExtraInfo().getInt("pos")).get("isNightGetCar").toString().equals("1")){
							prevSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.select_24hours_s));
						}else{
							prevSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_lease_point_has_car));
						}
					}else{
						if(carData.get(prevSelectedMarker.getExtraInfo().getInt("pos")).get("isNightReturnCar").toString().equals("1") && carData.get(prevSelectedMarker.getExtraInfo().getInt("pos")).get("isNightGetCar").toString().equals("1")){
							prevSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.select_24hours_u));
						}else{
							prevSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_lease_point_no_car));
						}
					}
					
				}
				prevSelectedMarker = marker;
				// Reads the row index stored in the marker's extra bundle when the marker was
				// drawn.
				pos = marker.getExtraInfo().getInt("pos");
				if(carData.get(pos).get("isNightReturnCar").toString().equals("1") && carData.get(pos).get("isNightGetCar").toString().equals("1")){
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.select_24hours_s2));
				}else{
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_lease_point_selected_car));
				}
				L.d("pos",String.valueOf(pos));
				showLeasePointDetail(pos);
		}else if(currentTab == 2){
			// Charging tab: the previous marker returns to its free or busy icon by freeCounts,
			// parsed as a double, so "0" or "0.0" both count as busy.
			if (prevSelectedMarker!= null) {
				String isIdle=chargeData.get(prevSelectedMarker.getExtraInfo().getInt("pos")).get("freeCounts").toString();
				if(Double.parseDouble(isIdle) > 0){
					prevSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.charge_has_net));
				}else{
					prevSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.charge_no_net));
				}
			}
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_charge_selected));
			prevSelectedMarker = marker;
			pos = marker.getExtraInfo().getInt("pos");
			chargePileName.setText(chargeData.get(prevSelectedMarker.getExtraInfo().getInt("pos")).get("siteName").toString());
			chargePileDescription.setText(chargeData.get(prevSelectedMarker.getExtraInfo().getInt("pos")).get("address").toString());
			chargingPileNum.setText("可用充电桩："+chargeData.get(prevSelectedMarker.getExtraInfo().getInt("pos")).get("freeCounts").toString());
			showChargeDetail(pos);
		}else if(currentTab == 3){//停车
			// Parking tab: the previous marker returns to its icon by "num", parsed from its
			// string form.
			if (prevSelectedMarker!= null) {
				String isIdle=parkData.get(prevSelectedMarker.getExtraInfo().getInt("pos")).get("num").toString();
				if(Double.parseDouble(isIdle) > 0){
					prevSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_park_point_has_free));
				}else{
					prevSelectedMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_park_point_no_free));
				}
			}
			marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_park_point_select));
			prevSelectedMarker = marker;
			pos = marker.getExtraInfo().getInt("pos");
			parkPileName.setText(parkData.get(prevSelectedMarker.getExtraInfo().getInt("pos")).get("siteName").toString());
			parkPileDescription.setText(parkData.get(prevSelectedMarker.getExtraInfo().getInt("pos")).get("address").toString());
			parkPileNum.setText("空闲车位："+parkData.get(prevSelectedMarker.getExtraInfo().getInt("pos")).get("num").toString());
			shouParkDetail(pos);
		}
		// Returning true marks the click as handled.
		return true;
	}
	/**显示租赁点详情*/
	private void showLeasePointDetail(int dataPos) {
		// The casts need "site_name" and "address" as Strings and "lat"/"lng" as Doubles in the
		// row. Distance is in metres, divided by 1000 and shown in km.
		HashMap<String, Object> map = (HashMap<String, Object>) carData.get(dataPos);
		leaseContainer.setVisibility(View.VISIBLE);
		leasePointName.setText((String) map.get("site_name"));
		leasePointAddress.setText((String) map.get("address"));
		// The saved point is also used by laucherNavi(1).
		currentLeasePointLocation = new LatLng((Double) map.get("lat"), (Double) map.get("lng"));
		leasePointDistance.setText(format.format(DistanceUtil.getDistance(myCurrentLocation, currentLeasePointLocation) / 1000)+ "公里");
		leasePointCarNum.setText(String.valueOf(map.get("useable")) + "辆");
	}
	/**显示充电详情*/
	private void showChargeDetail(int dataPos) {
	    // The lat/lng casts need Double values. The name, address and free-count labels were
	    // already filled in by onMarkerClick before this call.
	    currentChargeLocation = new LatLng((Double)chargeData.get(dataPos).get("lat"), (Double)chargeData.get(dataPos).get("lng"));
		chargePileDistance.setText("距离： "+ format.format(DistanceUtil.getDistance(myCurrentLocation, currentChargeLocation) / 1000)+"公里");
		chargeContainer.setVisibility(View.VISIBLE);
	}
	/**显示停车的详情*/
	private void shouParkDetail(int dataPos){
		// Same distance formatting as the other panels. For example, 980 m becomes "0.98公里".
		currentParkLocation = new LatLng((Double)parkData.get(dataPos).get("lat"),(Double)parkData.get(dataPos).get("lng"));
		parkPileDistance.setText("距离： "+ format.format(DistanceUtil.getDistance(myCurrentLocation, currentParkLocation)/1000)+"公里");
		parkContainer.setVisibility(View.VISIBLE);
	}
	@Override
	public void onMapClick(LatLng lat) {
		// A tap on empty map hides every panel. The selected marker keeps its selected icon.
		leaseContainer.setVisibility(View.GONE);
		chargeContainer.setVisibility(View.GONE);
		startCharing.setVisibility(View.GONE);
		parkContainer.setVisibility(View.GONE);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls the base class's exitApplication instead of just finishing this screen.
		// Returning false does not mark the key as handled.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			exitApplication(MainActivity.this);
		}
		return false;
	}

	@Override
	public boolean onMapPoiClick(MapPoi p) {
		// POI taps are marked handled and do nothing else.
		return true;
	}

	@Override
	public void onTouch(MotionEvent arg0) {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending redraws are removed before the map view is destroyed, so no runnable draws on it
		// afterwards. The location client and geocoder are stopped and the navigation engine is
		// uninitialised.
		closeRunable();
		mapView.onDestroy();
		mLocClient.stop();
		mSearch.destroy();
		BaiduNaviManager.getInstance().uninit();
	}
	
	public void closeRunable(){
		// Removes all four redraw runnables. Every map refresh calls this first so that a redraw
		// queued for an old list does not run.
		handler.removeCallbacks(runnable);
		handler.removeCallbacks(runnable1);
		handler.removeCallbacks(runnable2);
		handler.removeCallbacks(runnable3);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must receive the activity's resume and pause events.
		mapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	/**
	 * 初始化定位控制
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is ignored. Every other fix updates the map's location dot and overwrites
			// the current city and coordinates.
			if (location == null || mapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			// 当前城市
			currentLocationCity = location.getCity();
			L.d(currentLocationCity, location.getCity()+"");
			lat = location.getLatitude();
			lng = location.getLongitude();
			L.d("lat", lat+"");
			L.d("lng", lng+"");
			// The first fix sets this, and only after that do the location-guarded buttons in
			// onClick work.
			myCurrentLocation = new LatLng(location.getLatitude(), location.getLongitude());
			// Posts the collection request on each fix until a reply with tag "collectionLocation"
			// clears isFirst.
			if(isFirst)
			requestCollectionLocation();
		}

	}
	/** 
	 * 充电发送二维码
	 */
	private void requestQueryEr(String factoryNo) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", (String) SPUtils.get(MainActivity.this, "userId",""));
		params.put("factoryNo", factoryNo);
		// The loading dialog is closed in handSuccess. The tag "saoma" routes the reply to the
		// port-list code.
		showLoadingDialog();
		post(QUERY_CHARING, params, (String) SPUtils.get(MainActivity.this, "userToken", ""), "saoma");
	}
	/** 
	 * 租赁点列表接口
	*/
	public void requestLeasePointList(String cityName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("customerId", (String) SPUtils.get(MainActivity.this, "userId",""));
		params.put("city", cityName);	
		showLoadingDialog();
		post("https://api2.carrental.example/api/MiteSite/findMiteSite.htm", params, (String) SPUtils.get(MainActivity.this, "userToken", ""), "lease");
	}
	/**
	 * 显示地图租赁点
	 * @param json
	 */
	private void updateMapLeasePoint(JSONObject json){
		// Clearing the map removes the old markers, so the selection is reset and queued redraws
		// are cancelled before rows are parsed again.
		baiduMap.clear();
		carData.clear();
		prevSelectedMarker = null;
		closeRunable();
		try {
			// Parses the "list" array. A JSONException stops parsing but keeps the rows already
			// added, and those are still drawn.
			JSONArray jsons = json.getJSONArray("list");
			for (int i = 0; i < jsons.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("lat", jsons.getJSONObject(i).get("lat"));
				map.put("lng", jsons.getJSONObject(i).get("lng"));
				map.put("site_name", jsons.getJSONObject(i).get("site_name"));
				map.put("useable", jsons.getJSONObject(i).get("useable"));
				map.put("id", jsons.getJSONObject(i).get("id"));
				map.put("address", jsons.getJSONObject(i).get("address"));
				map.put("isNightReturnCar", jsons.getJSONObject(i).get("isNightReturnCar"));
				map.put("isNightGetCar", jsons.getJSONObject(i).get("isNightGetCar"));
				carData.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Markers are drawn only while the lease tab is active.
		if(currentTab == 1){
			BitmapDescriptor hasCar = BitmapDescriptorFactory.fromResource(R.drawable.icon_lease_point_has_car);
			BitmapDescriptorFactory.fromResource(R.drawable.icon_lease_point_no_car);
			BitmapDescriptor has24Car = BitmapDescriptorFactory.fromResource(R.drawable.select_24hours_s);
			BitmapDescriptor no24Car = BitmapDescriptorFactory.fromResource(R.drawable.select_24hours_u);
			// 24-hour sites (both night flags "1") are drawn right away, using the has or no icon
			// by useable. At the first other site the loop stops and runnable1 is posted for one
			// second later. For example, rows [24h, normal, 24h] draw row 0 now and leave the rest
			// to runnable1.
			for (int j = 0; j < carData.size(); j++) {
				LatLng sourceLatLng = new LatLng((Double)carData.get(j).get("lat"),(Double)carData.get(j).get("lng"));  
				Bundle bundle = new Bundle();
				bundle.putInt("pos", j);
				if(carData.get(j).get("isNightReturnCar").toString().equals("1") && carData.get(j).get("isNightGetCar").toString().equals("1")){
					OverlayOptions option = new MarkerOptions().position(sourceLatLng).icon(((Integer)carData.get(j).get("useable")) > 0 ? has24Car : no24Car).extraInfo(bundle);
					baiduMap.addOverlay(option);
				}else{
					// 其余标记交给runnable1延迟绘制
					handler.postDelayed(runnable1, 1000);
					MarkerOptions options = new MarkerOptions().position(sourceLatLng).icon(hasCar).extraInfo(bundle);
					break;
				}
			}
		}
	}
	/**
	 * Delayed lease drawing pass. It draws every site with useable > 0 in list order. At the first
	 * site with useable <= 0 it queues runnable one second later and stops, so that row and
	 * everything after it wait for the full pass.
	 */
	Runnable runnable1 = new Runnable() { 
		@Override
		public void run() {
			// A tab switch during the delay makes this pass draw nothing.
			if(currentTab == 1){
				BitmapDescriptor hasCar = BitmapDescriptorFactory.fromResource(R.drawable.icon_lease_point_has_car);
				BitmapDescriptor noCar = BitmapDescriptorFactory.fromResource(R.drawable.icon_lease_point_no_car);
				BitmapDescriptor has24Car = BitmapDescriptorFactory.fromResource(R.drawable.select_24hours_s);
				BitmapDescriptor no24Car = BitmapDescriptorFactory.fromResource(R.drawable.select_24hours_u);
				for (int j = 0; j < carData.size(); j++) {
					LatLng sourceLatLng = new LatLng((Double)carData.get(j).get("lat"),(Double)carData.get(j).get("lng"));  
					Bundle bundle = new Bundle();
					bundle.putInt("pos", j);
					if(((Integer)carData.get(j).get("useable")) > 0){
						if(carData.get(j).get("isNightReturnCar").toString().equals("1") && carData.get(j).get("isNightGetCar").toString().equals("1")){
							OverlayOptions option = new MarkerOptions().position(sourceLatLng).icon(has24Car).extraInfo(bundle);
							baiduMap.addOverlay(option);
						}else{
							OverlayOptions option = new MarkerOptions().position(sourceLatLng).icon(hasCar).extraInfo(bundle);
							baiduMap.addOverlay(option);
						}
					}else{
						// 其余标记交给runnable延迟绘制
						handler.postDelayed(runnable, 1000);
						if(carData.get(j).get("isNightReturnCar").toString().equals("1") &&  carData.get(j).get("isNightGetCar").toString().equals("1")){
							MarkerOptions options = new MarkerOptions().position(sourceLatLng).icon(no24Car).extraInfo(bundle);
							break;
						}else{
							MarkerOptions options = new MarkerOptions().position(sourceLatLng).icon(noCar).extraInfo(bundle);
							break;
						}
					}
				}
				
			}
		}
	};
	/**
	 * 充点列表接口
	 * @param cityName
	 */
	public void  requestChargeList(String cityName){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("customerId", (String) SPUtils.get(MainActivity.this, "userId",""));
		params.put("city", cityName);
		showLoadingDialog();
		post("https://api2.carrental.example/api/charge/siteList.htm", params, (String) SPUtils.get(MainActivity.this, "userToken", ""), "charge");
	}
	/** 
	 * 把充电点显示回显地图
	 * @param json
	 */
	private void updateMapCharge(JSONObject json){
		// Same reset as the lease update. The map, list, selection and pending redraws are all
		// cleared before rows are parsed again.
		baiduMap.clear();
		chargeData.clear();
		prevSelectedMarker = null;
		closeRunable();
		try {
			// This endpoint returns its array under "siteList", and the site "id" is stored as
			// "chargeId" for ElectricPileListActivity.
			JSONArray jsons = json.getJSONArray("siteList");
			for (int i = 0; i < jsons.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("lng", jsons.getJSONObject(i).get("lng"));
				map.put("lat", jsons.getJSONObject(i).get("lat"));
				map.put("siteName", jsons.getJSONObject(i).get("siteName"));
				map.put("address", jsons.getJSONObject(i).get("address"));
				map.put("freeCounts", jsons.getJSONObject(i).get("freeCounts"));
				map.put("chargeId", jsons.getJSONObject(i).get("id"));
				chargeData.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BitmapDescriptor hasNet=BitmapDescriptorFactory.fromResource(R.drawable.charge_has_net);
		BitmapDescriptor noNet=BitmapDescriptorFactory.fromResource(R.drawable.charge_no_net);
		// Sites with freeCounts > 0 are drawn at once. At the first site with none free, runnable2
		// is posted for one second later and the loop stops.
		for (int j = 0; j < chargeData.size(); j++) {
			LatLng sourceLatLng = new LatLng((Double)chargeData.get(j).get("lat"),(Double)chargeData.get(j).get("lng"));  
			Bundle bundle = new Bundle();
			bundle.putInt("pos", j);
			double isIdle=Double.parseDouble(chargeData.get(j).get("freeCounts").toString());
		    if(isIdle > 0){
		    	MarkerOptions options = new MarkerOptions().position(sourceLatLng).icon(hasNet).extraInfo(bundle);
		    	baiduMap.addOverlay(options);
			}else{
				handler.postDelayed(runnable2, 1000);
				MarkerOptions options = new MarkerOptions().position(sourceLatLng).icon(noNet).extraInfo(bundle);
				break;
			}
		}
	} 
	/**
	 * Delayed charging pass. It draws every site with the free or busy icon, but only if the
	 * charging tab is still active.
	 */
	Runnable runnable2 = new Runnable() { 
		@Override
		public void run() {
			if(currentTab == 2){
				BitmapDescriptor hasNet=BitmapDescriptorFactory.fromResource(R.drawable.charge_has_net);
				BitmapDescriptor noNet=BitmapDescriptorFactory.fromResource(R.drawable.charge_no_net);
				for (int j = 0; j < chargeData.size(); j++) {
					LatLng sourceLatLng = new LatLng((Double)chargeData.get(j).get("lat"),(Double)chargeData.get(j).get("lng"));  
					Bundle bundle = new Bundle();
					bundle.putInt("pos", j);
					double isIdle=Double.parseDouble(chargeData.get(j).get("freeCounts").toString());
				    if(isIdle > 0){
				    	MarkerOptions options = new MarkerOptions().position(sourceLatLng).icon(hasNet).extraInfo(bundle);
				    	baiduMap.addOverlay(options);
					}else{
						MarkerOptions options = new MarkerOptions().position(sourceLatLng).icon(noNet).extraInfo(bundle);
						baiduMap.addOverlay(options);
					}
				}
				
			}
		}
	};
	/**
	 * 请求请求停车列表
	 */
	public void requestParkList(String cityName){
		baiduMap.clear();
		prevSelectedMarker = null;
		leaseContainer.setVisibility(View.GONE);
		chargeContainer.setVisibility(View.GONE);
		parkContainer.setVisibility(View.GONE);
		startCharing.setVisibility(View.GONE);
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("customerId",(String) SPUtils.get(MainActivity.this, "userId",""));
		params.put("city", cityName);
		showLoadingDialog();
		post("https://api2.carrental.example/api/park/parkList.htm", params,(String) SPUtils.get(MainActivity.this, "userToken",""), "park");
	}
	/**
	 * 显示停车点到地图
	 */
	private void updateMapPark(JSONObject json){
		baiduMap.clear();
		parkData.clear();
		prevSelectedMarker = null;
		closeRunable();
		try {
			// Parking rows keep "site_code", which ParkListActivity receives as its "id".
			JSONArray jsons = json.getJSONArray("list");
			for (int i = 0; i < jsons.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("lat", jsons.getJSONObject(i).get("lat"));
				map.put("lng", jsons.getJSONObject(i).get("lng"));
				map.put("siteName", jsons.getJSONObject(i).get("siteName"));
				map.put("num", jsons.getJSONObject(i).get("num"));
				map.put("site_code", jsons.getJSONObject(i).get("site_code"));
				map.put("address", jsons.getJSONObject(i).get("address"));
				parkData.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BitmapDescriptor hasFree=BitmapDescriptorFactory.fromResource(R.drawable.icon_park_point_has_free);
		BitmapDescriptor noFree=BitmapDescriptorFactory.fromResource(R.drawable.icon_park_point_no_free);
		for (int j = 0; j < parkData.size(); j++) {
			LatLng sourceLatLng = new LatLng((Double)parkData.get(j).get("lat"),(Double)parkData.get(j).get("lng"));  
			Bundle bundle = new Bundle();
			bundle.putInt("pos", j);
			// "num" must be an Integer in the row, or the cast throws. At the first lot with no
			// free space, runnable3 is posted and the loop stops.
			Integer isFree=(Integer) parkData.get(j).get("num");
			if(isFree > 0){
				OverlayOptions option = new MarkerOptions().position(sourceLatLng).icon(hasFree).extraInfo(bundle);
				baiduMap.addOverlay(option);
			}else{
				handler.postDelayed(runnable3, 1000);
				MarkerOptions options = new MarkerOptions().position(sourceLatLng).icon(noFree).extraInfo(bundle);
				break;
			}
		}
	}
	/**
	 * Delayed parking pass. It draws every lot by free count, but only while the parking tab is
	 * active.
	 */
	Runnable runnable3 = new Runnable() { 
		@Override
		public void run() {
			if(currentTab == 3){
				BitmapDescriptor hasFree=BitmapDescriptorFactory.fromResource(R.drawable.icon_park_point_has_free);
				BitmapDescriptor noFree=BitmapDescriptorFactory.fromResource(R.drawable.icon_park_point_no_free);
				for (int j = 0; j < parkData.size(); j++) {
					LatLng sourceLatLng = new LatLng((Double)parkData.get(j).get("lat"),(Double)parkData.get(j).get("lng"));  
					Bundle bundle = new Bundle();
					bundle.putInt("pos", j);
					Integer isFree=(Integer) parkData.get(j).get("num");
					if(isFree > 0){
						OverlayOptions option = new MarkerOptions().position(sourceLatLng).icon(hasFree).extraInfo(bundle);
						baiduMap.addOverlay(option);
					}else{
						MarkerOptions options = new MarkerOptions().position(sourceLatLng).icon(noFree).extraInfo(bundle);
						baiduMap.addOverlay(options);
					}
				}
				
			}
		}
	};
	
	@Override
	protected void handError(Object tag, String errorInfo) {
		// Any failed request hides all panels. Only a failed port check ("checkCharge") shows the
		// port panel again so another port can be picked.
		leaseContainer.setVisibility(View.GONE);
		chargeContainer.setVisibility(View.GONE);
		parkContainer.setVisibility(View.GONE);
		startCharing.setVisibility(View.GONE);
		if(tag.equals("checkCharge")){
			startCharing.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		// The dialog is closed for every tag, before dispatch.
		super.handSuccess(obj, tag);
		closeDialog();
		if(tag.equals("lease")) {
			closeDialog();
			updateMapLeasePoint(obj);
		}else if(tag.equals("charge")){
			closeDialog();
			updateMapCharge(obj);
		}else if(tag.equals("park")){
			closeDialog();
			updateMapPark(obj);
		}else if(tag.equals("saoma")){
			closeDialog();
			try {
				// Fills the charging fields from the reply's "map" object and rebuilds the port
				// list. A missing field throws, which skips the port list.
				JSONObject mapObj=obj.getJSONObject("map");
				chargeControllerSystemServer = mapObj.getString("chargeControllerSystemServer");
				 deviceNo = mapObj.getString("deviceNo");
				 factoryNo = mapObj.getString("factoryNo");
				 groupNo = mapObj.getString("groupNo");
				 imgUrl = mapObj.getString("imgUrl");
				 site_code = mapObj.getString("site_code");
				 status_port = mapObj.getString("status");
				 JSONArray array=mapObj.getJSONArray("portList");
				updatePortListDate(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(tag.equals("checkUpdate")){
				closeDialog();
				try {
					JSONObject json = obj.getJSONObject("map");
					String version = json.getString("version");
					String currentVersion = AppInfoUtils.getVersionName(MainActivity.this);
					// The version string is compared to the installed version name. Only equal
					// strings mean "no update", and showDownAppDoalog compares them again.
					if(version.equals(currentVersion)){
						T.showShort(MainActivity.this, "暂无新版本更新！");
					}else{
						showDownAppDoalog(obj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
		}else if(tag.equals("checkUpdate1")){
			showDownAppDoalog(obj);
		}else if(tag.equals("userStatues")){
			try {
				// Only "已通过" and "审核中" change the label. Any other status leaves it as it is.
				if(obj.getString("status").toString().equals("已通过")){
					mStatuess.setText("");
				}else if(obj.getString("status").toString().equals("审核中")){
					mStatuess.setText("("+obj.getString("status").toString()+")");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(tag.equals("startCharging")){
			startCharing.setVisibility(View.GONE);
			T.showShort(MainActivity.this, "充电成功!");
		}
		else if(tag.equals("checkCharge")){
			// A passed port check goes straight on to the start command.
			requestStartCharging();
		}else if(tag.equals("requesatMerchantsdeal")){
			try {
				String isRead=obj.getString("isRead");
				String contractNO=obj.getString("contractNO");
				// Shows the merchant agreement only when isRead is "no", with request code 101 and
				// comeFrom 3. Any other value continues to checkCharge.
				if(isRead.equals("no")){
					Intent intent = new Intent(MainActivity.this,MerchantsDealDialogActivity.class);
					intent.putExtra("comeFrom", 3);
					Bundle bundle = new Bundle();
					bundle.putString("contractNO",contractNO);
					bundle.putString("merchantId", merchantId);
					intent.putExtras(bundle);
					startActivityForResult(intent, 101);
				}else{
					checkCharge();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(tag.equals("isReadAgreement")){
			try {
				String isRead = obj.getString("isRead");
				String contractNO = obj.getString("contractNO");
				// An unread platform agreement opens the dialog. When it has been read, nothing
				// happens.
				if(isRead.equals("no")){
					Intent intent = new Intent(MainActivity.this, AgreementDialogActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("contractNO",contractNO);
					intent.putExtras(bundle);
					startActivityForResult(intent, 101);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Checked outside the tag chain, so it applies whatever the branches above did. It stops
		// the repeated collection posts from the location listener.
		if(tag.equals("collectionLocation")){
			isFirst = false;
		}
	}
	/**
	 * 点击不同标签，进行切换效果
	 * 改变标签
	 * @param tabIndex
	 */
	public void changeTab(int tabIndex) {
		// Re-selecting the active tab is ignored and sends no request. A change paints the chosen
		// tab in 0xff60CAB3 and the others in black.
		if (tabIndex != currentTab) {
			if (tabIndex == 1) {
				tab1Img.setBackgroundResource(R.drawable.tab_lease_f);
				tab2Img.setBackgroundResource(R.drawable.tab_charge_n);
				tab3Img.setBackgroundResource(R.drawable.tab_park_n);
				tab1Txt.setTextColor(0xff60CAB3);
				tab2Txt.setTextColor(0xff000000);
				tab3Txt.setTextColor(0xff000000);
				currentTab = 1;
				leaseContainer.setVisibility(View.GONE);
		    	chargeContainer.setVisibility(View.GONE);
		    	startCharing.setVisibility(View.GONE);
		    	parkContainer.setVisibility(View.GONE);
		    	// The selection is cleared because the next list replaces the rows that pos and
		    	// the marker pointed to.
		    	pos = -1;
		    	prevSelectedMarker = null;
				requestLeasePointList(currentCityName);
			} else if (tabIndex == 2) {
				tab1Img.setBackgroundResource(R.drawable.tab_lease_n);
				tab2Img.setBackgroundResource(R.drawable.tab_charge_f);
				tab3Img.setBackgroundResource(R.drawable.tab_park_n);
				tab1Txt.setTextColor(0xff000000);
				tab2Txt.setTextColor(0xff60CAB3);
				tab3Txt.setTextColor(0xff000000);
				currentTab = 2;
				leaseContainer.setVisibility(View.GONE);
		    	chargeContainer.setVisibility(View.GONE);
		    	startCharing.setVisibility(View.GONE);
		    	parkContainer.setVisibility(View.GONE);
		    	pos = -1;
		    	prevSelectedMarker = null;
				requestChargeList(currentCityName);
			} else if (tabIndex == 3) {
				tab1Img.setBackgroundResource(R.drawable.tab_lease_n);
				tab2Img.setBackgroundResource(R.drawable.tab_charge_n);
				tab3Img.setBackgroundResource(R.drawable.tab_park_f);
				tab1Txt.setTextColor(0xff000000);
				tab2Txt.setTextColor(0xff000000);
				tab3Txt.setTextColor(0xff60CAB3);
				leaseContainer.setVisibility(View.GONE);
				chargeContainer.setVisibility(View.GONE);
				startCharing.setVisibility(View.GONE);
				parkContainer.setVisibility(View.GONE);
				currentTab = 3;
				pos = -1;
				prevSelectedMarker = null;
				requestParkList(currentCityName);
			}
		}
		
	}
	/**
	 * Holds the start node until the route is planned, then opens the guide screen with it.
	 */
	public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {
		private BNRoutePlanNode mBNRoutePlanNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode node) {
			mBNRoutePlanNode = node;
		}

		@Override
		public void onJumpToNavigator() {
			Intent intent = new Intent(MainActivity.this, BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
			intent.putExtras(bundle);
			// Always "lease", whichever navigation type started the route.
			intent.putExtra("type", "lease");
			startActivity(intent);
		}

		@Override
		public void onRoutePlanFailed() {

		}
	}
	//检查版本更新
	private void requestCheckVersion() {
		showLoadingDialog();
		HashMap<String, String> params = new HashMap<String, String>();
		// Sent with no parameters and no token. The reply is handled under "checkUpdate".
		post(CHECK_VERSION, params, null, "checkUpdate");
	}
	//显示更新版本的对话框
	private void showDownAppDoalog(JSONObject json) {
    		try {
    			JSONObject obj = json.getJSONObject("map");
    			String isFocused = obj.getString("isFocused");
    			L.v("banben", String.valueOf(isFocused));
				String downAddress = obj.getString("downAddress");
				String version = obj.getString("version");
				String content = obj.getString("updateDesc");
				L.v("banben1111",version);
				// The dialog opens only when the server version differs from the installed version
				// name. isFocused is passed through as the string it arrived as.
				if(!version.equals(AppInfoUtils.getVersionName(MainActivity.this))){
					Intent intent = new Intent(MainActivity.this,UpdateDialogActivity.class);
					intent.putExtra("isFocused",isFocused);
					intent.putExtra("downAddress",downAddress);
					intent.putExtra("version",version);
					intent.putExtra("content",content);
					intent.putExtra("MainActivity", 10);
					startActivity(intent);	
				}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
		
		
	}
	
	private void showPopupWindos(View v){
		// Pop-up with two entries: scan, and switch city (request code 1). It is shown 20 px below
		// the anchor view, and tapping outside dismisses it.
		View contentView = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.activity_mian_popup_window, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		LinearLayout scanLayout = (LinearLayout) contentView.findViewById(R.id.LinearLayout_sao);
		scanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				startActivity(new Intent(MainActivity.this, MipcaActivityCapture.class));
			}
		});
		LinearLayout switchCityLayout = (LinearLayout) contentView.findViewById(R.id.LinearLayout_qie);
		switchCityLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				startActivityForResult(new Intent(MainActivity.this, SwitchCityActivity.class), 1);
			}
		});
		contentView.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_tip));
		popupWindow.showAsDropDown(v, 0, 20);
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	private void downImage(String s){
		 // Loads the URL into image using the application's shared loader and display options. The
		 // listener callbacks are empty, so load failures go unnoticed.
		 app.getImageLoader().displayImage(s,
				image, app.getDisplayImageOptions(),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					}
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

	/**
	 * 更新充电口的列表数据
	 * @throws JSONException
	 */
	private void updatePortListDate(JSONArray array) throws JSONException {
		// The port panel is shown first, then old buttons, old rows and the selection flag are
		// cleared so a new scan starts with no port chosen.
		startCharing.setVisibility(View.VISIBLE);
		mRadioGroup.removeAllViews();
		radioDate.clear();
		portIsSeletor = false;
		int size =  array.length();
		for(int i = 0; i < size; i++){
			JSONObject object =array.getJSONObject(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			// getString throws when a field is missing, which ends the rebuild. The caller's catch
			// then leaves the panel with only the rows already added.
			map.put("currents", object.getString("currents"));
			map.put("grooveNo", object.getString("grooveNo"));
			map.put("id", object.getString("id"));
			map.put("merchantId", object.getString("merchantId"));
			map.put("memo", object.getString("memo"));
			map.put("name", object.getString("name"));
			map.put("parkingStatus",object.getString("parkingStatus"));
			map.put("portorder", object.getString("portorder"));
			map.put("pos", object.getString("pos"));
			map.put("status", object.getString("status"));
			radioDate.add(map);
		}
		RadioButton radio;
		for(int i = 0; i<size; i++){
			// The button layout depends on two fields. A free port ("空闲") with "三插" uses
			// item_radio_two, otherwise item_radio_one. A busy port with "三插" uses
			// item_radio_three, otherwise item_radio_four.
			if(radioDate.get(i).get("parkingStatus").toString().equals("空闲")){
				if(radioDate.get(i).get("memo").toString().equals("三插")){
					radio = (RadioButton)LayoutInflater.from(currentActivity).inflate(R.layout.item_radio_two, null);
					
				}else{
					radio = (RadioButton)LayoutInflater.from(currentActivity).inflate(R.layout.item_radio_one, null);
				}
			}else{
				if(radioDate.get(i).get("memo").toString().equals("三插")){
					radio = (RadioButton)LayoutInflater.from(currentActivity).inflate(R.layout.item_radio_three, null);
				}else{
					radio = (RadioButton)LayoutInflater.from(currentActivity).inflate(R.layout.item_radio_four, null);
				}
			}
			// The label is name plus current, for example "A1 16A". Buttons are added in row order
			// so that indexOfChild matches the index in radioDate.
			radio.setText(radioDate.get(i).get("name").toString()+" "+radioDate.get(i).get("currents").toString());
			mRadioGroup.addView(radio);
		}
	}
	/**
	 * 点击立即充电 先发送充电口的参数来判断是否 可以充电
	 */
	public void checkCharge(){
		// Uses factoryNo from the scan reply and the port name and merchant from onCheckedChanged.
		// The reply tag "checkCharge" leads to requestStartCharging on success, or to showing the
		// port panel again on failure.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("customerId", (String) SPUtils.get(MainActivity.this, "userId",""));
		param.put("factoryNo", factoryNo);
		param.put("chargePara", chargePara);
		param.put("merchantId", merchantId);
		showLoadingDialog();
		post(QUERY_JUDGE, param, (String) SPUtils.get(MainActivity.this, "userToken", ""), "checkCharge");
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		portIsSeletor = true;
		// The child position of the checked button is the row index in radioDate, because both
		// were built in the same order.
		int index = group.indexOfChild(group.findViewById(checkedId));
		grooveNo = (String) radioDate.get(index).get("grooveNo");
		merchantId = (String) radioDate.get(index).get("merchantId");
		chargePosition = (String) radioDate.get(index).get("pos");
		chargePara =radioDate.get(index).get("name").toString();
	}
	
	public void requestStartCharging(){
		HashMap<String, String> param = new HashMap<String, String>();
		JSONObject obj = new JSONObject();
		try {
			obj.put("IsOverComputeCost", "true");
			obj.put("IsNotification", "false");
			obj.put("IsHeart", "false");
			obj.put("StationCode", site_code);
			obj.put("BookingNo", "0");
			obj.put("FactoryNo", factoryNo);
			obj.put("GrooveNo", grooveNo);
			obj.put("CtrlOrderType", "0");
			obj.put("GroupNo", groupNo);
			obj.put("IsCancelBooking","false");
			L.d("chargePosition", chargePosition);
		 // "左" maps to "left", and any other position, including an empty one, maps to "right".
		 if(chargePosition.equals("左")){
			parkingPosition = "left" ;
		}else {
			parkingPosition = "right";
		}
		// Joins groupNo, site_code, deviceNo, position, grooveNo and customerId with no
		// separators. For example, "G1","S2","D3","left","4","5" gives "G1S2D3left45".
		obj.put("ControlKey", groupNo+site_code+deviceNo+parkingPosition+grooveNo+customerId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	param.put("carTableName", "");
	param.put("carNumber", "");
	// The whole command goes as one JSON string in "data". The token is a form field because the
	// header-token argument is null.
	param.put("data", obj.toString());
	param.put("customerID", (String) SPUtils.get(MainActivity.this, "userId", ""));
	param.put("isControlSpot", String.valueOf(true));
	param.put("deviceNo", deviceNo);
	param.put("parkingPosition", parkingPosition);
	param.put("user_token", (String) SPUtils.get(MainActivity.this, "userToken", ""));
	L.d("url1", chargeControllerSystemServer);
	showLoadingDialog();
	// Posts to the address from the scan reply. On success the port panel is hidden and a toast
	// confirms the start.
	post(chargeControllerSystemServer, param,null, "startCharging");
	}
	
	/**
	 * Full lease drawing pass, queued by runnable1. It draws every site with one of four icons,
	 * has or no car by useable and 24-hour by the night flags. It draws only while the lease tab
	 * is active.
	 */
	Runnable runnable = new Runnable() {
        @Override
        public void run() {
        	if(currentTab == 1){
        		BitmapDescriptor hasCar = BitmapDescriptorFactory.fromResource(R.drawable.icon_lease_point_has_car);
    			BitmapDescriptor noCar = BitmapDescriptorFactory.fromResource(R.drawable.icon_lease_point_no_car);
    			BitmapDescriptor has24Car = BitmapDescriptorFactory.fromResource(R.drawable.select_24hours_s);
    			BitmapDescriptor no24Car = BitmapDescriptorFactory.fromResource(R.drawable.select_24hours_u);
    			for (int j = 0; j < carData.size(); j++) {
    				LatLng sourceLatLng = new LatLng((Double)carData.get(j).get("lat"),(Double)carData.get(j).get("lng"));  
    				Bundle bundle = new Bundle();
    				bundle.putInt("pos", j);
    				if(((Integer)carData.get(j).get("useable")) > 0){
    					if(carData.get(j).get("isNightReturnCar").toString().equals("1") && carData.get(j).get("isNightGetCar").toString().equals("1")){
    						MarkerOptions option = new MarkerOptions().position(sourceLatLng).icon(has24Car).extraInfo(bundle);
        					baiduMap.addOverlay(option);
    					}else{
    						MarkerOptions option = new MarkerOptions().position(sourceLatLng).icon(hasCar).extraInfo(bundle);
        					baiduMap.addOverlay(option);
    					}
    				}else{
    					if(carData.get(j).get("isNightReturnCar").toString().equals("1") && carData.get(j).get("isNightGetCar").toString().equals("1")){
    						MarkerOptions options = new MarkerOptions().position(sourceLatLng).icon(no24Car).extraInfo(bundle);
    						baiduMap.addOverlay(options);
    					}else{
    						MarkerOptions options = new MarkerOptions().position(sourceLatLng).icon(noCar).extraInfo(bundle);
    						baiduMap.addOverlay(options);
    					}
    				}
    			}
        	}
        }
        
	};
}
