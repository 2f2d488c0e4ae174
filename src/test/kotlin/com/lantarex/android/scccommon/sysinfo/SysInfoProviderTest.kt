package com.lantarex.android.scccommon.sysinfo

import android.content.pm.PackageInfo
import com.lantarex.android.sortedmap.KeyValueCodec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SysInfoProviderTest {
    @Test
    fun appRequestingBootCompletedRunsAtStartup() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.boot"
            requestedPermissions = arrayOf("android.permission.RECEIVE_BOOT_COMPLETED")
        })
        val provider = SysInfoProvider(context).apply { buildCategories(0) }
        val columns = KeyValueCodec.decodeMap(provider.getData("Applications.Installed Applications"))
        // decodeList drops the empty cells, so only the rows reading "Yes" are left.
        assertEquals(listOf("Yes"), KeyValueCodec.decodeList(columns.get(columns.keys.first { it.startsWith("4;") })))
    }
}
