/*
 * Shows one comment handed over in the starting intent: setupUI reads the serialized Comment extra
 * once and fills the writer's name and the comment text, and the toolbar's home arrow closes the
 * screen.
 */
package mam.reader.ilibrary.audio

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.Comment
import mam.reader.ilibrary.databinding.ActivityDetailCommentBinding
import mam.reader.ismspohuwato.R

/**
 * One comment on an audio or a video ("comment", of the media "media_id"), in full: its writer
 * and its text.
 */
class DetailCommentAct : BaseBindingActivity() {

    private val binding: ActivityDetailCommentBinding by viewBinding(CreateMethod.INFLATE)

    override fun statusBarColor(): Int = 0

    override fun setLayout(): View = binding.root

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.label_comment), R.color.white, 4f)
        // The cast is to a nullable type, so a missing extra gives null and both views are left
        // with null text instead of throwing.
        val comment = intent.getSerializableExtra("comment") as Comment?
        binding.tvName.text = comment?.sender?.name
        binding.tvComment.text = comment?.comment
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // super still runs after finish(), so any other menu handling in the base class is kept.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
