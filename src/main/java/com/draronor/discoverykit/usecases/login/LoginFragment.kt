/*
 * Shows a login form for username and password, optionally prefilled from a user passed through
 * create, and publishes the outcome as Result values on its result LiveData. Button clicks go to
 * LoginViewModel, whose Rx subjects drive the field's enabled state, the prefilled username, the
 * progress bar and the region label. Subscriptions are collected in compositeDisposable, and the
 * view binding exists only between onCreateView and onDestroyView.
 */
package com.draronor.discoverykit.usecases.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.data.common.Result
import com.draronor.discoverykit.databinding.DialogLoginUsernameBinding
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.regionSettings.presentation.view.RegionFragment
import com.draronor.discoverykit.utils.NavFragments
import com.draronor.discoverykit.utils.safeLet
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.bundleOf

class LoginFragment : BaseFragment() {

    override val toolbarTitleId: Int? get() = R.string.login_view_title

    private var _binding: DialogLoginUsernameBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView; code that may run outside that
     * window uses _binding instead.
     */
    private val binding get() = _binding!!

    /**
     * Can be set before the view exists: the setter then only stores the value, and onViewCreated
     * shows it once the binding is there.
     */
    var errorMessage: String? = null
        set(value) {
            field = value
            _binding?.dialogLoginTextError?.text = field
            _binding?.dialogLoginTextError?.visibility = View.VISIBLE
        }

    private var user: IrisUser? = null
    lateinit var viewModel: LoginViewModel
    val result = MutableLiveData<Result<IrisUser, Throwable>>()

    companion object {
        // The user is stored only when non-null, under the same "user" key that onViewCreated
        // reads back as a Serializable.
        fun create(user: IrisUser? = null): LoginFragment {
            val fragment = LoginFragment()
            user?.let { fragment.arguments = bundleOf("user" to it) }
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogLoginUsernameBinding.inflate(inflater, container, false)
        val view = binding.root
        setHasOptionsMenu(true)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProviders keeps one model per fragment across view recreation, so its
        // BehaviorSubjects replay the last username and region into a fresh view.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        user = arguments?.getSerializable("user") as? IrisUser
        // Needs viewModel assigned first; showProgressBar is a PublishSubject, so its subscription
        // has to exist before any login starts or the progress change is lost.
        setupBindings()
        // Login results can arrive from a background coroutine, hence postValue; an error
        // notification becomes Result.err, any other becomes Result.ok with the user.
        compositeDisposable.add(viewModel.result.subscribe { notification ->
            if(notification.isOnError)
                result.postValue(Result.err(notification.error!!))
            else
                result.postValue(Result.ok(notification.value!!))
        })
        binding.dialogLoginCancel.setOnClickListener {
            navigation.goBack()
        }
        binding.dialogLoginRegionButton.setOnClickListener {
            navigation.add(RegionFragment())
        }
        binding.dialogLoginAccept.setOnClickListener {
            safeLet(binding.dialogLoginUsername.text, binding.dialogLoginPassword.text) { u, p ->
                viewModel.login(u.toString(), p.toString())
            }
        }
        errorMessage?.let {
            binding.dialogLoginTextError.visibility = View.VISIBLE
            binding.dialogLoginTextError.text = it
        }
        // Pushes the passed user's lock state, its username and the current region into the
        // subjects subscribed in setupBindings.
        viewModel.onViewCreated(user)
    }

    fun setupBindings() {
        compositeDisposable.add(viewModel.usernameTxtDisabled.observeOn(AndroidSchedulers.mainThread()).subscribe { binding.dialogLoginUsername.isEnabled = !it })
        compositeDisposable.add(viewModel.usernameText.observeOn(AndroidSchedulers.mainThread()).subscribe { binding.dialogLoginUsername.setText(it) })
        compositeDisposable.add(viewModel.showProgressBar.observeOn(AndroidSchedulers.mainThread()).subscribe {
            binding.progressbar.visibility = if (it) View.VISIBLE else View.GONE
            // Accept stays disabled while progress is on, so this button cannot start a second
            // login until the running one reports back.
            binding.dialogLoginAccept.isEnabled = !it
            if (it) binding.progressbar.animate()
        })
        compositeDisposable.add(viewModel.regionName.observeOn(AndroidSchedulers.mainThread()).subscribe {
            // The label is the localized region title, then ": ", then the emitted region name.
            binding.dialogLoginRegionButton.text = requireActivity().getString(R.string.region_settings_tittle) + ": " + it
        })
    }
}
