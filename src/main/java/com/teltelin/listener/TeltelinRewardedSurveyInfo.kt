package com.teltelin.listener

/**
 * Represents survey details from a rewarded survey.
 *
 * Contains metadata about a Teltelin survey, including reward information and
 * optional qualification data.
 *
 * @property points Number of points awarded for survey completion
 * @property currency Currency or credit type awarded
 * @property cpa Cost per acquisition - the payout value associated with this survey
 * @property placement Identifier of the survey placement
 * @property surveyClass Classification or category of the survey (optional)
 * @property remainingCompletes Number of remaining completions (optional)
 * @property incidenceRate Incidence rate (optional)
 * @property lengthOfInterview Length of interview (optional)
 */
data class TeltelinRewardedSurveyInfo(
    val points: Int,
    val currency: String,
    val cpa: Int,
    val placement: String,
    val surveyClass: String?,
    val remainingCompletes: Int?,
    val incidenceRate: Int?,
    val lengthOfInterview: Int?
): TeltelinRewardedInfo
