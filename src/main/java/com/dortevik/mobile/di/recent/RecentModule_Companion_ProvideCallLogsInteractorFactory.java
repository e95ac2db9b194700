package com.dortevik.mobile.di.recent;

import com.dortevik.android.asl.calllogs.CallLogsInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RecentModule_Companion_ProvideCallLogsInteractorFactory implements Factory<CallLogsInteractor> {
  @Override
  public CallLogsInteractor get() {
    return provideCallLogsInteractor();
  }

  public static RecentModule_Companion_ProvideCallLogsInteractorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CallLogsInteractor provideCallLogsInteractor() {
    return Preconditions.checkNotNullFromProvides(RecentModule.Companion.provideCallLogsInteractor());
  }

  private static final class InstanceHolder {
    private static final RecentModule_Companion_ProvideCallLogsInteractorFactory INSTANCE = new RecentModule_Companion_ProvideCallLogsInteractorFactory();
  }
}
