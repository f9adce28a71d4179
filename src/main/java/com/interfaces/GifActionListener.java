/*
 * A single-method callback that takes a page position and an action name.
 */
package com.interfaces;

/**
 * Receives the actions that UiHelper.performAction hands on, such as "save", "share" or "setas".
 */
public interface GifActionListener {

    void onAction(int position, String action);
}
