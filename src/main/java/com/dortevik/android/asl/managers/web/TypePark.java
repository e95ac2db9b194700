package com.dortevik.android.asl.managers.web;

import com.google.gson.reflect.TypeToken;
import com.dortevik.android.asl.models.webapi.ParkedSlot;

import java.util.List;

/**
 * Gson type of the parked calls list ({@code List<ParkedSlot>}), read by ParkedCallsDeserializer.
 */
public class TypePark extends TypeToken<List<ParkedSlot>> {
}
