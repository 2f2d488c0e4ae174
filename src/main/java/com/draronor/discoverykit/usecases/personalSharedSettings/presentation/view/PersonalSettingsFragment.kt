/*
 * Shows the personal-versus-shared device setting screen and passes each choice to a
 * PersonalSettingsPresenter, which drives the screen back through the PersonalSettingsView
 * callbacks below. The views are bound in onViewCreated, then the presenter is built and started,
 * and every resume asks it to refresh. The outcome leaves through optionSelected: true once an
 * option is saved, false when back is pressed.
 */
package com.draronor.discoverykit.usecases.personalSharedSettings.presentation.view

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.customviews.RadioIndicatorButton
import com.draronor.discoverykit.databinding.ActivityPersonalSettingsBinding
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.personalSharedSettings.domain.PersonalSettingsInteractorImpl
import com.draronor.discoverykit.usecases.personalSharedSettings.presentation.presenter.PersonalSettingsPresenter
import io.reactivex.subjects.PublishSubject

class PersonalSettingsFragment() : BaseFragment(), PersonalSettingsView {
    /**
     * Set in onCreateView; the binding getter throws if it is read before inflation.
     */
    private var _binding: ActivityPersonalSettingsBinding? = null
    private val binding get() = _binding!!

    lateinit var progressBar: ProgressBar
    lateinit var btnPersonalDevice: RadioIndicatorButton
    lateinit var btnSharedDevice: RadioIndicatorButton
    /**
     * Read only when the presenter is built in onViewCreated, so it must be set before then to
     * take effect.
     */
    var firstTime: Boolean = false
    lateinit var presenter: PersonalSettingsPresenter
    /**
     * As a PublishSubject it replays nothing, so a subscriber added after onOptionSaved or
     * onBackPressed misses that value.
     */
    var optionSelected: PublishSubject<Boolean> = PublishSubject.create()
    override val toolbarTitleId: Int? get() {
        return R.string.personal_settings_title
    }
    override val toolbarDrawableId: Int? get() {
        return R.drawable.outline_person_black_36
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = ActivityPersonalSettingsBinding.inflate(inflater, container, false)
        val root: RelativeLayout = binding.root
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Buttons and progress bar are assigned first, so these lateinit fields exist before the
        // presenter starts; the click listeners read presenter only when tapped, when it is
        // already set.
        setupButtons()
        setupPresenter()

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, so the stored mode is reloaded whenever the
        // screen returns to the foreground.
        onRefresh()
    }
    override fun onRefresh() {
        super.onRefresh()
        presenter.refresh()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        optionSelected.onNext(false)
    }

    fun setupPresenter(){
        // The view lifecycle owner is passed, not the fragment itself, so presenter work is tied
        // to this view's lifetime.
        this.presenter = PersonalSettingsPresenter(requireContext(),this.viewLifecycleOwner,this, PersonalSettingsInteractorImpl(requireContext()),this.firstTime,this.navigation)
        presenter.onCreate()
    }

    fun setupButtons(){
        btnSharedDevice = binding.personalBtnSharedDevice
        btnPersonalDevice = binding.personalBtnPersonalDevice
        btnPersonalDevice.setOnClickListener {
            presenter.personalDeviceSelected() }
        btnSharedDevice.setOnClickListener { presenter.sharedDevice() }
        progressBar = binding.progressbar
        // INVISIBLE keeps the bar's layout space, so showing or hiding loading does not shift the
        // buttons.
        progressBar.visibility = View.INVISIBLE
    }

    override fun showUserSaved(user: IrisUser){
        binding.personalUserInfo.user = user
        binding.personalUserInfo.visibility = View.VISIBLE
    }

    override fun showToast(message: String) {
        val toast = Toast.makeText(requireActivity(),message,Toast.LENGTH_LONG)
        toast.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,0,0)
        toast.show()
    }
    override fun personalSelected() {
        // Only checks the button; the user info panel stays as showUserSaved left it.
        btnPersonalDevice.setChecked(true)
    }

    override fun sharedSelected() {
        btnSharedDevice.setChecked(true)
        // Shared mode hides the user info that showUserSaved may have shown.
        binding.personalUserInfo.visibility = View.GONE
    }

    override fun nonSelected() {
        btnSharedDevice.setChecked(false)
        btnPersonalDevice.setChecked(false)
    }

    override fun showMessage(message: String) {
        val snackbar = Snackbar.make(binding.mainLayout, message, Snackbar.LENGTH_SHORT)
        snackbar.show()
    }

    override fun onOptionSaved() {
        optionSelected.onNext(true)
    }

    override fun showLoading() {
        progressBar.visibility = View.VISIBLE
    }
    override fun hideLoading() {
        progressBar.visibility = View.INVISIBLE
    }

}
