/*
 * Shows one list of contacts inside the call screen and turns taps on it into call transfers or
 * new calls. newInstance packs the list type, picker type, user-only flag and caller extension
 * into the arguments, onCreate reads them back, and onCreateView hands them to the view model
 * before it builds the list. Taps and pull-to-refresh go to the view model as actions. The view
 * model answers through contactsListState, and the observer turns each state into list data, a
 * phone picker, a dialog, a toast or an outgoing call. The inner adapter draws each row and is
 * refilled on every Contacts state.
 */
package com.dortevik.mobile.v2.call.calltransfer.contactsList

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dortevik.android.asl.models.webapi.InCallPresence
import com.dortevik.mobile.R
import com.dortevik.mobile.databinding.FragmentContactsListBinding
import com.dortevik.mobile.databinding.LayoutContactListItemBinding
import com.dortevik.mobile.ui.CircleTransform
import com.dortevik.mobile.ui.SwipeStateRefreshLayout
import com.dortevik.mobile.utilities.CallHelper
import com.dortevik.mobile.utilities.LocalizationUtils
import com.dortevik.mobile.utilities.getContactIconId
import com.dortevik.mobile.v2.call.CallActivity
import com.dortevik.mobile.v2.call.calltransfer.PhonePickerDialog
import com.dortevik.mobile.v2.call.calltransfer.contactpicker.ContactPickerFragment
import com.dortevik.mobile.viewmodelutils.ViewModelFactory
import com.squareup.picasso.Picasso
import javax.inject.Inject

class ContactsListFragment : Fragment() {
  companion object {
    const val FRAGMENT_TAG = "CompanyContactsFragmentTag"
    private const val BUNDLE_ARGS_FRAGMENT_TYPE = "bundleArgsFragmentType"
    private const val BUNDLE_ARGS_CALLER_EXT = "bundleArgsCallerExt"
    private const val BUNDLE_ARGS_PICKER_TYPE = "bundleArgsPickerType"
    private const val BUNDLE_ARGS_SHOW_ONLY_USERS = "bundleArgsShowOnlyUsers"

    /**
     * All four values must be set here, because onCreate reads each key back and throws if one is
     * missing.
     */
    @JvmStatic
    fun newInstance(
      fragmentType: FragmentType,
      pickerType: ContactPickerFragment.ContactPickerType,
      showOnlyUsers: Boolean,
      callerExt: String,
    ) =
      ContactsListFragment().apply {
        arguments =
          Bundle().apply {
            putSerializable(BUNDLE_ARGS_FRAGMENT_TYPE, fragmentType)
            putSerializable(BUNDLE_ARGS_PICKER_TYPE, pickerType)
            putBoolean(BUNDLE_ARGS_SHOW_ONLY_USERS, showOnlyUsers)
            putString(BUNDLE_ARGS_CALLER_EXT, callerExt)
          }
      }
  }

  @Inject lateinit var viewModelFactory: ViewModelFactory

  private var _binding: FragmentContactsListBinding? = null
  private val binding get() = _binding!!
  private lateinit var listAdapter: ContactsAdapter
  /**
   * Stays None until onCreate runs. The adapter reads it to decide whether rows show a number
   * label, and the observer reads it to decide whether to show the missing-permissions view.
   */
  var fragmentType: FragmentType = FragmentType.None
  private var showOnlyUsers: Boolean = true
  private lateinit var callerExt: String
  private lateinit var pickerType: ContactPickerFragment.ContactPickerType
  private lateinit var emptyView: ImageView
  private lateinit var swipeRefreshLayout: SwipeStateRefreshLayout

  internal lateinit var viewModel: ContactsListViewModel

  enum class FragmentType {
    Favourites,
    Company,
    Shared,
    Personal,
    None,
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Each read throws IllegalArgumentException if the fragment was built without newInstance, so
    // the fields below are never left uninitialized.
    fragmentType = getBundleArgument(BUNDLE_ARGS_FRAGMENT_TYPE)
    pickerType = getBundleArgument(BUNDLE_ARGS_PICKER_TYPE)
    showOnlyUsers = getBundleArgument(BUNDLE_ARGS_SHOW_ONLY_USERS)
    callerExt = getBundleArgument(BUNDLE_ARGS_CALLER_EXT)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    (activity as CallActivity).callActivityComponent.inject(this)

    viewModel =
      ViewModelProviders.of(this, viewModelFactory).get(ContactsListViewModelImpl::class.java)
    // The view model gets the arguments before anything observes it, so its first emitted state
    // already reflects the list type.
    viewModel.initViewModel(fragmentType, pickerType, showOnlyUsers, callerExt)

    _binding = FragmentContactsListBinding.inflate(inflater, container, false)

    emptyView = binding.favoritesEmptyView
    // Both placeholder views start hidden. Only a Contacts state decides whether either one
    // appears.
    emptyView.visibility = View.GONE
    binding.favoritesContactsNoPermissionsView.root.visibility = View.GONE
    binding.favoritesContactsNoPermissionsView.contactsNoPermissions.visibility = View.GONE
    swipeRefreshLayout = binding.refresh
    // A pull only sends Refresh. The spinner is stopped later by the next Contacts state, not by
    // this listener.
    swipeRefreshLayout.setOnRefreshListener { viewModel.sendAction(ContactsListAction.Refresh) }

    listAdapter = ContactsAdapter(requireContext(), mutableListOf())
    val favoritesContactsList = binding.companyContactsList
    favoritesContactsList.adapter = listAdapter
    favoritesContactsList.setOnItemClickListener { _, _, position, _ ->
      val contact = listAdapter.getItem(position)
      // All of the contact's numbers are sent. The view model then decides whether to ask the user
      // to pick one, report an empty contact, or go ahead.
      viewModel.sendAction(ContactsListAction.SelectPnoneNumber(contact.numbers, contact.name))
    }

    viewModel.contactsListState.observe(viewLifecycleOwner) { state ->
      when (state) {
        is ContactsListState.SelectPhoneNumber -> {
          // The chosen phone goes back as a one-item list with the same name, so the view model
          // sees an unambiguous selection on the second pass.
          PhonePickerDialog.newInstance(state.phones) { phone ->
              viewModel.sendAction(ContactsListAction.SelectPnoneNumber(listOf(phone), state.name))
            }
            .show(parentFragmentManager, null)
        }
        is ContactsListState.Contacts -> {
          val appPermissions = (activity as CallActivity).appPermissions
          // The empty image appears only when the list could have been read and still came back
          // empty. For example, permission granted and 0 contacts shows it, but no permission with
          // 0 contacts hides it.
          emptyView.visibility =
            if (appPermissions.isContactsPermissionGranted && state.contacts.isEmpty())
              View.VISIBLE
            else View.GONE
          binding.favoritesContactsNoPermissionsView.root.visibility =
            if (!appPermissions.isContactsPermissionGranted && fragmentType == FragmentType.Personal)
              View.VISIBLE
            else View.GONE
          // Every new contact list also ends any refresh started by a pull or by a Refreshing
          // state.
          swipeRefreshLayout.isRefreshing = false
          listAdapter.updateAdapterData(state.contacts)
        }
        is ContactsListState.Error -> {
          val ctx = requireContext()
          Toast.makeText(activity, LocalizationUtils.getLocalizedError(ctx, state.error), Toast.LENGTH_SHORT).show()
        }
        is ContactsListState.ErrorEmptyContact -> {
          MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog)
            .setPositiveButton(R.string.Ok) { dialog, _ -> dialog.dismiss() }
            .setTitle(R.string.CouldNotTransferTheCall)
            .setMessage(R.string.ThisContactDoesntHaveAnyPhoneNumbers)
            .show()
        }
        is ContactsListState.ContactIsInCall -> {
          val title = state.name + " " + getString(R.string.IsOnAnActiveCall)
          MaterialAlertDialogBuilder(requireContext(), R.style.MaterialAlertDialog)
            .setPositiveButton(R.string.Transfer) { dialog, _ ->
              viewModel.sendAction(ContactsListAction.TransferToNumber(state.phones.first().number))
              dialog.dismiss()
            }
            .setNegativeButton(R.string.Cancel) { dialog, _ -> dialog.dismiss() }
            .setTitle(title)
            .setMessage(getString(R.string.DoYouStillWantToTransfer))
            .show()
        }
        is ContactsListState.Refreshing -> {
          swipeRefreshLayout.isRefreshing = true
        }
        is ContactsListState.AddNewCall -> {
          // Starts a new outgoing call instead of a transfer. The host activity must be an
          // AppCompatActivity.
          CallHelper.getInstance().makeCall(activity as AppCompatActivity, state.phone)
        }
        is ContactsListState.Default -> {}
      }
    }
    return binding.root
  }

  override fun onDestroyView() {
    // Clears the binding so the view is not held past its lifecycle. Any later access through
    // binding throws.
    _binding = null
    super.onDestroyView()
  }

  /**
   * getCount and getItem read mExtensions, the same list given to ArrayAdapter. The clear and
   * addAll calls in updateAdapterData therefore change what these overrides return.
   */
  private inner class ContactsAdapter(context: Context, private val mExtensions: List<PickerContactModel>) :
    ArrayAdapter<PickerContactModel>(context, R.layout.layout_contact_list_item, mExtensions) {
    private val circleTransform = CircleTransform()
    private var _binding: LayoutContactListItemBinding? = null
    private val binding get() = _binding!!

    private fun loadContactIcon(imageView: ImageView, pickerContactModel: PickerContactModel) {
      val contactUri =
        Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, pickerContactModel.lookUpKey)
      // A contact with a lookup key falls back to the personal icon. Other contacts use an icon
      // derived from their numbers. Picasso shows this placeholder until the lookup URI loads, or
      // keeps it if the load fails.
      val defaultIcon =
        if (pickerContactModel.lookUpKey.isNotEmpty()) R.drawable.ic_contact_personal
        else pickerContactModel.numbers.getContactIconId()
      Picasso.get()
        .load(contactUri)
        .placeholder(defaultIcon)
        .transform(circleTransform)
        .into(imageView)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
      // A recycled row is re-bound rather than inflated again. The field holds only the row being
      // filled during this call.
      _binding =
        if (convertView == null) LayoutContactListItemBinding.inflate(LayoutInflater.from(context), parent, false)
        else LayoutContactListItemBinding.bind(convertView)
      val pickerContactModel = getItem(position)

      val extensionNumber = binding.extensionNumber
      val contactImage = binding.contactImage

      binding.companyContactName.text = pickerContactModel.name
      // Both presence views are hidden first so that a recycled row from an in-call contact does
      // not keep them. They are shown again only for InCall.
      binding.inCallPresenceIcon.visibility = View.GONE
      binding.inCallPresenceText.visibility = View.GONE

      when (pickerContactModel.inCallPresence) {
        InCallPresence.InCall -> {
          binding.inCallPresenceIcon.visibility = View.VISIBLE
          binding.inCallPresenceText.visibility = View.VISIBLE
        }
        else -> {
        }
      }
      binding.mattermostUserPresence.updateStatus(pickerContactModel.userPresence)

      // Only company contacts show the label of their first number. Others clear the field so a
      // recycled row shows no stale label. An empty numbers list shows no label.
      if (fragmentType == FragmentType.Company) {
        extensionNumber.text = pickerContactModel.numbers?.firstOrNull()?.label
      } else {
        extensionNumber.text = null
      }

      // Loaded last, after the text fields are set. The image arrives asynchronously into the same
      // ImageView.
      loadContactIcon(contactImage, pickerContactModel)

      return binding.root
    }

    override fun getCount(): Int {
      return mExtensions.size
    }

    override fun getItem(position: Int): PickerContactModel {
      return mExtensions[position]
    }

    fun updateAdapterData(extensions: List<PickerContactModel>) {
      listAdapter.clear()
      listAdapter.addAll(extensions)
    }

    override fun getItemId(position: Int): Long {
      // Row ids are positions, so they are not stable across updateAdapterData.
      return position.toLong()
    }
  }

  private inline fun <reified T> getBundleArgument(argKey: String): T {
    // The reified cast fails with ClassCastException if a key holds a value of another type, for
    // example a String stored under the Boolean key.
    return requireNotNull(arguments?.get(argKey)) { "$argKey should be passed" } as T
  }
}
