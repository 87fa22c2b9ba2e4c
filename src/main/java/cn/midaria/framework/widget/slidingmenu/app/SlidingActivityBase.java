package cn.midaria.framework.widget.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import cn.midaria.framework.widget.slidingmenu.SlidingMenu;

/**
 * The Interface SlidingActivityBase.
 */
public interface SlidingActivityBase {
	
	/**
	 * Sets the behind content view.
	 * 
	 * @param id
	 *            the new behind content view
	 */
	public void setBehindContentView(int id);

	/**
	 * Sets the behind content view.
	 * 
	 * @param v
	 *            the new behind content view
	 * @param layoutParams
	 *            the layout params
	 */
	public void setBehindContentView(View v, ViewGroup.LayoutParams layoutParams);

	/**
	 * Sets the behind content view.
	 * 
	 * @param view
	 *            The desired content to display.
	 */
	public void setBehindContentView(View view);

	/**
	 * Gets the sliding menu.
	 * 
	 * @return the sliding menu
	 */
	public SlidingMenu getSlidingMenu();

	/**
	 * Toggle the SlidingMenu. If it is open, it will be closed, and vice versa.
	 */
	public void toggle();

	/**
	 * Close the SlidingMenu and show the content view.
	 */
	public void showContent();

	/**
	 * Open the SlidingMenu and show the menu view.
	 */
	public void showMenu();

	/**
	 * Open the SlidingMenu and show the secondary (right) menu view. Will
	 * default to the regular menu if there is only one.
	 */
	public void showSecondaryMenu();

	/**
	 * Controls whether the ActionBar slides along with the content,
	 * left-anchored, or doesn't slide at all.
	 * 
	 * @param slidingActionBarEnabled
	 *            true if you wish the ActionBar to slide along with the content
	 *            in LEFT or TOP modes.
	 */
	public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

}
