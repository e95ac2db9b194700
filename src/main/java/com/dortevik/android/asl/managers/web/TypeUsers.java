package com.dortevik.android.asl.managers.web;

import com.google.gson.reflect.TypeToken;
import com.dortevik.android.asl.models.webapi.KazooUserWebModel;

import java.util.Map;

/**
 * Gson type of the users answer of the hero endpoint: users by user id, read by UsersDeserializer.
 */
public class TypeUsers extends TypeToken<Map<String, KazooUserWebModel.Data>> {
}
