/*
 * Both factory() and create() build a fresh CallSessionComponentImpl, which wires its own
 * providers in its constructor, so instances are shared inside one component but two components
 * never share an interactor or a controller.
 */
package com.dortevik.android.asl.v2.di.callsession;

import com.dortevik.android.asl.sip.CallNotificationController;
import com.dortevik.android.asl.sip.CallNotificationControllerImpl_Factory;
import com.dortevik.android.asl.sip.interactor.CallInteractor;
import com.dortevik.android.asl.sip.interactor.CallInteractorImpl_Factory;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * Builds the call-session graph. Both bindings are scoped, so one component hands out a single
 * interactor and a single notification controller.
 */
public final class DaggerCallSessionComponent {
  private DaggerCallSessionComponent() {

  }

  public static CallSessionComponent.Factory factory() {
    return new Factory();
  }

  public static CallSessionComponent create() {
    return new Factory().create();
  }

  private static final class Factory implements CallSessionComponent.Factory {
    @Override
    public CallSessionComponent create() {
      return new CallSessionComponentImpl();
    }
  }

  private static final class CallSessionComponentImpl implements CallSessionComponent {
    private final CallSessionComponentImpl callSessionComponentImpl = this;

    private Provider<CallInteractor> bindCallInteractorProvider;

    private Provider<CallNotificationController> bindCallNotificationControllerProvider;

    private CallSessionComponentImpl() {
      initialize();
    }

    @SuppressWarnings("unchecked")
    private void initialize() {
      // DoubleCheck caches the first object the wrapped factory returns and hands that same object
      // to every later get, locking for calls from several threads; the raw Provider cast lets the
      // implementation factory serve the interface type.
      this.bindCallInteractorProvider = DoubleCheck.provider((Provider) CallInteractorImpl_Factory.create());
      this.bindCallNotificationControllerProvider = DoubleCheck.provider((Provider) CallNotificationControllerImpl_Factory.create());
    }

    @Override
    public CallInteractor getCallInteractor() {
      // The first call constructs the interactor; later calls return the cached one.
      return bindCallInteractorProvider.get();
    }

    @Override
    public CallNotificationController getCallNotificationController() {
      return bindCallNotificationControllerProvider.get();
    }
  }
}
