package com.dortevik.mobile.ui.settings

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.events.WebRequestConnErrEvent
import com.dortevik.android.asl.utils.NetworkError
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.AbsActivity
import com.dortevik.mobile.ui.BaseFragment
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A setting's value changed on its own screen (the email, the device's name, a number): the field
 * starts with the value that the settings screen hands over as [argumentKey]; Save checks it, saves
 * it, hands it back as the fragment result [result] (request key to bundle key) and goes back.
 */
abstract class SettingValueFragment : BaseFragment() {
    protected abstract val argumentKey: String
    protected abstract val titleRes: Int
    protected open val inputType = InputType.TYPE_CLASS_TEXT
    protected open val result: Pair<String, String>? = null

    /** The message for a value that may not be saved, or null when it may. */
    protected open fun invalidMessage(value: String): Int? = null

    /** Saves the value where it is kept; by default the screen that gets [result] saves it. */
    protected open suspend fun save(value: String): Result<*> = Result.Success(value)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_setting_value, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setTitle(getString(titleRes))
        view.findViewById<EditText>(R.id.value_edit_text).inputType = inputType
        if (savedInstanceState == null) view.findViewById<EditText>(R.id.value_edit_text).setText(arguments?.getString(argumentKey))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_save, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.menu_save) return super.onOptionsItemSelected(item)
        val value = requireView().findViewById<EditText>(R.id.value_edit_text).text.toString().trim()
        val layout = requireView().findViewById<TextInputLayout>(R.id.value_input_layout)
        layout.error = invalidMessage(value)?.let { getString(it) }
        if (layout.error == null) {
            viewLifecycleOwner.lifecycleScope.launch {
                if (withContext(Dispatchers.IO) { save(value) } is Result.Success) {
                    result?.let { (requestKey, bundleKey) -> setFragmentResult(requestKey, bundleOf(bundleKey to value)) }
                    findNavController().navigateUp()
                } else {
                    (activity as AbsActivity).onWebRequestConnErrEvent(WebRequestConnErrEvent(NetworkError.UNABLE_CONNECTION_ERROR))
                }
            }
        }
        return true
    }
}
