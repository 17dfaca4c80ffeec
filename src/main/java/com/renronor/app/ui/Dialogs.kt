package com.renronor.app.ui

import android.content.Context
import androidx.core.content.ContextCompat
import com.renronor.app.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/** Dialog builder with the app's dialog background. */
fun fileViewerDialog(context: Context): MaterialAlertDialogBuilder =
    MaterialAlertDialogBuilder(context)
        .setBackground(ContextCompat.getDrawable(context, R.drawable.bg_dialog))
