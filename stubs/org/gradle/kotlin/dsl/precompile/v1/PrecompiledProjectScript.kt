// Stand-in for the base class of Gradle's Kotlin DSL precompiled scripts, which no registry here
// serves; a real Gradle build supplies the class, so the plugin jar leaves this one out.
package org.gradle.kotlin.dsl.precompile.v1

import org.gradle.api.Project

// The script calls Project members on itself, so they go to the target.
open class PrecompiledProjectScript(target: Project) : Project by target
