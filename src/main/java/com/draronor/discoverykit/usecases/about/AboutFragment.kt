/*
 * Shows the about entries in a RecyclerView, fed by AboutViewModel. onCreateView inflates the
 * binding, creates the layout manager and gets the view model. onViewCreated attaches an adapter
 * that starts empty and swaps in the list each time the view model's items emit. The binding
 * exists only between onCreateView and onDestroyView.
 */
package com.draronor.discoverykit.usecases.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.databinding.FragmentAboutBinding

class AboutFragment : BaseFragment() {

    private var _binding: FragmentAboutBinding? = null
    /**
     * Throws NullPointerException if read after onDestroyView has cleared _binding.
     */
    private val binding get() = _binding!!

    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var viewModel: AboutViewModel

    override val toolbarTitleId get() = R.string.about_title

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentAboutBinding.inflate(inflater, container, false)
        val view = binding.root
        viewManager = LinearLayoutManager(activity)

        // Scoped to this fragment, so the same AboutViewModel and its list survive configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(AboutViewModel::class.java)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = AboutRecyclerAdapter(listOf())
        binding.aboutRecycler.apply {
            setHasFixedSize(true)
            layoutManager = viewManager
            this.adapter = adapter
        }
        // Tied to the view's lifecycle, so a recreated view registers one fresh observer instead
        // of stacking them.
        viewModel.items.observe(viewLifecycleOwner) { items ->
            adapter.dataset = items
            // The whole list is replaced at once, so a full refresh is used.
            adapter.notifyDataSetChanged()
        }
    }
}
