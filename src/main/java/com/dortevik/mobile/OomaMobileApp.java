/*
 * Top application class: after the inherited startup it creates the user and device interactors,
 * and each time the app comes to the foreground it asks them to refresh asynchronously by
 * revision.
 */
package com.dortevik.mobile;

import android.app.Activity;

import com.dortevik.android.asl.devices.interactor.DevicesInteractor;
import com.dortevik.android.asl.users.UsersInteractor;

public class OomaMobileApp extends BaseOfficeOomaMobileApp {

    private UsersInteractor usersInteractor;
    private DevicesInteractor devicesInteractor;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate. onAppGoesForeground only runs once an activity resumes, which
        // happens after Application.onCreate, so both fields are set before they are used.
        usersInteractor = new UsersInteractor();
        devicesInteractor = new DevicesInteractor();
    }

    @Override
    protected void onAppGoesForeground(Activity activity) {
        super.onAppGoesForeground(activity);

        usersInteractor.updateUsersByRevisionsAsync();
        devicesInteractor.updateDevicesByRevisionsAsync();
    }
}
