/*
 * Pairs a detail title key with its display value, which may be null.
 */
package com.draronor.discoverykit.usecases.dashboard.presentation.domain.model

data class ReflectionDetailItem(val title: ReflectionDetailTitlesEnum, val value: String?)
