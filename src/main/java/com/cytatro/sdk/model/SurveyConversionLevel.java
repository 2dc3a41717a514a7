/*
 * Rates survey conversion from 1 (VERY_POOR) to 6 (EXCELLENT), with 0 for a new survey, exposed as
 * level.
 */
package com.cytatro.sdk.model;

/**
 * Enum Conversion level
 */
public enum SurveyConversionLevel {
    NEW_SURVEY(0),          // for new survey
    VERY_POOR(1),
    POOR(2),
    FAIR(3),
    GOOD(4),
    VERY_GOOD(5),
    EXCELLENT(6);
    public final int level;

    SurveyConversionLevel(int level) {
        this.level = level;
    }
}
