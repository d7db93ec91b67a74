// Stand-in for the SDK kit's event-log interface (business and technical logs).
package com.taptap.sdk.kit.internal.openlog

interface ITapOpenlog {
    fun reportBusinessLog(eventName: String, properties: Map<String, String>)

    fun reportTechnicalLog(eventName: String, properties: Map<String, String>)
}
