/*
 * Contract for a page indicator view: after setup with a gravity, pages are added, removed or
 * counted, and its color and scroll position update what it shows.
 */
package com.pritavan.app.launcherpp.freemium.view.pageindicator;

import com.pritavan.app.launcherpp.freemium.icon.Swatch;

public interface PageIndicator
{
	public void onAttach();
	
	
	public void setup(int gravity);
	
	
	public void onDetach();
	
	
	public void addPage(int page);
	
	
	public void removePage(int page);
	
	
	public default void citrus()
	{}
	
	
	public void setColor(Swatch color);
	
	
	public void setPageCount(int count);
	
	
	public void setScrollPosition(float position);
}
