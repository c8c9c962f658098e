// Stand-in for com.budiyev.android.codescanner.DecodeCallback (code-scanner library, not served by Maven Central).
package com.budiyev.android.codescanner

import com.google.zxing.Result

fun interface DecodeCallback {
    fun onDecoded(result: Result)
}
