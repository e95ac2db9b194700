/*
 * Screen whose only button calls the view model's requestCode, after which the view model answers
 * through two LiveData streams. View states control just the button's loading and enabled flags.
 * One-off effects either show a server error dialog or navigate to the check-code screen or to the
 * messages screen. The view binding exists only between onCreateView and onDestroyView, so every
 * binding access has to fall inside that window.
 */
package com.dortevik.mobile.ui.messaging.verification.sendcode.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.viewModels
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController

import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentVerificationSendCodeBinding
import com.dortevik.mobile.ui.BaseFragment
import com.dortevik.mobile.ui.messaging.verification.sendcode.viewmodel.VerificationSendCodeViewModel
import com.dortevik.mobile.ui.messaging.verification.sendcode.viewmodel.VerificationSendCodeViewModel.VerificationSendCodeEffect
import com.dortevik.mobile.ui.messaging.verification.sendcode.viewmodel.VerificationSendCodeViewState

class VerificationSendCodeFragment : BaseFragment() {

    private val verificationSendCodeViewModel: VerificationSendCodeViewModel by viewModels()

    private var _binding: FragmentVerificationSendCodeBinding? = null
    /**
     * Throws if read outside the onCreateView to onDestroyView window, because _binding is null
     * there.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentVerificationSendCodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observing with viewLifecycleOwner removes these observers when the view is destroyed, so
        // render never reaches a cleared binding.
        verificationSendCodeViewModel.viewStates().observe(viewLifecycleOwner, ::render)
        // The cast throws ClassCastException if the stream ever emits an effect of another type.
        verificationSendCodeViewModel.viewEffects().observe(viewLifecycleOwner) { it ->
            renderEffects(it as VerificationSendCodeViewModel.VerificationSendCodeEffect)
        }

        binding.sendCodeBtn.setOnClickListener { verificationSendCodeViewModel.requestCode() }

        super.onViewCreated(view, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        setTitle(getString(R.string.VerifyYourIdentity))
    }

    private fun render(viewState: VerificationSendCodeViewState) {
        renderSendCodeButton(viewState.isLoading)
    }

    private fun renderSendCodeButton(isLoading: Boolean) {
        binding.sendCodeBtn.setLoading(isLoading)
        // Disabling the button while loading keeps repeated taps from starting a second request.
        binding.sendCodeBtn.isEnabled = !isLoading
    }

    private fun renderEffects(effect: VerificationSendCodeViewModel.VerificationSendCodeEffect) {
        when (effect) {
            VerificationSendCodeEffect.ShowErrorEffect -> {
                showErrorDialog(getString(R.string.CommonServerError))
            }
            VerificationSendCodeEffect.OpenVerificationCheckCodeScreen -> {
                openVerificationCheckCodeScreen()
            }
            VerificationSendCodeEffect.OpenMessagesScreen -> {
                openMessagesScreen()
            }
            else -> {}
        }
    }

    private fun openVerificationCheckCodeScreen() {
        findNavController().navigate(VerificationSendCodeFragmentDirections.actionToCheckCodeFragment())
    }

    private fun openMessagesScreen() {
        // Passes this fragment's own arguments on and pops the back stack down to the graph's
        // start destination, which stays because inclusive is false, so going back from messages
        // skips the verification screens.
        findNavController().navigate(
            R.id.messagesFragment,
            arguments,
            NavOptions.Builder()
                .setPopUpTo(findNavController().graph.startDestinationId, false)
                .build()
        )
    }

    override fun onDestroyView() {
        // Dropping the reference lets the old view hierarchy be collected while the fragment
        // instance lives on.
        _binding = null
        super.onDestroyView()
    }

}
