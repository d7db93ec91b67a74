// Stand-in for the SDK kit's response envelope {"success": ..., "data": ...}.
package com.taptap.sdk.kit.internal.bean

class TapHttpResponse<T>(val success: Boolean?, val data: T?)
