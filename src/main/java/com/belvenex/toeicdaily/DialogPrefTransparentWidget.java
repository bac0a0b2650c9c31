/*
 * Each time the dialog opens, a new SeekBar is built and set to the stored transparency. Its
 * position is saved only when the dialog is confirmed.
 */
package com.belvenex.toeicdaily;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.belvenex.toeicdaily.base.ConfigManager;

/**
 * Dialog preference holding one SeekBar (0 to 255) that stores the widget's transparency as the
 * int ConfigManager.getWidgetTransparency reads.
 */
public class DialogPrefTransparentWidget extends DialogPreference {
    private SeekBar seekBar = null;

    public DialogPrefTransparentWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        seekBar = new SeekBar(getContext());
        // The SeekBar's minimum is 0, so the saved value always lies between 0 and 255.
        seekBar.setMax(255);
        seekBar.setProgress(ConfigManager.getWidgetTransparency(getContext()));
        return seekBar;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // A cancelled dialog leaves the stored value as it was, and any moves of the bar are
        // dropped.
        if (positiveResult)
            persistInt(seekBar.getProgress());
    }
}
