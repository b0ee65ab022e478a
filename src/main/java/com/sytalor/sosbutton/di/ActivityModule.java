/*
 * Module whose constructor takes an Activity but keeps nothing.
 */
package com.sytalor.sosbutton.di;

import android.app.Activity;

public class ActivityModule {

    public ActivityModule (Activity activity) { }
}
