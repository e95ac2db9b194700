/*
 * Shows contact suggestions for the new-conversation recipient field and refreshes them through
 * its own Filter. On each text change, performFiltering reads the field's text and cursor on the
 * main thread through the SearchViewListener, keeps only what lies between the last chip and the
 * cursor, queries the contacts manager, and may put a raw-number entry first. publishResults then
 * refills the shared suggestions list and notifies the view. getView binds each entry according to
 * the type of its first number, and convertResultToString supplies the text for a chosen entry.
 */
package com.dortevik.mobile.ui.messaging.search;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.android.asl.bookcontacts.BookContactsAvailabilityChecker;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.ICommonContactsManager;
import com.dortevik.android.asl.managers.interfaces.IContactsManager;
import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.models.NumberModel;
import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter;
import com.dortevik.android.asl.utils.CollectionUtils;
import com.dortevik.android.asl.utils.ContactUtils;
import com.dortevik.android.asl.utils.PhoneNumberFormatter;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.CircleTransform;
import com.dortevik.mobile.ui.messaging.search.chip.ChipImageSpan;
import com.dortevik.mobile.ui.messaging.search.chip.ChipUtils;
import com.dortevik.mobile.utilities.ContactExtKt;
import com.dortevik.mobile.utilities.PhoneNumberFormatterExtKt;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * This {@link android.widget.BaseAdapter} is used for find appropriate contact by input number
 * at search view at New Conversation screen.
 * This adapter always contains list of suggestions about with will be shown when user select
 * search view.
 * So if user wants send message to someone, he can easily find him and tap on it.
 */

public class SuggestionsAdapter extends ArrayAdapter<ContactModel> implements Filterable {

    private LayoutInflater mLayoutInflater;

    /**
     * Source of the field's current Editable and cursor position, which the filter reads on the
     * main thread.
     */
    private SearchViewListener mSearchViewListener;

    // List of suggestions shown by the adapter
    private ArrayList<ContactModel> mSuggestions;

    private Context mContext;

    /**
     * Created once in the constructor, so getFilter hands back the same instance on every call.
     */
    private Filter mFilter;

    private CircleTransform mCircleTransform;

    /**
     * The suggestions list goes to ArrayAdapter and is also kept here, so the filter refills this
     * same instance in place instead of replacing it.
     */
    SuggestionsAdapter(Context context, ArrayList<ContactModel> suggestions,
                       SearchViewListener searchViewListener) {
        super(context, R.layout.layout_messaging_contact_item, suggestions);

        mSuggestions = suggestions;
        mContext = context;
        mSearchViewListener = searchViewListener;
        mLayoutInflater = LayoutInflater.from(context);
        mFilter = new SuggestionFiler();
        mCircleTransform = new CircleTransform();
    }

    /**
     * Get view width it's information about contact;
     *      phone Number;
     *      photo(or avatar)
     *
     */
    @Override
    public View getView(int position, View suggestionView, ViewGroup parent) {
        // Reuses the holder stored in the row's tag so recycled rows skip the findViewById
        // lookups.
        SuggestionViewHolder holder;
        if (suggestionView == null) {
            suggestionView = mLayoutInflater.inflate(
                    R.layout.layout_messaging_contact_item, parent, false);
            holder = new SuggestionViewHolder();
            holder.nameTextView = suggestionView.findViewById(R.id.contact_name);
            holder.phoneTextView = suggestionView.findViewById(R.id.contact_number);
            holder.imageView = suggestionView.findViewById(R.id.contact_icon);
            suggestionView.setTag(holder);
        } else {
            holder = (SuggestionViewHolder) suggestionView.getTag();
        }
        ContactModel contactModel = getItem(position);
        // A null item gets the row back unbound, which may leave text from an earlier position in
        // a recycled row.
        if (contactModel == null) {
            return suggestionView;
        }
        String name = null;
        String phone = null;
        String lookupKey = contactModel.getLookupKey();
        Uri contactContentUri = null;
        // Only the first number decides which of the four layouts the row uses; the type-2 branch
        // also reads the second number as the phone line.
        NumberModel numberModel = contactModel.getNumbers().get(0);
        int numberType = numberModel.getType();

        // Type 2 is an extension, type 4 a number shown with country code
        if (numberType == 2) {
            name = mContext.getString(R.string.ExtLabel, numberModel.getNumber(),
                    contactModel.getName());
            phone = PhoneNumberFormatter.formatNumber(contactModel.getNumbers().get(1).getNumber());
            contactContentUri = null; // Use default contact icon.
        } else if (numberType == 4) {
            phone = PhoneNumberFormatterExtKt.formatPhoneNumber(numberModel.getNumber(),
                    AbsPhoneNumberFormatter.NumberFormat.COUNTRY_WITH_PLUS, true);
            name = contactModel.getName();
            contactContentUri = null;
        } else if (!TextUtils.isEmpty(lookupKey)) {
            name = contactModel.getName();
            phone = contactModel.getNumbers().get(0).getNumber();
            contactContentUri =
                    Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);

        } else {
            // With no lookup key and a type other than 2 or 4, the row reads as a send-to prompt
            // with the formatted number, and phone stays null, which hides the second line.
            name = mContext.getString(R.string.NewConversationSuggestionSendTo,
                    PhoneNumberFormatter.formatNumber(numberModel.getNumber()));
            contactContentUri = null;
        }

        holder.nameTextView.setText(name);
        // Hiding rather than clearing the phone line lets the name take the full row when there is
        // nothing to show.
        if (!TextUtils.isEmpty(phone)) {
            holder.phoneTextView.setText(phone);
            holder.phoneTextView.setVisibility(View.VISIBLE);
        } else {
            holder.phoneTextView.setVisibility(View.GONE);
        }
        Picasso.get()
                .load(contactContentUri)
                .placeholder(ContactExtKt.getContactIconId(contactModel))
                .transform(mCircleTransform)
                .into(holder.imageView);
        return suggestionView;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Filter mechanism for Suggestion list.
     */
    private class SuggestionFiler extends Filter {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            ContactModel contactModel = (ContactModel) resultValue;
            String name = contactModel.getName();
            if (TextUtils.isEmpty(name)) {
                String phoneNumber = contactModel.getNumbers().get(0).getNumber();
                return PhoneNumberFormatter.formatNumber(phoneNumber);
            }
            return name;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the Filter's worker thread; an empty result has count 0, which
            // publishResults handles by invalidating.
            FilterResults results = new FilterResults();
            if (constraint == null) {
                return results;
            }
            // For example, text " 555" with a chip span over index 0 and the cursor at 4 gives
            // subSequence(1, 4), so the query is "555".
            String filter = prepareFilter(constraint);
            if (TextUtils.isEmpty(filter)) {
                return results;
            }
            ArrayList<ContactModel> suggestions = searchContactsByFilter(filter);
            // Runs after the search so it can check the loaded contacts for the same number before
            // adding one.
            generateSuggestionIfPossible(filter, suggestions);
            results.values = suggestions;
            results.count = suggestions.size();
            return results;
        }

        /**
         * Blocks the worker until the main thread has read the field, because the Editable and
         * cursor are touched only there. An empty string means the request is stale or there is no
         * query, and performFiltering then returns nothing.
         */
        private String prepareFilter(CharSequence constraint) {
            // The field is read on the main thread. If its text no longer matches this request, a
            // newer request follows, so this one searches nothing.
            FutureTask<String> task = new FutureTask<>(() -> {
                Editable text = getEditable();
                if (!TextUtils.equals(text, constraint)) {
                    return "";
                }
                int cursorPosition = getCursorPosition();
                ChipImageSpan lastChip = ChipUtils.getLastChip(text);
                int chipsEnd = lastChip == null ? 0 : text.getSpanEnd(lastChip);
                return constraint.subSequence(chipsEnd, cursorPosition).toString().trim();
            });
            // On the main thread the task runs inline, because posting it and then waiting in
            // get() would block the very thread the task needs.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.run();
            } else {
                new Handler(Looper.getMainLooper()).post(task);
            }
            // An interrupt is restored on the thread and treated as an empty query; a failure
            // inside the task is rethrown unchecked with its cause.
            try {
                return task.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return "";
            } catch (ExecutionException e) {
                throw new IllegalStateException(e.getCause());
            }
        }

        private int getCursorPosition() {
            return mSearchViewListener.getCursorPosition();
        }

        private Editable getEditable() {
            return mSearchViewListener.getEditable();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no matches the old list is left as it was and the view is only told the data is
            // invalid.
            if (results.count > 0) {
                @SuppressWarnings("unchecked")
                ArrayList<ContactModel> updatedSuggestions = (ArrayList<ContactModel>) results.values;
                mSuggestions.clear();
                mSuggestions.addAll(updatedSuggestions);
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }

        /**
         * Add a suggestion for a message recipient that has no contact in the phone book.
         * Do nothing if contact with such number exists.
         * Do nothing if the number could not be accepted.
         *
         * @param filter numbers.
         * @param contacts loaded from the phone book
         */
        private void generateSuggestionIfPossible(String filter, ArrayList<ContactModel> contacts) {
            // Input that ContactUtils reports as matching a Latin letter is a name search, so no
            // raw-number entry is made.
            if (ContactUtils.matches("[a-zA-Z]", filter)) {
                return;
            }
            // Separators are stripped before the digit check, e.g. "+1 (555) 0100" becomes
            // "+15550100", which matches an optional plus followed by digits.
            String number = PhoneNumberUtils.stripSeparators(filter);
            if (number.matches("\\+?\\d+")) {
                if (!isExactContactPresented(number, contacts)) {
                    // Index 0 puts the typed number above every phone-book match.
                    contacts.add(0, new ContactModel(number));
                }
            }
        }

        private ArrayList<ContactModel> searchContactsByFilter(String filter) {
            // The manager is looked up by the "contacts" key on every search rather than kept in a
            // field.
            IContactsManager manager = (IContactsManager) ServiceManager.getInstance()
                    .getManager("contacts");
            ICommonContactsManager.FilterConditions filterConditions =
                    new ICommonContactsManager.FilterConditions(
                            true, false, true, false,
                            true, true, true, true);

            // Shared contacts join the search only while the checker reports them as available.
            if (BookContactsAvailabilityChecker.isAvailable()) {
                filterConditions.setWithSharedContacts(true);
            }

            ArrayList<ContactModel> suggestions = manager.getContacts(filter, filterConditions,
                    ICommonContactsManager.SortType.ALPHABET);
            return suggestions;
        }

        /**
         * Compares the stripped typed number with stripped stored numbers, so "555-0100" matches a
         * stored "555 0100". Null contacts, empty number lists and null numbers are skipped, and
         * other number types never count as a match.
         */
        private boolean isExactContactPresented(String number, ArrayList<ContactModel> suggestions) {
            if (CollectionUtils.isNullOrEmpty(suggestions)) {
                return false;
            }
            for (ContactModel contact : suggestions) {
                ArrayList<NumberModel> numbers = contact == null ? null : contact.getNumbers();
                if (CollectionUtils.isNullOrEmpty(numbers)) {
                    continue;
                }

                for (NumberModel serializableNumber : numbers) {
                    if (serializableNumber == null) {
                        continue;
                    }
                    int numberType = serializableNumber.getType();
                    // Only number types 0 and 3 are compared
                    if (numberType == 0 || numberType == 3) {
                        if (number.equals(PhoneNumberUtils.stripSeparators(
                                serializableNumber.getNumber()))) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Holds one row's views, stored in the row's tag by getView.
     */
    private class SuggestionViewHolder {
        private TextView nameTextView;
        private TextView phoneTextView;
        private ImageView imageView;
    }
}
