package com.dortevik.android.asl.v2.di.base

import javax.inject.Scope

/**
 * One instance per activity component.
 */
@Scope
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityScope
