/*
 * Hosts the user's orders in three swipeable tabs for rental, charging and parking. The fragments
 * are created once in onCreate and kept in a list that the inner adapter hands out by position.
 * Tab titles come from CONTENT at the same positions, and the "key" extra chooses which tab opens
 * first.
 */
package cn.midaria.app.activity.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.midaria.R;
import cn.midaria.app.fragment.CarRentalOrderFragment;
import cn.midaria.app.fragment.ChargingOrderFragment;
import cn.midaria.app.fragment.ParkingrFragment;
import cn.midaria.framework.fragment.BaseFragment;
import cn.midaria.framework.util.ActivityTaskManager;
import cn.midaria.framework.widget.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class OrderTabActivity extends FragmentActivity {

	/**
	 * Tab titles; their order must match the order in which the fragments are added to
	 * fragmentsaArrayList.
	 */
	private static final String[] CONTENT = new String[] { "租车",
			"充电", "停车" };
	private CarRentalOrderFragment carRentalOrderFragment;//租车
	private ParkingrFragment parkingrFragment;//停车
	private ChargingOrderFragment chargingOrderFragment;//充电
	private ArrayList<Fragment> fragmentsaArrayList=new ArrayList<Fragment>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_order_tab);
		ActivityTaskManager.getInstance().putActivity("OrderTabActivity",this);
		
		 FragmentPagerAdapter adapter = new OrderTabActivity.GoogleMusicAdapter(getSupportFragmentManager());
			
		    carRentalOrderFragment = new CarRentalOrderFragment();
		    chargingOrderFragment = new ChargingOrderFragment();
		    parkingrFragment = new ParkingrFragment();
	        
	        fragmentsaArrayList.add(carRentalOrderFragment);
	        fragmentsaArrayList.add(chargingOrderFragment);
	        fragmentsaArrayList.add(parkingrFragment);
	        
	        ViewPager pager = (ViewPager)findViewById(R.id.pager);
	        // The list is filled before setAdapter, which is when the pager first asks getItem for
	        // pages.
	        pager.setAdapter(adapter);
			 
			TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
			indicator.setViewPager(pager);
			
			// A key of "1" opens the charging tab and "2" opens parking; no key, or any other
			// value, stays on rental at position 0.
			if(getIntent().getStringExtra("key") != null)
			{
				//充电
				if(getIntent().getStringExtra("key").toString().equals("1"))
				{
					pager.setCurrentItem(1);
				}
				
				//停车
				if(getIntent().getStringExtra("key").toString().equals("2"))
				{
					pager.setCurrentItem(2);
				}
			}
	}

	class GoogleMusicAdapter extends FragmentPagerAdapter {
		    public GoogleMusicAdapter(FragmentManager fm) {
		        super(fm);
		    }
		    
		    /**
		     * Both destroyItem overrides skip the superclass call, so a fragment that scrolls out
		     * of range is never removed from the pager.
		     */
		    @Override
		    public void destroyItem(ViewGroup container, int position, Object object) {
		    	
		    }
		    @Override
		    public void destroyItem(View container, int position, Object object) {
		    	
		    }
		
		    @Override
		    public Fragment getItem(int position) {
		        return fragmentsaArrayList.get(position);
		    }
		
		    @Override
		    public CharSequence getPageTitle(int position) {
		        // The modulo keeps the index within CONTENT, and toUpperCase leaves these titles
		        // unchanged because they have no letter case.
		        return CONTENT[position % CONTENT.length].toUpperCase();
		    }
		
		    @Override
		    public int getCount() {
		        return CONTENT.length;
		    }
		    
	}
	

	    /**
	     * Returns the rental fragment for 1, charging for 2, parking for 3 and null for anything
	     * else; this numbering starts at 1, while pager positions start at 0.
	     */
	    public Fragment getChildFragment(int index) {  
	        BaseFragment baseFragment=null;  
	        switch (index) {  
	        case  1:
	            baseFragment=carRentalOrderFragment;  
	            break; 
	        case  2:
	        	baseFragment=chargingOrderFragment;  
	        	break;
	        case 3: 
	        	baseFragment=parkingrFragment;
	        	break;
	        default:  
	            break;  
	        }  
	        return baseFragment;  
	    }  
}
