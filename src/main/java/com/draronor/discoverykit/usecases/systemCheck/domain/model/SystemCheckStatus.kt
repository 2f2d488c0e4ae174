/*
 * Result of one check; Unknown before a run or after reset.
 */
package com.draronor.discoverykit.usecases.systemCheck.domain.model

enum class SystemCheckStatus {
    Unknown,
    Ok,
    Error
}
