/*
 * Builds a template list screen in code, with no layout file: a ListView and an empty-state text
 * stacked in a FrameLayout. Two coroutines start in onCreate. One mirrors the interactor's
 * templates flow into the adapter. The other asks for a refresh and only reports a failure. A tap
 * on a row hands that template back through returnTemplate, and the Up button leaves without a
 * result.
 */
package com.dortevik.mobile.v2.messagingtemplates.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.dortevik.android.asl.errorhandling.domain.Result
import com.dortevik.android.asl.messaging.templates.domain.interactors.MessagingTemplateInteractor
import com.dortevik.android.asl.messaging.templates.domain.models.MessagingTemplateDomainModel
import com.dortevik.mobile.R
import com.dortevik.mobile.ui.BaseActivity
import com.dortevik.mobile.v2.messagingtemplates.models.TemplateParam
import kotlinx.coroutines.launch

/**
 * Lets the user pick one of the account's message templates. The chosen template is returned
 * with RESULT_OK as the [TemplateParam] extra [EXTRA_TEMPLATE]; leaving without a choice returns
 * RESULT_CANCELED.
 */
class MessagingTemplatesActivity : BaseActivity() {

    private val interactor by lazy { MessagingTemplateInteractor() }
    private lateinit var adapter: ArrayAdapter<MessagingTemplateDomainModel>
    private lateinit var emptyView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The row layout has two text views. The adapter is told that text1 is its text field, and
        // getView then overwrites it with the name and fills text2 with the template text.
        adapter = object : ArrayAdapter<MessagingTemplateDomainModel>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                // getItem is nullable, so a missing item leaves both lines with no text instead of
                // throwing.
                val template = getItem(position)
                view.findViewById<TextView>(android.R.id.text1).text = template?.name
                view.findViewById<TextView>(android.R.id.text2).text = template?.text
                return view
            }
        }
        val listView = ListView(this).apply {
            adapter = this@MessagingTemplatesActivity.adapter
            // The click position indexes the same adapter that feeds the list, so the row tapped
            // is the template returned.
            setOnItemClickListener { _, _, position, _ ->
                this@MessagingTemplatesActivity.adapter.getItem(position)?.let { returnTemplate(it) }
            }
        }
        emptyView = TextView(this).apply {
            setText(R.string.NoMessagingTemplates)
            visibility = View.GONE
        }
        val container = FrameLayout(this)
        container.addView(listView)
        container.addView(emptyView)
        // With an empty view set, the ListView shows the "no templates" text whenever the adapter
        // has no items and hides it once items arrive.
        listView.emptyView = emptyView
        setContentView(container)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.MessagingTemplates)
        }

        // Each emission replaces the whole list: it clears the adapter, then adds the new
        // templates. Collection is bound to lifecycleScope, so it stops when the activity is
        // destroyed.
        lifecycleScope.launch {
            interactor.templates.collect { state ->
                adapter.clear()
                adapter.addAll(state.getTemplatesList())
            }
        }
        // The refresh runs in its own coroutine so that waiting on it does not hold up the
        // collection above.
        lifecycleScope.launch {
            // The stored templates stay listed when the refresh fails.
            if (interactor.refreshTemplates() is Result.Failure) {
                Toast.makeText(this@MessagingTemplatesActivity, R.string.ErrorUnableToConnect, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow only finishes the activity. No result is set, so the caller receives
        // RESULT_CANCELED.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun returnTemplate(template: MessagingTemplateDomainModel) {
        // The domain template's name and text become the parcelable's name and body, which the
        // caller reads back under EXTRA_TEMPLATE.
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_TEMPLATE, TemplateParam(template.name, template.text)))
        finish()
    }

    companion object {
        const val EXTRA_TEMPLATE = "template_extra"
    }
}
