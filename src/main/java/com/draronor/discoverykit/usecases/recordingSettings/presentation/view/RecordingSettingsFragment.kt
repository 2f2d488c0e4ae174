/*
 * Shows the recording options screen, which is built once per view from fields the host sets
 * before the view is created. The initial front camera, fade screen and audio-only states are read
 * from the preferences reached through the presenter's interactor. Each change is saved through
 * the presenter and also pushed to one of the public subjects for the host to observe. The
 * anonymise choice, noise suppression and the gain sliders are only emitted, never saved. The
 * resolution choice travels through a BehaviorSubject whose subscription is held until
 * onDestroyView.
 */
package com.draronor.discoverykit.usecases.recordingSettings.presentation.view

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.SeekBar

import androidx.appcompat.view.ContextThemeWrapper
import androidx.lifecycle.lifecycleScope

import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.BuildConfig
import com.draronor.discoverykit.R
import com.draronor.discoverykit.application.BaseFragment
import com.draronor.discoverykit.databinding.ActivityRecordingSettingsBinding
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.usecases.recording.presentation.view.size
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionFadeScreen
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionFrontCamera
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingOptionOnlyAudio
import com.draronor.discoverykit.usecases.recordingSettings.domain.RecordingSettingsInteractorImpl
import com.draronor.discoverykit.usecases.recordingSettings.presentation.presenter.RecordingSettingsPresenter

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import java.lang.ref.WeakReference

class RecordingSettingsFragment: BaseFragment(){

    /**
     * Nullable so the view hierarchy can be released in onDestroyView while the fragment lives on.
     */
    private var _binding: ActivityRecordingSettingsBinding? = null
    /**
     * Subscription to resolutionSelected; its handler writes into binding, so it must be disposed
     * before the binding is cleared.
     */
    private var resolutionDisposable: Disposable? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, so delayed callbacks must use
     * _binding instead.
     */
    private val binding get() = _binding!!

    override val toolbarTitleId: Int? get() {
        return R.string.camera_settings_menu_camera_options
    }

    override val toolbarDrawableId: Int? get() {
        return R.drawable.outline_settings_black_36
    }

    /**
     * These fields are read only once, in setupUI, so the host must set them before onViewCreated
     * for them to affect the screen.
     */
    var isRecording = false
    lateinit var presenter: RecordingSettingsPresenter
    var resList: List<Size>? = null
    /**
     * When the reference is empty, the quality cap falls back to VideoQuality.default and the
     * anonymise control stays editable.
     */
    var user: WeakReference<IrisUser> = WeakReference(null)
    var isSwitchCameraSupported = true
    var isAnonModeSupported = true

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with AppThemeNormal whatever theme the hosting activity uses.
        val contextThemeWrapper: Context = ContextThemeWrapper(activity, R.style.AppThemeNormal)
        // clone the inflater using the ContextThemeWrapper
        val themedInflater = inflater.cloneInContext(contextThemeWrapper)

        _binding = ActivityRecordingSettingsBinding.inflate(themedInflater, container, false)
        val view = binding.root

        return view
    }

    /**
     * Dropping the subscription and binding here lets a later view start fresh without writing
     * into a dead layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        resolutionDisposable?.dispose()
        resolutionDisposable = null
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupPresenter must run first because setupUI reads preferences through
        // presenter.interactor.
        setupPresenter()
        setupUI()
    }

    private fun setupPresenter() {
        // A new presenter is built for each view, bound to the view lifecycle scope, so its
        // coroutines end with the view.
        presenter = RecordingSettingsPresenter(
            requireActivity(),
            viewLifecycleOwner.lifecycleScope,
            RecordingSettingsInteractorImpl(requireActivity())
        )
    }

    var isAnonymised = false
    /**
     * The PublishSubjects deliver only events that come after subscription, so the host has to
     * subscribe before the user interacts.
     */
    val frontCameraObservable: PublishSubject<Boolean> = PublishSubject.create()
    val fadeObservable: PublishSubject<RecordingOptionFadeScreen> = PublishSubject.create()
    val audioOnlyObservable: PublishSubject<RecordingOptionOnlyAudio> = PublishSubject.create()
    val anonymizeObservable: PublishSubject<Boolean> = PublishSubject.create()
    /**
     * Replays the last chosen size to new subscribers, and its current value preselects the
     * resolution list; it is null until the first choice.
     */
    val resolutionSelected: BehaviorSubject<Wrapper<Size>> = BehaviorSubject.create()
    val gainSelected: PublishSubject<Int> = PublishSubject.create()
    val dropGainThresholdSelected: PublishSubject<Int> = PublishSubject.create()
    val noiseSuppressor: PublishSubject<Boolean> = PublishSubject.create()
    val dropGainPerSample: PublishSubject<Float> = PublishSubject.create()

    private fun setupUI() {
        // Defaults to front camera when nothing is stored; a null enabled counts as back camera.
        val recordingSettingFrontCamera = RecordingOptionFrontCamera().apply {
            enabled = presenter.interactor.personalDeviceManager.prefs.getBoolean(preference, true)
        }.enabled ?: false
        // Both buttons are set so that exactly one starts checked.
        binding.recordingSettingsRadioGroupFront.isChecked = recordingSettingFrontCamera
        binding.recordingSettingsRadioGroupBack.isChecked = !recordingSettingFrontCamera

        // While recording, the camera choice cannot be changed.
        binding.recordingSettingsFrontLayout.isEnabled = !isRecording
        binding.recordingSettingsRadioGroupFrontCamera.isEnabled = !isRecording
        // The callback's argument is compared with the front button to decide the choice, which is
        // saved and then emitted.
        binding.recordingSettingsRadioGroupFrontCamera.setOnChecked {
            val isFrontCameraSelected = it == binding.recordingSettingsRadioGroupFront
            presenter.setRecordingSetting(
                RecordingOptionFrontCamera().apply {
                    enabled = isFrontCameraSelected
                }
            )
            frontCameraObservable.onNext(isFrontCameraSelected)
        }

        // Fade screen defaults to off when no preference exists.
        val recordingSettingFadeScreen = RecordingOptionFadeScreen().apply {
            enabled = presenter.interactor.personalDeviceManager.prefs.getBoolean(preference, false)
        }.enabled ?: false
        binding.recordingSettingsRadioGroupScreenFadeOn.isChecked = recordingSettingFadeScreen
        binding.recordingSettingsRadioGroupScreenFadeNone.isChecked = !recordingSettingFadeScreen
        binding.recordingSettingsRadioGroupScreenFade.setOnChecked {
            val fadeScreen = RecordingOptionFadeScreen().apply {
                enabled = it == binding.recordingSettingsRadioGroupScreenFadeOn
            }
            presenter.setRecordingSetting(fadeScreen)
            fadeObservable.onNext(fadeScreen)
        }


        // The anonymise state comes from the host field, not preferences, and anonymised mode
        // hides the quality item.
        binding.recordingSettingsRadioGroupAnonOn.isChecked = isAnonymised
        binding.recordingSettingsRadioGroupAnonOff.isChecked = !isAnonymised
        binding.recordingSettingsQualityItem.isEnabled = !isRecording
        binding.recordingSettingsQualityItem.visibility = if(isAnonymised) View.GONE else View.VISIBLE
        binding.recordingSettingsQualityItem.setOnClickListener {
            // Clicking does nothing until the host supplies resList.
            if (resList != null) {
                // The user's limitVideoQuality caps the list; with no user, VideoQuality.default
                // is used.
                val quality: VideoQuality = user.get()?.let { currentUser ->
                    VideoQuality.values().first { it == currentUser.limitVideoQuality }
                } ?: VideoQuality.default

                // Receives a copy of the list, the cap and the current selection, which may be
                // null.
                ResolutionsFragment(
                    ArrayList(resList!!),
                    quality,
                    resolutionSelected.getValue()?.value
                ).apply {
                    // Each size picked on the resolutions screen is wrapped and fed into
                    // resolutionSelected, which refreshes the label via the subscription below.
                    this.resolutionLiveData.observeForever {
                        resolutionSelected.onNext(Wrapper(it))
                    }
                }.also {
                    navigation.add(it)
                }


            }
        }

        user.get().also {
            // A user who requires anonymisation can never toggle it; otherwise it is locked only
            // while recording.
            if (it != null && it.anonymisedRequired) {
                binding.recordingSettingsAnonLayout.isEnabled = false
                binding.recordingSettingsRadioGroupAnon.isEnabled = false
            } else {
                binding.recordingSettingsAnonLayout.isEnabled = !isRecording
                binding.recordingSettingsRadioGroupAnon.isEnabled = !isRecording
            }
        }
        // The group is disabled on each change and re-enabled 1500 ms later, so a tap at 0 s
        // blocks further taps until 1.5 s.
        binding.recordingSettingsRadioGroupAnon.setOnChecked {
            binding.recordingSettingsRadioGroupAnon.isEnabled = false
            val isAnonOnSelected = it == binding.recordingSettingsRadioGroupAnonOn
            binding.recordingSettingsQualityItem.visibility = if(isAnonOnSelected) View.GONE else View.VISIBLE
            anonymizeObservable.onNext(isAnonOnSelected)

            Handler(Looper.getMainLooper()).postDelayed({
                // Uses _binding because the view may be destroyed before the delay ends, where
                // binding would throw.
                _binding?.recordingSettingsRadioGroupAnon?.isEnabled = true
            },1500)
        }

        // Audio-only defaults to off; while recording the checkbox is disabled.
        val recordingSettingOnlyAudio = RecordingOptionOnlyAudio().apply {
            enabled = presenter.interactor.personalDeviceManager.prefs.getBoolean(preference, false)
        }.enabled ?: false
        binding.recordingSettingsCheckOnlyAudio.isChecked = recordingSettingOnlyAudio
        binding.recordingSettingsCheckOnlyAudio.isEnabled =  !isRecording
        binding.recordingSettingsCheckOnlyAudio.setOnCheckedChangeListener{ _, isChecked ->
            val onlyAudio = RecordingOptionOnlyAudio().apply {
                enabled = isChecked
            }
            presenter.setRecordingSetting(onlyAudio)
            audioOnlyObservable.onNext(onlyAudio)
        }

        binding.recordingSettingsGainBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Fires for programmatic changes too, since fromUser is ignored; the raw progress is
            // emitted.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                binding.recordingGainText.text =   "gain: " +progress
                gainSelected.onNext(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        binding.recordingSettingsDropGainThreshold.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                binding.recordingDropGainText.text =   "drop gain thresshold: " +progress
                dropGainThresholdSelected.onNext(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        binding.recordingSettingsDropGainPerSample.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress is scaled by 100, so progress 25 shows and emits 0.25.
                binding.recordingDropGainPerSampleText.text =   "drop gain per sample: " +progress.toFloat()/100
                dropGainPerSample.onNext(progress.toFloat()/100)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        binding.recordingSettingsNoiseSupression.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Noise suppression is only emitted, not saved through the presenter.
                noiseSuppressor.onNext(isChecked)
            }

        })

        // Listeners fire only on change, so the labels are filled from the current progress here.
        binding.recordingGainText.text = "gain: "+binding.recordingSettingsGainBar.progress
        binding.recordingDropGainText.text = "drop gain thresshold: "+binding.recordingSettingsDropGainThreshold.progress
        binding.recordingDropGainPerSampleText.text = "drop gain per sample: "+binding.recordingSettingsDropGainPerSample.progress.toFloat()/100

        // The size that the size extension picks for VideoQuality.default from resList; null when
        // resList is null, so no label gets the default suffix.
        val defaultResolution = resList?.let { list ->
            VideoQuality.default.size(
                ArrayList(list)
            )
        }
        // Disposes any earlier subscription before subscribing again.
        resolutionDisposable?.dispose()
        // Because the subject replays, a recreated view shows the last choice at once; a 1280x720
        // selection equal to the default reads title, colon, 1280x720 and the default label in
        // brackets.
        resolutionDisposable = resolutionSelected.subscribe {
            binding.recordingSettingsQualityItemText.text = this.context?.getString(R.string.recording_settings_quality_title) + ": " + if (it.value == defaultResolution) {
                it.value?.toString() + " (" + requireContext().getString(R.string.recording_settings_quality_default) + ")"
            } else {
                it.value?.toString()
            }
        }



        // Audio tuning controls are only kept in beta builds
        if (BuildConfig.FLAVOR != "beta") {
            // Outside the beta flavor the resolutions text is also cleared.
            binding.recordingSettingsVideoResolutions.text = null
            binding.recordingGainText.visibility = View.GONE
            binding.recordingSettingsGainBar.visibility = View.GONE
            binding.recordingSettingsNoiseSupression.visibility = View.GONE
            binding.recordingSettingsDropGainPerSample.visibility = View.GONE
            binding.recordingSettingsDropGainThreshold.visibility = View.GONE
            binding.recordingDropGainPerSampleText.visibility = View.GONE
            binding.recordingDropGainText.visibility = View.GONE
        }

        // The host turns these flags off to hide sections the device or session cannot use.
        if(!isSwitchCameraSupported){
            binding.recordingSettingsFrontLayout.visibility = View.GONE
        }

        if(!isAnonModeSupported){
            binding.recordingSettingsAnonLayout.visibility = View.GONE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow behaves like the back button.
        if(item.itemId == android.R.id.home){
            activity?.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
