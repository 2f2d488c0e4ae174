/*
 * Shows an on/off pair of radio indicator buttons for mobile-network uploads and keeps them in
 * step with the view model's checked LiveData. The view model's value picks which button is
 * checked. Each button's check-change listener posts its fixed value back, and the view model
 * hands that value to the manager.
 */
package com.draronor.discoverykit.usecases.mobileNetwork

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.customviews.CheckableIndicatorButton
import com.draronor.discoverykit.customviews.RadioIndicatorButton

class MobileNetworkSettingFragment: BaseFragment() {

    override val toolbarTitleId: Int? get() {
        return R.string.mobile_network_settings_tittle
    }

    override val toolbarDrawableId: Int? get() {
        return R.mipmap.ic_mobile_network
    }

    private lateinit var viewModel : MobileNetworkSettingViewModel
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.activity_mobile_network_settings, container, false)
        viewModel = ViewModelProviders.of(this).get(MobileNetworkSettingViewModel::class.java)

        // Observing with viewLifecycleOwner holds delivery until the view is started, so this.view
        // is already set when the observer runs, even though onCreateView has not returned yet.
        viewModel.checked.observe(viewLifecycleOwner, Observer {
            if(it) this.view!!.findViewById<RadioIndicatorButton>(R.id.mobile_network_radio_group_on).isChecked = true
            else this.view!!.findViewById<RadioIndicatorButton>(R.id.mobile_network_radio_group_off).isChecked = true
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<RadioIndicatorButton>(R.id.mobile_network_radio_group_on).addOnCheckChangeListener(object: CheckableIndicatorButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: View, isChecked: Boolean) {
                // postValue queues the change onto the main thread, so the observers run after
                // this listener returns rather than inside it.
                viewModel.checked.postValue(true)
            }
        })

        this.view!!.findViewById<RadioIndicatorButton>(R.id.mobile_network_radio_group_off).addOnCheckChangeListener(object: CheckableIndicatorButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: View, isChecked: Boolean) {
                // This mirrors the on button and posts false whenever the off button's check state
                // changes.
                viewModel.checked.postValue(false)
            }
        })

    }




}
