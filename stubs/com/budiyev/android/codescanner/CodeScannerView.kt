// Stand-in for com.budiyev.android.codescanner.CodeScannerView (code-scanner library): the camera preview area,
// here an empty frame since there is no camera.
package com.budiyev.android.codescanner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class CodeScannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
