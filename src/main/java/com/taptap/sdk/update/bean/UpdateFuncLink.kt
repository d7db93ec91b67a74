package com.taptap.sdk.update.bean

import kotlinx.serialization.Serializable

/** An entry of the result's links; no field of it is read. */
@Serializable
class UpdateFuncLink
