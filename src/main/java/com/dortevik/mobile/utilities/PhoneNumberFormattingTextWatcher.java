package com.dortevik.mobile.utilities;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.dortevik.android.asl.utils.PhoneNumberFormatter;

import java.util.Locale;

/**
 * This class provides functionality for incremental phone number formatting,
 * with the possibility of changing the length of the string
 * in afterTextChanged method.
 */
public class PhoneNumberFormattingTextWatcher implements TextWatcher {
	/**
	 * Used to count the dialed length: digits only, or digits plus * # +.
	 */
	private static final String PATTERN_NON_DIGIT = "[^0-9]";
	private static final String PATTERN_NON_DIALABLE = "[^0-9*#+]";
	/**
	 * Removes the spaces, parentheses and hyphens the formatter inserts, before the short-input
	 * check.
	 */
	private static final String PATTERN_SPECIAL_CHARS = "[\\s)(-]";
	// The character number to input before we start trying to format the
	// entered string.
	private static final int NUM_INPUTTED_CHARS_BEFORE_FORMATTING = 5;
	/**
	 * Both constructors overwrite this value.
	 */
	private String mCountryCode = Locale.US.getCountry();
	/**
	 * Maximum length of the dialed number; longer input is cropped.
	 * Null means no limit.
	 */
	private Integer mLimit;
	private boolean mIsOnlyDigits;
	/**
	 * Stateful. It is cleared before each full reformat so that earlier input does not leak in.
	 */
	private AsYouTypeFormatter mFormatter;
	/**
	 * Each s.replace() re-enters afterTextChanged. This flag makes those nested calls return
	 * immediately.
	 */
	private boolean mSelfChange = false;

	/**
	 * Creates a PhoneNumberFormattingTextWatcher for the given country.
	 */
	public PhoneNumberFormattingTextWatcher(String countryCode) {
		if (countryCode == null) {
			throw new IllegalArgumentException();
		}
		mCountryCode = countryCode;
		mFormatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(mCountryCode);
	}

	public PhoneNumberFormattingTextWatcher(String countryCode, int limit, boolean onlyDigits) {
		this(countryCode);
		// A limit of zero or less leaves mLimit null, which means no limit.
		if (limit > 0) {
			mLimit = limit;
		}
		mIsOnlyDigits = onlyDigits;
	}

	public void setCountryCode(String countryCode) {
		if (countryCode == null) {
			throw new IllegalArgumentException();
		}
		mCountryCode = countryCode;
		mFormatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(mCountryCode);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	/**
	 * This method provides mechanism of phone number formatting
	 */
	public synchronized void afterTextChanged(Editable s) {
		if (mSelfChange) {
			return;
		}

		// Runs before mSelfChange is set, so the replace re-enters this method, which then formats
		// the cropped text. Example: with limit 10, "(555) 123-45678" dials as "55512345678" (11
		// chars) and is replaced by "5551234567".
		if (mLimit != null) {
			String formatted = getDialedNumber(s.toString());
			if (formatted.length() > mLimit) {
				String newString = formatted.substring(0, mLimit);
				s.replace(0, s.length(), newString, 0, newString.length());
				return;
			}
		}

		mSelfChange = true;
		String username = s.toString();
		username = username.replaceAll(PATTERN_SPECIAL_CHARS, "");

		// Up to five characters are shown without formatting once spaces, parentheses and hyphens
		// are stripped.
		if (username.length() <= NUM_INPUTTED_CHARS_BEFORE_FORMATTING) {
			mFormatter.clear();
			s.replace(0, s.length(), username, 0, username.length());

		} else {
			// A null result means no valid characters, and the field is cleared.
			String formatted = reformat(s, Selection.getSelectionEnd(s));
			if (formatted != null) {
				int rememberedPos = mFormatter.getRememberedPosition();
				s.replace(0, s.length(), formatted, 0, formatted.length());
				// Put the cursor to the position after inputting the formatted
				// digit.
				if (formatted.equals(s.toString())) {
					Selection.setSelection(s, rememberedPos);
				}

				PhoneNumberFormatter.formatCountrySpecific(s, mCountryCode);

			} else {
				s.clear();
			}
		}

		mSelfChange = false;
	}

	private String getDialedNumber(String formattedNumber) {
		String fullNumber = formattedNumber.replaceAll(mIsOnlyDigits ? PATTERN_NON_DIGIT : PATTERN_NON_DIALABLE, "");
		return fullNumber;
	}

	private boolean isValidChar(char c) {
		return mIsOnlyDigits ? PhoneNumberUtils.isISODigit(c) : PhoneNumberUtils.isReallyDialable(c);
	}

	/**
	 * @param source
	 *            Text to be formatted
	 * @param start
	 *            Current cursor position
	 * @return formatted text, or null if it contains no valid characters
	 */
	private String reformat(CharSequence source, int start) {
		// Index of the character just before the cursor. A selection end of -1 gives -2, so no
		// position is remembered.
		int cursor = start - 1;
		String formatted = null;
		mFormatter.clear();
		char nextChar = 0;
		int len = source.length();
		boolean rememberPos = false;
		// Input lags one valid character behind the scan. This lets the last valid character at or
		// before the cursor be fed with inputDigitAndRememberPosition.
		for (int i = 0; i < len; i++) {
			char castedSymbol = source.charAt(i);
			if (isValidChar(castedSymbol)) {
				if (nextChar != 0) {
					formatted = getFormattedNumber(nextChar, rememberPos);
					rememberPos = false;
				}

				nextChar = castedSymbol;
			}
			if (i == cursor) {
				rememberPos = true;
			}
		}
		// Feeds the final pending character. With no valid characters, formatted stays null.
		if (nextChar != 0) {
			formatted = getFormattedNumber(nextChar, rememberPos);
		}

		return formatted;
	}

	/**
	 * Uses the formatter to input the next character, remembering the cursor
	 * position if requested.
	 *
	 * @param nextChar
	 *            Character to input
	 * @param rememberPos
	 *            Whether the cursor position should be remembered
	 * @return the formatted text so far
	 */
	private String getFormattedNumber(char nextChar, boolean rememberPos) {
		return rememberPos ? mFormatter.inputDigitAndRememberPosition(nextChar) : mFormatter.inputDigit(nextChar);
	}
}
