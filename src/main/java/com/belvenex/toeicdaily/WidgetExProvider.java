/*
 * Home-screen widget variant that binds its five clickable views to the _EX set of actions and
 * keeps its keyword index and keyword ID in the Ex entries of ConfigManager. BaseWidgetProvider
 * calls these hooks, so this widget's position stays separate from the one WidgetProvider keeps.
 */
package com.belvenex.toeicdaily;

import android.content.Context;
import android.widget.RemoteViews;

import com.belvenex.toeicdaily.base.ConfigManager;

public class WidgetExProvider extends BaseWidgetProvider {
	@Override
	protected void registerClickEvent(Context context, RemoteViews remoteView) {
		// Each view gets its own pending intent, so taps can be told apart by their action.
		remoteView.setOnClickPendingIntent(R.id.widgetLayout, buildPendingIntent(context, WIDGET_ACTION_APP_CLICK_EX));
		remoteView.setOnClickPendingIntent(R.id.idButtonReload, buildPendingIntent(context, WIDGET_ACTION_KEYWORD_RELOAD_EX));
		remoteView.setOnClickPendingIntent(R.id.idButtonMain, buildPendingIntent(context, WIDGET_ACTION_VIEW_MAIN_EX));
		remoteView.setOnClickPendingIntent(R.id.idButtonViewCat, buildPendingIntent(context, WIDGET_ACTION_VIEW_CAT_EX));
		remoteView.setOnClickPendingIntent(R.id.idButtonSound, buildPendingIntent(context, WIDGET_ACTION_PRONUNCIATION_EX));
	}

	@Override
	protected int getKeywordIndex(Context context, int dataType) {
		// Read per data type, so each type keeps its own position in this widget.
		return ConfigManager.getWidgetExKwIndex(context, dataType);
	}

	@Override
	protected void onChangeWordIndex(Context context, int dataType, int wordIndex) {
		ConfigManager.saveWidgetExKwIndex(context, dataType, wordIndex);
	}

	@Override
	protected void onSaveKeywordID(Context context, int dataType,
			int keywordId, String keyword) {
		ConfigManager.saveWidgetExKeywordID(context, dataType, keywordId, keyword);
	}
}
