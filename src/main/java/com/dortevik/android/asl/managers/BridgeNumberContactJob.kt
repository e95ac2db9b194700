/*
 * Labels a bridge number in the device contacts with the name of the cellular number it stands
 * for, then reports the result. onJobRun runs only when write-contacts permission is granted: it
 * resolves the name, then sets success by renaming an existing entry or creating a new one.
 * onJobFinish logs the cellular call start with that name and posts a BridgeNumberInsertedEvent
 * carrying success. The two methods share name and success, so when permission is missing the
 * default values are what get reported.
 */
package com.dortevik.android.asl.managers

import android.Manifest
import android.content.pm.PackageManager
import com.dortevik.android.asl.events.BridgeNumberInsertedEvent
import com.dortevik.android.asl.executor.JobRunnable
import com.dortevik.android.asl.managers.interfaces.ILoggerManager
import com.dortevik.android.asl.network.ConnectivityManager
import com.dortevik.android.asl.utils.ASLog
import com.dortevik.android.asl.utils.PermissionsChecker
import com.dortevik.android.asl.utils.PhoneNumberFormatter
import com.dortevik.mobile.sip.R

class BridgeNumberContactJob(
    private val cellularNumber: String,
    private val contactsManager: ContactsManager,
    private val bridgeNumber: String
) : JobRunnable() {


    /**
     * Stays false when permission is denied, or when both the rename and the create fail.
     */
    var success: Boolean = false
    /**
     * Starts as the raw number and serves as the lookup key before it is replaced.
     */
    var name: String = cellularNumber


    override fun onJobRun() {

        if (PermissionsChecker.checkSelfPermission(
                contactsManager.context,
                arrayOf(Manifest.permission.WRITE_CONTACTS)
            ) == PackageManager.PERMISSION_GRANTED) {

            //look in the contacts for the name to the cell number
            val list = contactsManager.getContactsByNumber(name, true, true, true)
            // When several contacts match, the first one's name is taken.
            if (!list.isEmpty()) {
                name = list[0].name
                ASLog.d("insertBridgeNumberContactAsync: found contact with name $name")
            } else {
                //if no name for the cell was found, just format the number
                name = PhoneNumberFormatter.formatNumber(cellularNumber)
            }

            // add "cellular via ooma" to the name
            val contactName = name + " " + contactsManager.context.resources.getString(R.string.cellular_via_ooma)

            ASLog.d("insertBridgeNumberContactAsync: bridge number $bridgeNumber")

            // try to update the SN contact name
            success = contactsManager.updateSNContactName(contactName, bridgeNumber)

            // if name update failed, we can create new contact
            if (!success) {
                // createNativeContact takes a list of numbers, and here it holds only the bridge
                // number.
                val list = ArrayList<String>()
                list.add(bridgeNumber)
                success = contactsManager.createNativeContact(contactName, list, true)
            }

        }
    }


    override fun onJobFinish() {

        val logManager = ServiceManager.getInstance().getManager("logger") as ILoggerManager
        val connectivityManager = ServiceManager.getInstance().getManagerV2("connectivityManager") as ConnectivityManager
        logManager.logCellularCallStart(cellularNumber, connectivityManager.networkStatus, name)

        contactsManager.eventBus.post(BridgeNumberInsertedEvent(success, bridgeNumber))
    }
}
