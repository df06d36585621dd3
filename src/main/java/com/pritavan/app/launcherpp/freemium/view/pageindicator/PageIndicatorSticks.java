/*
 * Draws the page indicator as a horizontal row of stick images, one child per page, tinted with a
 * Swatch color and rotated to follow scrolling. setup must run first: it reads layout params from
 * a template stick child, then removes that child, and every stick made later copies those params.
 * addPage and removePage change the row by one stick with an animated transition, setPageCount
 * rebuilds the whole row, and setScrollPosition turns the sticks near the current position.
 * pageCount is updated by hand in each method, and the loops in setColor and setScrollPosition
 * assume it equals the child count.
 */
package com.pritavan.app.launcherpp.freemium.view.pageindicator;

import android.content.Context;
import android.graphics.PorterDuff;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pritavan.android.util.transition.TransitionFactory;
import com.pritavan.app.launcherpp.freemium.DefaultStyles;
import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.data.LauncherData;
import com.pritavan.app.launcherpp.freemium.icon.Swatch;

public class PageIndicatorSticks extends LinearLayout implements PageIndicator
{
	private LauncherActivity activity;
	private LauncherApplication application;
	private LauncherData appComponent;
	private int pageCount;
	private LayoutParams stickLayoutParams;
	/**
	 * Tint applied to each new stick; it stays the white style until setColor is called.
	 */
	private Swatch color = DefaultStyles.WHITE_STYLE;
	
	
	public PageIndicatorSticks(Context context)
	{
		super(context);
	}
	
	
	public PageIndicatorSticks(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	
	@Override
	public void onAttach()
	{
	}
	
	
	@Override
	public void setup(int gravity)
	{
		// The context is cast to LauncherActivity, so this view must be inflated inside that
		// activity.
		this.activity = (LauncherActivity) super.getContext();
		this.application = (LauncherApplication) this.activity.getApplicationContext();
		this.appComponent = this.application.getLauncherData();
		super.setOrientation(LinearLayout.HORIZONTAL);
		this.stickLayoutParams = (LayoutParams) this.findViewById(R.id.id_pageindicator_stick)
				.getLayoutParams();
		// Keeps only the horizontal bits of the template's gravity and ORs in the caller's
		// gravity, so the template's vertical bits are dropped.
		this.stickLayoutParams.gravity = (this.stickLayoutParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
				| gravity;
		// Removes the template stick, so setup is a one-time call: a second call would find no
		// child with that id.
		super.removeAllViews();
	}
	
	
	@Override
	public void onDetach()
	{
	}
	
	
	@Override
	public void addPage(int page)
	{
		// -1 means append after the last stick.
		if (page == -1) page = super.getChildCount();
		this.pageCount++;
		ImageView stick = new ImageView(this.activity);
		stick.setImageResource(R.drawable.pageindicator_stick);
		stick.setLayoutParams(new LayoutParams(this.stickLayoutParams));
		stick.setColorFilter(this.color.resolveColor(this.application), PorterDuff.Mode.MULTIPLY);
		// The delayed transition is begun before addView so that the insertion is animated.
		TransitionManager.beginDelayedTransition(this,
				TransitionFactory.createDefaultTransition(this.application.getLauncherData()));
		super.addView(stick, page);
	}
	
	
	@Override
	public void removePage(int page)
	{
		// -1 means remove the last stick; pageCount drops by one in either case.
		if (page == -1) page = super.getChildCount() - 1;
		this.pageCount--;
		TransitionManager.beginDelayedTransition(this,
				TransitionFactory.createDefaultTransition(this.application.getLauncherData()));
		super.removeViewAt(page);
	}
	
	
	@Override
	public void citrus()
	{}
	
	
	@Override
	public void setColor(Swatch color)
	{
		this.color = color;
		// Loops to pageCount rather than the child count, and reapplies the same MULTIPLY tint
		// that new sticks get.
		for (int i = 0; i < this.pageCount; i++)
			((ImageView) super.getChildAt(i)).setColorFilter(this.color.resolveColor(this.application),
					PorterDuff.Mode.MULTIPLY);
	}
	
	
	@Override
	public void setPageCount(int count)
	{
		this.pageCount = count;
		// Rebuilds the row from scratch without a transition, unlike addPage and removePage.
		super.removeAllViews();
		for (int i = 0; i < this.pageCount; i++)
		{
			ImageView stick = new ImageView(this.activity);
			stick.setImageResource(R.drawable.pageindicator_stick);
			stick.setLayoutParams(new LayoutParams(this.stickLayoutParams));
			stick.setColorFilter(this.color.resolveColor(this.application), PorterDuff.Mode.MULTIPLY);
			super.addView(stick);
		}
	}
	
	
	@Override
	public void setScrollPosition(float position)
	{
		// There is nothing to rotate before any stick exists.
		if (super.getChildCount() == 0) return;
		// A single page is pinned to position 0, so its only stick turns to 90 degrees.
		if (this.pageCount <= 1) position = 0;
		for (int i = 0; i < this.pageCount; i++)
		{
			// Sticks one page or more away from position keep a 1 degree rotation; within one page
			// the angle is 90 - (i - position) * 90, between 0 and 180. For example, position 1.5
			// gives stick 1 135 degrees and stick 2 45 degrees.
			float rot = 1;
			if (i - 1 < position && position < i + 1)
			{
				rot = 90 - Math.max(-1, Math.min(1, i - position)) * 90;
			}
			super.getChildAt(i).setRotation(rot);
		}
		// while scrolling past either end, the stick at the opposite end rotates as well
		if (position < 0)
		{
			// Example: position -0.5 with 4 pages gives the last stick 90 - (-0.5) * 90 = 135
			// degrees.
			float rot = 90 - Math.max(-1, Math.min(1, -1 - position)) * 90;
			super.getChildAt(this.pageCount - 1).setRotation(rot);
		}
		else if (position > this.pageCount - 1)
		{
			// Example: position 3.5 with 4 pages gives the first stick 90 - 0.5 * 90 = 45 degrees.
			float rot = 90 - Math.max(-1, Math.min(1, this.pageCount - position)) * 90;
			super.getChildAt(0).setRotation(rot);
		}
	}
}
