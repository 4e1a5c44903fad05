package site.addzero.gradle.plugin

import org.gradle.api.Project
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder

// Does Gradle's part of a build: -Pgroup=<g> and -Pversion=<v> are set on the root, the other
// arguments are project paths such as :lib:core.
fun main(args: Array<String>) {
    val (properties, paths) = args.partition { it.startsWith("-P") }
    startBuild(properties.associate { it.removePrefix("-P").substringBefore('=') to it.substringAfter('=') }, paths)
}

fun startBuild(properties: Map<String, String>, paths: List<String>): Project {
    val root = ProjectBuilder.builder().withName("root").build()
    val projects = mutableMapOf(":" to root)
    // A nested path creates its parents, as include does.
    fun projectAt(path: String): Project = projects.getOrPut(path) {
        val parent = projectAt(path.substringBeforeLast(':').ifEmpty { ":" })
        ProjectBuilder.builder().withName(path.substringAfterLast(':')).withParent(parent).build()
    }
    paths.forEach { projectAt(it) }
    properties["group"]?.let { root.group = it }
    properties["version"]?.let { root.version = it }
    root.pluginManager.apply("site.addzero.gradle.plugin.version-buddy")
    // evaluate() needs a Gradle installation; this runs the same afterEvaluate listeners.
    (root as ProjectInternal).projectEvaluationBroadcaster.afterEvaluate(root, root.state)
    return root
}
