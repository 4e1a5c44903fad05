package gradle.kotlin.dsl.plugins._3221c3bb6866d7973c13f00aeaba7e44

import org.gradle.api.Generated
import org.gradle.plugin.use.PluginDependenciesSpec

@Generated
internal class OrgPluginGroup(internal val plugins: PluginDependenciesSpec)
