/*
 * Reads a plist XML stream into nested HashMaps and ArrayLists kept in mPlistHashMap, then builds
 * CountryModels and DialplanModels from that shared map. The constructor parses right away when
 * given a stream; every getter only reads the map, so before a successful parse they return empty
 * results. getDialplans joins the two parts: each supported country names a dialPlan, which must
 * be a top-level dict under that same key. Subclasses supply the API version string that is
 * appended to the API server address.
 */
package com.dortevik.android.asl.utils;

import android.text.TextUtils;
import android.util.Range;
import android.util.Xml;

import com.dortevik.android.asl.models.CountryModel;
import com.dortevik.android.asl.models.DialplanModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

// Minimal plist parser that reads only the elements needed to build DialplanModels.

public abstract class AbsDialplanPListParser {

    private static final String RANGE_SEPARATOR = "-";
    private static final String API_PROTOCOL_HTTP = "http://";
    private static final String API_PROTOCOL_HTTPS = "https://";


    /**
     * Root dict of the last parse; parse clears it first, and a parse that fails midway leaves
     * whatever entries were read before the error.
     */
    private HashMap<String, Object> mPlistHashMap = new HashMap<>();

    /**
     * A null stream leaves the map empty, so the getters return empty collections.
     */
    public AbsDialplanPListParser(InputStream inputStream) {
        if (inputStream != null) {
            parse(inputStream);
        }
    }

    /**
     * Keyed by dialplan name, so countries sharing a dialplan give one entry, and countries whose
     * dialplan has no matching dict are left out.
     */
    public HashMap<String, DialplanModel> getDialplans() {
        ArrayList<CountryModel> countries = getSupportedCountries();
        HashMap<String, DialplanModel> dialplans = new HashMap<>();
        for (CountryModel country : countries) {
            String dialplanName = country.getDialplan();
            DialplanModel dialplanModel = getDialplan(dialplanName);
            if (dialplanModel != null) {
                dialplans.put(dialplanName, dialplanModel);
            }
        }
        return dialplans;
    }

    public ArrayList<CountryModel> getSupportedCountries() {
        ArrayList<CountryModel> countries = new ArrayList<>();
        Object list = mPlistHashMap.get("supported_countries");
        // Entries that are not dicts, or lack a non-empty "country" or "dialPlan" string, are
        // silently dropped.
        if (list != null && list instanceof ArrayList) {
            ArrayList<Object> countryObjectsList = (ArrayList<Object>) list;
            for (Object object : countryObjectsList) {
                if (object instanceof HashMap) {
                    HashMap<String, String> countryObject = (HashMap<String, String>) object;
                    String country = countryObject.get("country");
                    String dialplan = countryObject.get("dialPlan");
                    if ((!TextUtils.isEmpty(country) && !TextUtils.isEmpty(dialplan))) {
                        CountryModel model = new CountryModel(country, dialplan);
                        countries.add(model);
                    }
                }
            }
        }
        return countries;
    }

    public ArrayList<String> getSupportedAppLanguages() {
        ArrayList<String> languages = parseArray(mPlistHashMap, "supported_languages");
        // A missing key already yields an empty list from parseArray.
        return languages != null ? languages : new ArrayList<>();
    }

    private String getServerAddressWithProtocol(String serverAddress) {
        return serverAddress.startsWith(API_PROTOCOL_HTTPS) ||
                serverAddress.startsWith(API_PROTOCOL_HTTP) ?
                serverAddress : API_PROTOCOL_HTTPS + serverAddress;
    }

    /**
     * Returns null when the key is missing or holds another type, instead of the
     * ClassCastException a direct cast would raise.
     */
    private <T> T getValueFromMap(HashMap<String, Object> hashMap, String key, Class<T> clazz) {
        Object value = hashMap.get(key);
        if (clazz.isInstance(value))
            return clazz.cast(value);
        return null;
    }

    /**
     * Returns null when the name does not map to a dict, which getDialplans uses to skip the
     * country.
     */
    private DialplanModel getDialplan(String countryDialplan) {
        Object dialPlanObject = mPlistHashMap.get(countryDialplan);
        if (dialPlanObject instanceof HashMap) {
            HashMap<String, Object> dialPlan = (HashMap<String, Object>) dialPlanObject;
            DialplanModel model = new DialplanModel();
            model.setName((String) dialPlan.get("user_dial_plan"));
            String serverAddress;
            serverAddress = (String) dialPlan.get("api_server_address");
            if (!TextUtils.isEmpty(serverAddress)) {
                serverAddress = getServerAddressWithProtocol(serverAddress);

                // Only the API address gets the subclass version suffix; the web address below
                // gets the protocol but no suffix.
                model.setApiServerAddress(serverAddress + getApiVersion());
            }
            serverAddress = (String) dialPlan.get("web_api_server_address");
            // Falls back only when the web key is absent; an empty web value blocks the fallback
            // and then the empty check leaves the web address unset.
            if (serverAddress == null)
                serverAddress = (String) dialPlan.get("api_server_address");
            if (!TextUtils.isEmpty(serverAddress)) {
                serverAddress = getServerAddressWithProtocol(serverAddress);
                model.setWebApiServerAddress(serverAddress);
            }
            model.setIamServerAddress((String) dialPlan.get("iam_server_address"));
            model.setIamClientId((String) dialPlan.get("iam_client_id"));
            model.setIamRedirectUri((String) dialPlan.get("iam_redirect_uri"));
            model.setBlockCallerIdPrefix((String) dialPlan.get("block_caller_id_prefix"));
            model.setInternationalPrefix((String) dialPlan.get("international_prefix"));
            model.setSipDomain((String) dialPlan.get("sip_domain"));
            model.setSipServer((String) dialPlan.get("sip_server_address"));
            model.setTokenProxy(getValueFromMap(dialPlan, "token_proxy", String.class));
            model.setStunServerAddresses(parseArray(dialPlan, "stun_server_addresses"));
            // A missing key casts to a null Boolean, which is handed to the setter as is.
            model.setCellularCallFeatureEnabled((Boolean) dialPlan.get("cellular_calling_feature_enabled"));
            model.setInternationalCallingEnabled((Boolean) dialPlan.get("international_calling_enabled"));
            model.setPureVoiceEnabled((Boolean) dialPlan.get("pure_voice"));
            model.setDnsServerAddresses(parseArray(dialPlan, "dns_server_addresses"));
            model.setEmergencyNumbers(parseArray(dialPlan, "emergency_numbers"));
            // Strings such as "200-299" become Range(200, 299) through convertStringToRange.
            model.setExtensionRanges(convertStringToRange(parseArray(dialPlan, "extensionRanges")));
            model.setSupportedLocales(parseArray(dialPlan, "supported_locales"));
            model.setMultipleVmBoxFeatureEnabled((Boolean) dialPlan.get("feature_multiple_vm_box_enabled"));
            // Support numbers are keyed by short labels; putSupportNumberEntry adds a label only
            // when its list is non-empty.
            HashMap<String, ArrayList<String>> supportNumbers = new HashMap<>();
            putSupportNumberEntry("ooma", "ooma_support_phone_number", dialPlan, supportNumbers);
            putSupportNumberEntry("wework", "we_work_support_phone_number", dialPlan, supportNumbers);
            putSupportNumberEntry("enterpriseus", "enterprise_us_support_phone_number", dialPlan, supportNumbers);
            putSupportNumberEntry("entrpriseoverseas", "enterprise_overseas_support_phone_number", dialPlan, supportNumbers);
            model.setSupportNumbers(supportNumbers);

            String termsAndConditionsBaseUrl = (String) dialPlan.get("terms_and_conditions_server_address");
            Object termsAndConditionsObjectMap = dialPlan.get("terms_and_conditions");
            // Terms links are set only when both a base URL and a terms dict are present;
            // otherwise all six stay unset.
            if (null != termsAndConditionsBaseUrl && null != termsAndConditionsObjectMap && termsAndConditionsObjectMap instanceof HashMap) {
                Map<String, Object> termsAndConditionsMap = (Map<String, Object>) termsAndConditionsObjectMap;
                model.setEmergencyTos(setValueToString(termsAndConditionsBaseUrl, termsAndConditionsMap, "emergency_t_o_s"));
                model.setLegalTos(setValueToString(termsAndConditionsBaseUrl, termsAndConditionsMap, "office_legal_t_o_s"));
                model.setEulaTos(setValueToString(termsAndConditionsBaseUrl, termsAndConditionsMap, "eula_t_o_s"));
                model.setPrivacyTos(setValueToString(termsAndConditionsBaseUrl, termsAndConditionsMap, "privacy_and_cookies_policy"));
                model.setInboundTos(setValueToString(termsAndConditionsBaseUrl, termsAndConditionsMap, "inbound_t_o_s"));
                model.setOutboundTos(setValueToString(termsAndConditionsBaseUrl, termsAndConditionsMap, "outbound_t_o_s"));
            }
            model.setMessagingEnabled((Boolean) dialPlan.get("messaging_feature_enabled"));
            model.setMattermostUrl((String) dialPlan.get("mattermost_server_url"));
            model.setMattermostWebsocketUrl((String) dialPlan.get("mattermost_websocket_server_url"));
            model.setWebsocketUrl((String) dialPlan.get("websocket_server_url"));


            return model;
        }
        return null;
    }

    private String setValueToString(String text, Map<String, Object> mapTermsAndConditions, String key) {
        // Every "%@" in the base is replaced by the map value, so base "terms/%@" with value
        // "eula" gives "terms/eula".
        return text.replace("%@", (CharSequence) mapTermsAndConditions.get(key));
    }

    private void putSupportNumberEntry(String key, String plistKey, HashMap<String,
            Object> dialPlan, Map<String, ArrayList<String>> supportNumbers) {
        ArrayList<String> numberList = parseArray(dialPlan, plistKey);
        if (!CollectionUtils.isNullOrEmpty(numberList)) {
            supportNumbers.put(key, numberList);
        }
    }

    /**
     * Returns the parsed list itself when the key exists, so changes to it show in the parsed map;
     * a missing key gives a new empty list.
     */
    private ArrayList<String> parseArray(HashMap<String, Object> dialplan, String key) {
        ArrayList<String> array = (ArrayList<String>) dialplan.get(key);
        return array != null ? array : new ArrayList<String>();
    }

    /**
     * An item whose "-" is absent or first is skipped; non-numeric parts throw
     * NumberFormatException, and an end below the start makes Range throw
     * IllegalArgumentException.
     */
    private ArrayList<Range<Long>> convertStringToRange(ArrayList<String> array) {
        int separatorPosition;
        ArrayList<Range<Long>> ranges = new ArrayList<>();

        for (String item : array) {
            separatorPosition = item.indexOf(RANGE_SEPARATOR);
            if (separatorPosition > 0) {
                Long startRange = Long.valueOf(item.substring(0, separatorPosition));
                Long endRange = Long.valueOf(item.substring(separatorPosition + 1, item.length()));
                ranges.add(new Range<Long>(startRange, endRange));
            }
        }
        return ranges;
    }

    /**
     * Package-private, so only subclasses in this package can supply it; the returned string is
     * appended directly after the server address.
     */
    abstract String getApiVersion();

    /**
     * Walks pull-parser events, keeping the dict being filled in currentStructure and its parents
     * on a stack, while the last <key> text names where the next value goes.
     */
    public void parse(InputStream inputStream) {
        // here we parse plist file into nested maps and lists
        mPlistHashMap.clear();
        XmlPullParser parser;
        try {
            parser = Xml.newPullParser();
            parser.setInput(inputStream, null);

            int eventType = parser.getEventType();
            Stack<HashMap<String, Object>> parentStructures = new Stack<>();
            String key = null;
            HashMap<String, Object> currentStructure = null;
            ArrayList<Object> currentArray = null;
            // A 0/1 flag rather than a count; together with arrayDepth it marks the single open
            // array, since nested arrays are not tracked.
            int insideArray = 0;
            int arrayDepth = 0;
            boolean isDone = false;

            while (eventType != XmlPullParser.END_DOCUMENT && !isDone) {
                String name;
                switch (eventType) {
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("dict")) {
                            if (!parentStructures.empty()) {
                                // Restores the parent dict; at the root's end the stack is empty
                                // and the root stays current.
                                currentStructure = parentStructures.pop();
                            }
                        } else if (name.equalsIgnoreCase("array")) {
                            // Any closing array ends array mode, so after a nested array closes,
                            // the outer array stops receiving values.
                            currentArray = null;
                            insideArray = 0;
                        } else if (name.equalsIgnoreCase("plist")) {
                            // Stops at </plist> without reading any content after it.
                            isDone = true;
                        }
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("dict")) {
                            // A dict met before any key is taken as the root, so the map is reset
                            // and made current.
                            if (key == null) {
                                mPlistHashMap.clear();
                                currentStructure = mPlistHashMap;
                            } else {
                                HashMap<String, Object> newStructure;
                                // A dict inside an array is appended to it, and the parent is
                                // pushed so its </dict> returns to that parent.
                                if (insideArray != 0) {
                                    newStructure = new HashMap<>();
                                    currentArray.add(newStructure);
                                    parentStructures.push(currentStructure);
                                } else if (currentStructure == null) {
                                    // With no current structure the dict is skipped, and nothing
                                    // is pushed for it.
                                    break;
                                } else {
                                    newStructure = new HashMap<>();
                                    currentStructure.put(key, newStructure);
                                    parentStructures.push(currentStructure);
                                }
                                currentStructure = newStructure;
                            }
                        } else if (name.equalsIgnoreCase("key")) {
                            // nextText reads the text and leaves the parser on </key>, so the
                            // END_TAG case never sees key, string or integer ends.
                            key = parser.nextText();
                        } else if (name.equalsIgnoreCase("integer") && currentStructure != null) {
                            // A non-numeric value throws NumberFormatException, which the catch
                            // below does not handle, so it reaches the caller.
                            currentStructure.put(key, Integer.valueOf(parser.nextText()));
                        } else if (name.equalsIgnoreCase("string")) {
                            // Only strings one level below the <array> tag go into the array;
                            // strings inside a dict in that array are deeper and go into that dict
                            // under the current key.
                            if (insideArray != 0 && parser.getDepth() == arrayDepth + 1) {
                                currentArray.add(parser.nextText());
                            } else if (currentStructure != null)
                                currentStructure.put(key, parser.nextText());
                        } else if (name.equalsIgnoreCase("array")) {
                            if (currentStructure == null)
                                break;
                            currentArray = new ArrayList<>();
                            // The array is stored under the current key right away and filled in
                            // place as its items arrive.
                            currentStructure.put(key, currentArray);
                            arrayDepth = parser.getDepth();
                            insideArray = 1;
                        } else if (name.equalsIgnoreCase("true") && currentStructure != null)
                            currentStructure.put(key, true);
                        else if (name.equalsIgnoreCase("false") && currentStructure != null)
                            currentStructure.put(key, false);
                        break;
                }

                eventType = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // XML and I/O errors are logged at debug level and swallowed, so callers cannot tell a
            // failed parse from a short file.
            ASLog.d("Parsing error: " + e);
        }
    }
}
