/*
 * Builds and shows the app's modal dialogs from a companion object, so callers need no instance.
 * Each method inflates a layout or builds views in code and shows the dialog through
 * AlertDialog.Builder. It then finds the buttons in that view and wires their clicks to the
 * caller's lambdas. Depending on the method, a callback runs before or after the dialog closes.
 * Only the first login dialog and the progress dialog return something the caller can keep.
 */
package com.draronor.discoverykit.utils

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.draronor.discoverykit.R

class Alerts {
    companion object {

        /**
         * Shows the password prompt, pre-filled with username, and calls loginOk with the typed
         * password. An empty or whitespace-only password is refused with an inline error, and the
         * dialog stays open. loginBtnTitle and cancelBtnTitle replace the layout's button texts
         * only when non-null. The returned dialog is already showing.
         */
        fun showLoginAlert(
            context: Context,
            username: String?,
            message: String? = null,
            loginOk: (String) -> Unit,
            cancelLogin: (() -> Unit)? = null,
            loginBtnTitle: String? = null,
            cancelBtnTitle: String? = null
        ) : AlertDialog {
            // Create a view of the builder using the Inflater
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_login, null)
            val builder = AlertDialog.Builder(context)
            // Set the contents, add buttons and various stuff
            builder.setView(view)
            builder.setMessage(message)
            builder.setCancelable(true)
            // Determine which fields we need
            val error = view.findViewById<TextView>(R.id.dialog_login_text_error)
            val password = view.findViewById<EditText>(R.id.dialog_login_password)
            val userField = view.findViewById<EditText>(R.id.dialog_login_username)
            var actionTaken = true // stays true unless one of the buttons handled the dismissal
            // Runs on every dismissal, including a back press, since the dialog is cancelable.
            // cancelLogin fires here only while actionTaken is still true, so a dismissal no
            // button handled still counts as a cancel.
            builder.setOnDismissListener {
                if (actionTaken && cancelLogin != null) {
                    cancelLogin()
                }
            }
            // Set username field with a startup string
            userField.setText(username, TextView.BufferType.NORMAL)

            // Accept button
            val dialog = builder.show()
            dialog.applyRecordingDialog()
            // The click handlers capture dialog, so they can only be wired after show() has
            // returned it.
            val loginBtn = view.findViewById<Button>(R.id.dialog_login_accept)
            if (loginBtnTitle != null) loginBtn.text = loginBtnTitle
            loginBtn.setOnClickListener {
                // isNullOrBlank treats input such as "   " as empty. The error line is shown and
                // the handler returns without closing the dialog or calling back.
                if (password.text.isNullOrBlank()) {
                    error.text = context.getString(R.string.login_dialog_no_empty_password)
                    error.visibility = View.VISIBLE
                    return@setOnClickListener
                }
                error.visibility = View.GONE
                dialog.cancel()
                // Clearing actionTaken marks this dismissal as a login rather than a cancel; the
                // password is passed as typed, untrimmed.
                actionTaken = false
                loginOk(password.text.toString())
            }

            // Cancel
            val cancelBtn = view.findViewById<Button>(R.id.dialog_login_cancel)
            if (cancelBtnTitle != null) cancelBtn.text = cancelBtnTitle
            cancelBtn.setOnClickListener {
                // The flag is cleared before cancel() runs, so the dismiss listener does not call
                // cancelLogin a second time.
                actionTaken = false
                cancelLogin?.invoke()
                dialog.cancel()
            }

            return dialog
        }


        /**
         * Asks for both username and password and passes them to loginOk as typed. It does no
         * validation, takes no cancel callback and does not return the dialog.
         */
        fun showLoginAlert(
            context: Context,
            message: String? = null,
            loginOk: (String, String) -> Unit
        ) {
            // Create a view of the builder using the Inflater
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_login_username, null)
            val builder = AlertDialog.Builder(context)
            // Set the contents, add buttons and various stuff
            builder.setView(view)
            builder.setMessage(message)
            builder.setCancelable(true)
            // Determine which fields we need
            val password = view.findViewById<EditText>(R.id.dialog_login_password)
            val userField = view.findViewById<EditText>(R.id.dialog_login_username)
            // Assigning the flag alone replaces whatever input type the layout declared for this
            // field.
            userField.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS

            // Accept button
            val dialog = builder.show()
            dialog.applyRecordingDialog()
            val loginBtn = view.findViewById<Button>(R.id.dialog_login_accept)
            loginBtn.setOnClickListener {
                // The dialog closes before loginOk runs; empty fields arrive as empty strings.
                dialog.cancel()
                loginOk(userField.text.toString(), password.text.toString())
            }

            // Cancel
            val cancelBtn = view.findViewById<Button>(R.id.dialog_login_cancel)
            cancelBtn.setOnClickListener {
                dialog.cancel()
            }
        }

        /**
         * Single-field prompt whose message and hint defaults read context, which Kotlin allows
         * because it is an earlier parameter. Unlike the login dialogs, loginOk runs before the
         * dialog closes. A back-press dismissal calls neither callback.
         */
        fun showInputAlert(
            context: Context,
            message: String? = context.getString(R.string.otp_input_description),
            hint: String? = context.getString(R.string.otp_hint),
            cancel: (() -> Unit)? = null,
            loginOk: (String) -> Unit
        ) {
            // Create a view of the builder using the Inflater
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_otp, null)
            val builder = AlertDialog.Builder(context)
            // Set the contents, add buttons and various stuff
            builder.setMessage(message)
            builder.setView(view)
            builder.setCancelable(true)
            // Determine which fields we need
            val password = view.findViewById<EditText>(R.id.dialog_otp_code)
            password.hint = hint

            // Cancel
            val dialog = builder.show()
            val cancelBtn = view.findViewById<Button>(R.id.dialog_otp_cancel)
            cancelBtn.setOnClickListener {
                cancel?.invoke()
                dialog.cancel()
            }

            // Accept button
            val loginBtn = view.findViewById<Button>(R.id.dialog_otp_accept)
            loginBtn.setOnClickListener {
                loginOk(password.text.toString())
                dialog.cancel()
            }
        }

        /**
         * One-button form of showChooseError: the cancel button is hidden and ok runs when OK is
         * clicked.
         */
        fun showWarningError(
            context: Context,
            title: String,
            description: String,
            ok: (() -> Unit)? = null
        ) {
            showChooseError(
                context,
                title,
                description,
                ok,
                showCancelButton = false
            )
        }

        /**
         * Shared two-button dialog behind showWarningError and showError. A null description
         * leaves the message empty. When showCancelButton is false, the cancel button is hidden
         * and gets no listener, so cancel is never called. Each button runs its callback before
         * dismiss(), and a back press calls neither callback.
         */
        fun showChooseError(
            context: Context,
            title: String,
            description: String?,
            ok: (() -> Unit)?,
            cancel: (() -> Unit)? = null,
            showCancelButton: Boolean = true,
            cancelTitle: String = context.getString(R.string.login_dialog_cancel_button),
            okTitle: String = "OK"
        ) {
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_choose, null)
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            builder.setMessage(description)
            builder.setView(view)
            builder.setCancelable(true)

            // Accept button
            val dialog = builder.show()
            val cancelBtn = view.findViewById<Button>(R.id.dialog_choose_cancel)
            cancelBtn.text = cancelTitle
            cancelBtn.visibility = if (showCancelButton) View.VISIBLE else View.GONE
            if (showCancelButton) {
                cancelBtn.setOnClickListener {
                    cancel?.invoke()
                    dialog.dismiss()
                }
            }

            val okBtn = view.findViewById<Button>(R.id.dialog_choose_accept)
            okBtn.text = okTitle
            okBtn.setOnClickListener {
                ok?.invoke()
                dialog.dismiss()
            }
        }

        /**
         * Titled with the fixed text "Error" and the Error's message. showCancelButton keeps its
         * default of true, so a Cancel button also appears; it only closes the dialog.
         */
        fun showError(
            context: Context,
            error: Error,
            ok: (() -> Unit)? = null
        ) {
            showChooseError(
                context,
                "Error",
                error.message,
                ok
            )
        }


        /**
         * Builds a progress-bar-plus-text row in code and shows it immediately. The dialog, bar
         * and text view are handed back wrapped in a ProgressDialog.
         */
        fun showProgressDialog(context: Context, text: String): ProgressDialog {

            val layout = LinearLayout(context)
            layout.orientation = LinearLayout.HORIZONTAL
            layout.setPadding(30, 30, 30, 30)
            layout.gravity = Gravity.CENTER
            // This one params object is assigned to both the row and the bar.
            var layoutParamsProgressDialog = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParamsProgressDialog.gravity = Gravity.CENTER
            layout.layoutParams = layoutParamsProgressDialog
            val progressBar = ProgressBar(context)
            // Determinate bar: it shows its progress value rather than spinning.
            progressBar.isIndeterminate = false
            // Padding values are raw pixels, not dp, so the visual gap varies with screen density.
            progressBar.setPadding(0, 0, 30, 0)
            progressBar.layoutParams = layoutParamsProgressDialog
            val layoutParamsText =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            layoutParamsText.gravity = Gravity.CENTER

            val textView = TextView(context)
            textView.text = text
            textView.setTextColor(Color.parseColor("#000000"))
            // A float passed to textSize is read as scaled pixels (sp).
            textView.textSize = 20f
            textView.layoutParams = layoutParamsText
            layout.addView(progressBar)
            layout.addView(textView)
            val builder: AlertDialog.Builder = AlertDialog.Builder(context)
            builder.setCancelable(true)
            builder.setView(layout)
            val dialog: AlertDialog = builder.create()
            // A back press can still cancel the dialog because it is cancelable, but a tap outside
            // cannot.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            val window = dialog.window
            if (window != null) {
                // Copying the current attributes keeps every other window setting; only width and
                // height become WRAP_CONTENT, so the window shrinks to fit the row.
                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(window.attributes)
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window.attributes = layoutParams
            }
            return ProgressDialog(dialog, progressBar, textView)
        }
    }
}
