/*
 * Callback that receives a title and a subtitle to display.
 */
package com.dortevik.mobile.ui.messaging;

public interface TitleConfigurator {

    void setupTitle(String title, String subtitle);

}
