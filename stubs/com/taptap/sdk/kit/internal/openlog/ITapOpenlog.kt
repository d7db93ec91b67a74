// Stand-in for the SDK kit's event log (business and technical logs): the interface and a logger that writes to android.util.Log.
package com.taptap.sdk.kit.internal.openlog

interface ITapOpenlog {
    fun reportBusinessLog(eventName: String, properties: Map<String, String>)

    fun reportTechnicalLog(eventName: String, properties: Map<String, String>)
}

/** The event log of an SDK module: this stand-in writes each event to android.util.Log. */
class TapOpenlog(private val module: String, private val version: String) : ITapOpenlog {
    override fun reportBusinessLog(eventName: String, properties: Map<String, String>) {
        android.util.Log.i("TapOpenlog", "$module/$version business $eventName $properties")
    }

    override fun reportTechnicalLog(eventName: String, properties: Map<String, String>) {
        android.util.Log.i("TapOpenlog", "$module/$version technical $eventName $properties")
    }
}
