package site.addzero.util

object VersionUtils {
    // The version of a module never published.
    fun defaultVersion(): String = "0.0.1"

    // Bumps the last number and keeps its width, so 2025.01.09 becomes 2025.01.10 and 1.0.0-rc1
    // becomes 1.0.0-rc2.
    fun nextVersion(version: String): String {
        return Regex("\\d+(?=\\D*$)").replace(version) {
            (it.value.toLong() + 1).toString().padStart(it.value.length, '0')
        }
    }
}
