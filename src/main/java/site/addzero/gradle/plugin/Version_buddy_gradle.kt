/*
 * Assigns a version to every subproject whose path starts with ":lib" once the root project has
 * been evaluated. A "version" property wins first, then the root project's version, and otherwise
 * the next version after the latest Maven Central release for the group and module name, or a
 * default. All Maven lookups start together and are awaited before any version is set. Each result
 * goes into versionCache and is printed with the label from versionSource, which must test the
 * same order as resolveModuleVersion.
 */
package site.addzero.gradle.plugin

import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap

import kotlin.script.experimental.jvm.runCompiledScript

import org.gradle.api.Project
import org.gradle.kotlin.dsl.precompile.v1.PrecompiledProjectScript

import site.addzero.network.call.maven.util.MavenCentralSearchUtil
import site.addzero.util.VersionUtils

class Version_buddy_gradle internal
constructor(
private val target: Project,
private val projectReceiver: Project) : PrecompiledProjectScript(target) {
    val versionCache = ConcurrentHashMap<String, String>()

    companion object {
        @JvmStatic
        fun main(args: Array<String>) = runCompiledScript(Version_buddy_gradle::class.java, *args)
    }

    init {
        // Deferred to afterEvaluate so group and version set later in the build script are seen; a
        // missing group fails the build.
        projectReceiver.afterEvaluate {
            val group = project.group.toString()
                    .takeIf { isValid(it) }
                    ?: error("[VersionBuddy] group is required")

            val propertyVersion = findProperty("version")
                    ?.toString()
                    ?.takeIf { isValid(it) }
                    .orEmpty()

            val rootProjectVersion = project.version.toString()
                    .takeIf { isValid(it) }
                    .orEmpty()

            val targetProjects = subprojects
                    .filter { it.path.startsWith(":lib") }

            if (targetProjects.isEmpty()) {
                println("[VersionBuddy] No :lib: subprojects found")
                return@afterEvaluate
            }

            // Every lookup is started before any is awaited, so the network calls overlap instead
            // of running one after another.
            val versionFutures = targetProjects
                    .associate { subProject ->
                        subProject.name to fetchVersionAsync(group, subProject.name)
                    }

            // get() blocks until each lookup ends; a failed lookup becomes null and is treated
            // like an empty result.
            val mavenVersions = versionFutures.mapValues { (_, future) ->
                runCatching { future.get() }.getOrNull()
            }

            targetProjects.forEach { subProject ->
                val mavenVersion = mavenVersions[subProject.name]
                // With no property or root version and Maven returning "1.3", this yields
                // VersionUtils.nextVersion("1.3").
                val finalVersion = resolveModuleVersion(
                        propertyVersion = propertyVersion,
                        rootProjectVersion = rootProjectVersion,
                        mavenVersion = mavenVersion
                )

                versionCache[subProject.name] = finalVersion
                subProject.version = finalVersion

                println(
                        "[VersionBuddy] ${subProject.path} => $finalVersion [${
                            versionSource(
                                    propertyVersion = propertyVersion,
                                    rootProjectVersion = rootProjectVersion,
                                    mavenVersion = mavenVersion
                            )
                        }]"
                )
            }
        }
    }

    private fun resolveModuleVersion(propertyVersion: String, rootProjectVersion: String, mavenVersion: String?): String {
        if (propertyVersion.isNotBlank()) {
            return propertyVersion
        }
        if (rootProjectVersion.isNotBlank()) {
            return rootProjectVersion
        }
        if (mavenVersion.isNullOrBlank()) {
            return VersionUtils.defaultVersion()
        }
        return VersionUtils.nextVersion(mavenVersion)
    }

    // Labels which branch of resolveModuleVersion was taken, so its checks must stay in the same
    // order.
    private fun versionSource(propertyVersion: String, rootProjectVersion: String, mavenVersion: String?): String {
        if (propertyVersion.isNotBlank()) {
            return "property"
        }
        if (rootProjectVersion.isNotBlank()) {
            return "rootProject"
        }
        if (mavenVersion.isNullOrBlank()) {
            return "default"
        }
        return "maven($mavenVersion)+1"
    }

    // Gradle reports an unset version as "unspecified", so that string counts as missing.
    fun isValid(value: String?): Boolean {
        return !value.isNullOrBlank() && value != "unspecified"
    }

    // Runs on the default async pool; any exception from the search becomes null, so the future
    // always completes normally.
    fun fetchVersionAsync(groupId: String, artifactId: String): CompletableFuture<String?> {
        return CompletableFuture.supplyAsync {
            runCatching {
                MavenCentralSearchUtil.getLatestVersion(groupId, artifactId)
            }.getOrNull()
        }
    }
}
