package com.dortevik.mobile.ui

import android.os.Build
import android.widget.PopupMenu
import com.dortevik.android.asl.utils.ASLog

object PopupMenuUtils {

    /**
     * Makes the popup show its items' icons. Before Android 10 this goes through the popup's
     * private helper; if that fails the menu simply shows without icons.
     */
    @JvmStatic
    fun setForceShowIcon(popupMenu: PopupMenu) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            popupMenu.setForceShowIcon(true)
            return
        }
        try {
            val popupField = PopupMenu::class.java.getDeclaredField("mPopup")
            popupField.isAccessible = true
            val helper = popupField.get(popupMenu) ?: return
            helper.javaClass
                .getMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
                .invoke(helper, true)
        } catch (e: ReflectiveOperationException) {
            ASLog.e("PopupMenuUtils: unable to force icons: $e")
        }
    }
}
