package com.zalvivio.ilibrarycore.model.download

/**
 * How far a download has come, in percent.
 */
data class OnProgressDownload(val percent: Int)
