// Stand-in for the SDK kit's per-request retry policies; the callers only use NoneRetry (one attempt).
package com.taptap.sdk.kit.internal.http.hanlder

abstract class TapHttpRetry {
    class NoneRetry : TapHttpRetry()
}
