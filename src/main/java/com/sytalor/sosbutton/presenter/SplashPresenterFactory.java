/*
 * Builds SplashPresenter instances for code outside this package, passing the repository straight
 * through.
 */
package com.sytalor.sosbutton.presenter;

import com.sytalor.sosbutton.core.SosRepository;

public final class SplashPresenterFactory {
    public static SplashPresenter create(SosRepository service) {
        return new SplashPresenter(service);
    }
}
