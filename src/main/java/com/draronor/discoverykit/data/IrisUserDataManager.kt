/*
 * Wraps the user DAO for creating, finding, updating and deleting locally stored users. Both
 * insertNew overloads build a fresh IrisUser. Each one copies identity and credential fields from
 * its input, sets auth status, video quality and lesson-code setting to defaults, and leaves
 * idLocal null. It then reads the row back by the id the insert returned. Lookups by name return
 * null when no user matches. usersInDatabase exposes the user list as LiveData rather than through
 * a suspend call.
 */
package com.draronor.discoverykit.data

import android.content.Context

import androidx.lifecycle.LiveData

import com.draronor.android_sdk.data.login.IrisLoginSettings
import com.draronor.android_sdk.data.login.IrisUserInfo
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.database.AppDatabase
import com.draronor.discoverykit.database.dao.UserDao
import com.draronor.discoverykit.model.AuthStatus
import com.draronor.discoverykit.model.IrisUser

class IrisUserDataManager(val context: Context) {

    private val userDao: UserDao = AppDatabase.getInstance(context).userDao()


    fun usersInDatabase(): LiveData<List<IrisUser>> {
        return userDao.usersInDatabase()
    }

    /**
     * The input's idLocal, organizationId and stored settings are not copied. Only the identity
     * fields, the password and anonymisedRequired carry over.
     */
    suspend fun insertNew(user: IrisUser): IrisUser? {
        val newUserId = userDao.insertAll(
            IrisUser(
                userId = user.userId,
                idLocal = null,
                username = user.username,
                firstName = user.firstName,
                lastName = user.lastName,
                password = user.password,
                authStatusdb = AuthStatus.Unknown.value,
                organizationId = null,
                videoQuality = VideoQuality.default.value,
                maxVideoQuality = VideoQuality.default.value,
                lessonCodeSetting = IrisLoginSettings.SettingAvailability.DISABLED.value,
                anonymisedRequired = user.anonymisedRequired
            )
        )
        // The insert's returned id is narrowed with toInt, which keeps only the low 32 bits of a
        // larger value.
        return userDao.loadUserById(newUserId.toInt())
    }

    /**
     * Builds the same defaults as the IrisUser overload, except that anonymisedRequired is always
     * false.
     */
    suspend fun insertNew(user: IrisUserInfo): IrisUser? {
        val newUserId = userDao.insertAll(
            IrisUser(
                userId = user.userId,
                idLocal = null,
                username = user.username,
                firstName = user.firstName,
                lastName = user.lastName,
                password = user.password,
                authStatusdb = AuthStatus.Unknown.value,
                organizationId = null,
                videoQuality = VideoQuality.default.value,
                maxVideoQuality = VideoQuality.default.value,
                lessonCodeSetting = IrisLoginSettings.SettingAvailability.DISABLED.value,
                anonymisedRequired = false
            )
        )

        return userDao.loadUserById(newUserId.toInt())
    }

    suspend fun userBy(username: String): IrisUser? {
        return userDao.loadUserByName(username)
    }

    suspend fun userExist(username: String): Boolean {
        return (userDao.loadUserByName(username) != null)
    }

    /**
     * A null id returns null without querying the database.
     */
    suspend fun userById(id: Int?): IrisUser? {
        id?.let {
            return userDao.loadUserById(id)
        } ?: run {
            return null
        }
    }

    suspend fun saveUser(user: IrisUser) {
        userDao.updateUsers(user)
    }

    suspend fun deleteUser(user: IrisUser): Boolean {
        val numberOfDeleted = userDao.delete(user)
        // True only when the count the DAO returns is above zero.
        return numberOfDeleted > 0
    }

    private fun whereSimpleById(userId: Int): String {
        return "idLocal = ${userId}"
    }

    private fun whereSimpleByUsername(username: String): String {
        return "username = '${username}'"
    }
}
