/*
 * Mutable survey question holding four answer texts and a selection state.
 */
package com.obsalin.model.servicemanModel

/**
 * isSelect defaults to false and answerNo to 0 when not given.
 */
data class SurveyQuestion(var questionText :String, var answers1 :String, var answers2 :String
                          , var answers3 :String, var answers4 :String, var isSelect:Boolean =false,var answerNo :Int =0)
