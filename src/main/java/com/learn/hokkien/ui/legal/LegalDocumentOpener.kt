/*
 * Looks up a legal document's URL in string resources and sends it to the system as a view intent.
 * Any failure to start an activity ends in a short toast instead of a crash.
 */
package com.learn.hokkien.ui.legal

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.learn.hokkien.R

object LegalDocumentOpener {
    fun open(context: Context, document: LegalDocument) {
        val url = when (document) {
            LegalDocument.Terms -> context.getString(R.string.legal_terms_url)
            LegalDocument.Privacy -> context.getString(R.string.legal_privacy_url)
        }
        openUrl(context, url)
    }

    /** Opens a browser for the given URL; safe to call without an Activity context. */
    fun openUrl(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                // An activity started from a context that is not an Activity must run in a new
                // task, so this flag is needed for such callers.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (_: Throwable) {
            Toast.makeText(context, R.string.legal_open_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
