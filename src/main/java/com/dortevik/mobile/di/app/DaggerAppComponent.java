package com.dortevik.mobile.di.app;

import android.app.Application;
import android.content.Context;

import com.dortevik.mobile.utilities.resource.ResourceUtils;
import com.dortevik.mobile.utilities.resource.ResourceUtilsImpl;
import com.dortevik.mobile.utilities.resource.ResourceUtilsImpl_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Entry point for building the application graph. The Application given to the factory is the
 * only Context in the graph; ResourceUtilsImpl is a singleton of the component.
 */
public final class DaggerAppComponent {
  private DaggerAppComponent() {

  }

  public static AppComponent.Factory factory() {
    return new Factory();
  }

  private static final class Factory implements AppComponent.Factory {
    @Override
    public AppComponent create(Application application) {
      Preconditions.checkNotNull(application);
      return new AppComponentImpl(application);
    }
  }

  private static final class AppComponentImpl implements AppComponent {
    private final AppComponentImpl appComponentImpl = this;

    private Provider<Application> applicationProvider;

    private Provider<ResourceUtilsImpl> resourceUtilsImplProvider;

    private AppComponentImpl(Application applicationParam) {
      initialize(applicationParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final Application applicationParam) {
      this.applicationProvider = InstanceFactory.create(applicationParam);
      // AppModule binds Context to the Application, so the Application provider serves as the
      // Context provider. DoubleCheck keeps the @Singleton ResourceUtilsImpl to one instance.
      this.resourceUtilsImplProvider = DoubleCheck.provider(
          ResourceUtilsImpl_Factory.create((Provider<Context>) (Provider) applicationProvider));
    }

    @Override
    public ResourceUtils resourceProvider() {
      return resourceUtilsImplProvider.get();
    }
  }
}
