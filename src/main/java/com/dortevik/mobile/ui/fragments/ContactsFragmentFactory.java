/*
 * Makes the contacts tag mapping available as its own factory class, which SelectContactsActivity
 * returns.
 */
package com.dortevik.mobile.ui.fragments;

public class ContactsFragmentFactory extends AbsContactsFragmentFactory {
}
