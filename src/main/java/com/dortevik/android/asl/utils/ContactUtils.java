/*
 * Gathers static helpers for phone numbers and contacts. The number checks strip separators and,
 * where a dialplan or region applies, read it on every call from managers fetched by key from the
 * ServiceManager singleton, so those managers must be registered first. The contact editing
 * helpers ask for contact read and write permission and launch the system contacts screen only
 * from the permission callback. The remaining helpers build extension contacts from server
 * extension data, look contacts up in a map keyed by formatted numbers, and derive sort keys and
 * avatar URIs.
 */
package com.dortevik.android.asl.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Range;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.dortevik.android.asl.contacts.domain.extension.ExtensionType;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.managers.interfaces.IConfigurationManager;
import com.dortevik.android.asl.managers.interfaces.ILocalizationManager;
import com.dortevik.android.asl.models.ContactModel;
import com.dortevik.android.asl.models.DialplanModel;
import com.dortevik.android.asl.models.NumberModel;
import com.dortevik.android.asl.models.webapi.ExtensionsModel;
import com.dortevik.android.asl.utils.AbsPhoneNumberFormatter.NumberFormat;
import com.dortevik.android.asl.utils.PermissionsChecker.OnPermissionChanged;
import com.dortevik.android.asl.utils.validationstrategy.CommonValidationStrategy;
import com.dortevik.android.asl.utils.validationstrategy.IValidationStrategy;
import com.dortevik.android.asl.utils.validationstrategy.NumberValidationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactUtils
{
	public static final int AREA_NUMBER_LENGTH = 10;
	public static final int COUNTRY_NUMBER_LENGTH = 11;
	public static final String US_INTERNATIONAL_PREFIX = "011";
    public static final String PLUS_SYMBOL = "+";

	/**
	 * A negated class that matches any character other than a digit, +, # or *, so replacing its
	 * matches keeps only those characters.
	 */
	public static final String REGEX_FOR_FORMAT_NUMBER = "[^+#*0-9]";
    public static final String REGEX_FOR_FORMAT_NUMBER_WITHOUT_PLUS = "[^#*0-9]";
    public static final String REGEX_ONLY_PHONE_NUMBER_WITH_FORMATTING_SIGNS = "[+#*0-9\\s-]";
    public static final String REGEX_NUMBER_WITH_OPTIONAL_PLUS = "\\+?\\d+";
    public static final String REGEX_FOR_ONLY_LETTERS = "[a-zA-Z]";
    /**
     * Matches strings made only of zeros, optionally led by a plus, such as "000" or "+0";
     * isAnonymousNumber treats these as anonymous.
     */
    public static final String REGEX_FOR_ZERO_NUMBER_WITH_OPTIONAL_PLUS = "\\+?[0]+";
    /**
     * Allows digits, spaces, hyphens, parentheses, # and * after an optional leading plus. With
     * String.matches the whole string must fit, so "+1 (555) 123-4567" passes but any letter
     * fails.
     */
    private static final String REGEX_FOR_FORMATTED_NUMBER_WITH_OPTIONAL_PLUS = "\\+?[#()*0-9\\s-]+";

	public static final String REGEX_FOR_ONLY_NUMBERS = "^[0-9]+$";
	public static final String REGEX_FOR_KEEP_ONLY_NUMBERS = "[^0-9]";

	public static final String US_ANONYMOUS_PREFIX = "*67";

	/**
	 * With no dialplan, isExtension accepts 3 to 5 digits and getMaxExtensionLength returns 5;
	 * that method also starts from the minimum, so it never returns less than 3.
	 */
	private static final int EXTENSION_MAX_LENGTH = 5;
	private static final int EXTENSION_MIN_LENGTH = 3;
	private static final int LOCAL_NUMBER_LENGTH = 7;

	private static final String US_EMERGENCY_NUMBER = "911";

	public static boolean isValidLookUpKey(String lookUpKey)
	{
		// A digits-only key is rejected along with null and empty, so "123" fails while "abc123"
		// passes.
		boolean isValid = lookUpKey != null && !lookUpKey.isEmpty() && !lookUpKey.matches(REGEX_FOR_ONLY_NUMBERS);
		return isValid;
	}

	/**
	 * Asks for contact read and write permission through the checker with request code 0, passing
	 * it the listener. If the checker reports the permission already granted, the listener is also
	 * called here at once with success; otherwise the outcome is left to the checker.
	 */
	public static void requestPermissions(PermissionsChecker permissionsChecker, boolean forceRequest, OnPermissionChanged onPermissionChangedListener)
	{
        String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
        final int request_read_write_contacts = 0;
		final int permissionStatus = permissionsChecker.checkSelfPermission(
				permissions,
				forceRequest,
				request_read_write_contacts,
				onPermissionChangedListener
			);

		// Without a listener nothing further runs, even when the permission is granted.
		if (onPermissionChangedListener != null)
		{
			if (permissionStatus == PackageManager.PERMISSION_GRANTED)
			{
				onPermissionChangedListener.onRequestPermissionsResult(request_read_write_contacts, permissions, true);
			}
		}
	}

	/**
	 * Opens the system editor for the contact found by id and lookup key once permission is
	 * granted. A refused permission does nothing, and a failed launch shows errorMessage as a
	 * short toast.
	 */
	public static void editContact(PermissionsChecker permissionsChecker, final Context context, final long contactId,
								   final String lookupKey, final String errorMessage)
	{
		requestPermissions(permissionsChecker, true,
				new OnPermissionChanged()
				{
					@Override
					public void onRequestPermissionsResult(int requestCode, String[] permissions,
														   boolean isSuccess)
					{
						if (!isSuccess)
						{
							return;
						}

						Intent i = new Intent(Intent.ACTION_EDIT);
						Uri contactUri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
						i.setData(contactUri);
						// Extra read by the contacts editor so it closes itself once the save
						// completes.
						i.putExtra("finishActivityOnSaveCompleted", true);
						boolean success = SystemUtils.startExternalActivity(context, i);
						if (!success)
						{
							Toast.makeText(context.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
						}
					}
				}
		);
	}

	/**
	 * Opens the system insert-or-edit screen with number prefilled, so it can be added to an
	 * existing contact or a new one. Permission and failure handling match editContact.
	 */
	public static void addToContactToExisting(PermissionsChecker permissionsChecker, final Context context, final String number, final String errorMessage)
	{
		requestPermissions(permissionsChecker, true, new OnPermissionChanged()
		{
			@Override
			public void onRequestPermissionsResult(int requestCode, String[] permissions,
												   boolean isSuccess)
			{
				if (!isSuccess)
				{
					return;
				}

				Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
				intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
				intent.putExtra("finishActivityOnSaveCompleted", true);
				boolean success = SystemUtils.startExternalActivity(context, intent);
				if (!success)
				{
					Toast.makeText(context.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Like addToContactToExisting, but it starts a new raw contact insert with number prefilled.
	 */
	public static void addToContacts(PermissionsChecker permissionsChecker, final Context context, final String number, final String errorMessage)
	{
		requestPermissions(permissionsChecker, true,
				new OnPermissionChanged()
				{
					@Override
					public void onRequestPermissionsResult(int requestCode, String[] permissions,
														   boolean isSuccess)
					{
						if (!isSuccess)
						{
							return;
						}

						Intent intent = new Intent(Intent.ACTION_INSERT);
						intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
						intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
						intent.putExtra("finishActivityOnSaveCompleted", true);
						boolean success = SystemUtils.startExternalActivity(context, intent);
						if (!success)
						{
							Toast.makeText(context.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
						}
					}
				}
		);
	}

	/**
	 * Returns false when the first number is null. Unless either number is anonymous, each one
	 * that passes isPhoneNumber is reformatted to national form first. So "+1 555 123 4567" and
	 * "(555) 123-4567" compare equal when the formatter gives both the same national form. If
	 * either number is anonymous, the raw strings are compared.
	 */
	public static boolean compareNumbers(String phoneNumber1, String phoneNumber2)
	{
		if (phoneNumber1 == null)
		{
			return false;
		}

		boolean isNumber1Anonymous = isAnonymousNumber(phoneNumber1);
		boolean isNumber2Anonymous = isAnonymousNumber(phoneNumber2);
		if (!isNumber1Anonymous && !isNumber2Anonymous)
		{
			if (ContactUtils.isPhoneNumber(phoneNumber1))
			{
				phoneNumber1 = PhoneNumberFormatter.getNumberInFormat(phoneNumber1, NumberFormat.NATIONAL);
			}
			if (ContactUtils.isPhoneNumber(phoneNumber2))
			{
				phoneNumber2 = PhoneNumberFormatter.getNumberInFormat(phoneNumber2, NumberFormat.NATIONAL);
			}
		}

		// A null second number gives false, since String.equals returns false for null.
		return phoneNumber1.equals(phoneNumber2);
	}

	/**
	 * Null or empty, one of the fixed placeholder words, or an all-zero number counts as
	 * anonymous. Only "Anonymous" is compared ignoring case.
	 */
	public static boolean isAnonymousNumber(String phoneNumber)
	{
		return TextUtils.isEmpty(phoneNumber)
				|| "Restricted".equals(phoneNumber)
				|| "Anonymous".equalsIgnoreCase(phoneNumber)
				|| "Unavailable".equals(phoneNumber)
				|| phoneNumber.matches(REGEX_FOR_ZERO_NUMBER_WITH_OPTIONAL_PLUS);
	}

	public static boolean isValidNumber(String phoneNumber)
	{
		return ContactUtils.isValidNumber(phoneNumber, false);
	}

	public static boolean isValidNumber(String number, boolean shouldBeStripped)
	{
		return ContactUtils.isValidNumber(number, shouldBeStripped, new CommonValidationStrategy()).isNumberValid();
	}

	/**
	 * Strips separators, parses the number against the configured dialplan region, and lets the
	 * strategy decide validity. With shouldBeStripped, the number also stays valid only if its
	 * national format, stripped of separators, equals the stripped input. So a number typed with a
	 * leading + and country code differs from its national form and becomes invalid.
	 */
	public static NumberValidationResult isValidNumber(String number, boolean shouldBeStripped
			, IValidationStrategy validationStrategy)
	{
		final String phoneNumber = PhoneNumberUtils.stripSeparators(number);
		// Input with nothing left after stripping is invalid, and the configuration is not read.
		if (TextUtils.isEmpty(phoneNumber))
		{
			return new NumberValidationResult(false);
		}

		final ServiceManager serviceManager = ServiceManager.getInstance();
		final IConfigurationManager configurationManager = (IConfigurationManager) serviceManager.getManager("configuration");
		String region = configurationManager.getConfiguration().getDialplan();

		final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
		// Default result, so a parse failure leaves the number invalid and is only logged.
		NumberValidationResult result = new NumberValidationResult(false);

		try
		{
			Phonenumber.PhoneNumber pn = phoneNumberUtil.parse(phoneNumber, region);
			result = validationStrategy.isNumberValidForRegion(phoneNumberUtil, pn, phoneNumber, region);
			if (result.isNumberValid() && shouldBeStripped)
			{
				String numberResult = phoneNumberUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
				numberResult = PhoneNumberUtils.stripSeparators(numberResult);

				if (TextUtils.isEmpty(numberResult) == false && numberResult.equals(phoneNumber))
				{
					result.setIsNumberValid(true);
				}
				else
				{
					result.setIsNumberValid(false);
				}
			}
		}
		catch (NumberParseException e)
		{
			ASLog.e("NumberParseException was thrown: " + e);
		}

		return result;
	}

	/**
	 * Compares the separator-free number for exact string equality, so "9-1-1" becomes "911" and
	 * matches, but "0911" does not.
	 */
	public static boolean isEmergencyNumber(String remoteNumber)
	{
		if (TextUtils.isEmpty(remoteNumber))
		{
			return false;
		}

		final String number = PhoneNumberUtils.stripSeparators(remoteNumber);
		if (TextUtils.isEmpty(number))
		{
			return false;
		}

		ServiceManager serviceManager = ServiceManager.getInstance();
		ILocalizationManager localizationManager = (ILocalizationManager) serviceManager.getManager("localization");
		DialplanModel dialplanModel = localizationManager.getCurrentDialplan();
		if (dialplanModel != null)
		{
			final List<String> emergencyNumbers = dialplanModel.getEmergencyNumbers();
			for (String emergencyNumber : emergencyNumbers)
			{
				if (emergencyNumber.equals(number))
				{
					return true;
				}
			}

			// With a dialplan loaded the US fallback is not used, so 911 counts only if the
			// dialplan lists it.
			return false;
		}
		else
		{
			// No dialplan loaded: fall back to the US emergency number
			return US_EMERGENCY_NUMBER.equals(number);
		}
	}

	/**
	 * Returns true on the first entry that contains phoneNumber as a substring, not only on exact
	 * matches, so "1234" is found in "5551234". PHONE entries compare separator-free forms and
	 * skip an empty query. Other types compare raw strings, where an empty phoneNumber matches any
	 * entry.
	 */
	public static boolean containsNumber(List<NumberModel> numbers, String phoneNumber)
	{
		for (NumberModel numberModel : numbers)
		{
			String number = numberModel.getNumber();
			String strippedNumber = PhoneNumberUtils.stripSeparators(number);
			String strippedPhoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber);

			// Type 0 is a regular phone number, compared without separators
			if (numberModel.getType() == NumberModel.PHONE)
			{
				if (!TextUtils.isEmpty(strippedPhoneNumber))
				{
					if (strippedNumber.contains(strippedPhoneNumber))
					{
						return true;
					}
				}
			}
			else
			{
				if (number.contains(phoneNumber))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Only all-digit, non-emergency numbers qualify. With a dialplan, the numeric value must fall
	 * in one of its extension ranges; Range.contains includes both ends, so 100 is in [100, 199].
	 * Otherwise the length rule below applies.
	 */
	public static boolean isExtension(String remoteNumber)
	{
		if (TextUtils.isEmpty(remoteNumber)
			|| isEmergencyNumber(remoteNumber)
			|| !remoteNumber.matches(REGEX_FOR_ONLY_NUMBERS)
		)
		{
			return false;
		}

		long number = 0;
		try
		{
			// Digit strings too long for a long, such as twenty nines, throw here and are reported
			// as not an extension.
			number = Long.valueOf(remoteNumber);
		}
		catch (NumberFormatException ex)
		{
			ASLog.e("Invalid remote number " + remoteNumber, ex);
			return false;
		}

		ServiceManager serviceManager = ServiceManager.getInstance();
		ILocalizationManager localizationManager = (ILocalizationManager) serviceManager.getManager("localization");
		DialplanModel dialplanModel = localizationManager.getCurrentDialplan();
		if (dialplanModel != null)
		{
			// A dialplan with an empty range list makes every number a non-extension.
			final List<Range<Long>> extensionRanges = dialplanModel.getExtensionRanges();
			for (Range<Long> range: extensionRanges)
			{
				if (range.contains(number))
				{
					return true;
				}
			}
			return false;
		}
		else
		{
			// No dialplan loaded: decide by length only
			final int length = remoteNumber.length();
			return length >= EXTENSION_MIN_LENGTH && length <= EXTENSION_MAX_LENGTH;
		}
	}

    public static boolean isPhoneNumber(String phoneNumber)
    {
        // Null is not a phone number, and the whole string must fit the formatted-number pattern.
        return phoneNumber != null && (phoneNumber.matches(REGEX_FOR_FORMATTED_NUMBER_WITH_OPTIONAL_PLUS));
    }

	public static boolean isContactShared(ContactModel contact)
	{
		List<NumberModel> numbers = contact != null ? contact.getNumbers() : null;
		if (numbers != null && !numbers.isEmpty())
		{
			for (NumberModel number : numbers)
			{
				// Type 4 marks a shared contact number
				if (number.getType() == NumberModel.SHARED)
				{
					return true;
				}
			}
		}

		return false;
	}

	public static boolean isContactExtension(ContactModel contact)
	{
		// Only the first number's type is checked, so a contact counts as an extension when its
		// list starts with an extension entry, as the builders below produce.
		ArrayList<NumberModel> numbers = contact != null ? contact.getNumbers() : null;
		// Type 2 marks an extension number
		return !CollectionUtils.isNullOrEmpty(numbers) && numbers.get(0).getType() == NumberModel.EXTENSION;
	}

	//Returns not a fixed value, but a probable max value based on dialplan extension ranges.
	public static int getMaxExtensionLength(final Context context)
	{
        final ServiceManager serviceManager = ServiceManager.getInstance();
        final ILocalizationManager localizationManager = (ILocalizationManager) serviceManager.getManager("localization");
        final DialplanModel currentDialplan = localizationManager.getCurrentDialplan();
        if (currentDialplan == null)
        {
            return EXTENSION_MAX_LENGTH;
        }

        // Takes the widest upper bound by digit count: a range up to 99999 gives 5, while ranges
        // whose upper bounds are all under three digits still give 3.
        int maxLength = EXTENSION_MIN_LENGTH;
        for (Range<Long> range : currentDialplan.getExtensionRanges())
        {
            final int length = range.getUpper().toString().length();
            if (length > maxLength)
            {
                maxLength = length;
            }
        }

        return maxLength;
	}

	/**
	 * Builds one contact whose first number is the extension, labelled "Extension", followed by
	 * one DID entry per phone number; each entry carries the same parsed extension type. Name and
	 * avatar URL come from the extension, and a null phone list yields just the extension entry.
	 */
	public static ContactModel createExtensionContact(ExtensionsModel.Extension extensionItem)
	{
		ContactModel contact = new ContactModel();
		List<String> extensionPhones = extensionItem.getPhoneNumbers();
		int phonesCount = extensionPhones != null ? extensionPhones.size() : 0;
		// Capacity is one per phone plus one for the extension entry.
		ArrayList<NumberModel> extensionNumbers =
				new ArrayList<>(phonesCount + 1);

		//Add main extension
		NumberModel number = new NumberModel();
		number.setNumber(extensionItem.getNumber());
		number.setType(NumberModel.EXTENSION);
		number.setLabel("Extension");
		number.setExtensionType(ExtensionType.Companion.parse(extensionItem.getType()));
		extensionNumbers.add(number);
		if(phonesCount > 0)
		{
			for (String num : extensionPhones)
			{
				NumberModel modelNumber = new NumberModel();
				modelNumber.setNumber(num);
				modelNumber.setType(NumberModel.DID);
				modelNumber.setExtensionType(ExtensionType.Companion.parse(extensionItem.getType()));
				extensionNumbers.add(modelNumber);
			}
		}

		contact.setName(extensionItem.getName());
		contact.setExtensionAvatarUrl(extensionItem.getAvatarUrl());
		contact.setNumbers(extensionNumbers);
		return contact;
	}

	/**
	 * With phoneNumber given, returns a single contact pairing the extension with it. Otherwise it
	 * returns one contact for each non-empty phone of the extension. A null extension, or no
	 * usable phones, gives an empty list.
	 */
	public static ArrayList<ContactModel> createExtensionContacts(final ExtensionsModel.Extension extension, final String phoneNumber)
	{
		final ArrayList<ContactModel> contacts = new ArrayList<>();

		if (extension == null)
		{
			return contacts;
		}

		if (TextUtils.isEmpty(phoneNumber))
		{
			List<String> phoneNumbers = extension.getPhoneNumbers();
			if (!CollectionUtils.isNullOrEmpty(phoneNumbers))
			{
				for (final String phone : phoneNumbers)
				{
					if (TextUtils.isEmpty(phone))
					{
						continue;
					}

					final ContactModel extensionContact = createExtensionContact(extension, phone);
					contacts.add(extensionContact);
				}
			}
		}
		else
		{
			final ContactModel extensionContact = createExtensionContact(extension, phoneNumber);
			contacts.add(extensionContact);
		}

		return contacts;
	}

	/**
	 * Pairs the extension with a single DID phone; unlike the public builder it sets no avatar
	 * URL.
	 */
	private static ContactModel createExtensionContact(final ExtensionsModel.Extension extensionItem, String phone)
	{
		ContactModel contact = new ContactModel();
		contact.setName(extensionItem.getName());

		ArrayList<NumberModel> extensionNumbers = new ArrayList<>(2);

		//Add main extension
		NumberModel extension = new NumberModel();
		extension.setNumber(extensionItem.getNumber());
		extension.setType(NumberModel.EXTENSION);
		extension.setLabel("Extension");
		extension.setExtensionType(ExtensionType.Companion.parse(extensionItem.getType()));
		extensionNumbers.add(extension);

		//Add extension phone number
		NumberModel number = new NumberModel();
		number.setNumber(phone);
		number.setType(NumberModel.DID);
		number.setExtensionType(ExtensionType.Companion.parse(extensionItem.getType()));
		extensionNumbers.add(number);

		contact.setNumbers(extensionNumbers);
		return contact;
	}

	/**
	 * Tries the national, country, country-with-plus and full forms of the number as map keys in
	 * that order and returns the first hit, or null when none match. The map must be keyed by
	 * those same formatted strings.
	 */
	public static ContactModel findContactByNumber(final String number, final Map<String, ContactModel> indexedContacts)
	{
		final FormattedNumber formattedNumbers = PhoneNumberFormatter.getFormattedNumbers(number);
		ContactModel contact = indexedContacts.get(formattedNumbers.getNationalNumber());
		if (contact != null)
		{
			return contact;
		}

		contact = indexedContacts.get(formattedNumbers.getCountryNumber());
		if (contact != null)
		{
			return contact;
		}

		contact = indexedContacts.get(formattedNumbers.getCountryNumberWithPlus());
		if (contact != null)
		{
			return contact;
		}

		return indexedContacts.get(formattedNumbers.getFullNumber());
	}

	/**
	 * Compiles the pattern on each call and uses find, so it is true when any part of the string
	 * matches; for example "[a-zA-Z]" matches "12a3".
	 */
	public static boolean matches(String pattern, String string)
	{
		Pattern pt = Pattern.compile(pattern);
		Matcher match = pt.matcher(string);
		return match.find();
	}

	public static boolean isUsaOrCanadaRegion(String region)
	{
	    return "US".equals(region) || "CA".equals(region);
	}

	/**
	 * Returns the upper-cased first character when it is a letter, else "#", including for null or
	 * empty names. So "bob" sorts under "B" and "2pac" under "#".
	 */
	public static String getSortKey(String name)
	{
		if (!TextUtils.isEmpty(name))
		{
			char firstChar = name.charAt(0);
			if (Character.isLetter(firstChar))
			{
				return String.valueOf(firstChar).toUpperCase();
			}
		}

		return "#";
	}

	/**
	 * Prefers the device contact via its lookup key. A digits-only or empty key falls through to
	 * the server avatar URL, and null is returned when neither exists.
	 */
	public static Uri getAvatarUri(ContactModel contact)
	{
		if (contact == null)
		{
			return null;
		}

		if (isValidLookUpKey(contact.getLookupKey()))
		{
			return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
					contact.getLookupKey());
		}

		if (!TextUtils.isEmpty(contact.getExtensionAvatarUrl()))
		{
			return Uri.parse(contact.getExtensionAvatarUrl());
		}

		return null;
	}
}
