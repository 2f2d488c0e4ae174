/*
 * A settings screen for switching the app between a production and a staging connection
 * environment using two radio buttons. onCreateView inflates the layout, obtains the
 * ConnectionSettingsModel and hands it to the data-binding layout. onViewCreated sends each button
 * click to the model as an integer code and checks whichever button matches the model's
 * optionSelected value. Both bindings exist only from onCreateView to onDestroyView, and their
 * accessors throw outside that window.
 */
package com.draronor.discoverykit.usecases.connectionSettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.databinding.ConnectionSettingsActivityBinding
import com.draronor.discoverykit.databinding.ToolbarBinding

class ConnectionSettingsFragment : BaseFragment() {
    private var _binding: ConnectionSettingsActivityBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    private var _toolbarBinding: ToolbarBinding? = null

    // This property is only valid between onCreateView and
    // onDestroyView.
    private val toolbarBinding get() = _toolbarBinding!!
    /**
     * Assigned in onCreateView, so onViewCreated depends on onCreateView having run first.
     */
    private lateinit var viewModel: ConnectionSettingsModel

    override val toolbarTitleId: Int?
        get() = R.string.mobile_network_settings_tittle

    override val toolbarDrawableId: Int?
        get() = R.mipmap.ic_connection


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = ConnectionSettingsActivityBinding.inflate(inflater, container, false)
        val root = binding.root
        _toolbarBinding = binding.toolbar


        // Scoping the model to this fragment lets it survive configuration changes while the
        // fragment instance stays the same.
        viewModel = ViewModelProviders.of(this).get(ConnectionSettingsModel::class.java)

        binding.apply {
            this.viewModel = this@ConnectionSettingsFragment.viewModel
            // Without a lifecycle owner, LiveData referenced by the layout would not update the
            // views.
            this.lifecycleOwner = this@ConnectionSettingsFragment
        }
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the bindings drops references to the destroyed views, and later access through
        // the accessors fails on !!.
        _binding = null
        _toolbarBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarBinding.toolbar.title =
            view.context.getString(R.string.mobile_network_settings_tittle)


        // Code 0 stands for production and 1 for staging, and both must match the codes used in
        // ConnectionSettingsModel.
        binding.radioProduction.setOnClickListener {
            viewModel.setEnvironment(0)
        }
        binding.radioStg.setOnClickListener {
            viewModel.setEnvironment(1)
        }
        // The observer is tied to the view's lifecycle, so it stops with onDestroyView; for
        // example, a value of 1 unchecks radioProduction and checks radioStg, and any other value
        // unchecks both.
        viewModel.optionSelected.observe(viewLifecycleOwner, Observer {
            binding.radioProduction.isChecked = it == 0
            binding.radioStg.isChecked = it == 1
        })
    }

}
