/*
 * Module whose constructor takes a Fragment but keeps nothing.
 */
package com.sytalor.sosbutton.di;

import androidx.fragment.app.Fragment;

public class FragmentModule {

    public FragmentModule(Fragment fragment) { }
}
