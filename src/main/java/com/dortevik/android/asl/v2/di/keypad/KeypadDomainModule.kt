/*
 * Dagger module that binds KeypadInteractorImpl as the keypad's KeypadInteractor, with one
 * instance kept per FragmentScope.
 */
package com.dortevik.android.asl.v2.di.keypad

import com.dortevik.android.asl.keypad.KeypadInteractor
import com.dortevik.android.asl.keypad.KeypadInteractorImpl
import com.dortevik.android.asl.v2.di.base.FragmentScope

import dagger.Binds
import dagger.Module

@Module
interface KeypadDomainModule {

    @FragmentScope
    @Binds
    fun bindKeypadInteractor(interactor: KeypadInteractorImpl): KeypadInteractor
}
