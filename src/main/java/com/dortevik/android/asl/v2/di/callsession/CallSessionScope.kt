package com.dortevik.android.asl.v2.di.callsession

import javax.inject.Scope

/**
 * One instance per call session: from the first call until the call manager stops and BaseApp
 * drops the component.
 */
@Scope
@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
annotation class CallSessionScope
