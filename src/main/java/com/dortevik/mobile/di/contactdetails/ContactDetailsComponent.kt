/*
 * Dagger component that injects ContactDetailsActivity. Its graph comes from the app's
 * ContactDetailsModule plus the contact-details data and domain modules, and the Android Context
 * is supplied as a bound instance when the factory creates it.
 */
package com.dortevik.mobile.di.contactdetails

import android.content.Context
import com.dortevik.android.asl.v2.di.base.ActivityScope
import com.dortevik.android.asl.v2.di.contactdetails.ContactDetailsDataModule
import com.dortevik.android.asl.v2.di.contactdetails.ContactDetailsDomainModule
import com.dortevik.mobile.v2.contactdetails.view.ContactDetailsActivity
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@ActivityScope
@Component(
  modules = [
    ContactDetailsModule::class,
    ContactDetailsDataModule::class,
    ContactDetailsDomainModule::class
  ]
)
/**
 * The component carries both ActivityScope and Singleton, so its modules may hold bindings scoped
 * to either. Each such binding lives exactly as long as this component instance.
 */
@Singleton
interface ContactDetailsComponent {

  fun inject(activity: ContactDetailsActivity)

  @Component.Factory
  interface Factory {
    fun create(
      @BindsInstance context: Context
    ): ContactDetailsComponent
  }
}
