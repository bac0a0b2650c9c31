/*
 * Declares an empty interface with no methods or constants.
 */
package com.melrilin.lib.custom_webview.drag;

public interface DragController {
}
