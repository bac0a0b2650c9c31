package com.melrilin.ui.custom_ui;

import android.os.Handler;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is used to handle text color blinking effect.
 * 
 *
 */
public class TextViewBlinking {
	/**
	 * Colour flips every 400 ms, so one full on/off cycle takes 800 ms.
	 */
	private static final int TIME_TO_BLINK = 400;		// in milliseconds
	private Handler mBlinkHandler = null;
	private Timer mTimer = null;
	private TextView mTextView = null;
	private int mBgColor = 0;
	private int mTextColor = 0;
	private int mCurrentColor = 0;
	
	/**
	 * constructor
	 * @param view
	 */
	public TextViewBlinking(TextView view, int bgColor, int textColor){
		mTextView = view;
		mBgColor = bgColor;
		mTextColor = textColor;
		mCurrentColor = textColor;
	}	
	

	
	/**
	 * start blinking view
	 * 
	 * make sure if current is NO BLINKING, otherwise it will be canceled.
	 */
	public void start(){
		// make sure that it is stop
		stop();
		
		// The Handler binds to the thread that first calls start(). That thread needs a Looper,
		// normally the UI thread, because the colour changes run there.
		if (mBlinkHandler == null){
			mBlinkHandler = new Handler();
		}
		
		mTimer = new Timer();
		mTimer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				// Timer ticks run on a background thread, so the view update is posted to the
				// handler.
				mBlinkHandler.post(new Runnable() {
					public void run() {
						
						if (mTextView != null){
							if (mCurrentColor == mTextColor){
								mCurrentColor = mBgColor;
							}else{
								mCurrentColor = mTextColor;
							}
						
							mTextView.setTextColor(mCurrentColor);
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
		// stop() does not restore the colour, so the text may be left in mBgColor.
		if (mTimer != null){
			try{
				mTimer.cancel();
			}catch(Exception e){
				
			}
		}
		mTimer = null;
	}
}
