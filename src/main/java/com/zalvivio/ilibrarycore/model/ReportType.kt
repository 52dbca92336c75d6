package com.zalvivio.ilibrarycore.model

/**
 * What a report is about; its name is sent to the server.
 */
enum class ReportType {
    BOOK, ARTICLE, VIDEO, AUDIO, USER, UNKNOWN
}
