/*
 * Copies each loan from the fragment's loan model into the shelf view model as a BookShelfTable
 * row, then passes the same loan list to the fragment's deleteJunkFile.
 */
package mam.reader.ilibrary.landing.fragment_home

import com.zalvivio.ilibrarycore.model.local.BookShelfTable

class ActivityFragmentInsertLoanedBooks(private val fragment: ActivityFragment) {

    suspend fun insertLoanedBooks() {
        fragment.loanModel?.data?.forEach {
            fragment.shelfViewModel.insertOrUpdateBooksInShelf(
                BookShelfTable(
                    it.id,
                    it.coverUrl,
                    it.bookId.toString(),
                    it.bookTitle.toString(),
                    it.bookAuthor,
                    it.urlFile.toString(),
                    it.fileExt,
                    it.borrowKey,
                    it.usingDrm ?: false,
                    it.epustakaId,
                    it.borrowEndDate
                )
            )
        }

        // If the model or its list is null, no rows are written and deleteJunkFile receives an
        // empty list.
        fragment.deleteJunkFile(fragment.loanModel?.data ?: arrayListOf())
    }
}
