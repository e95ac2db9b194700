package com.dortevik.android.asl.managers.web;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Gson type of free-form call flow JSON ({@code Map<String, Object>}), such as a callflow's
 * "flow" tree, whose module data and children keys vary by module. Read by CallFlowDeserializer
 * and written by CallFlowSerializer.
 */
public class TypeCallFlows extends TypeToken<Map<String, Object>> {
}
