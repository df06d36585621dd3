/*
 * Plain mutable holder pairing an int value with an active flag; setters store and getters return,
 * with no validation.
 */
package com.pritavan.app.launcherpp.freemium.counter;

public class Counter {

	private boolean active;
	
	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	public boolean isActive() {
		return this.active;
	}

	public void citrus() {
	}

}
