/*
 * Applies the precompiled script by loading its class reflectively and calling its two-Project
 * constructor with the target for both arguments, rethrowing whatever the constructor threw
 * unwrapped.
 */
package site.addzero.gradle.plugin

import java.lang.reflect.InvocationTargetException

import org.gradle.api.Plugin
import org.gradle.api.Project

class VersionBuddyPlugin : Plugin<Project> {
    override fun apply(target: Project) {
        try {
            val scriptClass = Class.forName("site.addzero.gradle.plugin.Version_buddy_gradle")
            val ctor = scriptClass.getDeclaredConstructor(Project::class.java, Project::class.java)
            ctor.newInstance(target, target)
        } catch (e: InvocationTargetException) {
            throw e.targetException
        }
    }
}
