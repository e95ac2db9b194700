package com.dortevik.android.asl.callflows.v2.data

import com.dortevik.android.asl.callflows.v2.domain.models.CallFlowData
import com.dortevik.android.asl.callflows.v2.domain.models.CallFlowDetailsDomainModel
import com.dortevik.android.asl.callflows.v2.domain.models.CallScreening
import com.dortevik.android.asl.callflows.v2.domain.models.DeviceOrderRule
import com.dortevik.android.asl.callflows.v2.domain.models.ForwardType
import com.dortevik.android.asl.devices.models.DeviceDomainModel
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * Reads and writes the parts of a Kazoo callflow document that call handling edits. The flow's
 * first node rings the user ("user" module, all devices at once) or a list of the user's devices
 * one after another ("ring_group" module, strategy "single"); its default child takes unanswered
 * calls: a "voicemail" box, another "callflow", or a "response" that ends the call busy.
 */
internal object CallFlowDetailsMapper {

    /**
     * Keys of the callflow document; KEY_DEFAULT_CHILD is the child used for calls the first node
     * does not finish.
     */
    private const val KEY_ID = "id"
    private const val KEY_FLOW = "flow"
    private const val KEY_MODULE = "module"
    private const val KEY_DATA = "data"
    private const val KEY_CHILDREN = "children"
    private const val KEY_DEFAULT_CHILD = "_"
    private const val KEY_TIMEOUT = "timeout"
    private const val KEY_DELAY = "delay"
    private const val KEY_STRATEGY = "strategy"
    private const val KEY_ENDPOINTS = "endpoints"
    private const val KEY_ENDPOINT_TYPE = "endpoint_type"
    private const val KEY_CODE = "code"
    private const val KEY_MESSAGE = "message"
    private const val KEY_CALL_SCREENING = "call_screening"
    private const val KEY_ENABLED = "enabled"
    private const val KEY_TYPE = "type"

    /**
     * Module, strategy and endpoint values written into or compared against the document.
     */
    private const val MODULE_USER = "user"
    private const val MODULE_RING_GROUP = "ring_group"
    private const val MODULE_VOICEMAIL = "voicemail"
    private const val MODULE_CALLFLOW = "callflow"
    private const val MODULE_RESPONSE = "response"
    private const val STRATEGY_SINGLE = "single"
    private const val STRATEGY_SIMULTANEOUS = "simultaneous"
    private const val ENDPOINT_DEVICE = "device"
    private const val BUSY_CODE = "486"
    private const val BUSY_MESSAGE = "Busy Here"

    /**
     * Fallback ring time used when the flow data has no numeric timeout, and for each endpoint
     * that lacks its own timeout.
     */
    const val DEFAULT_RING_TIMEOUT = 20

    fun toDomainModel(
        document: JsonObject,
        devices: List<DeviceDomainModel>,
        personalVmBoxId: String
    ): CallFlowDetailsDomainModel? {
        // A document with no id, or an empty one, or with no flow object gives null, which the
        // repository reports as IncorrectDataError.
        val callFlowId = document.string(KEY_ID) ?: return null
        val flow = document.obj(KEY_FLOW) ?: return null
        // A missing data object is read as an empty one, so every value below falls back to its
        // default.
        val flowData = flow.obj(KEY_DATA) ?: JsonObject()
        val ringsTimeout = flowData.int(KEY_TIMEOUT) ?: DEFAULT_RING_TIMEOUT
        // The unanswered-call target sits in the default child under children; when it is absent,
        // readForwardType gives BusyTone.
        val forwardType = readForwardType(flow.obj(KEY_CHILDREN)?.obj(KEY_DEFAULT_CHILD), personalVmBoxId)
        // Screening is null when the document has no call_screening object; when the object exists
        // without an enabled flag, it is read as disabled.
        val callScreening = flowData.obj(KEY_CALL_SCREENING)?.let {
            CallScreening(
                isEnabled = it.boolean(KEY_ENABLED) ?: false,
                callScreeningType = CallScreening.CallScreeningType.fromValue(it.string(KEY_TYPE))
            )
        }
        val data = CallFlowData(callFlowId, ringsTimeout, forwardType, callScreening)

        // Both conditions must hold: a ring_group with strategy "simultaneous", or a user module
        // with strategy "single", is still read as simultaneous ringing.
        val isSpecificOrder = flow.string(KEY_MODULE) == MODULE_RING_GROUP &&
            flowData.string(KEY_STRATEGY) == STRATEGY_SINGLE
        if (!isSpecificOrder) {
            return CallFlowDetailsDomainModel.RingDevicesSimultaneously(data)
        }
        // Devices absent from the list leave the rule's name null; with duplicate ids, the last
        // device's name wins.
        val namesById = devices.associate { it.id to it.name }
        // Endpoints that are not objects or have no id are dropped. Example: a flow timeout of 25
        // with endpoints [{"id":"a","timeout":15},{"id":"b","delay":5}] gives a with timeout 15
        // and delay 0, then b with timeout 25 and delay 5, in the document's order.
        val rules = flowData.array(KEY_ENDPOINTS).mapNotNull { element ->
            val endpoint = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            val deviceId = endpoint.string(KEY_ID) ?: return@mapNotNull null
            DeviceOrderRule(
                deviceId = deviceId,
                deviceName = namesById[deviceId],
                timeout = endpoint.int(KEY_TIMEOUT) ?: ringsTimeout,
                delay = endpoint.int(KEY_DELAY) ?: 0
            )
        }
        return CallFlowDetailsDomainModel.RingDevicesInSpecificOrder(data, rules)
    }

    /**
     * A copy of the document with the ring mode, ring time, screening and unanswered-call target
     * of the model; every other field is kept.
     */
    fun applyTo(document: JsonObject, details: CallFlowDetailsDomainModel, ownerId: String): JsonObject {
        // Works on a deep copy, so the caller's document (the repository's cached one) stays
        // unchanged until the save succeeds.
        val result = document.deepCopy()
        // flow is an object inside result, so changes made to it land in result; a missing flow is
        // created and attached first.
        val flow = result.obj(KEY_FLOW) ?: JsonObject().also { result.add(KEY_FLOW, it) }
        // flowData is a separate object, so its edits reach result only when it is added back to
        // the flow further down.
        val flowData = flow.obj(KEY_DATA)?.deepCopy() ?: JsonObject()
        val data = details.data

        when (details) {
            is CallFlowDetailsDomainModel.RingDevicesSimultaneously -> {
                // Simultaneous mode rings the owner through the user module, so the data id
                // becomes ownerId and any endpoint list is removed.
                flow.addProperty(KEY_MODULE, MODULE_USER)
                flowData.addProperty(KEY_ID, ownerId)
                flowData.addProperty(KEY_STRATEGY, STRATEGY_SIMULTANEOUS)
                flowData.remove(KEY_ENDPOINTS)
            }
            is CallFlowDetailsDomainModel.RingDevicesInSpecificOrder -> {
                // Ordered mode drops the user id and rewrites the whole endpoint list from the
                // rules, in list order; endpoints that were in the document but not in the rules
                // are lost.
                flow.addProperty(KEY_MODULE, MODULE_RING_GROUP)
                flowData.remove(KEY_ID)
                flowData.addProperty(KEY_STRATEGY, STRATEGY_SINGLE)
                flowData.add(KEY_ENDPOINTS, JsonArray().apply {
                    details.deviceOrderRulesList.forEach { rule ->
                        add(JsonObject().apply {
                            addProperty(KEY_ID, rule.deviceId)
                            addProperty(KEY_ENDPOINT_TYPE, ENDPOINT_DEVICE)
                            addProperty(KEY_DELAY, rule.delay)
                            addProperty(KEY_TIMEOUT, rule.timeout)
                        })
                    }
                })
            }
        }
        // The ring time is written in both modes; per-device timeouts only come from the rules.
        flowData.addProperty(KEY_TIMEOUT, data.ringsTimeout)
        // With no screening in the model, any call_screening already in the document is left as it
        // was.
        data.callScreening?.let { screening ->
            flowData.add(KEY_CALL_SCREENING, JsonObject().apply {
                addProperty(KEY_ENABLED, screening.isEnabled)
                addProperty(KEY_TYPE, screening.callScreeningType.value)
            })
        }
        flow.add(KEY_DATA, flowData)

        // Only the default child is replaced; other child branches are kept. The new node has
        // empty children, so anything nested under the old default child is dropped.
        val children = flow.obj(KEY_CHILDREN)?.deepCopy() ?: JsonObject()
        children.add(KEY_DEFAULT_CHILD, createForwardNode(data.forwardType))
        flow.add(KEY_CHILDREN, children)
        return result
    }

    private fun readForwardType(node: JsonObject?, personalVmBoxId: String): ForwardType {
        node ?: return ForwardType.BusyTone
        // string() treats an empty id the same as a missing one.
        val targetId = node.obj(KEY_DATA)?.string(KEY_ID)
        return when (node.string(KEY_MODULE)) {
            MODULE_VOICEMAIL -> when {
                // A voicemail node with no box id, or with the user's own box, counts as the
                // user's voicemail. Example: personal box "vm2" with target "vm1" gives
                // AnotherVoicemail("vm1").
                targetId.isNullOrEmpty() || targetId == personalVmBoxId -> ForwardType.MyVoicemail(personalVmBoxId)
                else -> ForwardType.AnotherVoicemail(targetId)
            }
            // A callflow node without a target, and any other module (including the busy
            // response), is read as BusyTone.
            MODULE_CALLFLOW -> targetId?.let { ForwardType.AnotherExtension(it) } ?: ForwardType.BusyTone
            else -> ForwardType.BusyTone
        }
    }

    /**
     * MyVoicemail and AnotherVoicemail write the same node; on reading back they are told apart
     * only by comparing the box id with personalVmBoxId.
     */
    private fun createForwardNode(forwardType: ForwardType): JsonObject {
        val (module, data) = when (forwardType) {
            is ForwardType.MyVoicemail -> MODULE_VOICEMAIL to JsonObject().apply { addProperty(KEY_ID, forwardType.voicemailBoxId) }
            is ForwardType.AnotherVoicemail -> MODULE_VOICEMAIL to JsonObject().apply { addProperty(KEY_ID, forwardType.voicemailBoxId) }
            is ForwardType.AnotherExtension -> MODULE_CALLFLOW to JsonObject().apply { addProperty(KEY_ID, forwardType.callFlowId) }
            is ForwardType.BusyTone -> MODULE_RESPONSE to JsonObject().apply {
                addProperty(KEY_CODE, BUSY_CODE)
                addProperty(KEY_MESSAGE, BUSY_MESSAGE)
            }
        }
        // Each new target node is a leaf with an empty children object.
        return JsonObject().apply {
            addProperty(KEY_MODULE, module)
            add(KEY_DATA, data)
            add(KEY_CHILDREN, JsonObject())
        }
    }

    /**
     * A JSON null counts as a missing key, so the typed readers below never fail on it.
     */
    private fun JsonObject.element(key: String): JsonElement? = get(key)?.takeIf { !it.isJsonNull }

    private fun JsonObject.obj(key: String): JsonObject? = element(key)?.takeIf { it.isJsonObject }?.asJsonObject

    private fun JsonObject.array(key: String): List<JsonElement> =
        element(key)?.takeIf { it.isJsonArray }?.asJsonArray?.toList().orEmpty()

    /**
     * Any primitive is read as a string (numbers and booleans included); an empty string gives
     * null.
     */
    private fun JsonObject.string(key: String): String? =
        element(key)?.takeIf { it.isJsonPrimitive }?.asString?.takeIf { it.isNotEmpty() }

    /**
     * Only JSON numbers are accepted; a timeout stored as the string "20" reads as null and falls
     * back to the default.
     */
    private fun JsonObject.int(key: String): Int? =
        element(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asInt

    /**
     * Only real JSON booleans are accepted; the string "true" reads as null.
     */
    private fun JsonObject.boolean(key: String): Boolean? =
        element(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean
}
