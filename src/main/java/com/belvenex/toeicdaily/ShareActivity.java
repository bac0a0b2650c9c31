/*
 * Builds a share screen whose spinner lists only the share targets that pass their isExisted check
 * for this activity, followed by a final catch-all entry for other apps. Pressing Share reads the
 * subject and content fields, gets a link from AppShare.getShareLink and hands all three to the
 * chosen target. If the catch-all entry is chosen, they go to AppShare.showSharedDialog instead.
 * Spinner positions map straight onto indexes in shareApps, so the list must be filled before the
 * spinner adapter is built. Reset returns the spinner to its first entry and puts the default
 * texts back.
 */
package com.belvenex.toeicdaily;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.melrilin.lib.share.AppShare;
import com.melrilin.lib.share.GMailShare;
import com.melrilin.lib.share.GooglePlusShare;
import com.melrilin.lib.share.MessageShare;
import com.melrilin.lib.share.SkypeShare;
import com.melrilin.lib.share.TwitterShare;
import com.melrilin.lib.share.ViberShare;

import java.util.ArrayList;

public class ShareActivity extends BaseActivity{
	
	Spinner spinnerLanguage;
	
	Spinner spinnerSharedApps;
	
	/**
	 * Detected share targets in a fixed order. Position i here is spinner position i, and the
	 * catch-all entry always sits at index shareApps.size().
	 */
	ArrayList<AppShare> shareApps = new ArrayList<AppShare>();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_share);
		
		Button btnShare = (Button) findViewById(R.id.idBtnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareApp();
			}
		});
		// The long click shows a usage hint. Returning true consumes the event, so no normal click
		// follows it.
		btnShare.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(ShareActivity.this, R.string.button_share_guide, Toast.LENGTH_LONG).show();
				return true;
			}
		});
		
		Button btnReset = (Button) findViewById(R.id.idBtnReset);
		btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetUITexts();
			}
		});
		btnReset.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Toast.makeText(ShareActivity.this, R.string.button_reset_guide, Toast.LENGTH_LONG).show();
				return true;
			}
		});
		
		// Order matters: initUITexts reads shareApps to build the spinner, so the targets must be
		// detected first or only the catch-all entry would appear.
		initAppShares();
		initUITexts();
	}

	@Override
	protected void onSettingChanged() {
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	private void initAppShares()
	{
		// Each target is added only when its isExisted check passes. The append order here
		// (Twitter, Google+, Viber, Skype, Gmail, messaging) becomes the spinner order.
		TwitterShare tw = new TwitterShare();
		if(tw.isExisted(this))
			shareApps.add(tw);
		
		GooglePlusShare gplus = new GooglePlusShare();
		if(gplus.isExisted(this))
			shareApps.add(gplus);

		
		ViberShare vi = new ViberShare();
		if(vi.isExisted(this))
			shareApps.add(vi);
		
		SkypeShare sk = new SkypeShare();
		if(sk.isExisted(this))
			shareApps.add(sk);
		
		GMailShare gmail = new GMailShare();
		if(gmail.isExisted(this))
			shareApps.add(gmail);
		
		MessageShare message = new MessageShare();
		if(message.isExisted(this))
			shareApps.add(message);
		
		
	}

	protected void initUITexts()
	{
        ArrayAdapter<String> adapterSharedApps = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        
       
        // Copies each detected target's display name into the adapter, keeping the same indexes as
        // shareApps.
        for (int i = 0; i < shareApps.size(); i++) { 
        	AppShare as = shareApps.get(i);
            adapterSharedApps.add(as.getName());
        }
        // Appended last, so with three detected targets this entry lands at position 3, which is
        // exactly shareApps.size().
        adapterSharedApps.add(getString(R.string.activity_share_othershare));
        adapterSharedApps.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSharedApps = (Spinner) findViewById(R.id.idSpinnerShareTo);
        spinnerSharedApps.setAdapter(adapterSharedApps);
        spinnerSharedApps.setSelection(0);
	}
    /**
     * Selects the first spinner entry and restores both text fields from string resources. With no
     * targets detected, that first entry is the catch-all.
     */
    protected void resetUITexts()
    {
        spinnerSharedApps.setSelection(0);
        
        EditText edit = ((EditText) findViewById(R.id.idTextSubject));
        edit.setText(getString(R.string.activity_share_subject_content));
        
        edit = ((EditText) findViewById(R.id.idTextContent));
        edit.setText(getString(R.string.activity_share_content_content));
    }
	protected void shareApp()
	{
        // The position can be -1 when nothing is selected. The range check below then fails and
        // the dialog path runs.
        int idx = spinnerSharedApps.getSelectedItemPosition();
        String subject = ((EditText) findViewById(R.id.idTextSubject)).getText().toString();
        String content = ((EditText) findViewById(R.id.idTextContent)).getText().toString();
        String link = AppShare.getShareLink(this);
        
        // Only positions inside shareApps go to a specific target. For example, with three
        // targets, position 2 shares through the third target and position 3 falls through to the
        // dialog.
        if(idx >= 0 && idx < shareApps.size())
        {
        	AppShare as = shareApps.get(idx);
        	as.shareContent(this, subject, content, link);
        	return;
        }
        AppShare.showSharedDialog(this,getString(R.string.activity_sharedialog_title), subject, content, link);
	}

	/**
	 * Simple holder pairing a display name with a value string.
	 */
	protected class LanguageInfo
	{
		public String name;
		public String value;
		public LanguageInfo(String name,String value) {
			this.name = name;
			this.value = value;
		}
	}
}
