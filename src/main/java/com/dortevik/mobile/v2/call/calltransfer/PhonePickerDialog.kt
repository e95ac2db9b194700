/*
 * Shows a modal list of phone numbers and passes the tapped one to a callback. onCreateDialog
 * builds an empty Material alert with a title and a Cancel button. onCreateView then inflates the
 * list layout and sets it as that alert's view, and onViewCreated fills it through an inner
 * ArrayAdapter. Choosing a row dismisses the dialog and then calls onPhoneSelect. Cancel only
 * dismisses, so the callback is not called.
 */
package com.dortevik.mobile.v2.call.calltransfer

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dortevik.android.asl.models.NumberModel
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.LayoutPhoneNumberItemBinding
import com.dortevik.mobile.databinding.LayoutPhonePickerDialogBinding
import kotlin.jvm.JvmStatic

/**
 * The numbers and the callback are not kept in saved state. The fragment manager restores the
 * dialog through the empty constructor, and that copy closes at once; after a rotation the screen
 * that asked for it shows a new one from its view model's state.
 */
class PhonePickerDialog(
    private val phoneNumbers: List<NumberModel> = emptyList(),
    private val onPhoneSelect: (NumberModel) -> Unit = {}
) : DialogFragment() {

    // The binding is valid only between onCreateView and onDestroyView, and reading it outside
    // that window throws.
    private val binding: LayoutPhonePickerDialogBinding
        get() = _binding!!
    private var _binding: LayoutPhonePickerDialogBinding? = null

    private lateinit var listAdapter: PhoneNumbersAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The fragment framework calls onCreateDialog before onCreateView, so the cast below finds
        // the AlertDialog already built.
        _binding = LayoutPhonePickerDialogBinding.inflate(inflater, container, false)

        (dialog as AlertDialog).setView(binding.root)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listAdapter = PhoneNumbersAdapter(requireContext(), phoneNumbers)
        binding.phoneNumbersList.adapter = listAdapter
        // The number is read before dismiss, and the callback runs after it.
        binding.phoneNumbersList.setOnItemClickListener { _, _, position, _ ->
            val number = listAdapter.getItem(position)
            dismiss()
            onPhoneSelect(number)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialAlertDialogBuilder(
            requireContext(),
            R.style.MaterialAlertDialog
        )
            .setTitle(R.string.SelectANumber)
            .setNegativeButton(R.string.Cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    // As an inner class, the adapter can call the fragment's getString. Its own _binding hides the
    // fragment's field of the same name and holds only the row drawn last.
    private inner class PhoneNumbersAdapter(
        context: Context,
        private val phones: List<NumberModel>
    ) : ArrayAdapter<NumberModel>(context, R.layout.layout_contact_list_item, phones) {

        private val binding get() = _binding!!
        private var _binding: LayoutPhoneNumberItemBinding? = null

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A new row layout is inflated only when there is no recycled view. Otherwise the
            // recycled view is rebound, so its labels are overwritten for the new position.
            if (convertView == null) {
                _binding = LayoutPhoneNumberItemBinding.inflate(
                    LayoutInflater.from(context),
                    parent,
                    false
                )
            } else {
                _binding = LayoutPhoneNumberItemBinding.bind(convertView)
            }

            val item = getItem(position)
            // Type 2 marks the main number
            binding.contactPhoneType.text =
                if (item.type == 2) getString(
                    R.string.Main
                ) else getString(R.string.PhoneTypePhone)
            binding.phoneNumber.text = item.number

            return binding.root
        }

        /**
         * The count and the items come from the list passed in. An empty list shows no rows,
         * leaving only the title and Cancel.
         */
        override fun getCount(): Int {
            return phones.size
        }

        override fun getItem(position: Int): NumberModel {
            return phones[position]
        }

        /**
         * Positions stand in for ids, so ids are stable only while the list does not change.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }

    companion object {
        /**
         * This is a plain pass-through to the constructor, so the same lack of saved state
         * described above applies.
         */
        @JvmStatic
        fun newInstance(
            phoneNumbers: List<NumberModel>,
            onPhoneSelect: (NumberModel) -> Unit
        ): PhonePickerDialog {
            return PhonePickerDialog(phoneNumbers, onPhoneSelect)
        }
    }

}
