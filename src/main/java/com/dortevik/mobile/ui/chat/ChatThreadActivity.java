/*
 * Hosts the conversation thread screen: the messages fragment comes from the layout, and on a
 * fresh start the intent's channel id, display name, direct flag and notification type are handed
 * to it. Callers build the intent with newIntent, whose bundle helper leaves out null optional
 * values. The fragment calls back to set the toolbar title, to refresh after a message is sent,
 * and to close the screen when the chat is unavailable. A missing or empty channel id closes the
 * activity at once.
 */
package com.dortevik.mobile.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LifecycleKt;

import com.dortevik.android.asl.utils.ASLog;
import com.dortevik.mobile.R;
import com.dortevik.mobile.ui.BaseActivity;
import com.dortevik.mobile.ui.player.PlayerController;

/**
 * Activity that is shown to display all messages in a conversation thread
 */

public class ChatThreadActivity extends BaseActivity implements ThreadMessagesFragment.OnThreadActionListener, ThreadMessagesFragment.TitleBridge, ChatDomainErrorHandler {
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_CHANNEL_DISPLAY_NAME = "channel_display_name";
    public static final String EXTRA_IS_DIRECT_CHANNEL = "channel_is_direct";
    public static final String EXTRA_NOTIFICATION_TYPE = "notification_type";

    private ThreadMessagesFragment mMessagesListFragment;

    /**
     * Short form with no direct flag and no notification type, so the thread later reads direct as
     * false and the type as absent.
     */
    public static Intent newIntent(Context context, String channelId, String displayName) {
        return newIntent(context, channelId, displayName, null, null);
    }
    public static Intent newIntent(Context context, String channelId, String displayName, Boolean isDirect, String notificationType) {
        final Intent intent = new Intent(context, ChatThreadActivity.class);
        intent.putExtras(createChatThreadBundle(channelId, displayName, isDirect, notificationType));

        return intent;
    }
    /**
     * Only the channel id is always written; null optional arguments are left out so readers fall
     * back to their defaults.
     */
    public static Bundle createChatThreadBundle(String channelId, String displayName, Boolean isDirect, String notificationType) {
        Bundle b = new Bundle();
        // channel id should not be empty
        b.putString(EXTRA_CHANNEL_ID, channelId);

        if (displayName != null)
            b.putString(EXTRA_CHANNEL_DISPLAY_NAME, displayName);

        if (isDirect != null)
            b.putBoolean(EXTRA_IS_DIRECT_CHANNEL, isDirect);

        // just put notification type into bundle, what ever it is (or isn't)
        if (notificationType != null)
            b.putString(EXTRA_NOTIFICATION_TYPE, notificationType);
        return b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_channel);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

        // The fragment is declared in the layout, so it exists after setContentView and is not
        // added here.
        mMessagesListFragment = (ThreadMessagesFragment) getSupportFragmentManager().findFragmentById(R.id.thread_fragment_container);

        // On recreation the saved state is non-null and the intent is not applied again.
        if (savedInstanceState == null)
            setupDataFromIntent(getIntent());

        // The mini player subscription uses the lifecycle's coroutine scope, so it is cancelled
        // when the activity is destroyed.
        PlayerController.INSTANCE.subscribeToMiniPlayer(LifecycleKt.getCoroutineScope(getLifecycle()), findViewById(R.id.slidingPanel));
    }

    private void setupDataFromIntent(Intent intent) {
        String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
        if (TextUtils.isEmpty(channelId)) {
            ASLog.w("ChatThreadActivity: error: channel id is empty");
            finish();
            return;
        }
        ASLog.d("ThreadActivity: Channel ID is " + channelId);
        String notificationType = intent.getStringExtra(EXTRA_NOTIFICATION_TYPE);
        String channelDisplayName = intent.getStringExtra(EXTRA_CHANNEL_DISPLAY_NAME);
        boolean isDirectChannel = intent.getBooleanExtra(EXTRA_IS_DIRECT_CHANNEL, false);
        // The second argument is true only when a non-empty notification type came with the
        // intent; an empty string and a missing extra both give false.
        mMessagesListFragment.setArguments(notificationType, !TextUtils.isEmpty(notificationType), channelId, channelDisplayName, isDirectChannel);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void setupTitle(String title, String subtitle) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setSubtitle(subtitle);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like back; the super call still runs for every item.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMessageSent() {
        mMessagesListFragment.updateData();
    }

    @Override
    public void onChatUnavaliableError () {
        finish();
    }

}
