/*
 * Shows text-to-speech voices in three lists: Mandarin scrolls vertically, while Taiwanese and
 * English scroll horizontally, and each list has its own TtsVoiceAdapter. A tap in any list calls
 * TtsLanguageViewModel.selectModel. While the activity is started, it collects the view model's
 * state and pushes the voice lists and one shared selected id into all three adapters. State
 * errors and ShowToast events both appear as short toasts, and VoiceGuidance is released on
 * destroy.
 */
package com.tortafen.ui.settings.voice

import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.res2.LayoutIds
import app.res2.ResourceIds
import app.res2.StringIds
import com.tortafen.ui.BaseCommonActivity
import com.tortafen.model.tts.TtsVoiceModel
import com.tortafen.widget.TtsVoiceAdapter
import kotlinx.coroutines.launch
import guidance.VoiceGuidance

class UIPrefSettingTtsLanguage : BaseCommonActivity() {

    private lateinit var rvMandarin: androidx.recyclerview.widget.RecyclerView
    private lateinit var rvTaiwanese: androidx.recyclerview.widget.RecyclerView
    private lateinit var rvEnglish: androidx.recyclerview.widget.RecyclerView

    private var mandarinAdapter: com.tortafen.widget.TtsVoiceAdapter? = null
    private var taiwaneseAdapter: com.tortafen.widget.TtsVoiceAdapter? = null
    private var englishAdapter: com.tortafen.widget.TtsVoiceAdapter? = null

    /**
     * Created lazily through the factory from createViewModelFactory on first access, and kept
     * across configuration changes by the viewModels delegate.
     */
    private val viewModel: TtsLanguageViewModel by viewModels { createViewModelFactory() }

    override fun getLayoutId() = LayoutIds.uiPrefSettingTtsLanguage
    override fun getActivityName() = getString(StringIds.ttsLanguageTitle)
    override fun prepareLayout() {
        rvMandarin = findViewById(ResourceIds.rvMandarin)
        rvTaiwanese = findViewById(ResourceIds.rvTaiwanese)
        rvEnglish = findViewById(ResourceIds.rvEnglish)
    }
    override fun initContent() {}
    override fun onRestoreExtras(extras: Bundle?) {}
    override fun bindClickListeners() {}
    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences?,
        key: String?
    ) {}

    /**
     * setupRecyclerViews reads lateinit views, which throw if read before they are assigned, so it
     * runs after super.onCreate. Adapters are built before observeState so the first emitted state
     * has lists to fill.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupRecyclerViews()
        observeState()
    }

    private fun setupRecyclerViews() {
        // Mandarin
        rvMandarin.layoutManager = LinearLayoutManager(this)
        // Every adapter starts with an empty list and is filled only when state arrives. All three
        // get the same identifier string plus their own label strings.
        mandarinAdapter =
            TtsVoiceAdapter(this, emptyList<TtsVoiceModel>(), "A0E4F1D2-3B5C-4A7F-8D6C-9E5A0B1D3E7F", getString(StringIds.ttsMandarin))
                .apply {
                    // All three lists report to the same selectModel. The view model then exposes
                    // a single selectedModelId, which observeState hands to every adapter.
                    setOnVoiceSelectedListener { model ->
                        viewModel.selectModel(model.id)
                    }
                }
        rvMandarin.adapter = mandarinAdapter

        // Taiwanese
        rvTaiwanese.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        taiwaneseAdapter =
            TtsVoiceAdapter(this, emptyList<TtsVoiceModel>(), "A0E4F1D2-3B5C-4A7F-8D6C-9E5A0B1D3E7F", getString(StringIds.ttsTaiwanese), getString(StringIds.ttsTaiwaneseNote))
                .apply {
                    setOnVoiceSelectedListener { model ->
                        viewModel.selectModel(model.id)
                    }
                }
        rvTaiwanese.adapter = taiwaneseAdapter

        // English
        rvEnglish.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        englishAdapter =
            TtsVoiceAdapter(this, emptyList<TtsVoiceModel>(), "A0E4F1D2-3B5C-4A7F-8D6C-9E5A0B1D3E7F", getString(StringIds.ttsEnglish), getString(StringIds.ttsEnglishNote))
                .apply {
                    setOnVoiceSelectedListener { model ->
                        viewModel.selectModel(model.id)
                    }
                }
        rvEnglish.adapter = englishAdapter
    }

    private fun observeState() {
        lifecycleScope.launch {
            // Collection is cancelled when the activity stops and restarted when it starts again,
            // so adapters are not updated while the activity is in the background.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each flow gets its own child coroutine because collect suspends indefinitely.
                // Collecting both flows in one coroutine would never reach the second.
                launch {
                    viewModel.state.collect { state ->
                        mandarinAdapter?.setVoices(state.mandarin)
                        taiwaneseAdapter?.setVoices(state.taiwanese)
                        englishAdapter?.setVoices(state.english)

                        // Sync selection state across all adapters
                        mandarinAdapter?.setSelectedId(state.selectedModelId)
                        taiwaneseAdapter?.setSelectedId(state.selectedModelId)
                        englishAdapter?.setSelectedId(state.selectedModelId)

                        // A toast appears for every emitted state that still carries a non-null
                        // error, not only the first such state.
                        state.error?.let {
                            Toast.makeText(this@UIPrefSettingTtsLanguage, it, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                launch {
                    // Carries messages separately from state, so they are not tied to the state's
                    // error field.
                    viewModel.eventFlow.collect { event ->
                        when (event) {
                            is TtsLanguageViewModel.UiEvent.ShowToast ->
                                Toast.makeText(this@UIPrefSettingTtsLanguage, event.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Treats the toolbar home/up button as closing the screen; any other item goes to the
        // superclass.
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
    override fun onDestroy() {
        // Released before super.onDestroy, each time this activity is destroyed, including on
        // configuration changes.
        VoiceGuidance.release()
        super.onDestroy()
    }
    private fun createViewModelFactory(): ViewModelProvider.Factory {
        return TtsLanguageViewModel.Factory.create(application)
    }
}
