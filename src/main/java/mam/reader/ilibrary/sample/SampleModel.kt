package mam.reader.ilibrary.sample

import com.zalvivio.core.model.BaseModel

/**
 * One row of the demo list.
 */
data class SampleModel(val id: String, val name: String) : BaseModel()
