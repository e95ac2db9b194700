/*
 * The fragment takes its dependencies from the component of the hosting
 * IncomingCallNotificationActivity, and the cast in onViewCreated fails under any other activity.
 * Button taps go straight to the view model. Each view state it emits is drawn by render: the
 * caller name, whether the answer-and-end-current button shows, and the explanation block.
 */
package com.dortevik.mobile.v2.call.callincoming.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentCallIncomingV2Binding
import com.dortevik.mobile.utilities.getContactName
import com.dortevik.mobile.v2.call.callincoming.IncomingCallViewState
import com.dortevik.mobile.v2.call.callincoming.notification.IncomingCallNotificationActivity
import com.dortevik.mobile.v2.call.callincoming.viewmodel.IncomingCallViewModelImpl
import com.dortevik.mobile.v2.call.explanation.getContactIconRes
import com.dortevik.mobile.v2.call.explanation.getExplanationText
import com.dortevik.mobile.v2.call.explanation.getWhoCallName
import com.dortevik.mobile.viewmodelutils.ViewModelFactory
import javax.inject.Inject

/**
 * The incoming call screen: the caller, the extension the call came in through, and answer,
 * decline and (with other calls in progress) answer-and-end-current buttons.
 */
class IncomingCallFragment : Fragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var viewModel: IncomingCallViewModelImpl

    /**
     * Set in onCreateView and cleared in onDestroyView.
     */
    private var _binding: FragmentCallIncomingV2Binding? = null

    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding: FragmentCallIncomingV2Binding
        get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCallIncomingV2Binding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as IncomingCallNotificationActivity).incomingCallComponent.inject(this)
        // Fetched after injection, since viewModelFactory is set only then; keyed to the fragment,
        // so the same view model is reused when the view is rebuilt.
        viewModel = ViewModelProviders.of(this, viewModelFactory)[IncomingCallViewModelImpl::class.java]

        binding.callStatusTextView.setText(R.string.IncomingCall)
        binding.incomingCallAcceptBtn.setOnClickListener { viewModel.accept() }
        binding.incomingCallAcceptEndCurrent.setOnClickListener { viewModel.acceptAndEndCurrent() }
        binding.incomingCallEndBtn.setOnClickListener { viewModel.decline() }

        // viewLifecycleOwner stops delivery at onDestroyView, when the binding is cleared, so
        // render never reaches a null binding.
        viewModel.viewStates().observe(viewLifecycleOwner) { state -> render(state) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the destroyed view hierarchy is not held while the fragment instance lives
        // on.
        _binding = null
    }

    private fun render(state: IncomingCallViewState) {
        val context = requireContext()
        binding.callerNameTextView.text = state.contact.getContactName(context)
        // Example: a state with isMultilineCall false hides this button, leaving only answer and
        // decline.
        binding.incomingCallAcceptEndCurrent.isVisible = state.isMultilineCall

        val explanation = state.callExplanation
        // The contact block and explanation text show and hide together; with no explanation their
        // previous texts stay set but are not visible.
        binding.contactLayout.isVisible = explanation != null
        binding.callExplanationView.isVisible = explanation != null
        if (explanation != null) {
            binding.whoCallNameView.text = explanation.getWhoCallName(context)
            binding.callExplanationView.text = explanation.getExplanationText(context)
            binding.whoCallIcon.setImageResource(explanation.getContactIconRes())
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): IncomingCallFragment = IncomingCallFragment()
    }
}
