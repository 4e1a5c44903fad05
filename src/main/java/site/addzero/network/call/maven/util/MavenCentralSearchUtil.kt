package site.addzero.network.call.maven.util

import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory

import org.gradle.api.artifacts.ArtifactRepositoryContainer

object MavenCentralSearchUtil {
    // Reads the artifact's maven-metadata.xml; the maven.central.url property points the lookup at
    // another repository, a file: folder included. An unknown artifact fails the read.
    fun getLatestVersion(groupId: String, artifactId: String): String? {
        val base = System.getProperty("maven.central.url") ?: ArtifactRepositoryContainer.MAVEN_CENTRAL_URL
        val url = URL("${base.trimEnd('/')}/${groupId.replace('.', '/')}/$artifactId/maven-metadata.xml")
        val metadata = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }
        return listOf("release", "latest").firstNotNullOfOrNull { tag ->
            metadata.getElementsByTagName(tag).item(0)?.textContent?.trim()?.takeIf { it.isNotEmpty() }
        }
    }
}
