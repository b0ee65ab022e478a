/*
 * Callbacks a presenter drives: loading and busy flags, and messages given as text or as a string
 * resource id.
 */
package com.sytalor.sosbutton.lifecycle;

public interface PresenterView {
    void setLoading (boolean loading);
    void setBusy (boolean busy);
    void showText (String text);
    void showErrorResId (int strResId);
}
