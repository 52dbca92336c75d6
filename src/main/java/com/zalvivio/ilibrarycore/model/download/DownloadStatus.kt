package com.zalvivio.ilibrarycore.model.download

/**
 * Whether a download is running.
 */
data class DownloadStatus(val status: Boolean)
