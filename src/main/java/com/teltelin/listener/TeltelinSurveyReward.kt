package com.teltelin.listener

/**
 * Represents survey-specific reward data from a Teltelin rewarded survey.
 *
 * Implements [TeltelinReward] to provide detailed reward information for survey-based
 * monetization events.
 *
 * @see TeltelinReward For reward fields
 */
data class TeltelinSurveyReward(
    override val points: Int,
    override val currency: String,
    val cpa: Int,
    override val placementId: String,
    val surveyClass: String?,
    val remainingCompletes: Int?,
    val incidenceRate: Int?,
    val lengthOfInterview: Int?
) : TeltelinReward
