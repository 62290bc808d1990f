/*
 * Click listener that only closes the dialog it was built with, whichever view was clicked.
 */
package com.fenretix.sdk.wepay.interfaces

import android.support.v7.app.AlertDialog
import android.view.View

/**
 * 主动退出弹窗
 */

internal class DismissDialogClickListener(private val dialog: AlertDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }

}
