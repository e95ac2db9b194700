/*
 * Builds KeypadViewModel instances. The factory holds a KeypadInteractor provider; each get call
 * asks that provider for an interactor and hands it to newInstance, which runs the constructor.
 * The static create wraps a provider into a new factory.
 */
package com.dortevik.mobile.ui.keypad;

import com.dortevik.android.asl.keypad.KeypadInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class KeypadViewModel_Factory implements Factory<KeypadViewModel> {
  private final Provider<KeypadInteractor> keypadInteractorProvider;

  public KeypadViewModel_Factory(Provider<KeypadInteractor> keypadInteractorProvider) {
    this.keypadInteractorProvider = keypadInteractorProvider;
  }

  @Override
  public KeypadViewModel get() {
    return newInstance(keypadInteractorProvider.get());
  }

  public static KeypadViewModel_Factory create(Provider<KeypadInteractor> keypadInteractorProvider) {
    return new KeypadViewModel_Factory(keypadInteractorProvider);
  }

  /**
   * Static so callers holding an interactor can build a view model without a provider.
   */
  public static KeypadViewModel newInstance(KeypadInteractor keypadInteractor) {
    return new KeypadViewModel(keypadInteractor);
  }
}
