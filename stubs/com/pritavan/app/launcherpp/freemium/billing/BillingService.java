package com.pritavan.app.launcherpp.freemium.billing;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the app store's purchase service (in-app billing), which can't be had here. It
 * answers unpaid: nothing is purchased, and a purchase request ends without payment. The request
 * names an action that no activity handles, so starting it fails and the launcher receives its
 * result as cancelled, through the same path a real purchase result takes. Only a test may set
 * pro as paid, with setPaidForTest.
 */
public class BillingService {

	private static final String ACTION_PURCHASE = "com.pritavan.app.launcherpp.freemium.billing.PURCHASE";

	private static boolean paidForTest;

	private final Context context;

	public BillingService(Context context) {
		this.context = context;
	}

	/** For tests only: a purchase of pro that the test makes itself. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public boolean isPurchased() {
		return paidForTest;
	}

	/** The request to start for a purchase of pro. */
	public Intent createPurchaseIntent() {
		return new Intent(ACTION_PURCHASE).setPackage(context.getPackageName());
	}

	/** The answer to a purchase request: whether pro is paid now. */
	public boolean onPurchaseResult(int resultCode, Intent data) {
		return isPurchased();
	}

	/** Gives a purchase back (a tester's test purchase); pro is unpaid afterwards. */
	public void consumePurchase() {
		paidForTest = false;
	}
}
