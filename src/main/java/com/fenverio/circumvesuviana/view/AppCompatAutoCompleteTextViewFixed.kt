package com.fenverio.circumvesuviana.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/** The station fields: an AppCompatAutoCompleteTextView that layouts inflate. */
class AppCompatAutoCompleteTextViewFixed @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatAutoCompleteTextView(context, attrs)
