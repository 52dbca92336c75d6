package mam.reader.ilibrary.reader

/**
 * The EPUB reader's names: the private file (storeFileJson, getJsonFile) where the book detail
 * keeps the server's read locator of the EPUB book about to be opened.
 */
class EpubAct {
    companion object {
        const val EPUB_LAST_READ_FILE_NAME = "epub_last_read.json"
    }
}
