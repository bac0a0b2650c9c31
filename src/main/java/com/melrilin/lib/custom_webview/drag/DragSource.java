/*
 * Drag origin that takes a controller, may refuse drags, and learns each drop's outcome.
 */
package com.melrilin.lib.custom_webview.drag;

import android.view.View;

public interface DragSource {
    void setDragController(DragController dragger);
    void onDropCompleted(View target, boolean success);
    public boolean allowDrag();
}
