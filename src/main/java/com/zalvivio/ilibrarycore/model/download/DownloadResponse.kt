package com.zalvivio.ilibrarycore.model.download

/**
 * A download event: [type] 1 carries an [OnProgressDownload], type 2 a status text.
 */
data class DownloadResponse(val type: Int, val output: Any?)
