/*
 * Hosts a single TagsFragment that edits the tags of one item. createIntent puts the item id and
 * TagType into the intent extras. onCreate reads them back and adds the fragment under
 * TagsFragment.TAG, passing both values on as fragment arguments.
 */
package ch.admin.swisstopo.tags

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.ui2.BackAwareActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TagType
import app.ui.binding.ActivityTagsBinding

class TagsActivity : BackAwareActivity() {

    private var _binding: ActivityTagsBinding? = null
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = ActivityTagsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the one already added and a second add would stack a duplicate.
        if (savedInstanceState == null) {
            val identifier = intent.extras?.getLong("ARG_ID")
            val tagType = intent.extras?.getSerializable("ARG_TAG_TYPE") as TagType
            // getLong returns a primitive, so identifier is null only when the intent carries no
            // extras at all.
            if (identifier == null) {
                finish()
            } else {
                val fragmentTransaction = supportFragmentManager.beginTransaction()
                fragmentTransaction.add(
                    R.id.fragment_container,
                    TagsFragment.newInstance(
                        identifier, tagType
                    ),
                    TagsFragment.TAG
                )
                fragmentTransaction.commit()
            }
        }
    }


    companion object {
        fun createIntent(
            context: Context,
            id: Long,
            tagType: TagType
        ): Intent {
            return Intent(context, TagsActivity::class.java).apply {
                // These keys must match the ones onCreate and TagsFragment read.
                putExtra("ARG_ID", id)
                putExtra("ARG_TAG_TYPE", tagType)
            }
        }
    }
}
