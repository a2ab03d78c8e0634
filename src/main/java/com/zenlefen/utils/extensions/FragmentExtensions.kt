package com.zenlefen.utils.extensions

import androidx.fragment.app.Fragment

/**
 * The fragment's direct host: its parent fragment, else the activity it is attached to.
 */
fun Fragment.getDirectParent(): Any? = parentFragment ?: activity

fun Fragment.getPackageName(): String = requireContext().packageName
