/*
 * Shows the current date as day.month.year and the weekday name in upper case, and opens a
 * calendar app on tap. refresh reads the time once per call. It runs at construction and again on
 * each date change reported by the application, with which the panel registers after that first
 * refresh.
 */
package com.pritavan.app.launcherpp.freemium.panel;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pritavan.app.launcherpp.freemium.LauncherActivity;
import com.pritavan.app.launcherpp.freemium.LauncherApplication;
import com.pritavan.app.launcherpp.freemium.R;
import com.pritavan.app.launcherpp.freemium.ScreenMetrics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PanelClock extends Panel implements View.OnClickListener, LauncherApplication.DateChangeListener {
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	private SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE");
	
	private TextView dateText;
	private TextView dayText;
	
	private LauncherActivity activity;
	
	public PanelClock(LauncherActivity activity, int id) {
		
		super(activity, id);
		
		this.activity = activity;
		
		View clock = LayoutInflater.from(activity).inflate(R.layout.panel_clock, null);
		
		dateText = (TextView) clock.findViewById(R.id.id_panel_clock_main);
		dayText = (TextView) clock.findViewById(R.id.id_panel_clock_sub);
		
		addView(clock);
		clock.setOnClickListener(this);
		
		refresh();
		
		((LauncherApplication) this.activity.getApplicationContext()).addDateListener(this);
		
	}
	
	public static PanelInfo createPanelInfo(LauncherApplication application) {
		
		ScreenMetrics dimensions = application.getSettings();
		
		// The sizes are given in dp and converted to pixels for the current screen.
		return new PanelInfo(
				3, 
				false, 
				false, 
				false,
				dimensions.dpToPx(200.0F),
				dimensions.dpToPx(30.0F),
				dimensions.dpToPx(200.0F),
				dimensions.dpToPx(30.0F),
				false);
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Asks for the main activity of an app in the calendar category, started in a new task.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_APP_CALENDAR);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		activity.startActivity(intent);
		
	}
	
	@Override
	public void onDateChanged() {
		
		refresh();
		
	}
	
	@Override
	public void refresh() {
		
		Calendar calendar = Calendar.getInstance();
		// The formatters take the zone of a fresh Calendar on each refresh, so a change to the
		// default time zone made after they were created is reflected.
		dateFormat.setTimeZone(calendar.getTimeZone());
		dayFormat.setTimeZone(calendar.getTimeZone());
		
		Date date = calendar.getTime();
		
		dateText.setText(dateFormat.format(date));
		// toUpperCase uses the default locale, so the weekday name is capitalised by that locale's
		// rules.
		dayText.setText(dayFormat.format(date).toUpperCase());
		
	}
	
	@Override
	public String getName() {
		return activity.getResources().getString(R.string.panel_clock_name);
	}
	
	@Override
	public Drawable getThumbnail() {
		return activity.getResources().getDrawable(R.drawable.panel_clock_thumbnail);
	}
	
	@Override
	public View getView() {
		return this;
	}
	
}
