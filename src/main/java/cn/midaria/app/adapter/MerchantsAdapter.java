/*
 * Backs a merchant list whose rows show a name, a deposit cell and an agreement line. The deposit
 * cell is first set in gray to the amount formatted by check with the 元 suffix, then overwritten
 * in red by statuts when it is not 无退款, and by accountStatus when it is not 正常. Because
 * accountStatus is checked last, it wins when both apply. check formats numeric text to two
 * decimals and leaves other text alone.
 */
package cn.midaria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.midaria.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class MerchantsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Each map must hold non-null values for merchantName, moneyOfassure, statuts, accountStatus
	 * and agreeSystemMoney.
	 */
	private ArrayList<HashMap<String, Object>> data;
	private Context context;

	public MerchantsAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.item_merchants, null);
			holder.merchantsName = (TextView) convertView
					.findViewById(R.id.textView1);
			holder.merchantsMargin = (TextView) convertView
					.findViewById(R.id.textView3);
			holder.approve = (TextView) convertView
					.findViewById(R.id.textView2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (this.data.size() > 0) {
			holder.merchantsName.setText(data.get(position)
					.get("merchantName").toString());

			// The gray color is set on every bind because a recycled row may still carry the red
			// set for an earlier row.
			holder.merchantsMargin.setTextColor(context.getResources().getColor(
					R.color.txt_gray));

			holder.merchantsMargin.setText(this.check(this.data.get(position)
					.get("moneyOfassure").toString())
					+ "元");

			// The key is spelled statuts in the map; any value other than 无退款 replaces the amount
			// with that value.
			if (!this.data.get(position).get("statuts").toString()
					.equals("无退款")) {

				holder.merchantsMargin.setTextColor(context.getResources().getColor(
						R.color.txt_red));
				holder.merchantsMargin.setText(this.data.get(position)
						.get("statuts").toString());
			}
			
			// Checked after the refund status, so a row failing both tests ends showing the
			// account status text.
			if (!this.data.get(position).get("accountStatus").toString()
					.equals("正常")) {

				holder.merchantsMargin.setTextColor(context.getResources().getColor(
						R.color.txt_red));
				holder.merchantsMargin.setText(this.data.get(position)
						.get("accountStatus").toString());
			}

			// Only the exact literal 是 selects the agreeing text; any other value selects the
			// disagreeing text.
			if (this.data.get(position).get("agreeSystemMoney").toString()
					.equals("是")) {

				holder.approve.setText("同意平台保证金");

			} else {

				holder.approve.setText("不同意平台保证金");
			}
		}
		return convertView;
	}

	/**
	 * Formats an amount with two decimals, e.g. "1500.0" becomes "1500.00" and "3" becomes "3.00".
	 * Text that is not a number is returned unchanged.
	 */
	public String check(String string) {
		// The pattern allows an optional minus sign and digits with an optional fraction, so
		// "-2.5" becomes "-2.50" while "+3", "3." or "1e3" come back unchanged; longer fractions
		// are rounded by DecimalFormat's default half-even mode.
		if (string.matches("-?\\d+(\\.\\d+)?")) {
			DecimalFormat df = new DecimalFormat("0.00");
			double amount = Double.parseDouble(string);
			string = df.format(amount);
		}

		return string;
	}

	class ViewHolder {
		TextView merchantsName;
		TextView merchantsMargin;
		TextView approve;

	}
}
