/*
 * Names the legal documents that LegalDocumentOpener maps to URLs.
 */
package com.learn.hokkien.ui.legal

enum class LegalDocument {
    Terms,
    Privacy
}
