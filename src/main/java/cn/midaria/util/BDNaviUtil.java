/*
 * Sets up the Baidu navigation SDK for one activity and launches turn-by-turn guidance between two
 * route nodes. The constructor creates a working folder under external storage and starts SDK
 * initialization only when that succeeds. The init listener records readiness in
 * MyApplication.naviReady and applies navigation settings on success. launchNavigator2 asks the
 * SDK to plan a route, and its DemoRoutePlanListener then opens BNDemoGuideActivity with the start
 * node unless that screen is already on the activity stack. TTS start and end messages from the
 * SDK arrive on ttsHandler and are only logged.
 */
package cn.midaria.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.midaria.ActivityStack;
import cn.midaria.MyApplication;
import cn.midaria.app.utils.BNDemoGuideActivity;

import com.baidu.navisdk.adapter.BNOuterTTSPlayerCallback;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BNaviSettingManager;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.adapter.BaiduNaviManager.NaviInitListener;
import com.baidu.navisdk.adapter.BaiduNaviManager.RoutePlanListener;
import com.baidu.navisdk.adapter.BaiduNaviManager.TTSPlayStateListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BDNaviUtil {
	/**
	 * Bundle key under which the start node is passed to the guide activity.
	 */
	public static final String ROUTE_PLAN_NODE_KEY = "routePlanNode";
	private String authMessage = null;
	private String sdkRootPath = null;
	private Activity activity = null;
	private static final String SDK_DIR_NAME = "Sample_BNSDK";
	private static final String MY_LOCATION_NAME = "我的位置";
	private static final String DESTINATION_NAME = "目的地";
	private static BDNaviUtil instance = null;

	/**
	 * When the folder can't be prepared, initialization is skipped entirely and naviReady is left
	 * unchanged.
	 */
	public BDNaviUtil(Activity activity) {
		this.activity = activity;
		boolean pass = createSdkDirectory();
		if (pass) {
			initNavi();
		}
	}

	/**
	 * Returns false when external storage isn't mounted or creating the folder throws; a folder
	 * that already exists counts as success.
	 */
	private boolean createSdkDirectory() {
		boolean pass = false;
		sdkRootPath = getSdkRootPath();
		if (sdkRootPath != null) {
			File file = new File(sdkRootPath, SDK_DIR_NAME);
			if (!file.exists()) {
				try {
					file.mkdir();
				} catch (Exception e) {
					e.printStackTrace();
					return pass;
				}
			}
			pass = true;
		}
		return pass;
	}

	private void initNavi() {
		// These callbacks can arrive after the constructor has returned. MyApplication.naviReady
		// ends up holding whichever auth or init outcome was reported last.
		BaiduNaviManager.getInstance().init(activity, sdkRootPath, SDK_DIR_NAME, new NaviInitListener() {
			@Override
			public void onAuthResult(int naviResultCode, String naviDetailedCode) {
				if (naviResultCode == 0) {
					authMessage = "key校验成功!";
					MyApplication.naviReady=true;
				} else {
					authMessage = "key校验失败, " + naviDetailedCode;
					MyApplication.naviReady=false;
				}
				Logger.debug(authMessage);
			}

			@Override
			public void initSuccess() {
				Logger.info("百度导航引擎初始化成功");
				MyApplication.naviReady=true;
				setNaviSettings();
			}

			@Override
			public void initStart() {
				Logger.debug("百度导航引擎初始化开始");
			}

			@Override
			public void initFailed() {
				MyApplication.naviReady=false;
				Logger.debug("百度导航引擎初始化失败");
			}
		}, null, ttsHandler, null);
	}

	/**
	 * Given to the SDK during init; message 1 marks the start of TTS playback and 2 its end.
	 */
	private Handler ttsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int type = msg.what;
			switch (type) {
			case 1: {
				Logger.info("Handler : TTS play start");
				break;
			}
			case 2: {
				Logger.info("Handler : TTS play end");
				break;
			}
			default:
				break;
			}
		}
	};

	@SuppressWarnings("unused")
	private TTSPlayStateListener ttsPlayStateListener = new TTSPlayStateListener() {
		@Override
		public void playEnd() {
			Logger.info("TTSPlayStateListener : TTS play end");
		}

		@Override
		public void playStart() {
			Logger.info("TTSPlayStateListener : TTS play start");
		}
	};

	/**
	 * Null unless external storage is mounted, which makes the constructor skip initialization.
	 */
	private String getSdkRootPath() {
		String sdPath = null;
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			sdPath = Environment.getExternalStorageDirectory().toString();
		}
		return sdPath;
	}

	/**
	 * Holds the start node so the guide screen receives it once route planning succeeds.
	 */
	public class DemoRoutePlanListener implements RoutePlanListener {

		private BNRoutePlanNode startNode = null;

		public DemoRoutePlanListener(BNRoutePlanNode sNode) {
			startNode = sNode;
		}

		@Override
		public void onJumpToNavigator() {
			// do not open the guide screen twice
			for (Activity ac : ActivityStack.getActivities()) {
				if (ac.getClass().getName().endsWith("BNDemoGuideActivity")) {
					return;
				}
			}

			Intent intent = new Intent(activity, BNDemoGuideActivity.class);
			Bundle bundle = new Bundle();
			// The guide activity can read the start node back under ROUTE_PLAN_NODE_KEY.
			bundle.putSerializable(ROUTE_PLAN_NODE_KEY, startNode);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}

		@Override
		public void onRoutePlanFailed() {
			Toast.makeText(activity, "算路失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Does nothing if either node is null; otherwise it plans a route from sNode to eNode, and the
	 * listener either opens guidance or shows a route-failure toast.
	 */
	public void launchNavigator2(BNRoutePlanNode sNode, BNRoutePlanNode eNode){
		if(sNode==null||eNode==null){
			return;
		}
		
		List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
		list.add(sNode);
		list.add(eNode);
		BaiduNaviManager.getInstance().launchNavigator(
				activity, list, 1,
				true, new DemoRoutePlanListener(sNode));
	}


	private BNOuterTTSPlayerCallback outerTtsCallback = new BNOuterTTSPlayerCallback() {

		@Override
		public int getTTSState() {
			Logger.debug("test_TTS,getTTSState");
			return 1;
		}

		@Override
		public void stopTTS() {
			Logger.debug("test_TTS,stopTTS");
		}

		@Override
		public void resumeTTS() {
			Logger.debug("test_TTS,resumeTTS");
		}

		@Override
		public void releaseTTSPlayer() {
			Logger.debug("test_TTS,resumeTTS");
			Log.e("test_TTS", "releaseTTSPlayer");
		}

		@Override
		public int playTTSText(String text, int what) {
			Logger.debug("test_TTS,playTTSText_" + text + "_" + what);
			return 1;
		}

		@Override
		public void initTTSPlayer() {
			Logger.debug("test_TTS,initTTSPlayer");
		}

		@Override
		public void phoneHangUp() {
			Logger.debug("test_TTS,phoneHangUp");
		}

		@Override
		public void phoneCalling() {
			Logger.debug("test_TTS,phoneCalling");
		}

		@Override
		public void pauseTTS() {
			Logger.debug("test_TTS,pauseTTS");
		}
	};

	/**
	 * Called only from initSuccess, so these settings are applied once the engine has initialized.
	 */
	private void setNaviSettings() {
		BNaviSettingManager.setDayNightMode(2);
		BNaviSettingManager.setShowTotalRoadConditionBar(1);
		BNaviSettingManager.setVoiceMode(1);
		BNaviSettingManager.setPowerSaveMode(2);
		BNaviSettingManager.setRealRoadCondition(1);
	}
}
