/*
 * Exposes the SosRepository from which DaggerActivityComponent builds every presenter.
 */
package com.sytalor.sosbutton.component;

import com.sytalor.sosbutton.core.SosRepository;

public interface AppComponentProvider {

    SosRepository getRepository();

}
