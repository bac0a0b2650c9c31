/*
 * Callbacks for one text-selection session: start, selection changes with string handle
 * coordinates, end, error text, content width and selected text.
 */
package com.melrilin.lib.custom_webview.selection;

public interface TextSelectionJavascriptInterfaceListener {
	void tsjiStartSelectionMode();
	void tsjiSelectionChanged(String id, String selectionText, String handleX, String handleY);
	void tsjiEndSelectionMode();
	void tsjiJSError(String error);
	void tsjiSetContentWidth(float contentWidth);
	void tsjiUpdateSelectedText(String selectedText);
	
}
