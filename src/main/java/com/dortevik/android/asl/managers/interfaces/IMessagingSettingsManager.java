package com.dortevik.android.asl.managers.interfaces;

import com.dortevik.android.asl.base.account.AccountProperties;
import com.dortevik.android.asl.errorhandling.domain.Result;
import com.dortevik.android.asl.messagingboxes.models.MessagingBoxDomainModel;
import com.dortevik.android.asl.messagingboxes.models.MessagingBoxesState;

import java.util.List;
import java.util.Map;

import kotlinx.coroutines.flow.Flow;

/**
 * The messaging (SMS) boxes the user can send from, with their notification preferences and unread
 * counts. Boxes are loaded from the server and kept locally. All methods may block; call them off
 * the main thread.
 */
public interface IMessagingSettingsManager extends IManager {

    /**
     * The boxes as last loaded, and whether a load is running or failed.
     */
    Flow<MessagingBoxesState> getBoxesState();

    /**
     * Unread message count per box id.
     */
    Flow<Map<String, Integer>> getBoxesUnreadCount();

    /**
     * The boxes, loaded from the server when none is known yet; null when they can't be had.
     */
    List<MessagingBoxDomainModel> getMessagingBoxes();

    /**
     * Loads the boxes and their preferences, from the server when forced or when none is known.
     */
    Result<List<MessagingBoxDomainModel>> getBoxPreferences(boolean forceRequest);

    /**
     * The box of the account's current messaging number.
     */
    Result<MessagingBoxDomainModel> getCurrentMessagingBox();

    MessagingBoxDomainModel getBoxByDid(String did);

    String getBoxIdByDid(String did);

    String getDidByBoxId(String boxId);

    List<String> getAllBoxIds();

    /**
     * The prefix that names a shared box in front of a notification title, e.g. "Sales: ". A
     * personal box, a shared box without a name or an unknown id gives "".
     */
    default String getBoxNameById(String boxId) {
        List<MessagingBoxDomainModel> boxes = getMessagingBoxes();
        if (boxes == null || boxId == null) {
            return "";
        }
        for (MessagingBoxDomainModel box : boxes) {
            if (boxId.equals(box.getBoxId())) {
                String name = box.getName();
                return box.isShared() && name != null && !name.trim().isEmpty() ? name + ": " : "";
            }
        }
        return "";
    }

    /**
     * Whether message notifications are on for the box of the number.
     */
    boolean isEnabledNotificationFor(String did);

    /**
     * Reloads the boxes from the server in the background.
     */
    void updateBoxPreferences();

    /**
     * Reloads the boxes from the server on the calling thread.
     */
    void updateBoxPreferencesBlocking();

    void updateMessagesUnreadCountForDid(String did);

    void updateMessagesUnreadCounts();

    /**
     * Changes the current user's alerts of a box; a null value keeps the current setting.
     */
    Result<Object> changeBoxPreferences(String boxId, Boolean smsAlerts, Boolean coworkersAlerts);

    /**
     * Changes the alerts of a box for the given account.
     */
    Result<Object> changeBoxPreferences(AccountProperties account, String boxId, boolean smsAlerts,
                                        boolean coworkersAlerts);
}
