package com.draronor.discoverykit.database

import android.database.sqlite.SQLiteDatabase
import com.draronor.android_sdk.data.login.VideoQuality
import com.draronor.discoverykit.data.ChronosMetaManager
import com.draronor.discoverykit.data.IrisReflectionDataManager
import com.draronor.discoverykit.data.IrisUserDataManager
import com.draronor.discoverykit.data.IrisVideoDataManager
import com.draronor.discoverykit.model.IrisUser
import com.draronor.discoverykit.model.IrisVideo
import com.draronor.discoverykit.utils.SingletonHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    @After
    fun forgetDatabase() {
        // AppDatabase is one per process (other test classes may have opened it), but every test
        // has its own data directory.
        val instance = SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (instance.get(AppDatabase) as AppDatabase?)?.close()
        instance.set(AppDatabase, null)
    }

    @Test
    fun freshInstallKeepsUsersVideosReflectionsAndMetadata() = runBlocking(Dispatchers.IO) {
        val users = IrisUserDataManager(context)
        val videos = IrisVideoDataManager(context)
        val reflections = IrisReflectionDataManager(context)
        val metadataManager = ChronosMetaManager(context)

        val user = users.insertNew(IrisUser(7, null, "ana", "Ana", "Lee", "pw", null, null, null, null, null, true))!!
        assertEquals(7, users.userBy("ana")?.userId)
        user.videoQualitySelected = VideoQuality.HIGH
        users.saveUser(user)
        assertEquals(VideoQuality.HIGH, users.userById(user.idLocal)?.videoQualitySelected)

        val video = videos.new()
        val reflection = reflections.new(video)
        reflection.user = user
        val metadata = metadataManager.new(reflection)
        metadata.camera = "front"
        metadataManager.saveMetadata(metadata)
        video.localPath = "/v.mp4"
        videos.updateVideoWithReflection(video, reflection)

        val loaded = videos.videoById(video.id!!)!!
        assertEquals("/v.mp4", loaded.localPath)
        assertEquals("ana", loaded.reflection?.user?.username)
        assertEquals("front", loaded.reflection?.chronosMetadata?.camera)
        assertEquals(listOf(video.id), videos.videoByUserId(user.idLocal!!).map { it.id })

        // Deleting the user keeps the reflection and clears its user (ON DELETE SET NULL).
        assertTrue(users.deleteUser(user))
        assertFalse(users.userExist("ana"))
        assertNull(reflections.reflectionFromVideo(video)?.userId)
        assertTrue(videos.deleteVideo(video))
        assertEquals(emptyList<IrisVideo>(), videos.videos())
        assertEquals(13, AppDatabase.getInstance(context).openHelper.readableDatabase.version)
    }

    @Test
    fun databaseFromVersion1IsMigratedWithItsRows() = runBlocking(Dispatchers.IO) {
        // Version 1 as the migrations imply it: no ChronosMetadata table, IrisUser without the
        // columns added by 4 to 5, 5 to 6, 8 to 9 and 12 to 13, IrisReflection without metadata
        // and lessonCode.
        val file = context.getDatabasePath("irisdb").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE IrisUser (userId INTEGER, idLocal INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, firstName TEXT, lastName TEXT, password TEXT, authStatus INTEGER)")
            execSQL("CREATE TABLE IrisReflection (title TEXT, video INTEGER, localId INTEGER PRIMARY KEY AUTOINCREMENT, user INTEGER, reflectionId INTEGER)")
            execSQL("CREATE TABLE IrisVideo (localPath TEXT, recordStartTime INTEGER, id INTEGER PRIMARY KEY AUTOINCREMENT, recordStopTime INTEGER, isRecorded INTEGER, sha256 TEXT, durationSeconds INTEGER, versionRecorded TEXT, encryptionKey TEXT, isEncrypted TEXT, reflection INTEGER, isUploaded INTEGER, uploadedTime INTEGER)")
            execSQL("INSERT INTO IrisUser (userId, username, password) VALUES (7, 'ana', 'pw')")
            execSQL("INSERT INTO IrisVideo (localPath, reflection) VALUES ('/v.mp4', 1)")
            execSQL("INSERT INTO IrisReflection (title, video, user) VALUES ('Lesson', 1, 1)")
            version = 1
            close()
        }

        val user = IrisUserDataManager(context).userBy("ana")!!
        assertEquals("pw", user.password)
        assertFalse(user.anonymisedRequired)
        val reflection = IrisVideoDataManager(context).videoById(1)?.reflection!!
        assertEquals("Lesson", reflection.tittle)
        assertEquals("ana", reflection.user?.username)
        assertEquals(13, AppDatabase.getInstance(context).openHelper.readableDatabase.version)
    }
}
