package com.sytalor.sosbutton.base;

/**
 * Listener for the back button press.
 * Returns true when the press was handled, false to let the activity handle it normally.
 */
public interface BackHandler {
    /**
     * BaseActivity calls this first and runs its default back action when it returns false.
     */
    boolean handleBackPress();
}
