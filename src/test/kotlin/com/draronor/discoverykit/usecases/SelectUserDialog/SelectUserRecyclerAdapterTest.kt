package com.draronor.discoverykit.usecases.SelectUserDialog

import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.SelectUserDialog.presentation.view.adapters.SelectUserRecyclerAdapter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectUserRecyclerAdapterTest {

    private fun user(username: String) =
        IrisUser(null, null, username, null, null, null, null, null, lessonCodeSetting = null, anonymisedRequired = false)

    @Test
    fun aSwipeWhileSearchingTakesTheUserOfTheRowShown() {
        val ann = user("ann")
        val bob = user("bob")
        val adapter = SelectUserRecyclerAdapter(arrayListOf(ann, bob))
        adapter.datasetChanged()

        adapter.search("bob").blockingAwait()
        assertEquals(bob, adapter.itemByPosition(0))
        adapter.deleteItem(0)

        assertEquals(0, adapter.itemCount)
        assertEquals(listOf(ann), adapter.dataset)
    }
}
