/*
 * Gathers helpers that need a Context: snackbars, the form body that every ApiTask posts, a
 * connectivity check, short count text, a rounded background, the sign-in dialog, a window flag
 * and the ad banner. Only performAction uses the listener, and it passes its arguments through
 * unchanged. That is why SearchGIFActivity, which never calls it, can pass null.
 */
package com.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ads.AdBannerView;
import com.google.android.material.snackbar.Snackbar;
import com.interfaces.GifActionListener;
import com.signin.SignInClient;
import com.veltalio.R;

import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Helpers that the screens share: messages, API requests, the network state, counts, the login
 * prompt, the window and the ad banner. performAction hands an action on to the listener.
 */
public class UiHelper {

    private final Context context;
    private final GifActionListener listener;

    public UiHelper(Context context, GifActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Snackbar starts from this view when it looks for a parent layout to show in.
     */
    public void showMessage(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * A form body for the API: the method's name, the page and each argument under its own name.
     */
    public RequestBody buildRequest(String method, int page, String deviceId, String categoryId, String searchText, String report,
                                    String gifId, String rate, String userName, String email, String password, String phone,
                                    String sessionId, String type) {
        // All fourteen fields are sent on every request, so arguments that a method ignores are
        // passed as "", as SearchGIFActivity does for everything except the method, page, search
        // text and type.
        return new FormBody.Builder()
                .add("method_name", method)
                .add("page", String.valueOf(page))
                .add("device_id", deviceId)
                .add("cat_id", categoryId)
                .add("search_text", searchText)
                .add("report", report)
                .add("gif_id", gifId)
                .add("rate", rate)
                .add("user_name", userName)
                .add("email", email)
                .add("password", password)
                .add("phone", phone)
                .add("session_id", sessionId)
                .add("type", type)
                .build();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no network at all, which the first check
        // covers; the tests clear it to act offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 999 stays "999", 1234 gives "1.2K", 2500000 gives "2.5M".
     */
    public String formatCount(double count) {
        // Below 1000 the fraction is dropped, so 999.9 gives "999".
        if (count < 1000)
        {
            return String.valueOf((long) count);
        }
        if (count < 1000000)
        {
            // Locale.US keeps a dot as the decimal point in any device language. One decimal is
            // rounded, so 1234 / 1000 = 1.234 gives "1.2K", and 999999 stays in this branch and
            // gives "1000.0K".
            return String.format(Locale.US, "%.1fK", count / 1000);
        }
        // There is no unit above M, so 3000000000 gives "3000.0M".
        return String.format(Locale.US, "%.1fM", count / 1000000);
    }

    public GradientDrawable createRoundedBackground(int colour) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(colour);
        // 8 dp converted to pixels: on a display density of 2 the radius is 16 px.
        background.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        return background;
    }

    /**
     * Offers to sign in; signing in keeps the session in AppData and marks the user online.
     */
    public void showLoginPrompt() {
        new AlertDialog.Builder(context)
                .setMessage(R.string.login_needed)
                .setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on the main thread inside the click. The session is stored before
                        // isOnline becomes true, so anything that waits for isOnline, as the
                        // report test does, already finds the session set.
                        AppData.sessionInfo = new SessionInfo(SignInClient.signIn());
                        AppData.isOnline = true;
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Lets the window draw the system bars' backgrounds, which a status-bar colour needs.
     */
    public void setupWindow(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public void loadAdView(LinearLayout adViewLayout) {
        // Each call adds one more banner, and the layout is not cleared first.
        adViewLayout.addView(new AdBannerView(context));
    }

    public void performAction(int position, String action) {
        listener.onAction(position, action);
    }
}
