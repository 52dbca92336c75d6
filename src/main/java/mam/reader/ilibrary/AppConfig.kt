package mam.reader.ilibrary

/**
 * Where the app's servers are. Every address is a setting: the system property
 * "ilibrary.backend" (the backend's root URL, ending in "/"), else the backend stand-in's default
 * address on this machine. The organization id is the setting "ilibrary.organization".
 */
object AppConfig {
    private const val DEFAULT_BACKEND = "http://127.0.0.1:18080/"

    val backend: String
        get() = System.getProperty("ilibrary.backend") ?: DEFAULT_BACKEND

    val baseUrl: String get() = backend + "api/"
    val baseUrl2: String get() = backend + "api2/"
    val baseAuthUrl: String get() = backend + "auth/"
    val agentUrl: String get() = backend + "agent/"
    val graphUrl: String get() = backend + "graphql"
    val storageClientUrl: String get() = backend + "storage-client/"
    val storageUrl: String get() = backend + "storage/"
    val edooWebUrl: String get() = backend + "web/"

    /** The web pages of the terms of condition and of the privacy policy. */
    val TERM_OF_CONDITION: String get() = backend + "pages/terms-of-condition"
    val TERM_OF_PRIVACY_POLICY: String get() = backend + "pages/privacy-policy"

    /** The help page (how to use the app). */
    val HOWTO: String get() = backend + "pages/how-to"

    /** The app's Google sign-in client, and Google's endpoint that trades a sign-in code for a token. */
    val GOOGLE_CLIENT_ID: String get() = System.getProperty("ilibrary.google.client") ?: "ilibrary-android"
    val GOOGLE_CLIENT_SECRET: String get() = System.getProperty("ilibrary.google.secret") ?: ""
    val googleTokenUrl: String get() = System.getProperty("ilibrary.google.token") ?: backend + "auth/oauth2/v4/token"

    /**
     * Where the school's local library server (DLS) answers its discovery: a UDP port on the
     * backend's host, the setting "ilibrary.dls.port".
     */
    val dlsDiscoveryHost: String get() = java.net.URI(backend).host
    val dlsDiscoveryPort: Int get() = System.getProperty("ilibrary.dls.port")?.toInt() ?: 18090

    val organizationId: String
        get() = System.getProperty("ilibrary.organization") ?: "org-pohuwato"
}
