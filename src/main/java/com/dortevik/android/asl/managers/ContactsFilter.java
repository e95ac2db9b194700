/*
 * Filters a map of contacts against filter conditions and an optional text query, returning the
 * matches in the order the map's values iterate. process picks one rule from the withDuplicates
 * flag. The single rule adds each matching contact once; the duplicate rule tests each number on
 * its own and adds one single-number entry per matching number. Both rules share one check. It
 * first drops contacts with no numbers unless organizations or emails are allowed. When text
 * filtering is on, it then accepts a number match or a case-insensitive substring match on
 * organization or name.
 */
package com.dortevik.android.asl.managers;

import android.text.TextUtils;

import com.dortevik.android.asl.managers.interfaces.ICommonContactsManager;
import com.dortevik.android.asl.models.ContactIdentifier;
import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.models.NumberModel;
import com.dortevik.android.asl.utils.ContactUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class ContactsFilter {

    /**
     * Holds the matching logic shared by both rules; subclasses only decide how many entries a
     * contact contributes to the result.
     */
    private abstract static class AdjunctionRule {

        abstract void addIfNeeded(ContactModel contact, ICommonContactsManager.FilterConditions filterConditions,
                                  String filterNumber, String phoneNumberForSearch,
                                  boolean filterByTextQuery, ArrayList<ContactModel> result);

        /**
         * Example: with no numbers and both withOrganizations and withEmails false, a contact is
         * rejected even if its name matches the query. With no numbers and withOrganizations true,
         * it is accepted outright when filterByTextQuery is false.
         */
        boolean isContactMatchConditions(
                List<NumberModel> numbers,
                String organization,
                String rawName,
                ICommonContactsManager.FilterConditions conditions,
                String filterNumber,
                String filterNumberClean,
                boolean filterByTextQuery) {
            if (numbers.isEmpty()
                    && !conditions.withOrganizations()
                    && !conditions.withEmails()) {
                return false;
            }
            if (!filterByTextQuery) {
                return true;
            }
            // Both text helpers run the same case-insensitive substring test on their first
            // argument, so this matches if the query occurs in either the organization or the
            // name.
            return isContainsNumber(numbers, filterNumber, filterNumberClean)
                    || isContainsName(organization, filterNumber)
                    || isContainsOrganization(rawName, filterNumber);
        }

        /**
         * The primary number is always tried; the alternate is tried only when non-empty, so an
         * empty alternate never matches on its own.
         */
        boolean isContainsNumber(
                List<NumberModel> numbers, String numberLast10, String numberLast7) {
            return ContactUtils.containsNumber(numbers, numberLast10)
                    || !TextUtils.isEmpty(numberLast7)
                    && ContactUtils.containsNumber(numbers, numberLast7);
        }

        /**
         * An empty query matches any non-empty field. A null query throws when the field is
         * non-empty, so callers must pass a string whenever text filtering is on.
         */
        boolean isContainsName(String organization, String filterNumber) {
            return !TextUtils.isEmpty(organization)
                    && organization.toLowerCase().contains(filterNumber.toLowerCase());
        }

        boolean isContainsOrganization(String rawName, String filterNumber) {
            return !TextUtils.isEmpty(rawName)
                    && rawName.toLowerCase().contains(filterNumber.toLowerCase());
        }
    }

    /**
     * Adds the original contact object, once, with all its numbers.
     */
    private static class SingleAdjunctionRule extends AdjunctionRule {

        void addIfNeeded(ContactModel contact, ICommonContactsManager.FilterConditions filterConditions,
                         String filterNumber, String phoneNumberForSearch,
                         boolean filterByTextQuery, ArrayList<ContactModel> result) {
            if (isContactMatchConditions(
                    contact.getNumbers(),
                    contact.getOrganization(),
                    contact.getName(),
                    filterConditions,
                    filterNumber,
                    phoneNumberForSearch,
                    filterByTextQuery)) {
                result.add(contact);
            }
        }
    }

    /**
     * Because each number is tested alone, a contact with no numbers adds nothing here, even when
     * organizations or emails are allowed. Example: a contact with three numbers whose name
     * matches the query yields three entries, one per number.
     */
    private static class DuplicateAdjunctionRule extends AdjunctionRule {

        void addIfNeeded(ContactModel contact, ICommonContactsManager.FilterConditions filterConditions,
                         String filterNumber, String phoneNumberForSearch,
                         boolean filterByTextQuery, ArrayList<ContactModel> result) {
            for (NumberModel number : contact.getNumbers()) {
                if (isContactMatchConditions(
                        Collections.singletonList(number),
                        contact.getOrganization(),
                        contact.getName(),
                        filterConditions,
                        filterNumber,
                        phoneNumberForSearch,
                        filterByTextQuery)) {
                    // Each entry is built from the contact and this one number.
                    ContactModel contactWithOnePhone = new ContactModel(contact, number);
                    result.add(contactWithOnePhone);
                }
            }
        }
    }

    /**
     * A new rule object is created for each process call.
     */
    private static class AdjunctionFactory {
        static AdjunctionRule create(boolean duplicate) {
            return duplicate ? new DuplicateAdjunctionRule() : new SingleAdjunctionRule();
        }
    }

    /**
     * filterAltNumber is the alternate number used in the number match. With filterByTextQuery
     * false, only the no-numbers gate decides membership and filterNumber is never read.
     */
    static ArrayList<ContactModel> process(Map<ContactIdentifier, ContactModel> contacts,
                                           ICommonContactsManager.FilterConditions filterConditions,
                                           String filterNumber,
                                           String filterAltNumber,
                                           boolean filterByTextQuery) {
        final ArrayList<ContactModel> filtered = new ArrayList<>();
        final AdjunctionRule duplicateRule =
                AdjunctionFactory.create(filterConditions.withDuplicates());
        for (final ContactModel contact : contacts.values()) {
            duplicateRule.addIfNeeded(contact, filterConditions, filterNumber, filterAltNumber,
                    filterByTextQuery, filtered);
        }
        return filtered;
    }
}
