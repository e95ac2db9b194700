/*
 * Screen that loads a remote voting page into a web view with JavaScript turned on, and sets the
 * screen title each time the fragment starts.
 */
package com.dortevik.mobile.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentVoteOnBinding
import com.dortevik.mobile.ui.BaseFragment

class VoteOnFragment : BaseFragment() {

    private var _binding: FragmentVoteOnBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        _binding = FragmentVoteOnBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        setTitle(getString(R.string.VoteOnNextFeatures))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding.webView) {
            loadUrl(VOTE_ON_URL)
            settings.javaScriptEnabled = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding after the view is destroyed stops the fragment from holding the old
        // view hierarchy.
        _binding = null
    }

    companion object {
        private const val VOTE_ON_URL = "https://vote.example"
    }
}
