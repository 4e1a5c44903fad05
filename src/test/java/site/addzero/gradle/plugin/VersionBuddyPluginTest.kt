/*
 * Tests the version-buddy plugin by building project trees in memory with startBuild, pointing the
 * Maven lookup at a temporary folder that holds one metadata file, and checking the version each
 * module ends up with. JUnit gives each test a fresh folder, and the setup rewrites the lookup
 * property before every test.
 */
package site.addzero.gradle.plugin

import java.io.File

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

import site.addzero.util.VersionUtils

class VersionBuddyPluginTest {
    @TempDir
    lateinit var repository: File

    // Every lookup reads this folder, which lists 1.4.9 for com.example:core alone; its release wins over its latest.
    @BeforeEach
    fun pointAtRepository() {
        val metadata = File(repository, "com/example/core/maven-metadata.xml")
        metadata.parentFile.mkdirs()
        metadata.writeText("<metadata><versioning><latest>1.5.0-SNAPSHOT</latest><release>1.4.9</release></versioning></metadata>")
        // toURI yields a file: URL, which the lookup opens like any remote repository.
        System.setProperty("maven.central.url", repository.toURI().toString())
    }

    @Test
    fun `lib modules get the published version bumped, else the default`() {
        val root = startBuild(mapOf("group" to "com.example"), listOf(":lib:core", ":lib:util"))
        // Release 1.4.9 bumps to 1.4.10; util has no metadata in the folder, so it falls back to
        // 0.0.1.
        assertEquals("1.4.10", root.project(":lib:core").version)
        assertEquals("0.0.1", root.project(":lib:util").version)
    }

    @Test
    fun `the root version goes to every lib module and to no other`() {
        val root = startBuild(mapOf("group" to "com.example", "version" to "2.0.0"), listOf(":lib:core", ":app"))
        assertEquals("2.0.0", root.project(":lib:core").version)
        // app sits outside :lib, so Gradle's default version stays.
        assertEquals("unspecified", root.project(":app").version.toString())
    }

    @Test
    fun `a root without group fails`() {
        val failure = assertThrows<IllegalStateException> { startBuild(emptyMap(), listOf(":lib:core")) }
        assertEquals("[VersionBuddy] group is required", failure.message)
    }

    @Test
    fun `nextVersion bumps the last number and keeps its width`() {
        assertEquals("1.2.4", VersionUtils.nextVersion("1.2.3"))
        // The padding keeps two digits, so 09 becomes 10.
        assertEquals("2025.01.10", VersionUtils.nextVersion("2025.01.09"))
        assertEquals("1.0.0-rc2", VersionUtils.nextVersion("1.0.0-rc1"))
    }
}
