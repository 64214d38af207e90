/*
 * Lets the user build the tag list for one item and save it. Typed text or a tapped suggestion
 * chip is sent to TagsViewModel as a selected tag. Collecting selectedTagsFlow redraws entry chips
 * inside inputGroup, and collecting availableTagsFlow redraws suggestion chips in
 * availableTagsChipGroup. Done commits any pending input, asks the view model to persist tags for
 * tagId and returns to MainActivity, while Cancel returns without persisting. The view model is
 * shared at activity scope and is built from the repository and the TagType in the arguments, so
 * the arguments must be set first, as newInstance does.
 */
package ch.admin.swisstopo.tags

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TagType
import chip.ChipIconHelper
import app.ui.binding.ItemChipEntryBinding
import app.ui.binding.ItemChipFilterBinding
import app.ui.binding.TagsEditBinding
import app.storage.TagDatabaseRepository
import util.TextWatcherAdapter

class TagsFragment : Fragment(R.layout.fragment_tags) {

    /**
     * Scoped to the activity, so the factory runs only when no instance exists yet and the
     * selection outlives fragment view recreation.
     */
    private val viewModel by activityViewModels<TagsViewModel> { createViewModelFactory() }
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private var tagId: Long = 0
    private lateinit var tagType: TagType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            tagId = it.getLong("ARG_ID")
            tagType = arguments?.getSerializable("ARG_TAG_TYPE") as TagType
        }
    }

    private var _binding: TagsEditBinding? = null
    private val binding get() = _binding!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = TagsEditBinding.bind(view.findViewById(R.id.tags_root))

        binding.inputEditText.apply {

            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addTagFromInput()
                    true
                } else {
                    false
                }
            }

            // Delete on an empty field removes the last chip; matching only the first ACTION_DOWN
            // removes one tag per key press.
            setOnKeyListener { _, _, event ->
                if (event.keyCode == KeyEvent.KEYCODE_DEL &&
                    event.action == KeyEvent.ACTION_DOWN &&
                    event.repeatCount == 0 &&
                    text.isEmpty()
                ) {
                    viewModel.removeLastSelectedTag()
                    true
                } else {
                    false
                }
            }

            addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable?) {
                    // The add button is enabled only for input with non-whitespace text; for
                    // example, "  " trims to empty and leaves it disabled.
                    val enabled = s.toString().trim().isNotEmpty()
                    with(binding.addTag) {
                        isEnabled = enabled
                    }
                }
            })
        }

        binding.addTag.apply {
            // Starts disabled because the text watcher fires only once the text changes.
            isEnabled = false
            setOnClickListener {
                addTagFromInput()
            }
        }

        //Get tag list for the identifier
        viewModel.loadTagsForIdentifier(tagId, tagType)

        //React to any change of tags
        lifecycleScope.launchWhenCreated {
            viewModel.selectedTagsFlow.collect { tags ->
                // Remove existing views but keep the last two
                val numberOfViewsToRemove = binding.inputGroup.childCount - 2
                binding.inputGroup.removeViews(  /* start = */ 0,  /* count = */ numberOfViewsToRemove)

                // Now add all tag chips
                tags.forEach { tag -> addChip(tag) }

                // Set the hint to visible / invisible
                binding.inputEditText.hint =
                    if (tags.isEmpty()) getString(R.string.tags_input_hint) else ""
            }
        }

        lifecycleScope.launchWhenCreated {
            viewModel.availableTagsFlow.collect { tags ->
                binding.tagsAvailableTagsGroup.visibility =
                    if (tags.isNotEmpty()) View.VISIBLE else View.GONE
                // The suggestion chips are rebuilt from scratch on each emission.
                binding.availableTagsChipGroup.removeAllViews()
                tags.forEach { tagText ->
                    ItemChipFilterBinding.inflate(layoutInflater).apply {
                        with(chip) {
                            // The chip shows as checked but cannot toggle, so a tap only adds the
                            // tag as selected.
                            isChecked = true
                            isCheckable = false
                            text = tagText
                            setOnClickListener { viewModel.addSelectedTag(tagText) }
                            with(ChipIconHelper) { applyBrandIcon() }
                        }
                        binding.availableTagsChipGroup.addView(root)
                    }
                }
            }
        }

        viewModel.loadAvailableTagsEditMode()

        //Show the keyboard once the window has focus and remove listener
        with(binding.inputEditText) {
            viewTreeObserver.addOnWindowFocusChangeListener(object :
                ViewTreeObserver.OnWindowFocusChangeListener {
                override fun onWindowFocusChanged(hasFocus: Boolean) {
                    if (hasFocus) {
                        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                        imm?.showSoftInput(binding.inputEditText, InputMethodManager.SHOW_IMPLICIT)
                        // The listener removes itself after the first gain of focus, so the
                        // keyboard is shown only once.
                        viewTreeObserver.removeOnWindowFocusChangeListener(this)
                    }
                }
            })
        }
        binding.inputEditText.requestFocus()

        binding.tagsCancel.setOnClickListener {
            navigateToMain()
        }

        // Adds pending input, persists tags and goes back to the main screen
        binding.tagsDone.setOnClickListener {
            // Text still in the field is added first, so it is included in what persistTags saves.
            addTagFromInput()
            viewModel.persistTags(tagId)
            navigateToMain()
        }
    }

    private fun addTagFromInput() {
        val editable = binding.inputEditText.text
        val tag = editable.toString().trim()
        // The field is cleared even when the trimmed text is empty, so whitespace-only input is
        // discarded.
        editable.clear()
        if (tag.isNotEmpty()) {
            viewModel.addSelectedTag(tag)
            binding.inputEditText.requestFocus()
        }
    }

    private fun addChip(tagText: String) {
        // Each chip is inserted at childCount - 2, after the existing chips and before the two
        // trailing views that the collector keeps.
        ItemChipEntryBinding.inflate(layoutInflater).also {
            with(it.chip) {
                setOnCloseIconClickListener { viewModel.removeSelectedTag(tagText) }
                text = tagText
                with(ChipIconHelper) { applyBrandIcon(onDarkBackground = true) }
            }
        }.also { binding.inputGroup.addView(it.root, binding.inputGroup.childCount - 2) }
    }

    private fun navigateToMain() {
        activity?.let {
            // MainActivity is started and the host activity finished, so the tags screen leaves
            // the back stack. On Cancel, a selection not yet persisted is not saved.
            startActivity(Intent(it, MainActivity::class.java))
            it.finish()
        }
    }

    private fun createViewModelFactory(): ViewModelProvider.Factory {
        val db = TagDatabaseRepository.get(requireActivity())
        val tagType = requireArguments().getSerializable("ARG_TAG_TYPE") as TagType
        // The factory receives the repository and the TagType taken from the fragment arguments.
        return TagsViewModel.TagsViewModelFactory(db, tagType)
    }

    companion object {

        /**
         * TagsActivity uses this as the fragment's tag when adding it.
         */
        val TAG: String? = TagsFragment::class.java.canonicalName

        fun newInstance(id: Long, tagType: TagType): TagsFragment = TagsFragment().apply {
            arguments = bundleOf(
                "ARG_ID" to id,
                "ARG_TAG_TYPE" to tagType
            )
        }
    }
}
