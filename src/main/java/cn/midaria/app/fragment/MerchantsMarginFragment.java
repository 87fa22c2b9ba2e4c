/*
 * Shows the user's merchant deposit: a formatted total in a text view, plus a ListView with one
 * row per merchant. Each onResume posts two requests, tagged "merchantsInfo" and
 * "merchantsMargin", and handSuccess routes each answer by its tag. onActivityCreated creates the
 * data list, adapter and views, and it runs before onResume, so both handlers find them ready.
 */
package cn.midaria.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.app.adapter.MerchantsAdapter;
import cn.midaria.framework.fragment.BaseFragment;
import cn.midaria.framework.util.SPUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsMarginFragment extends BaseFragment{

	private ListView mListView;
	private MerchantsAdapter adapter;
	/**
	 * Shared with MerchantsAdapter and rebuilt in place on each "merchantsMargin" answer.
	 */
	private ArrayList<HashMap<String, Object>> data;
	
	private TextView mMerchantTv;
	
	private static final String URL_MERCHANTS_MARGIN = "https://api2.rental.example/api/Account/findMerchantInfo.htm";
	private static final String URL_MERCHANTS_INFO = "https://api2.rental.example/api/user/info/getUserAccountInfo.htm";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_merchants_margin, container,false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		data = new ArrayList<HashMap<String,Object>>();
		adapter = new MerchantsAdapter(getActivity(), data);
		mListView = (ListView) getView().findViewById(R.id.fmm_listView);
		mMerchantTv = (TextView) getView().findViewById(R.id.fmm_merchant);
		mListView.setAdapter(adapter);
		
	}
	
	/**
	 * 商户保证金
	 */
	private void requestMerchantsMargin(){
		
		HashMap<String, String> hashMap = new HashMap<>();
		// The stored userId and userToken are cast to String, so they must be saved as strings.
		hashMap.put("customerId", (String)SPUtils.get(getActivity(), "userId", ""));
		post(URL_MERCHANTS_MARGIN, hashMap, (String)SPUtils.get(getActivity(), "userToken", ""), "merchantsMargin");
	}
	
	/**
	 * 获商户保证金
	 */
	private void requestMercantsInfo(){
		
		HashMap<String, String> hashMap = new HashMap<>();
		hashMap.put("customerId", (String)SPUtils.get(getActivity(), "userId", ""));
		post(URL_MERCHANTS_INFO, hashMap, (String)SPUtils.get(getActivity(), "userToken", ""), "merchantsInfo");
	}
	@Override
	protected void handSuccess(JSONObject obj, Object tag) {
		super.handSuccess(obj, tag);
		
		//商户保证金
		if(tag.equals("merchantsMargin")){
			
			// Clearing first keeps repeated onResume calls from stacking duplicate rows.
			data.clear();
			try {
				JSONArray array = obj.getJSONArray("list");
				// An empty merchant list hides the ListView instead of showing empty rows.
				if(array.length()!=0){
					mListView.setVisibility(View.VISIBLE);
					for(int i=0;i<array.length();i++){
						JSONObject jsonObject = array.getJSONObject(i);
						
						HashMap<String, Object> hashMap = new HashMap<>();
						
						hashMap.put("agreeSystemMoney", jsonObject.getString("agreeSystemMoney"));//商户以保证保证金
						hashMap.put("accountStatus", jsonObject.getString("accountStatus"));
						hashMap.put("moneyOfassure", jsonObject.getString("moneyOfassure"));//保证金总额
						hashMap.put("merchantName", jsonObject.getString("merchantName"));//商户名称
						hashMap.put("statuts", jsonObject.getString("statuts"));//是否连续包养期   0  不是 1 是
						
						data.add(hashMap);
					}
					adapter.notifyDataSetChanged();
				}else{
					mListView.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//获商户保证金
		if(tag.equals("merchantsInfo")){
			
			try {
				// The total is formatted by check before the currency sign is added, so "1500"
				// shows as "￥1500.00".
				mMerchantTv.setText("￥"+check(obj.getString("merchantBigDecimal")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Both parts are fetched again every time the fragment resumes, so returning to this
		// screen shows current values.
		requestMercantsInfo();
		requestMerchantsMargin();
	}
	/**
	 * 2位小数处理
	 */
	public String check(String string){
		// Every number is formatted. For example, "12.5" becomes "12.50" and "3" becomes "3.00".
		// DecimalFormat uses the default locale's decimal separator. Other text, such as an empty
		// amount, is returned unchanged.
		if(string.matches("-?\\d+(\\.\\d+)?")){
			DecimalFormat df = new DecimalFormat("0.00");
			double amount = Double.parseDouble(string);
			string = df.format(amount);
		}
		return string;
	}
}
