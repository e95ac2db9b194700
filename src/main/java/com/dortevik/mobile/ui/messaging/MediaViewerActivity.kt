/*
 * Shows the fetched attachment in views built in code rather than from a layout. handleIntent
 * reads the request, resets per-item state and asks the messaging manager for the full file. The
 * result is posted to the main thread, dropped if it belongs to an older request, and passed to
 * showMedia or showLoadError. showMedia stores the uri that shareMedia later sends, so sharing
 * does nothing until a load succeeds. A new intent repeats the whole path for the next item on the
 * same screen.
 */
package com.dortevik.mobile.ui.messaging

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.Toast
import android.widget.VideoView
import com.dortevik.android.asl.managers.GetMediaCallback
import com.dortevik.android.asl.managers.ServiceManager
import com.dortevik.android.asl.managers.interfaces.IMessagingManager
import com.dortevik.android.asl.multimedia.web.errors.WebError
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.ui.messaging.multimedia.MediaItemType
import com.squareup.picasso.Picasso

/**
 * Shows one message attachment full screen: a picture, or a video with playback controls. The
 * file is fetched through the messaging manager by its media id, given in the
 * [EXTRA_MEDIA_BUNDLE] with the sender's name as the title. The share action sends the file to
 * another app unless the bundle hides it.
 */
class MediaViewerActivity : BaseActivity() {

    private lateinit var imageView: ImageView
    private lateinit var videoView: VideoView
    private lateinit var progressBar: ProgressBar

    /**
     * Callback results are posted here so that views are only touched on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var mediaItemType = MediaItemType.MEDIA_TYPE_IMAGE
    /**
     * The id of the latest request; results whose id differs from it come from an earlier intent
     * and are ignored.
     */
    private var mediaId: String? = null
    /**
     * Set only after a successful load and cleared on each new intent, so share never sends the
     * previous item.
     */
    private var mediaUri: Uri? = null
    private var isShareHidden = false

    /**
     * Looked up from the service manager on every read, not kept.
     */
    private val messagingManager: IMessagingManager
        get() = ServiceManager.getInstance().getManager("messaging_manager") as IMessagingManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val container = FrameLayout(this)
        imageView = ImageView(this).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
        videoView = VideoView(this).apply { visibility = View.GONE }
        progressBar = ProgressBar(this).apply { isIndeterminate = true }
        container.addView(imageView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        container.addView(videoView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Added last so the spinner draws above both the image and the video.
        container.addView(progressBar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setContentView(container)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored so that later reads of intent return this request rather than the one that
        // launched the screen.
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (!isShareHidden) {
            // Built each time the menu is created; handleIntent invalidates the menu so a changed
            // hide flag takes effect.
            menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.Share)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            MENU_SHARE -> {
                shareMedia()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStop() {
        if (videoView.isPlaying) {
            // Playback pauses when the screen is no longer visible and is not resumed by this
            // class.
            videoView.pause()
        }
        super.onStop()
    }

    private fun handleIntent(intent: Intent) {
        val bundle = intent.getBundleExtra(EXTRA_MEDIA_BUNDLE)
        val id = bundle?.getString(EXTRA_MEDIA_ID)
        // A missing bundle or an empty id closes the screen at once.
        if (id.isNullOrEmpty()) {
            finish()
            return
        }
        mediaId = id
        mediaUri = null
        isShareHidden = bundle.getBoolean(EXTRA_HIDE_SHARE_BUTTON, false)
        // The type is an ordinal read from the intent itself, not from the bundle. Any
        // out-of-range value falls back to an image: a missing extra gives -1, getOrNull returns
        // null, and the type becomes MEDIA_TYPE_IMAGE.
        mediaItemType = MediaItemType.values().getOrNull(intent.getIntExtra(EXTRA_MEDIA_ITEM_TYPE, -1))
            ?: MediaItemType.MEDIA_TYPE_IMAGE
        supportActionBar?.title = bundle.getString(EXTRA_MEDIA_SENDER).orEmpty()
        invalidateOptionsMenu()

        progressBar.visibility = View.VISIBLE
        messagingManager.getFullMedia(id, object : GetMediaCallback {
            override fun onMediaReady(readyMediaId: String?, uri: Uri?) {
                mainHandler.post {
                    // A null id is treated as the current one; only a different non-null id is
                    // skipped.
                    if (readyMediaId != null && readyMediaId != mediaId) return@post
                    if (uri == null) showLoadError() else showMedia(uri)
                }
            }

            override fun onMediaError(failedMediaId: String?, error: WebError?) {
                mainHandler.post {
                    if (failedMediaId != null && failedMediaId != mediaId) return@post
                    showLoadError()
                }
            }
        })
    }

    private fun showMedia(uri: Uri) {
        // The activity may already be finishing when the result arrives; nothing is shown then.
        if (isFinishing) return
        mediaUri = uri
        progressBar.visibility = View.GONE
        if (mediaItemType == MediaItemType.MEDIA_TYPE_VIDEO) {
            imageView.visibility = View.GONE
            videoView.visibility = View.VISIBLE
            videoView.setMediaController(MediaController(this).also { it.setAnchorView(videoView) })
            videoView.setVideoURI(uri)
            videoView.start()
        } else {
            videoView.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            Picasso.get().load(uri).into(imageView)
        }
    }

    private fun showLoadError() {
        if (isFinishing) return
        progressBar.visibility = View.GONE
        Toast.makeText(this, R.string.MediaEncoderCompressionError, Toast.LENGTH_SHORT).show()
        // Any failure closes the viewer after the toast.
        finish()
    }

    private fun shareMedia() {
        val uri = mediaUri ?: return
        // A content uri is preferred so the receiving app can read the file under the granted read
        // permission; if the manager returns none, the stored uri is shared as it is.
        val contentUri = messagingManager.getContentUriFromFileUri(uri) ?: uri
        val intent = Intent(Intent.ACTION_SEND).apply {
            // Falls back to a wildcard type when the resolver can't tell the type.
            type = contentResolver.getType(contentUri) ?: "*/*"
            putExtra(Intent.EXTRA_STREAM, contentUri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, getString(R.string.Share)))
    }

    companion object {
        const val EXTRA_MEDIA_BUNDLE = "media_bundle"
        const val EXTRA_MEDIA_ITEM_TYPE = "media_item_type"
        const val EXTRA_MEDIA_ID = "media_id"
        const val EXTRA_MEDIA_SENDER = "media_sender"
        const val EXTRA_HIDE_SHARE_BUTTON = "hide_share_button"

        private const val MENU_SHARE = 1
    }
}
