/*
 * Builds the recents graph in initialize as providers linked in dependency order. The given
 * context feeds DateMapper and NavigationRouter. DateMapper feeds DetailsFactory, which together
 * with RecentsFactory feeds CalllogsMapper. The cached call log interactor, the mapper and the
 * router feed the recent, all, missed and media view models. Those four providers fill the map
 * behind ViewModelFactory, which the two inject methods give to RecentFragment and
 * CalllogFragment. Each provider must be assigned before a later line reads it.
 */
package com.dortevik.mobile.di.recent;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import com.dortevik.android.asl.calllogs.CallLogsInteractor;
import com.dortevik.mobile.v2.recent.NavigationRouter;
import com.dortevik.mobile.v2.recent.NavigationRouter_Factory;
import com.dortevik.mobile.v2.recent.view.RecentFragment;
import com.dortevik.mobile.v2.recent.view.RecentFragment_MembersInjector;
import com.dortevik.mobile.v2.recent.view.calllog.CalllogFragment;
import com.dortevik.mobile.v2.recent.view.calllog.CalllogFragment_MembersInjector;
import com.dortevik.mobile.v2.recent.viewmodel.calllog.AllCalllogViewModel;
import com.dortevik.mobile.v2.recent.viewmodel.calllog.AllCalllogViewModel_Factory;
import com.dortevik.mobile.v2.recent.viewmodel.calllog.MissedCalllogViewModel;
import com.dortevik.mobile.v2.recent.viewmodel.calllog.MissedCalllogViewModel_Factory;
import com.dortevik.mobile.v2.recent.viewmodel.mapper.CalllogsMapper;
import com.dortevik.mobile.v2.recent.viewmodel.mapper.CalllogsMapper_Factory;
import com.dortevik.mobile.v2.recent.viewmodel.mapper.DateMapper;
import com.dortevik.mobile.v2.recent.viewmodel.mapper.DateMapper_Factory;
import com.dortevik.mobile.v2.recent.viewmodel.mapper.DetailsFactory;
import com.dortevik.mobile.v2.recent.viewmodel.mapper.DetailsFactory_Factory;
import com.dortevik.mobile.v2.recent.viewmodel.mapper.RecentsFactory_Factory;
import com.dortevik.mobile.v2.recent.viewmodel.media.MediaViewModel;
import com.dortevik.mobile.v2.recent.viewmodel.recent.RecentViewModel;
import com.dortevik.mobile.v2.recent.viewmodel.recent.RecentViewModel_Factory;
import com.dortevik.mobile.viewmodelutils.ViewModelFactory;
import com.dortevik.mobile.viewmodelutils.ViewModelFactory_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

/**
 * Entry point for building the recents graph. The call log interactor is the component's only
 * singleton; view models, mappers and the router are built anew for each view model.
 */
public final class DaggerRecentComponent {
  private DaggerRecentComponent() {

  }

  public static RecentComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements RecentComponent.Factory {
    @Override
    public RecentComponent create(Context context) {
      Preconditions.checkNotNull(context);
      return new RecentComponentImpl(context);
    }
  }

  private static final class RecentComponentImpl implements RecentComponent {
    private final RecentComponentImpl recentComponentImpl = this;

    /**
     * InstanceFactory returns the context passed to create on every get, so DateMapper and
     * NavigationRouter receive that same object.
     */
    private Provider<Context> contextProvider;

    private Provider<CallLogsInteractor> provideCallLogsInteractorProvider;

    private Provider<RecentViewModel> recentViewModelProvider;

    private Provider<DateMapper> dateMapperProvider;

    private Provider<DetailsFactory> detailsFactoryProvider;

    private Provider<CalllogsMapper> calllogsMapperProvider;

    private Provider<NavigationRouter> navigationRouterProvider;

    private Provider<AllCalllogViewModel> allCalllogViewModelProvider;

    private Provider<MissedCalllogViewModel> missedCalllogViewModelProvider;

    private Provider<MediaViewModel> provideMediaViewModelProvider;

    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> mapOfClassOfAndProviderOfViewModelProvider;

    private Provider<ViewModelFactory> viewModelFactoryProvider;

    private RecentComponentImpl(Context contextParam) {
      initialize(contextParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Context contextParam) {
      this.contextProvider = InstanceFactory.create(contextParam);
      // DoubleCheck makes the first get build the interactor and later gets return it, so the
      // recent, all and missed view models from this component share one interactor.
      this.provideCallLogsInteractorProvider = DoubleCheck.provider(RecentModule_Companion_ProvideCallLogsInteractorFactory.create());
      this.recentViewModelProvider = RecentViewModel_Factory.create(provideCallLogsInteractorProvider);
      // DateMapper is not cached, so each get builds a new DateMapper from the shared context.
      this.dateMapperProvider = DateMapper_Factory.create(contextProvider);
      this.detailsFactoryProvider = DetailsFactory_Factory.create(dateMapperProvider);
      // Each get builds a new CalllogsMapper from a new RecentsFactory and a new DetailsFactory,
      // which in turn gets a new DateMapper.
      this.calllogsMapperProvider = CalllogsMapper_Factory.create(RecentsFactory_Factory.create(), detailsFactoryProvider);
      this.navigationRouterProvider = NavigationRouter_Factory.create(contextProvider);
      // Both call log view models take the same three providers and differ only in the view model
      // class they build.
      this.allCalllogViewModelProvider = AllCalllogViewModel_Factory.create(provideCallLogsInteractorProvider, calllogsMapperProvider, navigationRouterProvider);
      this.missedCalllogViewModelProvider = MissedCalllogViewModel_Factory.create(provideCallLogsInteractorProvider, calllogsMapperProvider, navigationRouterProvider);
      // The media view model comes from a module method instead of a constructor, and it takes
      // only the router.
      this.provideMediaViewModelProvider = RecentModule_Companion_ProvideMediaViewModelFactory.create(navigationRouterProvider);
      // builder(4) sizes the map for exactly the four entries put here. A view model class outside
      // these keys has no provider in this component.
      this.mapOfClassOfAndProviderOfViewModelProvider = MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(4).put(RecentViewModel.class, (Provider) recentViewModelProvider).put(AllCalllogViewModel.class, (Provider) allCalllogViewModelProvider).put(MissedCalllogViewModel.class, (Provider) missedCalllogViewModelProvider).put(MediaViewModel.class, (Provider) provideMediaViewModelProvider).build();
      this.viewModelFactoryProvider = ViewModelFactory_Factory.create(mapOfClassOfAndProviderOfViewModelProvider);
    }

    @Override
    public void inject(RecentFragment fragment) {
      // Both inject overloads delegate to private helpers that set the factory field. The helpers
      // return the instance they were given.
      injectRecentFragment(fragment);
    }

    @Override
    public void inject(CalllogFragment fragment) {
      injectCalllogFragment(fragment);
    }

    /**
     * Reads the uncached factory provider on each call, so every injected fragment gets a factory
     * fetched anew over the shared map.
     */
    private RecentFragment injectRecentFragment(RecentFragment instance) {
      RecentFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }

    private CalllogFragment injectCalllogFragment(CalllogFragment instance) {
      CalllogFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
      return instance;
    }
  }
}
