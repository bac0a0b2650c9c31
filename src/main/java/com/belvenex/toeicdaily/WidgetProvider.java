/*
 * Home-screen widget that binds its five clickable views to the plain widget actions and keeps its
 * keyword index and keyword ID in ConfigManager's non-Ex entries. BaseWidgetProvider calls these
 * hooks, and WidgetExProvider repeats the same views with separate actions and storage.
 */
package com.belvenex.toeicdaily;

import android.content.Context;
import android.widget.RemoteViews;

import com.belvenex.toeicdaily.base.ConfigManager;

public class WidgetProvider extends BaseWidgetProvider {
	@Override
	protected void registerClickEvent(Context context, RemoteViews remoteView) {
		remoteView.setOnClickPendingIntent(R.id.widgetLayout, buildPendingIntent(context, WIDGET_ACTION_APP_CLICK));
		remoteView.setOnClickPendingIntent(R.id.idButtonReload, buildPendingIntent(context, WIDGET_ACTION_KEYWORD_RELOAD));
		remoteView.setOnClickPendingIntent(R.id.idButtonMain, buildPendingIntent(context, WIDGET_ACTION_VIEW_MAIN));
		remoteView.setOnClickPendingIntent(R.id.idButtonViewCat, buildPendingIntent(context, WIDGET_ACTION_VIEW_CAT));
		remoteView.setOnClickPendingIntent(R.id.idButtonSound, buildPendingIntent(context, WIDGET_ACTION_PRONUNCIATION));
	}

	@Override
	protected int getKeywordIndex(Context context, int dataType) {
		// Read per data type, so each type keeps its own position in this widget.
		return ConfigManager.getWidgetKwIndex(context, dataType);
	}

	@Override
	protected void onChangeWordIndex(Context context, int dataType, int wordIndex) {
		ConfigManager.saveWidgetKwIndex(context, dataType, wordIndex);
	}

	@Override
	protected void onSaveKeywordID(Context context, int dataType,
			int keywordId, String keyword) {
		ConfigManager.saveWidgetKeywordID(context, dataType, keywordId, keyword);
	}
}
