/*
 * Binds a list of ContactModel items to recycled list rows, loading each contact photo into a
 * circular image through Picasso and keeping a set of selected contacts. A selected row gets a
 * highlighted background and a check icon in place of the photo. Subclasses change the row layout
 * through layoutToInflate and the holder through getViewHolder, and can hook list replacement
 * through init, which both the constructor and setData call. Callers edit the selection by
 * position. During binding the selection is matched by lookup key, while contactIsChecked and
 * currentContactsAreSelected use the set's own equality.
 */
package com.dortevik.mobile.ui.contacts;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.CircleTransform;
import com.dortevik.mobile.ui.views.UserPresenceView;
import com.dortevik.mobile.utilities.ContactExtKt;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;

abstract public class AbsContactsAdapter extends BaseAdapter {

    /**
     * Holds the row's child views, looked up once when a row is inflated; getView stores it as the
     * row tag and reads it back for recycled rows.
     */
    public static class ViewHolder {
        public TextView name;
        public TextView sortKey;
        public TextView number;
        public ImageView image;
        public UserPresenceView userPresence;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.contact_name);
            sortKey = (TextView) view.findViewById(R.id.contact_sort_key);
            number = (TextView) view.findViewById(R.id.contact_number);
            image = (ImageView) view.findViewById(R.id.contact_icon);
            userPresence = (UserPresenceView) view.findViewById(R.id.mattermost_user_presence);
        }
    }

    private List<ContactModel> mContacts;
    protected final Context mContext;
    private final CircleTransform mCircleTransform;
    /**
     * getSelectedContacts returns this very set, so callers and the adapter share and modify one
     * instance.
     */
    private HashSet<ContactModel> mSelectedContacts = new HashSet<ContactModel>();

    /**
     * init is overridable, so a subclass's init runs here, before that subclass's own constructor
     * body.
     */
    AbsContactsAdapter(Context context, List<ContactModel> contacts) {
        mContext = context;
        mCircleTransform = new CircleTransform();
        init(contacts);
    }

    protected void init(List<ContactModel> contacts) {
        mContacts = contacts;
    }

    public void setData(List<ContactModel> contacts) {
        init(contacts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return (mContacts != null) ? mContacts.size() : 0;
    }

    @Override
    public ContactModel getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the contact id, not the position.
        return mContacts.get(position).getContactId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the list attaches the row itself; passing the parent
            // still applies its layout params.
            convertView = LayoutInflater.from(mContext).inflate(layoutToInflate(), parent, false);
            holder = getViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ContactModel contact = getItem(position);
        holder.name.setText(contact.getName());
        if (isItemSelected(getItem(position))) {
            convertView.setBackgroundResource(R.color.selected_list_item);
            // Cancels any pending photo load on this recycled image view so a late photo for an
            // earlier row cannot replace the check icon.
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageResource(R.drawable.grid_check_circle);
        } else {
            convertView.setBackgroundResource(android.R.color.transparent);

            // The photo is addressed by the contact lookup key; the placeholder icon shows until
            // the load succeeds.
            final Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                    contact.getLookupKey());

            Picasso.get()
                    .load(uri)
                    .placeholder(ContactExtKt.getContactIconId(contact))
                    .transform(mCircleTransform)
                    .into(holder.image);
        }
        return convertView;
    }

    protected ViewHolder getViewHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    /**
     * Matches by lookup key and swaps the stored entry for the current object, so set-equality
     * checks against a refreshed list succeed. Example: the set holds an old model with key K,
     * setData supplies a new model with key K, and the first bind replaces the old one. Returning
     * right after editing the set matters, because continuing the for-each would make the HashSet
     * iterator throw ConcurrentModificationException.
     */
    protected boolean isItemSelected(ContactModel contact) {
        for (ContactModel selectedContact : mSelectedContacts) {
            if (contact.getLookupKey().equals(selectedContact.getLookupKey())) {
                mSelectedContacts.remove(selectedContact);
                mSelectedContacts.add(contact);
                return true;
            }
        }
        return false;
    }

    public void addSelectedContacts(int position) {
        mSelectedContacts.add(getItem(position));
    }

    public void removeSelectedContacts(int position) {
        mSelectedContacts.remove(getItem(position));
    }

    public void removeAllSelectedContacts() {
        mSelectedContacts.clear();
    }

    public HashSet<ContactModel> getSelectedContacts() {
        return mSelectedContacts;
    }

    /**
     * Uses set equality, so the row counts only if an equal object is in the set; a match by
     * lookup key alone is not enough.
     */
    public boolean contactIsChecked(int position) {
        return mSelectedContacts.contains(getItem(position));
    }

    /**
     * True only if every current item is in the set; an empty list gives true.
     */
    public boolean currentContactsAreSelected() {
        final int size = mContacts.size();
        for(int i = 0; i < size; i++) {
            if (!mSelectedContacts.contains(mContacts.get(i))) {
                return false;
            }
        }
        return true;
    }

    protected int layoutToInflate() {
        return R.layout.layout_base_contacts_item;
    }
}
