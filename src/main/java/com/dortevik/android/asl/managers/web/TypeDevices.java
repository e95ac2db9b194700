package com.dortevik.android.asl.managers.web;

import com.google.gson.reflect.TypeToken;
import com.dortevik.android.asl.models.webapi.KazooDeviceModel;

import java.util.List;

/**
 * Gson type of a devices listing ({@code List<KazooDeviceModel>}), read by DevicesDeserializer.
 */
public class TypeDevices extends TypeToken<List<KazooDeviceModel>> {
}
