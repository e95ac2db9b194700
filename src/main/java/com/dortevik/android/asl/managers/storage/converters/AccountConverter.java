/*
 * Maps an AccountModel to and from a single row of account columns for the storage layer. The
 * ContentValues convert writes each field under a fixed column name, turning booleans into ints
 * through DatabaseUtils.toInt and enums into int codes. The Cursor convert reads the same column
 * names back through each enum's fromValue, fromInteger or fromString factory and through
 * DatabaseUtils.toBoolean. createWhereAndArgs gives the selection that finds an existing row by
 * login number and extension. Both directions must agree on column names, so adding a field means
 * editing both convert methods together with the schema migrations.
 */
package com.dortevik.android.asl.managers.storage.converters;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.dortevik.android.asl.managers.storage.DataCorruptedException;
import com.dortevik.android.asl.managers.storage.DatabaseUtils;
import com.dortevik.android.asl.managers.storage.EncryptionFailException;
import com.dortevik.android.asl.managers.storage.IDbModelConverter;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.models.CallRecordingAvailability;
import com.dortevik.android.asl.models.CellularAvailability;
import com.dortevik.android.asl.models.DidsWithStatus;
import com.dortevik.android.asl.models.ModelInterface;
import com.dortevik.android.asl.sip.SipService;

public class AccountConverter implements IDbModelConverter {

    @Override
    public ContentValues convert(ModelInterface accountRaw) {
        // The cast assumes callers pass an AccountModel; any other ModelInterface fails here with
        // ClassCastException.
        final AccountModel account = (AccountModel) accountRaw;
        ContentValues values = new ContentValues();
        values.put("account_display_name", account.getDisplayName());
        values.put("account_id", account.getId());
        values.put("account_active", DatabaseUtils.toInt(account.isActive()));
        SipService.Transport transport = account.getTransport();
        // Transport is stored by enum ordinal, so reordering or inserting constants in
        // SipService.Transport changes what existing rows decode to. A null transport is written
        // as 0, the same as the first declared constant.
        values.put("account_transport", transport != null ? transport.ordinal() : 0);
        AccountModel.MEDIA media = account.getMedia();
        // Media, and the HD state below, are stored through getValue; a null value falls back to
        // 0, as it does for transport.
        values.put("account_media", media != null ? media.getValue() : 0);
        values.put("account_number", account.getLogin());
        values.put("account_host", account.getHost());
        values.put("account_port", account.getPort());
        values.put("account_url", account.getOomaUrl());
        AccountModel.HDState useHd = account.getUseHdState();
        values.put("account_use_hd", useHd != null ? useHd.getValue() : 0);
        values.put("account_is_outbound_accepted", DatabaseUtils.toInt(account.isOutboundAccepted()));
        values.put("account_is_inbound_accepted", DatabaseUtils.toInt(account.isInboundAccepted()));
        values.put("account_is_911_accepted", DatabaseUtils.toInt(account.is911Accepted()));
        // Unlike transport, media and HD state, the calling mode, tenant, DID status, call
        // recording status, call park and cellular availability are dereferenced without a null
        // check. Each must be set on the model before conversion, or this method throws
        // NullPointerException.
        values.put("account_calling_mode", account.getCallingMode().getValue());
        values.put("account_level", account.getLevel());
        values.put("account_extension", account.getExtension());
        values.put("account_customer_pk", account.getCustomerPk());
        values.put("account_sip_login", account.getSipLogin());
        values.put("account_sip_realm", account.getSipRealm());
        values.put("ratings_counter", account.getRatingsCounter());
        // The pickup-time, onboarding and cell flow and dialog flags are put as Boolean objects
        // rather than through DatabaseUtils.toInt. The reader still reads them with getInt and
        // toBoolean.
        values.put("account_is_pickup_time_defined", account.isPickUpTimeDefined());
        values.put("account_is_onboarding_passed", account.isOnboardingPassed());
        // The tenant is written through getValue but read back with getString and
        // Tenant.fromString.
        values.put("account_tenant", account.getTenant().getValue());
        values.put("account_need_to_show_cell_flow", account.isNeedToShowCellFlow());
        values.put("account_need_to_show_cell_dialog", account.isNeedToShowCellDialog());
        values.put("account_messaging_did", account.getMessagingDID());
        values.put("account_messaging_did_status", account.getDidStatus().getValue());
        values.put("account_account_account_id", account.getAccountId());
        values.put("account_owner_id", account.getOwnerId());
        values.put("account_device_id", account.getDeviceId());
        values.put("account_roaming_check_ts", account.getRoamingCheckTs());
        values.put("account_call_recording_status", account.getCallRecordingStatus().getValue());
        values.put("device_do_not_disturb_status", DatabaseUtils.toInt(account.getDoNotDisturbState()));
        values.put("account_faxes_enabled", DatabaseUtils.toInt(account.isFaxesEnabled()));
        values.put("account_use_app_ringtone", DatabaseUtils.toInt(account.isUseAppRingtone()));
        // Only the call park prefix is persisted; the reader writes it back into the model's
        // existing call park object.
        values.put("account_call_park_prefix", account.getCallPark().getPrefix());
        values.put("account_cellular_status", account.getCellularAvailability().getValue());
        values.put("account_sso", DatabaseUtils.toInt(account.isSso()));
        values.put("account_role_id", account.getRoleId());
        values.put("account_is_call_screening_enabled", DatabaseUtils.toInt(account.isCallScreeningEnabled()));
        values.put("account_ring_devices_specific_order_enabled", DatabaseUtils.toInt(account.isRingDevicesInSpecificOrderEnabled()));
        return values;
    }

    @Override
    public ModelInterface convert(Cursor cursor) throws DataCorruptedException, EncryptionFailException {
        // The model is created before the null check, so a null cursor yields an AccountModel
        // holding only its default field values rather than null.
        ModelInterface result = new AccountModel();
        AccountModel accountModel = (AccountModel) result;
        // The cursor must already sit on a row; this method reads the current row and never moves
        // the cursor.
        if (cursor != null) {
            // Columns are looked up by name on every read, so their order in the query does not
            // matter, but every name used here must be in the projection.
            accountModel.setId(cursor.getInt(cursor.getColumnIndex("account_id")));
            accountModel.setDisplayName(cursor.getString(cursor.getColumnIndex("account_display_name")));
            accountModel.setActive(DatabaseUtils.toBoolean(cursor.getInt(cursor.getColumnIndex("account_active"))));
            accountModel.setTransport(SipService.Transport.fromValue(cursor.getInt(cursor.getColumnIndex("account_transport"))));
            accountModel.setMedia(AccountModel.MEDIA.fromInteger(cursor.getInt(cursor.getColumnIndex("account_media"))));
            accountModel.setLogin(cursor.getString(cursor.getColumnIndex("account_number")));
            accountModel.setHost(cursor.getString(cursor.getColumnIndex("account_host")));
            accountModel.setPort(cursor.getInt(cursor.getColumnIndex("account_port")));
            accountModel.setOomaUrl(cursor.getString(cursor.getColumnIndex("account_url")));
            accountModel.setUseHdState(AccountModel.HDState.fromInteger(cursor.getInt(cursor.getColumnIndex("account_use_hd"))));
            accountModel.setOutboundAccepted(DatabaseUtils.toBoolean(cursor.getInt(cursor.getColumnIndex("account_is_outbound_accepted"))));
            accountModel.setInboundAccepted(DatabaseUtils.toBoolean(cursor.getInt(cursor.getColumnIndex("account_is_inbound_accepted"))));
            accountModel.set911Accepted(DatabaseUtils.toBoolean(cursor.getInt(cursor.getColumnIndex("account_is_911_accepted"))));

            // Each enum column goes through its type's factory method, which decides what an
            // unrecognised stored code becomes.
            accountModel.setCallingMode(AccountModel.CallMode.fromInteger(cursor.getInt(cursor.getColumnIndex("account_calling_mode"))));
            accountModel.setLevel(cursor.getString(cursor.getColumnIndex("account_level")));
            accountModel.setExtension(cursor.getString(cursor.getColumnIndex("account_extension")));
            accountModel.setCustomerPk(cursor.getString(cursor.getColumnIndex("account_customer_pk")));
            accountModel.setSipLogin(cursor.getString(cursor.getColumnIndex("account_sip_login")));
            accountModel.setSipRealm(cursor.getString(cursor.getColumnIndex("account_sip_realm")));
            accountModel.setRatingsCounter(cursor.getInt(cursor.getColumnIndex("ratings_counter")));
            accountModel.setPickUpTimeDefined(DatabaseUtils.toBoolean(cursor.getInt(cursor.getColumnIndex("account_is_pickup_time_defined"))));
            accountModel.setOnboardingPassed(DatabaseUtils.toBoolean(cursor.getInt(cursor.getColumnIndex("account_is_onboarding_passed"))));
            accountModel.setTenant(AccountModel.Tenant.fromString(cursor.getString(cursor.getColumnIndex("account_tenant"))));
            accountModel.setShowCellFlow(DatabaseUtils.toBoolean(cursor.getInt(cursor.getColumnIndex("account_need_to_show_cell_flow"))));
            accountModel.setMessagingDID(cursor.getString(cursor.getColumnIndex("account_messaging_did")));
            accountModel.setDidStatus(DidsWithStatus.DidStatus.fromInteger(cursor.getInt(cursor.getColumnIndex("account_messaging_did_status"))));
            accountModel.setNeedToShowCellDialog(DatabaseUtils.toBoolean(cursor.getInt(cursor.getColumnIndex("account_need_to_show_cell_dialog"))));
            accountModel.setAccountId(cursor.getString(cursor.getColumnIndex("account_account_account_id")));
            accountModel.setOwnerId(cursor.getString(cursor.getColumnIndex("account_owner_id")));
            accountModel.setDeviceId(cursor.getString(cursor.getColumnIndex("account_device_id")));
            accountModel.setRoamingCheckTs(cursor.getLong(cursor.getColumnIndex("account_roaming_check_ts")));
            accountModel.setCallRecordingStatus(CallRecordingAvailability.fromValue(cursor.getInt(cursor.getColumnIndex("account_call_recording_status"))));
            accountModel.setDoNotDisturbState(DatabaseUtils.toBoolean(cursor.getInt(cursor.getColumnIndex("device_do_not_disturb_status"))));
            accountModel.setFaxesEnabled(DatabaseUtils.toBoolean(cursor.getInt(cursor.getColumnIndex("account_faxes_enabled"))));
            accountModel.setUseAppRingtone(DatabaseUtils.toBoolean(cursor.getInt(cursor.getColumnIndex("account_use_app_ringtone"))));
            // There is no setter here: the prefix is set on the object that getCallPark returns,
            // so the model must already hold a call park object.
            accountModel.getCallPark().setPrefix(cursor.getInt(cursor.getColumnIndex("account_call_park_prefix")));
            accountModel.setCellularAvailability(CellularAvailability.fromValue(cursor.getInt(cursor.getColumnIndex("account_cellular_status"))));
            accountModel.setSso(DatabaseUtils.toBoolean(cursor.getInt(cursor.getColumnIndex("account_sso"))));
            accountModel.setRingDevicesInSpecificOrderEnabled(DatabaseUtils.toBoolean(cursor.getInt(cursor.getColumnIndex("account_ring_devices_specific_order_enabled"))));
            accountModel.setCallScreeningEnabled(DatabaseUtils.toBoolean(cursor.getInt(cursor.getColumnIndex("account_is_call_screening_enabled"))));
            // A stored role id of -1 means "not set". The setter is skipped and the model keeps
            // the role id it was constructed with; a stored 5 calls setRoleId(5).
            long roleId = cursor.getLong(cursor.getColumnIndex("account_role_id"));
            if (roleId != -1) {
                accountModel.setRoleId(roleId);
            }
        }
        return result;
    }

    @Override
    public Pair<String, String[]> createWhereAndArgs(ModelInterface accountRaw) {
        // Same cast assumption as in the ContentValues convert.
        AccountModel account = (AccountModel) accountRaw;
        // Builds "account_number =?  AND account_extension =? " with the arguments in placeholder
        // order. For login 1001 and extension 200 the arguments are {"1001", "200"}, so two
        // accounts that share a login but differ in extension match different rows.
        return new Pair<>("account_number" + " =? " + " AND " +
                "account_extension" + " =? ",
                new String[]{
                        account.getLogin(),
                        account.getExtension()
                }
        );
    }
}
