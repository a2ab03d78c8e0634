package com.zenlefen.contracts

import com.zenlefen.SplashViewFragment

// Functional Interface Listener
fun interface OnSplashCompletedListener { fun onSplashCompleted(splashFragment: SplashViewFragment) }
