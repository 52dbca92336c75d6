package com.zalvivio.bookreader.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.text.Html
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.zalvivio.bookreader.R
import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

/**
 * Stands in for the book renderer the reader wraps, which is not rebuilt here: a plain view that
 * lays a book out page by page. An EPUB's chapters (its spine's XHTML files, read as text) each
 * begin a page; a PDF's pages are drawn by Android's PdfRenderer where the host has one. A tap on
 * the right third of the view turns to the next page, on the left third to the previous one; a long
 * press hands the line under the finger to [onTextLongPressed].
 */
class FBReaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /** A chapter of the book: its title and its text. */
    class Chapter(val title: String, val text: String)

    /** A page of text: characters [start, end) of chapter [chapter]. */
    private class Page(val chapter: Int, val start: Int, val end: Int)

    var chapters: List<Chapter> = emptyList()
        private set
    private var pages: List<Page> = emptyList()
    private var pdf: PdfRenderer? = null
    private var pdfBitmap: Pair<Int, Bitmap>? = null
    private var pageLayout: Pair<Int, StaticLayout>? = null
    /** The page to show once the view has a size and the book is laid out. */
    private var pendingPage = 0

    /** The page shown, from 0. */
    var page = 0
        private set
    val pageCount: Int get() = pdf?.pageCount ?: pages.size

    var onPageChanged: ((Int) -> Unit)? = null
    var onTextLongPressed: ((String) -> Unit)? = null

    private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    /** Text size in sp. */
    var fontSize = 18f
        set(value) {
            field = value
            paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)
            layoutPages()
        }

    /** Line spacing, as a multiple of the font's line height. */
    var lineSpacing = 1.2f
        set(value) {
            field = value
            layoutPages()
        }

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            when {
                e.x > width * 2 / 3f -> gotoPage(page + 1)
                e.x < width / 3f -> gotoPage(page - 1)
                else -> return false
            }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            val layout = currentLayout() ?: return
            val line = layout.getLineForVertical((e.y - paddingTop).toInt())
            val text = layout.text.subSequence(layout.getLineStart(line), layout.getLineEnd(line)).toString().trim()
            if (text.isNotEmpty()) onTextLongPressed?.invoke(text)
        }
    })

    init {
        fontSize = fontSize
        val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        setPadding(pad, pad, pad, pad)
        setColors(Color.BLACK, Color.WHITE)
    }

    /**
     * Opens [file] as a book of type [ext] ("pdf", else EPUB), on page [startPage]. Throws when the
     * file can't be read as that type.
     */
    fun loadBook(file: File, ext: String, startPage: Int) {
        if (ext.equals("pdf", true)) {
            val fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            pdf = try {
                PdfRenderer(fd)
            } catch (e: Exception) {
                fd.close()
                throw e
            }
        } else {
            chapters = readEpub(file)
        }
        pendingPage = startPage
        layoutPages()
    }

    fun setColors(text: Int, background: Int) {
        paint.color = text
        setBackgroundColor(background)
        invalidate()
    }

    /** Shows page [n] (kept within the book). */
    fun gotoPage(n: Int) {
        if (pageCount == 0) {
            pendingPage = n
            return
        }
        val target = n.coerceIn(0, pageCount - 1)
        if (target == page) return
        page = target
        pendingPage = target
        invalidate()
        onPageChanged?.invoke(page)
    }

    /** The text of page [n] (empty for a PDF). */
    fun pageText(n: Int = page): String =
        pages.getOrNull(n)?.let { chapters[it.chapter].text.substring(it.start, it.end) } ?: ""

    /** The first page of each chapter, by chapter. */
    fun chapterPages(): List<Int> = chapters.indices.map { c -> pages.indexOfFirst { it.chapter == c } }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        layoutPages()
    }

    /** Cuts the chapters into pages that fit the view, keeping the place read. */
    private fun layoutPages() {
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        pageLayout = null
        pdfBitmap = null
        if (pdf == null) {
            if (w <= 0 || h <= 0 || chapters.isEmpty()) return
            val place = pages.getOrNull(page)
            val list = ArrayList<Page>()
            chapters.forEachIndexed { c, chapter ->
                val layout = layout(chapter.text, w)
                var line = 0
                while (line < layout.lineCount) {
                    val top = layout.getLineTop(line)
                    var end = line + 1
                    while (end < layout.lineCount && layout.getLineBottom(end) - top <= h) end++
                    list.add(Page(c, layout.getLineStart(line), layout.getLineEnd(end - 1)))
                    line = end
                }
            }
            pages = list
            if (place != null) pendingPage = list.indexOfLast { it.chapter == place.chapter && it.start <= place.start }
        }
        if (pageCount > 0) {
            page = -1
            gotoPage(pendingPage)
        }
    }

    private fun layout(text: CharSequence, width: Int): StaticLayout =
        StaticLayout.Builder.obtain(text, 0, text.length, paint, width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(0f, lineSpacing)
            .build()

    private fun currentLayout(): StaticLayout? {
        if (pdf != null || pages.isEmpty()) return null
        pageLayout?.takeIf { it.first == page }?.let { return it.second }
        return layout(pageText(), width - paddingLeft - paddingRight).also { pageLayout = page to it }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val renderer = pdf
        if (renderer != null) {
            if (page < 0 || width == 0) return
            val bitmap = pdfBitmap?.takeIf { it.first == page }?.second ?: renderer.openPage(page).use {
                Bitmap.createBitmap(width, width * it.height / it.width, Bitmap.Config.ARGB_8888).apply {
                    eraseColor(Color.WHITE)
                    it.render(this, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                }
            }.also { pdfBitmap = page to it }
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            return
        }
        val layout = currentLayout() ?: return
        canvas.save()
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        layout.draw(canvas)
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = gestures.onTouchEvent(event)

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pdf?.close()
        pdf = null
    }

    /** The chapters of an EPUB: its spine's XHTML files in order, each read as text. */
    private fun readEpub(file: File): List<Chapter> = ZipFile(file).use { zip ->
        fun read(name: String): String =
            zip.getInputStream(zip.getEntry(name) ?: throw IOException("$name tidak ada")).reader().readText()

        val opfPath = attr(read("META-INF/container.xml"), "full-path") ?: throw IOException("container.xml")
        val opf = read(opfPath)
        val base = if (opfPath.contains('/')) opfPath.substringBeforeLast('/') + "/" else ""
        val hrefs = Regex("<item\\s[^>]*>").findAll(opf).associate { attr(it.value, "id") to attr(it.value, "href") }
        Regex("<itemref\\s[^>]*>").findAll(opf).mapIndexed { i, ref ->
            val xhtml = read(base + (hrefs[attr(ref.value, "idref")] ?: throw IOException("spine")))
            val heading = Regex("<(h[1-3]|title)[^>]*>(.*?)</\\1>", RegexOption.DOT_MATCHES_ALL).find(xhtml)
            val body = xhtml.substringAfter("<body").substringAfter('>').substringBefore("</body>")
            Chapter(
                heading?.let { text(it.groupValues[2]) }?.takeIf { it.isNotEmpty() }
                    ?: context.getString(R.string.bookreader_chapter, i + 1),
                text(body)
            )
        }.toList().ifEmpty { throw IOException("spine kosong") }
    }

    private fun attr(tag: String, name: String): String? =
        Regex("\\b$name=\"([^\"]*)\"").find(tag)?.groupValues?.get(1)

    private fun text(html: String): String = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim()
}
