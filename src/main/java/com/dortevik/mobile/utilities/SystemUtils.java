/*
 * Static helpers for UI and app-level tasks: showing or hiding the soft keyboard, tinting
 * drawables, validating strings against regex patterns, opening the store page, checking for an
 * installed package, ending the process and testing whether a number is the user's own. The
 * methods keep no state of their own. The own-number check reads the current account from the
 * service manager.
 */
package com.dortevik.mobile.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dortevik.android.asl.account.managers.IAccountManager;
import com.dortevik.android.asl.managers.ServiceManager;
import com.dortevik.android.asl.models.AccountModel;
import com.dortevik.android.asl.utils.ContactUtils;
import com.dortevik.mobile.R;

import java.util.List;
import java.util.regex.Pattern;

public class SystemUtils {

	public static boolean hideKeyboard(IBinder windowToken, Context context) {
		// A null context makes both keyboard helpers return false without touching the input
		// method service.
		if (context != null) {
			InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			return inputManager.hideSoftInputFromWindow(windowToken, 0);
		}
		return false;
	}

	public static boolean showKeyboard(View view, Context context) {
		if (context != null) {
			InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Focus is requested first because showSoftInput works on the focused view.
			view.requestFocus();
			return inputManager.showSoftInput(view, 0);
		}
		return false;
	}

	public static Drawable getColorizedDrawable(Context context, int drawableResId, int colorId) {
		final int backgroundColor = ContextCompat.getColor(context, colorId);
		
		return getColorizedDrawableByColorInt(context, drawableResId, backgroundColor);
	}

	public static Drawable getColorizedDrawableByColorInt(Context context, int drawableResId, int backgroundColor) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        // mutate() gives this drawable its own state, so tinting it does not recolor other
        // drawables loaded from the same resource.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(drawable.mutate(), backgroundColor);

        return drawable;
    }

	public static boolean isValidEmail(CharSequence target) {
		return validateString(target, false, Patterns.EMAIL_ADDRESS);
	}
	
	/**
	 * Returns defaultResult for null or empty input; otherwise returns true when at least one
	 * pattern matches the whole string, and false when no patterns are given. For example,
	 * isValidEmail returns false for an empty address.
	 */
	public static boolean validateString(CharSequence target, boolean defaultResult, Pattern... patterns) {
		if (TextUtils.isEmpty(target))
			return defaultResult;
		
        boolean res = false;
        for (Pattern pattern : patterns) {
    		// The |= keeps testing every remaining pattern even after a match, and matches()
    		// requires the entire input to match, not just a substring.
    		res |= pattern.matcher(target).matches();
    	}
        
        return res;
    }

    public static void openGooglePlayDetails(Context context) {
        if (context != null) {
            String market_uri = "market://details?id=com.voxter.mobile";
            String play_uri = "https://play.google.com/store/apps/details?id=com.voxter.mobile";

            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(market_uri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Tries the market URI first and falls back to the web URL; the toast appears only if
            // neither can be opened.
            if (!com.dortevik.android.asl.utils.SystemUtils.startExternalActivity(context, intent)) {
                intent.setData(Uri.parse(play_uri));
                if (!com.dortevik.android.asl.utils.SystemUtils.startExternalActivity(context, intent)) {
                    Toast.makeText(context, R.string.ErrorNoAppsToViewMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public static boolean isOldAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        try {
            // Returns true when a package with this name is installed; NameNotFoundException is
            // the only way this method yields false.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void restartApp() {
        Runtime.getRuntime().exit(0);
    }
    
    public static boolean isOwnNumber(final String number, final List<String> storedContactNumbers) {
    	final IAccountManager accountManager = (IAccountManager) ServiceManager.getInstance().getManager("account");
        final AccountModel account = accountManager.getCurrentAccount();
        
        // A null current account skips the login comparison. The loop keeps going after a match,
        // so the result is true if the number equals the login or any stored number under
        // ContactUtils.compareNumbers. With an empty list, only the login check decides.
        boolean isOwnCell = (account != null && ContactUtils.compareNumbers(number, account.getLogin()));
        for (String storedNumber : storedContactNumbers) {
            if (ContactUtils.compareNumbers(number, storedNumber)) {
                isOwnCell = true;
            }
        }
        
        return isOwnCell;
    }
}
