/*
 * Shows a list of system checks with a run button and a passed count, wired to a
 * SystemCheckPresenter. onViewCreated builds the presenter, looks up the views, observes the
 * presenter's LiveData for button and result visibility, and calls presenter.onCreate last. The
 * presenter answers through the SystemCheckView callbacks: setupList installs the adapter and
 * checksPassed updates the progress text. The adapter's passed callback feeds
 * presenter.checkPassed, which closes the loop.
 */
package com.draronor.discoverykit.usecases.systemCheck.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.customviews.VerticalSpaceItemDecoration
import com.draronor.discoverykit.usecases.systemCheck.domain.model.SystemCheck
import com.draronor.discoverykit.usecases.systemCheck.presentation.presenter.SystemCheckPresenter
import com.draronor.discoverykit.usecases.systemCheck.presentation.view.adapters.SystemCheckRecyclerAdapter

class SystemCheckFragment: BaseFragment(), SystemCheckView {
    private lateinit var viewAdapter: RecyclerView.Adapter<*>
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var textProgress: TextView
    lateinit var presenter: SystemCheckPresenter
    private lateinit var recyclerView: RecyclerView

    override val toolbarTitleId: Int? get() = R.string.system_check_title

    override val toolbarDrawableId: Int? get() = R.drawable.outline_construction_black_36

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.activity_system_check, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new presenter is created each time the view is created, bound to this fragment and the
        // hosting activity.
        this.presenter = SystemCheckPresenter(this, requireActivity())

        viewManager = LinearLayoutManager(requireContext())

        this.recyclerView = requireView().findViewById<RecyclerView>(R.id.system_check_recycler).apply {
            val spaceHeight = this@SystemCheckFragment.resources.getDimensionPixelSize(R.dimen.divider_list_items_height)
            this.addItemDecoration(VerticalSpaceItemDecoration(spaceHeight))
        }
        this.textProgress = requireView().findViewById<TextView>(R.id.system_check_txt_passed)

        val checkBtn: Button = requireView().findViewById(R.id.system_check_btn_test)
        checkBtn.setOnClickListener {
            presenter.test()
        }

        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed.
        // INVISIBLE keeps the button's space in the layout, while GONE below removes the text's
        // space.
        presenter.testButtonVisible.observe(viewLifecycleOwner) {
            checkBtn.visibility = if (it) View.VISIBLE else View.INVISIBLE
        }
        presenter.resultsVisible.observe(viewLifecycleOwner) {
            textProgress!!.visibility = if (it) View.VISIBLE else View.GONE
        }

        // Called last because setupList and checksPassed read the lateinit recyclerView,
        // viewManager and textProgress. Reaching them before these are assigned throws
        // UninitializedPropertyAccessException.
        presenter.onCreate()
    }

    override fun setupList(checks: List<SystemCheck>) {
        // A new adapter is built on each call, and each time a row's holder reports Ok it calls
        // presenter.checkPassed.
        viewAdapter = SystemCheckRecyclerAdapter(checks) {
            presenter.checkPassed()
        }

        recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = viewManager
            adapter = viewAdapter
        }
    }

    override fun checksPassed(passed: Int, total: Int) {
        // For example, passed 3 and total 5 shows "3 of 5 passed".
        textProgress.text = "$passed of $total passed"
    }

}
