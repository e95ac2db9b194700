/*
 * Lists contacts for picking a messaging recipient as one flat list built from four groups in
 * order: favorites, extensions, shared and others. The stored group sizes mark the section
 * boundaries. fillSortKey uses them to put a group heading on the first row of each group and a
 * letter heading elsewhere. Each row shows the contact's first messaging number and its label, or
 * a count suffix and a generic label when there are several numbers.
 */
package com.dortevik.mobile.ui.messaging;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortevik.android.asl.contacts.LegacyContactModelUtilsKt;
import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.models.NumberModel;
import com.dortevik.android.asl.utils.CollectionUtils;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.contacts.AbsContactsAdapter;
import com.dortevik.mobile.ui.contacts.ContactsAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ContactPickerAdapter extends ContactsAdapter {

    /**
     * Group sizes set by updateItems. They are used as offsets into the combined list, so they
     * must match its order.
     */
    private int mFavoritesCount;
    private int mExtensionsCount;
    private int mSharedCount;

    ContactPickerAdapter(Context context, List<ContactModel> data) {
        super(context, data);
    }

    void updateItems(ArrayList<ContactModel> favorites, ArrayList<ContactModel> extensions, ArrayList<ContactModel> shared, ArrayList<ContactModel> others) {
        List<ContactModel> combined = new ArrayList<>();

        // If favorites, extensions or others is null, an empty list is set and the counts keep
        // their earlier values.
        if (favorites != null && extensions != null && others != null) {
            mFavoritesCount = favorites.size();
            mExtensionsCount = extensions.size();
            mSharedCount = shared.size();

            // The insertion order must match the offsets that fillSortKey derives from the counts.
            combined.addAll(favorites);
            combined.addAll(extensions);
            combined.addAll(shared);
            combined.addAll(others);
        }

        setData(combined);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The cast relies on the tag being the holder made by getViewHolder below.
        ContactViewHolder holder = (ContactViewHolder) view.getTag();

        ContactModel contact = getItem(position);
        ArrayList<NumberModel> numbers = contact.getNumbers();

        List<NumberModel> messagingNumbers = Collections.emptyList();
        // Messaging numbers are looked up only when the contact has any numbers; otherwise the
        // list stays empty.
        if (!CollectionUtils.isNullOrEmpty(numbers)) {
            messagingNumbers = LegacyContactModelUtilsKt.getNumbersForMessaging(contact);
        }

        String number = null;
        String phoneType = null;

        if (!CollectionUtils.isNullOrEmpty(messagingNumbers)) {
            NumberModel numberModel = messagingNumbers.get(0);
            if (messagingNumbers.size() > 1) {
                // The format argument is the messaging number count minus one, e.g. 3 numbers gives 2.
                number = numberModel.getNumber() + mContext.getString(R.string.NewConversationMultipleNumbersPostfixFormat, messagingNumbers.size() - 1);
                phoneType = mContext.getString(R.string.NewConversationContactPhoneTypeMultiple);
            } else {
                number = numberModel.getNumber();
                phoneType = numberModel.getLabel();
            }
        }

        // An empty or null label hides the type view, so a recycled row never shows a stale value.
        if (!TextUtils.isEmpty(phoneType)) {
            holder.phoneType.setText(phoneType);
            holder.phoneType.setVisibility(View.VISIBLE);
        } else {
            holder.phoneType.setVisibility(View.GONE);
        }

        // No messaging number hides the number view for the same reason.
        if (!TextUtils.isEmpty(number)) {
            holder.number.setText(number);
            holder.number.setVisibility(View.VISIBLE);
        } else {
            holder.number.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    protected void fillSortKey(AbsContactsAdapter.ViewHolder viewHolder, int position) {
        ContactModel contact = getItem(position);
        String sortKeyPrefix = null;

        // With 2 favorites, 3 extensions and 1 shared contact, rows 0–1 are favorites, 2–4
        // company, 5 shared and 6 onward personal. Group headings then land on rows 0, 2, 5 and 6.
        boolean isFavorite = position < mFavoritesCount;
        boolean showSortKey = false;
        boolean isCompany = position >= mFavoritesCount && position < mFavoritesCount + mExtensionsCount;
        boolean isShared = position >= mFavoritesCount+mExtensionsCount && position < mFavoritesCount+mExtensionsCount+mSharedCount;

        // A letter heading is shown only if this row is among the positions returned for the
        // contact's sort key. Favorites never get one.
        ArrayList<Integer> positionBySortKey = findPositionsBySortKey(contact.getSortKey());
        if (!isFavorite && positionBySortKey.contains(position)) {
            showSortKey = true;
        }

        // Group headings take precedence over letter headings on a group's first row. An empty
        // group gets no heading because no row falls inside it.
        if (isFavorite && position == 0) {
            sortKeyPrefix = mContext.getString(R.string.Favorites);
        } else if (isCompany && position == mFavoritesCount) {
            sortKeyPrefix = mContext.getString(R.string.Company);
        } else if (isShared && position == mFavoritesCount+mExtensionsCount) {
            sortKeyPrefix = mContext.getString(R.string.Shared);
        } else if (!isCompany && !isFavorite && !isShared && position == mFavoritesCount+mExtensionsCount+mSharedCount) {
            sortKeyPrefix = mContext.getString(R.string.Personal);
        } else if (showSortKey) {
            sortKeyPrefix = contact.getSortKey();
        }

        if (!TextUtils.isEmpty(sortKeyPrefix)) {
            viewHolder.sortKey.setText(sortKeyPrefix);
            viewHolder.sortKey.setVisibility(View.VISIBLE);
        } else {
            viewHolder.sortKey.setVisibility(View.GONE);
        }
    }

    @Override
    protected int layoutToInflate() {
        return R.layout.layout_messaging_contact_item;
    }

    @Override
    protected boolean isItemSelected(ContactModel model) {
        // No row is ever drawn as selected in this picker.
        return false;
    }

    @Override
    protected AbsContactsAdapter.ViewHolder getViewHolder(View convertView) {
        return new ContactViewHolder(convertView);
    }

    /**
     * Extends the base holder with the phone-type label used by getView.
     */
    private static class ContactViewHolder extends AbsContactsAdapter.ViewHolder {
        public TextView phoneType;

        ContactViewHolder(View convertView) {
            super(convertView);
            phoneType = (TextView) convertView.findViewById(R.id.phone_type);
        }
    }

    @Override
    protected int getStartIndexForKeys() {
        return mFavoritesCount;
    }

    @Override
    protected Pair<String, Integer> getTopSectionKey() {
        // The favorites section key points at row 0 and exists only when there are favorites;
        // otherwise there is no top section.
        if (mFavoritesCount > 0) {
            String key = mContext.getString(R.string.new_conversation_favorites_section_key);
            return new Pair<>(key, 0);
        }
        return null;
    }
}
