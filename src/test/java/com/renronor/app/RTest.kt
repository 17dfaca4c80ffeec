package com.renronor.app

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RTest {

    /** Each number in the hand-written R.java is the one the built resources give its name. */
    @Test
    fun everyFieldMatchesTheBuiltResources() {
        val app = RuntimeEnvironment.getApplication()
        var checked = 0
        for (type in R::class.java.declaredClasses) {
            for (field in type.declaredFields) {
                // A style field Theme_FileViewer names the resource Theme.FileViewer.
                val name = if (type.simpleName == "style") field.name.replace('_', '.') else field.name
                val id = app.resources.getIdentifier(name, type.simpleName, app.packageName)
                assertEquals("${type.simpleName}/$name", field.getInt(null), id)
                checked++
            }
        }
        assertEquals(236, checked)
    }
}
