/*
 * Immutable data for one listed file, including its URI and flags.
 */
package com.renronor.app.ui.main

import android.net.Uri

data class FileItem(
    val uri: Uri,
    val name: String,
    val size: Long,
    val time: Long,
    val favorite: Boolean,
    val isContent: Boolean,
)
