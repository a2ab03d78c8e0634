package com.zenlefen.contracts

import androidx.fragment.app.Fragment

/**
 * A generic base interface for hosts that can manage and remove simple child Fragments.
 */
interface FragmentHostManageable { fun removeChildFragment(childFragment: Fragment) }
