/*
 * Setup fills the card from the "book_model" extra and wires the share button. Sharing first
 * renders the card's current on-screen layout into a bitmap. It then writes the bitmap as a PNG in
 * the app cache. Finally it hands a FileProvider content URI, with the book title as text, to a
 * chooser. The card's laid-out size sets the picture's size.
 */
package mam.reader.ilibrary.share

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.core.content.FileProvider
import by.kirich1409.viewbindingdelegate.CreateMethod
import by.kirich1409.viewbindingdelegate.viewBinding
import com.zalvivio.core.utils.loadImage
import com.zalvivio.core.view.BaseBindingActivity
import com.zalvivio.ilibrarycore.model.BookModel
import mam.reader.ilibrary.databinding.ActivityShareStoryBinding
import mam.reader.ismspohuwato.R
import java.io.File

/**
 * Shares a book ("load_from" 1, "book_model") as a story: its card (cover, title, author) drawn as
 * a picture and offered to the apps that share images.
 */
class ShareStoryAct : BaseBindingActivity() {

    private val binding: ActivityShareStoryBinding by viewBinding(CreateMethod.INFLATE)

    override fun setLayout(): View = binding.root

    override fun statusBarColor(): Int = 0

    override fun setupUI(savedInstanceState: Bundle?) {
        setupToolbar(R.id.toolbar, true, getString(R.string.label_share_story), R.color.white, 4f)
        // A missing extra, or one that is not a BookModel, throws here, so callers must pass one.
        val book = intent.getSerializableExtra("book_model") as BookModel
        loadImage(book.coverUrl, binding.ivCoverStory, R.drawable.ic_moco_placeholder_book)
        binding.tvTitleStory.text = book.bookTitle
        // Only bookAuthor is shown; there is no fallback to another name.
        binding.tvAuthorStory.text = book.bookAuthor
        binding.btnShareStory.setOnClickListener { share(book) }
    }

    private fun share(book: BookModel) {
        val card = binding.flStoryCard
        // A card not yet measured has a width or height of 0, which createBitmap rejects. The
        // floor of 1 gives a 1 by 1 picture instead.
        val bitmap = Bitmap.createBitmap(card.width.coerceAtLeast(1), card.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        card.draw(Canvas(bitmap))
        // Every share uses the same path, so it overwrites the previous picture. mkdirs creates
        // the story folder on first use.
        val file = File(cacheDir, "story/story.png").apply { parentFile?.mkdirs() }
        // use closes the stream even if compressing fails. PNG ignores the quality value of 100.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // getUriForFile throws unless a provider with this authority is declared and its paths
        // cover this cache file.
        val uri = FileProvider.getUriForFile(this, "$packageName.com.vansuita.pickimage.provider", file)
        // The read-permission flag lets the chosen app open the content URI without any other file
        // access.
        val send = Intent(Intent.ACTION_SEND)
            .setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .putExtra(Intent.EXTRA_TEXT, book.bookTitle)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, getString(R.string.label_share_story)))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}
