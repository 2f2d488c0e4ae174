/*
 * Pairs one IrisUser with one IrisReflection, both embedded by Room, as a single query result row.
 */
package com.draronor.discoverykit.database.relations

import androidx.room.Embedded
import com.draronor.discoverykit.model.IrisReflection
import com.draronor.discoverykit.model.IrisUser

data class ReflectionAndUser(
        @Embedded val user: IrisUser,
        @Embedded val library: IrisReflection
) {
}
