package com.selravex.lms.dashboard

import androidx.fragment.app.Fragment

/** The fragment VideoPageActivity puts into its content container; it shows no view of its own. */
class PlayerFragment : Fragment()
