package com.zalvivio.core.model

/**
 * Stands in a list for content that is still loading.
 */
class LoadingModel : BaseModel()
