/*
 * A fragment that lets the user edit the title of a video's reflection and, when the reflection's
 * user requires it, a lesson code. Only the video id travels in the arguments: onViewCreated
 * reloads the video through IrisVideoDataManager in the view's lifecycle scope, binds the views,
 * and then builds a CustomizeTitlePresenter. The presenter drives the screen through the
 * CustomizeTittleView methods below and pushes duration and size text back through LiveData. The
 * view fields and presenter are lateinit, so they exist only after that lookup finds the video.
 */
package com.draronor.discoverykit.usecases.customizeTitle.presentation.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.draronor.android_sdk.data.login.IrisLoginSettings
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.databinding.ActivityCustomizeTitleBinding
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.usecases.customizeTitle.domain.CustomizeTitleInteractor
import com.draronor.discoverykit.usecases.customizeTitle.domain.CustomizeTitleInteractorImpl
import com.draronor.discoverykit.usecases.customizeTitle.presentation.presenter.CustomizeTitlePresenter
import com.draronor.discoverykit.utils.Alerts

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.bundleOf

class CustomizeTittleFragment : BaseFragment(), CustomizeTittleView{

    private var _binding: ActivityCustomizeTitleBinding? = null
    /**
     * Non-null access that is valid only between onCreateView and onDestroyView; outside that
     * window the !! throws.
     */
    private val binding get() = _binding!!

    lateinit var presenter: CustomizeTitlePresenter
    lateinit var editTitle: EditText
    lateinit var btnNext: Button
    lateinit var progressBar: ProgressBar
    lateinit var txtError: TextView
    private lateinit var videoDataManager: IrisVideoDataManager

    override var isDismissable: Boolean = false
    private var tappedCancel = false
    var listener: CustomizeTitleListener? = null
    /**
     * Set before the views are bound, this text is shown by setUIComponents as soon as it runs.
     */
    var errorText: String? = null

    companion object {
        fun create(video: IrisVideo): CustomizeTittleFragment {
            return CustomizeTittleFragment().apply {
                // The key written here must match the one read in onViewCreated.
                arguments = bundleOf("videoId" to video.id)
            }
        }
    }

    override val toolbarTitleId: Int?
        get() = R.string.customize_tittle

    interface CustomizeTitleListener {
        fun onSavedReflection(reflection: IrisReflection)
        fun onDeletedReflection(reflection: IrisReflection)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        videoDataManager = IrisVideoDataManager(context)
        _binding = ActivityCustomizeTitleBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // getInt yields 0 when the key is absent, so a fragment built without create() looks
            // up video 0.
            val videoId = it.getInt("videoId")
            viewLifecycleOwner.lifecycleScope.launch {
                // When no video is found, no views are bound and the presenter is never created,
                // so the screen stays inert.
                val video = videoDataManager.videoById(videoId)
                video?.let {
                    // Bind the views on the main thread before the presenter starts using them
                    withContext(Dispatchers.Main) {
                        setUIComponents()
                    }
                    // Runs after the views are bound, so the presenter's onCreate callback can
                    // already write into editTitle.
                    setupPresenter(it)
                }
            }
        }
    }

    fun setUIComponents() {
        editTitle = binding.customTittleEdit
        txtError = binding.customTitleErrorMessage
        btnNext = binding.customTittleBtnNext
        btnNext.setOnClickListener {
            presenter.nextTapped(
                editTitle.text.toString(),
                binding.customTitleLessonCode.text.toString()
            )
        }
        binding.customTittleBtnCancel.setOnClickListener {
            tappedCancel = true
            presenter.cancelTapped()
        }
        progressBar = binding.progressbar
        // INVISIBLE rather than GONE keeps the bar's layout space, so showing it later does not
        // shift the form.
        progressBar.visibility = View.INVISIBLE
        errorText?.let {
            txtError.text = it
            txtError.visibility = View.VISIBLE
        }
    }

    private fun setupPresenter(irisVideo: IrisVideo) {
        val view: CustomizeTittleView = this
        val context = requireContext()
        val interactor: CustomizeTitleInteractor = CustomizeTitleInteractorImpl(context)
        val activity = requireActivity()
        // The listener is passed by value here, so assigning listener after this point does not
        // reach the presenter.
        presenter = CustomizeTitlePresenter(
                view,
                interactor,
                activity,
                viewLifecycleOwner.lifecycleScope,
                irisVideo,
                navigation,
                listener
        )
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, before
        // _binding is cleared.
        presenter.durationText.observe(viewLifecycleOwner) {
            binding.customTitleDuration.text = it
        }
        presenter.sizeText.observe(viewLifecycleOwner) {
            binding.customTitleSize.text = it
        }
        // Called only after both observers are attached, so values the presenter posts during
        // onCreate are not missed.
        presenter.onCreate()
    }

    override fun onCreateMain(presenter: CustomizeTitlePresenter) {
        setVideo(presenter.irisVideo)
    }

    override fun setVideo(video: IrisVideo) {
        // A null reflection passes a null title, which leaves the field empty.
        editTitle.setText(video.reflection?.tittle, TextView.BufferType.EDITABLE)
        // The field shows only for REQUIRED; any other availability or a null user hides it,
        // though nextTapped still sends its text.
        binding.customTitleLessonCode.visibility =
            if (video.reflection?.user?.lessonCodeRequired == IrisLoginSettings.SettingAvailability.REQUIRED)
                View.VISIBLE
            else
                View.GONE
    }

    override fun showError(error: String) {
        binding.customTitleErrorMessage.text = error
        binding.customTitleErrorMessage.visibility = View.VISIBLE
    }

    override fun showLoading() {
        // Turning off clickability blocks repeat taps while loading without changing how the
        // button looks.
        btnNext.isClickable = false
        progressBar.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        btnNext.isClickable = true
        progressBar.visibility = View.INVISIBLE
    }

    override fun showAlertConfirmation(title: String, message: String, okTapped: () -> Unit) {
        val activity = requireActivity()
        // okTapped runs only when the alert's confirm action fires.
        Alerts.showChooseError(activity, title, message, { okTapped() })
    }
}
