/*
 * Binds coupon rows, each holding three alternative layouts, and shows one of them per coupon. A
 * couponType of "1" picks the first layout and "2" picks the second. A couponTable of
 * "stake_coupon" overrides both and shows the third layout, the only one with a remaining balance.
 * All three layouts get the same name, description, id and expiry, so whichever one is visible
 * shows the current coupon.
 */
package cn.midaria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.framework.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class CouponAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<HashMap<String,Object>> data;
	private Context context;
	public CouponAdapter(Context context,ArrayList<HashMap<String,Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
	}
	
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * A new ViewHolder is built on every call, but a recycled view swaps it for the holder stored
	 * in its tag.
	 */
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if(view == null){
			view = inflater.inflate(R.layout.item_coupon,null);
			holder.couponName = (TextView) view.findViewById(R.id.textView1);
			holder.describe = (TextView) view.findViewById(R.id.textView2);
			holder.toDate = (TextView) view.findViewById(R.id.textView);
			holder.id = (TextView) view.findViewById(R.id.textView4);
			holder.linearLayout = (LinearLayout) view.findViewById(R.id.LinearLayou1);
			
			holder.couponName2 = (TextView) view.findViewById(R.id.textView21);
			holder.describe2 = (TextView) view.findViewById(R.id.textView22);
			holder.toDate2 = (TextView) view.findViewById(R.id.textView23);
			holder.id2 = (TextView) view.findViewById(R.id.textView24);
			holder.linearLayout2 = (LinearLayout) view.findViewById(R.id.LinearLayou2);
			
			holder.couponName3 = (TextView) view.findViewById(R.id.textView31);
			holder.describe3 = (TextView) view.findViewById(R.id.textView32);
			holder.toDate3 = (TextView) view.findViewById(R.id.textView33);
			holder.id3 = (TextView) view.findViewById(R.id.textView34);
			holder.linearLayout3 = (LinearLayout) view.findViewById(R.id.LinearLayou3);
			holder.balance = (TextView) view.findViewById(R.id.textView3);
			// Visibility is set both on a fresh view and on a recycled one, because a recycled row
			// may carry another coupon's choice of layout. For example, couponType "2" with
			// couponTable "stake_coupon" first shows layout2, and the next check switches to
			// layout3 alone. If couponType is neither "1" nor "2" and the table is not a stake
			// table, no call here runs, and the row keeps its earlier visibility.
			if(data.get(position).get("couponType").toString().equals("1")){
				holder.linearLayout.setVisibility(view.VISIBLE);
				holder.linearLayout2.setVisibility(view.GONE);
				holder.linearLayout3.setVisibility(view.GONE);
			}else if(data.get(position).get("couponType").toString().equals("2")){
				holder.linearLayout2.setVisibility(view.VISIBLE);
				holder.linearLayout.setVisibility(view.GONE);
				holder.linearLayout3.setVisibility(view.GONE);
			}
			if(data.get(position).get("couponTable").equals("stake_coupon")){
				holder.linearLayout3.setVisibility(view.VISIBLE);
				holder.linearLayout.setVisibility(view.GONE);
				holder.linearLayout2.setVisibility(view.GONE);
			}
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
			// Same choice as for a fresh view, repeated because this recycled row was last bound
			// to a different position.
			if(data.get(position).get("couponType").toString().equals("1")){
				holder.linearLayout.setVisibility(view.VISIBLE);
				holder.linearLayout2.setVisibility(view.GONE);
				holder.linearLayout3.setVisibility(view.GONE);
			}else if(data.get(position).get("couponType").toString().equals("2")){
				holder.linearLayout2.setVisibility(view.VISIBLE);
				holder.linearLayout.setVisibility(view.GONE);
				holder.linearLayout3.setVisibility(view.GONE);
			}
			if(data.get(position).get("couponTable").equals("stake_coupon")){
				holder.linearLayout3.setVisibility(view.VISIBLE);
				holder.linearLayout.setVisibility(view.GONE);
				holder.linearLayout2.setVisibility(view.GONE);
			}
		}
		
		if(data.size()>0){
			holder.couponName.setText(data.get(position).get("couponName").toString());
			holder.describe.setText(data.get(position).get("describe").toString());
			// The id is prefixed with "ykzc-", so an id of 42 shows as "优惠劵号:\tykzc-42".
			holder.id.setText("优惠劵号:\t"+"ykzc-"+data.get(position).get("id").toString());
			
			// toDate is split on a space and only the day part goes to getFormatDay. A toDate
			// without a space still works, because split then returns the whole string as date[0].
			String[] date=data.get(position).get("toDate").toString().split(" ");
			holder.toDate.setText("有效期:"+DateUtils.getFormatDay(date[0]));
			
			holder.couponName2.setText(data.get(position).get("couponName").toString());
			holder.describe2.setText(data.get(position).get("describe").toString());
			holder.id2.setText("优惠劵号:\t"+"ykzc-"+data.get(position).get("id").toString());
			
			holder.toDate2.setText("有效期:"+DateUtils.getFormatDay(date[0]));
			
			holder.couponName3.setText(data.get(position).get("couponName").toString());
			holder.describe3.setText(data.get(position).get("describe").toString());
			holder.id3.setText("优惠劵号:\t"+"ykzc-"+data.get(position).get("id").toString());
			
			holder.toDate3.setText("有效期:"+DateUtils.getFormatDay(date[0]));
			// balance is read only for stake coupons, so other rows need no balance key. For
			// example, a balance of 12.5 shows as "剩余:12.5元", and for other coupons the field is
			// hidden so a recycled row shows no stale amount.
			if(data.get(position).get("couponTable").equals("stake_coupon")){
				holder.balance.setText("剩余:"+data.get(position).get("balance").toString()+"元");
				holder.balance.setVisibility(View.VISIBLE);
			}else{
				holder.balance.setVisibility(View.GONE);
			}
		}
		
		return view;
	}
	
	/**
	 * Holds one set of four text views per layout, with suffixes matching linearLayout,
	 * linearLayout2 and linearLayout3.
	 */
	class ViewHolder{
		TextView couponName,describe,toDate,id;
		TextView couponName2,describe2,toDate2,id2;
		TextView couponName3,describe3,toDate3,id3;
		LinearLayout linearLayout,linearLayout2,linearLayout3;
		// 充电桩专用券的余额
		TextView balance;
	}
}
