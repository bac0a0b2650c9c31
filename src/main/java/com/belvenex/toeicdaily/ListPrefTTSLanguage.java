/*
 * Lists the device locales that the app's text-to-speech engine supports down to country level, as
 * the choices of a list preference. When the dialog view is built, createData fills the parallel
 * name and value arrays from the engine, and they become the entries and entry values. If there is
 * no engine, or no locale qualifies, a single message entry with an empty value is shown instead.
 * The static appInfo must be set before the dialog opens, since createData reads the TTS manager
 * from it.
 */
package com.belvenex.toeicdaily;

import android.content.Context;
import android.preference.ListPreference;
import android.speech.tts.TextToSpeech;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melrilin.lib.tts.TTSManager;

import java.util.ArrayList;
import java.util.Locale;

public class ListPrefTTSLanguage extends ListPreference {
	/**
	 * Shared by all instances and read by createData without a null check, so it has to be
	 * assigned before any dialog is built.
	 */
	public static ToeicDailyApp appInfo = null;
	private CharSequence[] nameEntries = null;
    private CharSequence[] valueEntries = null;

    public ListPrefTTSLanguage(Context context) {
        super(context);
    }

    public ListPrefTTSLanguage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
		// Runs first so the entry arrays exist before they are passed to setEntries and
		// setEntryValues below.
		createData();
		
	    ListView view = new ListView(getContext());
	    view.setAdapter(adapter());
	    setEntries(nameEntries);
	    setEntryValues(valueEntries);
	    return view;
    }
    
    private void createData()
    {
    	TTSManager ttsManager = appInfo.getTTSManager();
		TextToSpeech ttsEngine = ttsManager.getTTSEngine();

		if(ttsEngine!=null)
		{
			// Get Availabale languages
			Locale[] locales = Locale.getAvailableLocales();
			ArrayList<Locale> listAvailLocs = new ArrayList<Locale>();
			for (Locale locale: locales) {
			    int res = ttsEngine.isLanguageAvailable(locale);
				// Only an exact LANG_COUNTRY_AVAILABLE result counts; locales reported as
				// LANG_AVAILABLE or LANG_COUNTRY_VAR_AVAILABLE are left out.
				if (res == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
				    listAvailLocs.add(locale);
				}
			}

		    
		    ListView listview = new ListView(getContext());
		    listview.setAdapter(adapter());
		    if(listAvailLocs.size()>0)
		    {
		    	// Show locals
			    nameEntries = new CharSequence[listAvailLocs.size()];
			    valueEntries = new CharSequence[listAvailLocs.size()];
			    
			    for (int i=0;i<listAvailLocs.size();i++) {		    	
			        Locale loc = listAvailLocs.get(i);
			        nameEntries[i]=loc.getDisplayName();
			        // Values have the form language;country, with ;variant added when the locale
			        // has one, e.g. a US English locale gives "en;US".
			        String value = loc.getLanguage() + ";" + loc.getCountry();
			        String variant = loc.getVariant();
			        if(variant!=null&&variant.length()>0)
			        	value+=";"+variant;
			        valueEntries[i] = value;
			    }
		    }    
		    else
		    {
		    	// no language in this device
			    nameEntries = new CharSequence[1];
			    valueEntries = new CharSequence[1];
			    
			    nameEntries[0]=getContext().getString(R.string.setting_tts_nolanguage_name);
			    // An empty value marks the placeholder, so the dialog still has one entry to show.
			    valueEntries[0] = "";
		    }
		}
		else
		{
	    	// TTS is not install in this device
		    nameEntries = new CharSequence[1];
		    valueEntries = new CharSequence[1];
		    
		    nameEntries[0]=getContext().getString(R.string.setting_tts_notinstalll_name);
		    // Same placeholder shape as the no-language case, with its own message.
		    valueEntries[0] = "";
		}
    }
    private ListAdapter adapter() {
        return new ArrayAdapter<CharSequence>(getContext(), android.R.layout.select_dialog_singlechoice);
    }
}
