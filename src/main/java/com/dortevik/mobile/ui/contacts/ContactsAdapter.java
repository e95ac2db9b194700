/*
 * Adds sort-key section labels and fast-scroll indexing on top of the base contacts adapter. Each
 * time the list is set, updateSortKeys builds an ordered list of (sort key, starting position)
 * pairs, and a pair's index is its section number. getView shows the key label only on rows whose
 * position starts a recorded run. The SectionIndexer methods map sections and positions through
 * the same list. Subclasses can put a section first with getTopSectionKey and keep leading items
 * out of the keys with getStartIndexForKeys.
 */
package com.dortevik.mobile.ui.contacts;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.mobile.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ContactsAdapter extends AbsContactsAdapter implements SectionIndexer {

    private ArrayList<Pair<String, Integer>> mSortKeysList;

    public ContactsAdapter(Context context, List<ContactModel> contacts) {
        super(context, contacts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) view.getTag();
        fillSortKey(holder, position);
        return view;
    }

    @Override
    protected void init(List<ContactModel> contacts) {
        super.init(contacts);
        // The keys are rebuilt on every init, including the call from the super constructor, so
        // they exist before the first getView.
        updateSortKeys(contacts);
    }

    /**
     * A key can have several recorded positions when it recurs in separate runs; the label appears
     * at each of them.
     */
    protected void fillSortKey(ViewHolder holder, int position) {
        String sortKey = getItem(position).getSortKey();
        ArrayList<Integer> positionsList = findPositionsBySortKey(sortKey);
        if (positionsList.contains(position)) {
            holder.sortKey.setText(sortKey);
            holder.sortKey.setVisibility(View.VISIBLE);
        } else {
            holder.sortKey.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Linear scan that collects the positions of every pair whose key equals key.
     */
    protected ArrayList<Integer> findPositionsBySortKey(String key) {
        int size = mSortKeysList.size();
        ArrayList<Integer> list = new ArrayList<Integer>();
        for(int i=0;i<size; i++){
            Pair<String, Integer> pair = mSortKeysList.get(i);
            if (pair.first.equals(key)) {
                list.add(pair.second);
            }
        }
        return list;
    }

    private void updateSortKeys(List<ContactModel> contacts) {
        mSortKeysList = new ArrayList<Pair<String, Integer>>();

        // A top section is added before any contact key, so it becomes section 0.
        Pair<String, Integer> topSectionKey = getTopSectionKey();
        if (topSectionKey != null) {
            mSortKeysList.add(topSectionKey);
        }

        HashSet<String> set = new HashSet<>();
        String previousKey = null;
        int contactsSize = contacts.size();
        int start = getStartIndexForKeys();
        // Example: keys A, A, B from index 0 give pairs (A,0) and (B,2).
        for(int i = start; i < contactsSize; i++) {
            final String sortKey = contacts.get(i)
                    .getSortKey();

            if (!set.contains(sortKey)) {
                set.add(sortKey);
                mSortKeysList.add(new Pair<String, Integer>(sortKey, i));
            } else {
                // only contiguous set of items with same sort key considered
                if (!sortKey.equals(previousKey)) {
                    // A key seen earlier that reappears after a different key clears the seen set,
                    // so later keys can start new pairs.
                    set = new HashSet<>();
                }
            }
            previousKey = sortKey;

        }
    }

    /**
     * Returns the first section with this key and falls back to section 0 when no pair matches.
     */
    private int findSectionBySortKey(String sortKey) {
        int size = mSortKeysList.size();
        for(int i = 0; i < size; i++) {
            Pair<String, Integer> sortKeysPair = mSortKeysList.get(i);
            if (sortKeysPair.first.equals(sortKey)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        int size = mSortKeysList.size();
        String[] sections = new String[size];
        for(int i = 0; i < size; i++) {
            sections[i] = mSortKeysList.get(i).first;
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        int sectionsSize = mSortKeysList.size();
        // A section past the end is clamped to the last one; with 5 sections, section 7 maps to
        // section 4.
        if (section >= sectionsSize) {
            section = sectionsSize - 1;
        }
        int result = mSortKeysList.get(section).second;
        return result;
    }

    @Override
    public int getSectionForPosition(int position) {
        int contactsSize = getCount();
        // Clamps a position past the end to the last row before reading its key.
        if (position >= contactsSize) {
            position = contactsSize - 1;
        }

        ContactModel contact = getItem(position);
        String sortKey = contact.getSortKey();
        return findSectionBySortKey(sortKey);
    }

    protected int getStartIndexForKeys() {
        return 0;
    }

    protected Pair<String, Integer> getTopSectionKey() {
        return null;
    }

    @Override
    protected int layoutToInflate() {
        return R.layout.layout_contacts_item;
    }
}
