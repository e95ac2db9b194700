package com.dortevik.android.asl.managers.web;

import com.google.gson.reflect.TypeToken;
import com.dortevik.android.asl.models.webapi.CallflowsParkModel;

/**
 * Gson type of the park-and-retrieve callflows answer, read by CallParkDeserializer.
 */
public class CallPark extends TypeToken<CallflowsParkModel> {
}
