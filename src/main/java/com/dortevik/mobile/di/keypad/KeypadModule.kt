/*
 * Dagger module that adds KeypadViewModel to the ViewModel map under its own class key, so code
 * that injects the map can find it by that class.
 */
package com.dortevik.mobile.di.keypad

import androidx.lifecycle.ViewModel
import com.dortevik.mobile.di.base.ViewModelKey
import com.dortevik.mobile.ui.keypad.KeypadViewModel
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module
interface KeypadModule {
  
  @Binds
  @IntoMap
  @ViewModelKey(KeypadViewModel::class)
  fun bindCalllogDetailsViewModel(impl: KeypadViewModel): ViewModel
}
