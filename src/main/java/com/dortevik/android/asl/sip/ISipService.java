package com.dortevik.android.asl.sip;

import com.dortevik.android.asl.sip.models.CallInfoContaiter;

import java.util.List;

/**
 * Wrapper for Interface of access Sip-service
 */
public interface ISipService {

    //Change transport
    void changeTransport(int transportType);

    //Start Sip-service
    void startSip(String address, String password);

    //Stop Sip-service
    void stopSip();

    //Hold current call
    void holdCall(String callId);

    //Resume current call
    void resumeCall(String callId);

    /**
     * Make call to specific number
     *
     * @param phone     - number, you want to call
     * @param anonymous - receive transfer field - anonymous or not.
     */
    void makeCall(String callId, String phone, boolean anonymous);

    /**
     * Get state of a call
     *
     * @return call info, or null if there is no such call
     */
    CallInfoContaiter getCallState(String callId);

    /**
     * @return all calls
     */
    List<CallInfoContaiter> getAllCalls();

    //Check state of Sip-service. Is it started ?
    boolean isStarted();

    //Check state of Sip-service. Is it registered ?
    boolean isRegistered();

    //Mute microphone
    void muteMicrophone(boolean muted);

    //Enable sound device
    void setSoundDeviceEnabled(boolean enabled);

    //Hangup single call
    void hangupCall(String callId, boolean declined);

    //Hangup all calls
    void hangupAllCalls();

    //Answer on incoming call
    void answerCall(String callId);

    /**
     * @return incoming packet loss of the call
     */
    double getCallIncomingPacketLoss();

    /**
     * @return current codec name
     */
    String getCurrentCodecName();

    /**
     * @return call statistic
     */
    String getCallStatistics();

    /**
     * @return last dtmf
     */
    String getRemoteDtmf();

    /**
     * Send DTMF code
     *
     * @param dtmfCode dmtf code
     */
    void sendDtmf(String callId, int dtmfCode);

    /**
     * Transfer call to another contact
     * @param callId
     * @param phoneNumber
     */
    void transferCall(String callId, String phoneNumber);

    /**
     * Transfer to an attended call
     * @param callId
     * @param attendedCallId
     */
    void transferCallAttended(String callId, String attendedCallId);

    /**
     * Merge conference member callId into conference callId
     * @param conferenceCallId
     * @param conferenceMemberCallId
     */
    void mergeCall(String conferenceCallId, String conferenceMemberCallId);

    /**
     * Get SIP representation of callId.
     *
     * @param callId
     */
    String getSipCallId(String callId);
}
