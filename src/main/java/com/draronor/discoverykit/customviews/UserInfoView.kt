/*
 * Shows a user's first name, username and avatar in a row inflated from user_info_view. Assigning
 * user fills both texts at once and loads the avatar asynchronously through an AvatarsManager. The
 * load's Disposable is kept so that assigning a newer user can cancel it.
 */
package com.draronor.discoverykit.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.draronor.discoverykit.R
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.utils.AvatarsManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

internal class UserInfoView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private val txtName: TextView
    private val imageView: CircleImageView
    private val txtUsername: TextView
    /**
     * Each view creates its own AvatarsManager.
     */
    val avatarsManager: AvatarsManager= AvatarsManager()
    private var avatarLoad: Disposable? = null


    init {
        val layout = View.inflate(context, R.layout.user_info_view, this)
        txtName = layout.findViewById(R.id.select_user_spinner_item_name) as TextView
        imageView = layout.findViewById(R.id.select_user_dialog_image) as CircleImageView
        txtUsername = layout.findViewById(R.id.select_user_spinner_item_text) as TextView
    }

    var user: IrisUser? = null
    set(value) {
        field = value
        value?.let {
            txtName.text = value.firstName
            txtUsername.text = value.username
            // Disposing the earlier load first stops a slow avatar for a previous user from
            // replacing the new one. If the load fails, the placeholder portrait is shown instead.
            avatarLoad?.dispose()
            avatarLoad = avatarsManager.imageFromUser(value, context)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ bitmap ->
                        imageView.setImageBitmap(bitmap)
                    }, {
                        imageView.setImageDrawable(context.getDrawable(R.drawable.portrait_placeholder))
                    })
        }
    }
}
