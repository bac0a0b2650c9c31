package com.melrilin.ui.custom_ui;

import android.os.Handler;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is used to handle view blinking effect.
 * 
 *
 */
public class ViewBlinking {
	/**
	 * Visibility flips every 400 ms, so one full cycle takes 800 ms.
	 */
	private static final int TIME_TO_BLINK = 400;		// in milliseconds
	private Handler mBlinkHandler = null;
	private Timer mTimer = null;
	private View mView = null;

	/**
	 * constructor
	 * @param view
	 */
	public ViewBlinking(View view){
		mView = view;
	}	

	/**
	 * start blinking view
	 * 
	 * make sure if current is NO BLINKING, otherwise it will be canceled.
	 */
	public void start(){
		// make sure that it is stop
		stop();
		
		// The Handler binds to the thread that first calls start(). That thread must have a
		// Looper, because the view changes run there.
		if (mBlinkHandler == null){
			mBlinkHandler = new Handler();
		}
		
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				mBlinkHandler.post(new Runnable() {
					public void run() {
						
						if (mView != null){
							// GONE also counts as not visible, so a GONE view becomes VISIBLE on
							// the first tick.
							if (mView.getVisibility() == View.VISIBLE){
								mView.setVisibility(View.INVISIBLE);
							}else{
								mView.setVisibility(View.VISIBLE);
							}
						}
					}
				});
			}
		}, TIME_TO_BLINK, TIME_TO_BLINK);
	}

	/*
	 * stop blinking
	 */
	public void stop(){
		// stop() leaves the view as last toggled, which may be INVISIBLE.
		if (mTimer != null){
			try{
				mTimer.cancel();
			}catch(Exception e){
				
			}
		}
		mTimer = null;
	}
}
