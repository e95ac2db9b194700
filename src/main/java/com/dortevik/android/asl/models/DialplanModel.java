/*
 * Describes one dialing region: its name, server and SIP endpoints, identity-provider settings,
 * number prefixes, legal texts, support and emergency numbers, extension ranges and feature flags.
 * It is a plain holder with an empty constructor, filled field by field through setters;
 * ConfigurationModel.fillWith then reads a subset of it into the active configuration. Getters
 * hand out the stored lists and map themselves, not copies, so changes made through a returned
 * collection alter this model and anything sharing the reference. Feature-flag setters take boxed
 * Booleans and turn null into false.
 */
package com.dortevik.android.asl.models;

import android.util.Range;

import java.util.ArrayList;
import java.util.HashMap;

public class DialplanModel {

    public static final String LOCALE_PARAM = "%@";

    /**
     * Two-letter region codes usable as a dialplan name; ConfigurationModel.fillWith passes that
     * name to libphonenumber, so a code it does not recognise yields a calling code of 0, while a
     * known one such as DE yields 49.
     */
    public static final String US = "US";
    public static final String CA = "CA";
    public static final String MX = "MX";
    public static final String AT = "AT";
    public static final String AU = "AU";
    public static final String BE = "BE";
    public static final String CH = "CH";
    public static final String CO = "CO";
    public static final String CZ = "CZ";
    public static final String DE = "DE";
    public static final String DK = "DK";
    public static final String EE = "EE";
    public static final String ES = "ES";
    public static final String FI = "FI";
    public static final String FR = "FR";
    public static final String GB = "GB";
    public static final String GR = "GR";
    public static final String HK = "HK";
    public static final String HU = "HU";
    public static final String IE = "IE";
    public static final String IL = "IL";
    public static final String IS = "IS";
    public static final String IT = "IT";
    public static final String LU = "LU";
    public static final String NL = "NL";
    public static final String NO = "NO";
    public static final String NZ = "NZ";
    public static final String PA = "PA";
    public static final String PH = "PH";
    public static final String PL = "PL";
    public static final String PT = "PT";
    public static final String RO = "RO";
    public static final String RU = "RU";
    public static final String SE = "SE";
    public static final String SK = "SK";
    public static final String TR = "TR";
    public static final String TW = "TW";
    public static final String ZA = "ZA";

    public static final String US_COUNTRY = "United States";


    /**
     * name serves both as the dialplan identifier and as the region code for the calling-code
     * lookup; every String field is null until set, and tokenProxy may stay null because
     * ConfigurationModel ignores a null or empty proxy.
     */
    private String name, tokenProxy, apiServerAddress, webApiServerAddress, sipDomain, sipServer, iamServerAddress,
            iamClientId, iamRedirectUri, internationalPrefix, blockCallerIdPrefix, eulaTos,
            legalTos, privacyTos, inboundTos, outboundTos, emergencyTos, mattermostUrl, websocketUrl, mattermostWebsocketUrl;
    /**
     * List fields start null, so readers must handle null as well as empty lists; fillWith shares
     * stunServerAddresses always and dnsServerAddresses unless the node is "Custom".
     */
    private ArrayList<String> stunServerAddresses, dnsServerAddresses, supportedAppLanguages;
    /**
     * Each key maps to a list of numbers; the map and its lists are stored exactly as passed in.
     */
    private HashMap<String, ArrayList<String>> supportNumbers;
    private ArrayList<String> supportedLocales, emergencyNumbers;
    /**
     * Each android.util.Range has inclusive bounds, so a range from 100 to 199 covers both 100 and
     * 199.
     */
    private ArrayList<Range<Long>> extensionRanges;
    /**
     * Primitive flags default to false and become true only when a setter receives Boolean.TRUE.
     */
    private boolean isCellularCallFeatureEnabled, isMultipleVmBoxFeatureEnabled, isPureVoiceEnabled, isInternationalCallingEnabled, isMessagingEnabled;

    public enum LocaleType {
        APP,
        DIALPLAN,
        DEFAULT
    }

    /**
     * Every field starts null or false and is filled through the setters.
     */
    public DialplanModel() {
    }

    public String getIamServerAddress() {
        return iamServerAddress;
    }

    public void setIamServerAddress(String iamServerAddress) {
        this.iamServerAddress = iamServerAddress;
    }

    public String getIamClientId() {
        return iamClientId;
    }

    public void setIamClientId(String iamClientId) {
        this.iamClientId = iamClientId;
    }

    public String getIamRedirectUri() {
        return iamRedirectUri;
    }

    public void setIamRedirectUri(String iamRedirectUri) {
        this.iamRedirectUri = iamRedirectUri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApiServerAddress() {
        return apiServerAddress;
    }

    public void setApiServerAddress(String apiServerAddress) {
        this.apiServerAddress = apiServerAddress;
    }

    public String getWebApiServerAddress() {
        return webApiServerAddress;
    }

    public void setWebApiServerAddress(String webApiServerAddress) {
        this.webApiServerAddress = webApiServerAddress;
    }

    public String getBlockCallerIdPrefix() {
        return blockCallerIdPrefix;
    }

    public void setBlockCallerIdPrefix(String blockCallerIdPrefix) {
        this.blockCallerIdPrefix = blockCallerIdPrefix;
    }

    public String getInternationalPrefix() {
        return internationalPrefix;
    }

    public void setInternationalPrefix(String internationalPrefix) {
        this.internationalPrefix = internationalPrefix;
    }

    public String getSipDomain() {
        return sipDomain;
    }

    public void setSipDomain(String sipDomain) {
        this.sipDomain = sipDomain;
    }

    public String getSipServer() {
        return sipServer;
    }

    public void setSipServer(String sipServer) {
        this.sipServer = sipServer;
    }

    /**
     * May be null or empty, in which case ConfigurationModel.fillWith keeps its existing proxy.
     */
    public String getTokenProxy() {
        return tokenProxy;
    }

    public String getMattermostUrl() {
        return mattermostUrl;
    }

    public String getMattermostWebsocketUrl() {
        return mattermostWebsocketUrl;
    }

    public String getWebsocketUrl() {
        return websocketUrl;
    }

    public void setTokenProxy(String tokenProxy) {
        this.tokenProxy = tokenProxy;
    }

    /**
     * fillWith copies this into ConfigurationModel's cell-calling flag.
     */
    public boolean isCellularCallFeatureEnabled() {
        return isCellularCallFeatureEnabled;
    }

    /**
     * Taking a Boolean lets a missing value be passed: null becomes false instead of throwing on
     * unboxing, so null gives false and TRUE gives true.
     */
    public void setCellularCallFeatureEnabled(Boolean cellularCallFeatureEnabled) {
        isCellularCallFeatureEnabled = cellularCallFeatureEnabled != null && cellularCallFeatureEnabled;
    }

    public boolean isPureVoiceEnabled() {
        return isPureVoiceEnabled;
    }

    /**
     * Same rule as the other flag setters: null is stored as false.
     */
    public void setPureVoiceEnabled(Boolean pureVoiceEnabled) {
        isPureVoiceEnabled = pureVoiceEnabled != null && pureVoiceEnabled;
    }

    public boolean isInternationalCallingEnabled() {
        return isInternationalCallingEnabled;
    }

    /**
     * A null argument leaves the flag false rather than failing.
     */
    public void setInternationalCallingEnabled(Boolean internationalCallingEnabled) {
        isInternationalCallingEnabled = internationalCallingEnabled != null && internationalCallingEnabled;
    }

    public ArrayList<String> getStunServerAddresses() {
        return stunServerAddresses;
    }

    public void setStunServerAddresses(ArrayList<String> stunServerAddresses) {
        this.stunServerAddresses = stunServerAddresses;
    }

    public ArrayList<String> getDnsServerAddresses() {
        return dnsServerAddresses;
    }

    public void setDnsServerAddresses(ArrayList<String> dnsServerAddresses) {
        this.dnsServerAddresses = dnsServerAddresses;
    }

    public ArrayList<String> getEmergencyNumbers() {
        return emergencyNumbers;
    }

    public void setEmergencyNumbers(ArrayList<String> emergencyNumbers) {
        this.emergencyNumbers = emergencyNumbers;
    }

    /**
     * Returns the stored list itself, possibly null, with ranges in the order they were given.
     */
    public ArrayList<Range<Long>> getExtensionRanges() {
        return extensionRanges;
    }

    public void setExtensionRanges(ArrayList<Range<Long>> extensionRanges) {
        this.extensionRanges = extensionRanges;
    }

    public ArrayList<String> getSupportedLocales() {
        return supportedLocales;
    }

    /**
     * The argument is stored in supportedLocales, not in supportedAppLanguages, despite its
     * parameter name.
     */
    public void setSupportedLocales(ArrayList<String> supportedLanguages) {
        this.supportedLocales = supportedLanguages;
    }

    public String getEmergencyTos() {
        return emergencyTos;
    }

    public void setEmergencyTos(String emergencyTos) {
        this.emergencyTos = emergencyTos;
    }

    public String getInboundTos() {
        return inboundTos;
    }

    public void setInboundTos(String inboundTos) {
        this.inboundTos = inboundTos;
    }

    public String getOutboundTos() {
        return outboundTos;
    }

    public void setOutboundTos(String outboundTos) {
        this.outboundTos = outboundTos;
    }

    public String getLegalTos() {
        return legalTos;
    }

    public void setLegalTos(String legalTos) {
        this.legalTos = legalTos;
    }

    public String getEulaTos() {
        return eulaTos;
    }

    public void setEulaTos(String eulaTos) {
        this.eulaTos = eulaTos;
    }

    public String getPrivacyTos() {
        return privacyTos;
    }

    public void setPrivacyTos(String privacyTos) {
        this.privacyTos = privacyTos;
    }

    public HashMap<String, ArrayList<String>> getSupportNumbers() {
        return supportNumbers;
    }

    public void setSupportNumbers(HashMap<String, ArrayList<String>> supportNumbers) {
        this.supportNumbers = supportNumbers;
    }

    public ArrayList<String> getSupportedAppLanguages() {
        return supportedAppLanguages;
    }

    public void setSupportedAppLanguages(ArrayList<String> supportedAppLanguages) {
        this.supportedAppLanguages = supportedAppLanguages;
    }

    public boolean isMessagingEnabled() {
        return isMessagingEnabled;
    }

    /**
     * Null becomes false; ConfigurationModel.fillWith does not read this flag.
     */
    public void setMessagingEnabled(Boolean messagingEnabled) {
        isMessagingEnabled = messagingEnabled != null && messagingEnabled;
    }

    public void setMattermostUrl(String mattermostUrl) {
        this.mattermostUrl = mattermostUrl;
    }

    public void setMattermostWebsocketUrl(String mattermostWebsocketUrl) {
        this.mattermostWebsocketUrl = mattermostWebsocketUrl;
    }

    public void setWebsocketUrl(String websocketUrl) {
        this.websocketUrl = websocketUrl;
    }

    public boolean isMultipleVmBoxFeatureEnabled() {
        return isMultipleVmBoxFeatureEnabled;
    }

    /**
     * fillWith copies this into isMultipleVmBoxEnabled, so a null passed here arrives there as
     * false.
     */
    public void setMultipleVmBoxFeatureEnabled(Boolean multipleVmBoxFeatureEnabled) {
        isMultipleVmBoxFeatureEnabled = multipleVmBoxFeatureEnabled != null && multipleVmBoxFeatureEnabled;
    }
}
