/*
 * Dagger component that injects KeypadFragment. It wires the app's KeypadModule with the shared
 * keypad data and domain modules, coroutine dispatchers and the personal contacts repository. The
 * Android Context is bound at creation and is the only external input.
 */
package com.dortevik.mobile.di.keypad

import android.content.Context
import com.dortevik.android.asl.contacts.di.PersonalContactsRepositoryModule
import com.dortevik.android.asl.v2.di.base.ActivityScope
import com.dortevik.android.asl.v2.di.base.FragmentScope
import com.dortevik.android.asl.v2.di.base.coroutines.DispatcherModule
import com.dortevik.android.asl.v2.di.keypad.KeypadDataModule
import com.dortevik.android.asl.v2.di.keypad.KeypadDomainModule
import com.dortevik.mobile.ui.keypad.KeypadFragment
import dagger.BindsInstance
import dagger.Component

/**
 * With two scope annotations, bindings scoped to either ActivityScope or FragmentScope are
 * accepted. Both kinds live once per component instance.
 */
@ActivityScope
@FragmentScope
@Component(
  modules = [KeypadModule::class,
    KeypadDataModule::class,
    KeypadDomainModule::class,
    DispatcherModule::class,
    PersonalContactsRepositoryModule::class]
)
interface KeypadComponent {

  fun inject(fragment: KeypadFragment)

  @Component.Factory
  interface Factory {
    // The Context is bound as an instance, so every listed module can inject it without providing
    // it itself.
    fun create(
      @BindsInstance context: Context
    ): KeypadComponent
  }
}
