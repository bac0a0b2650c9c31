/*
 * Callback pair notified when a drag begins, with its source and info, and when it ends.
 */
package com.melrilin.lib.custom_webview.drag;

public interface DragListener {
    void onDragStart(DragSource source, Object info, int dragAction);
    void onDragEnd();
}
