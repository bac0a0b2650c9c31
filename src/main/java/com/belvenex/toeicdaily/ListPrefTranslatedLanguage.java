/*
 * Offers the languages that the configured translation engine supports as the choices of a list
 * preference. After the dialog's list view is built, createData fills the parallel name and value
 * arrays from the engine's language list, and they become the entries and entry values. The static
 * appInfo must be assigned before the dialog opens, because createData reads the engine setting
 * from it.
 */
package com.belvenex.toeicdaily;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melrilin.lib.translation.Translation;
import com.melrilin.lib.translation.TranslationLanguage;

import java.util.List;

public class ListPrefTranslatedLanguage extends ListPreference {
    public static ToeicDailyApp appInfo = null;
    private CharSequence[] nameEntries = null;
    private CharSequence[] valueEntries = null;

    public ListPrefTranslatedLanguage(Context context) {
        super(context);
    }

    public ListPrefTranslatedLanguage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        ListView view = new ListView(getContext());
        view.setAdapter(adapter());        
        
        createData();
        setEntries(nameEntries);
        setEntryValues(valueEntries);
        
        return view;
    }

    private ListAdapter adapter() {
        return new ArrayAdapter<CharSequence>(getContext(), android.R.layout.select_dialog_singlechoice);
    }
    
    private void createData()
    {
        Translation translation=new Translation();
        // The list follows whichever translation engine is set in the config; an empty list yields
        // a dialog with no choices.
        List<TranslationLanguage> langs = translation.getSupportedLanguage(appInfo.getConfigManager().getTranslationEngine());
        int num = langs.size();
        nameEntries = new CharSequence[num];
        valueEntries = new CharSequence[num];
        
        int count = 0;
        for(TranslationLanguage lang : langs)
        {
            nameEntries[count] = lang.getLanguageName();
            // Concatenating with an empty string turns the language code into a string value,
            // whatever type it has.
            valueEntries[count] = "" + lang.getLanguage();
            
            count++;
        }
    }
}
