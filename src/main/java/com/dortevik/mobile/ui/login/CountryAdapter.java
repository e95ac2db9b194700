/*
 * Supplies country rows to an AdapterView, using one layout for the closed view and another for
 * the drop-down list. Each row shows the localized country name, a flag looked up from the
 * country's dial plan, and a selector mark on the selected row. setData and setSelection both
 * replace state and call notifyDataSetChanged so visible rows are rebound. setData must run before
 * the view queries the adapter, because getCount, getItem and the row binding read the list
 * directly.
 */
package com.dortevik.mobile.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dortevik.android.asl.models.CountryModel;
import com.dortevik.mobile.R;
import com.dortevik.mobile.utilities.LocalizationUtils;

import java.util.ArrayList;

class CountryAdapter extends BaseAdapter {

    private static final String DROPDOWN = "dropdown";

    private static final String NON_DROPDOWN = "non_dropdown";

    private static final int INVALIDE_ID = -1;

    private final LayoutInflater mLayoutInflater;

    private int mSelectedItemColor;

    /**
     * Starts at -1, a value no position can match, so no row shows the selector until setSelection
     * is called.
     */
    private int mSelectedIndex = INVALIDE_ID;

    private ArrayList<CountryModel> mCountries;

    CountryAdapter(final Context context) {
        super();
        mLayoutInflater = LayoutInflater.from(context);
        mSelectedItemColor = ContextCompat.getColor(context, R.color.selected_menu_btn_color);
    }

    /**
     * Set countries to adapter
     *
     * @param countries current set of countries
     */
    public void setData(ArrayList<CountryModel> countries) {
        mCountries = countries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCountries.size();
    }

    @Override
    public CountryModel getItem(int i) {
        return mCountries.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so an id names a different country after setData swaps the
        // list.
        return i;
    }

    /**
     * No bounds check: an index outside the list matches no row, so every selector is hidden.
     */
    public void setSelection(int selectedIndex) {
        mSelectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public int getSelection() {
        return mSelectedIndex;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        // The tag records which layout a recycled view came from; a null view or one from the
        // other layout is re-inflated so the findViewById calls below find this layout's children.
        if (view == null || !view.getTag().toString().equals(DROPDOWN)) {
            view = mLayoutInflater.inflate(R.layout.layout_login_country_dropdown_item, viewGroup, false);
            view.setTag(DROPDOWN);
        }

        return getItemView(i, view);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null || !view.getTag().toString().equals(NON_DROPDOWN)) {
            view = mLayoutInflater.inflate(R.layout.layout_login_country_non_dropdown_item, viewGroup, false);
            view.setTag(NON_DROPDOWN);
        }

        return getItemView(i, view);
    }

    private View getItemView(int i, View view) {
        CountryModel item = mCountries.get(i);

        TextView nameTextView = (TextView) view.findViewById(R.id.country_name);
        nameTextView.setText(LocalizationUtils.getLocalizedCountryName(view.getContext(), item));

        ImageView flagView = (ImageView) view.findViewById(R.id.flag_image);
        flagView.setBackgroundResource(getFlagResId(i));

        ImageView selectorImageView = (ImageView) view.findViewById(R.id.selector);
        // Only the row whose position equals mSelectedIndex shows the selector; with selection 3,
        // row 3 is VISIBLE and every other row is GONE.
        if (i == INVALIDE_ID || i != mSelectedIndex) {
            selectorImageView.setVisibility(View.GONE);
        } else {
            selectorImageView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * The flag is found from the country's dial plan string, not from its name or position.
     */
    int getFlagResId(int i) {
        CountryModel item = mCountries.get(i);
        String dialplan = item.getDialplan();
        return LocalizationUtils.getFlagResId(dialplan);
    }
}
