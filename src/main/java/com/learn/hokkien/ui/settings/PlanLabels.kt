/*
 * Maps plan ids to label resources, resolves them to text in composition, and checks for the
 * lifetime plan.
 */
package com.learn.hokkien.ui.settings

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.res.stringResource

import com.learn.hokkien.R

// "annual" and "yearly" both name the yearly plan; unknown or missing ids fall back to the default label.
@StringRes
fun planLabelRes(planId: String?): Int = when (planId) {
    "annual", "yearly" -> R.string.plan_yearly
    "lifetime" -> R.string.plan_lifetime
    "monthly" -> R.string.plan_monthly
    else -> R.string.plan_default
}

/**
 * Emits no UI; planLabel(null) yields the default label.
 */
@Composable
@ReadOnlyComposable
fun planLabel(planId: String?): String = stringResource(planLabelRes(planId))

/**
 * The match is exact and case-sensitive, so "Lifetime" or null give false.
 */
fun isLifetimePlan(planId: String?): Boolean = planId == "lifetime"
