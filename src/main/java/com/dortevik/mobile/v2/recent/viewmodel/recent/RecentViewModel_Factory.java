/*
 * Builds RecentViewModel from a call log interactor provider. create and the constructor only keep
 * the provider. get resolves it and passes the interactor to newInstance, which calls the view
 * model's constructor, so each get returns a new view model.
 */
package com.dortevik.mobile.v2.recent.viewmodel.recent;

import com.dortevik.android.asl.calllogs.CallLogsInteractor;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class RecentViewModel_Factory implements Factory<RecentViewModel> {
  private final Provider<CallLogsInteractor> callLogsinteractorProvider;

  public RecentViewModel_Factory(Provider<CallLogsInteractor> callLogsinteractorProvider) {
    this.callLogsinteractorProvider = callLogsinteractorProvider;
  }

  @Override
  public RecentViewModel get() {
    // The interactor is resolved anew for each view model built.
    return newInstance(callLogsinteractorProvider.get());
  }

  public static RecentViewModel_Factory create(Provider<CallLogsInteractor> callLogsinteractorProvider) {
    return new RecentViewModel_Factory(callLogsinteractorProvider);
  }

  public static RecentViewModel newInstance(CallLogsInteractor callLogsinteractor) {
    return new RecentViewModel(callLogsinteractor);
  }
}
