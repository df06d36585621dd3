/*
 * Mutable holder for a single on/off boolean, with no other logic.
 */
package com.pritavan.app.launcherpp.freemium.flag;

public class Flag {

	private boolean on;

	public void setOn(boolean on) {
		this.on = on;
	}
	
	public boolean isOn() {
		return this.on;
	}

	public void citrus() {
	}

}
