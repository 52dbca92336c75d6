package com.zalvivio.ilibrarycore.model

import java.io.Serializable

/**
 * A page of the user's try-out achievements.
 */
data class AchievementModel(val data: List<Achievement> = emptyList(), val meta: Meta? = null) : Serializable {

    /** One achievement. */
    data class Achievement(
        val title: String? = null,
        val correctAnswers: Int? = null,
        val totalQuestions: Int? = null
    ) : Serializable
}
