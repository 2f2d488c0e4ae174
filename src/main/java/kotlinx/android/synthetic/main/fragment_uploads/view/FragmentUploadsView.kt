// Accessors of fragment_uploads' views on a View, as the Kotlin Android Extensions plugin generated them
// for `import kotlinx.android.synthetic.main.fragment_uploads.view.*` (the plugin runs only in a Gradle
// build). Only the views DashboardFragment uses.
package kotlinx.android.synthetic.main.fragment_uploads.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draronor.discoverykit.R

val View.uploads_no_title: TextView
    get() = findViewById(R.id.uploads_no_title)

val View.uploads_recycler: RecyclerView
    get() = findViewById(R.id.uploads_recycler)
