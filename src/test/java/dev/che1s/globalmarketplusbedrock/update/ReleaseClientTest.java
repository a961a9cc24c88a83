/*
 * Tests the GitHub release client and the version comparison with canned HTTP answers. Each fetch
 * builds a new client over a TestServer connection made from a status, a declared length and a
 * body. It returns what fetchLatest gives: a release, an empty result, or an IOException.
 */
package dev.che1s.globalmarketplusbedrock.update;

import static org.junit.jupiter.api.Assertions.*;

import dev.che1s.globalmarketplusbedrock.TestServer;

import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ReleaseClientTest {
    /**
     * Every variant below is made by a string replace, so each replaced substring must appear
     * exactly once here.
     */
    private static final String STABLE = "{\"tag_name\":\"v1.2.3\",\"assets\":[{\"a\":[1]}],\"draft\":false,\"prerelease\":false}";

    private static Optional<GitHubReleaseClient.Release> fetch(int status, long length, String body) throws IOException {
        return new GitHubReleaseClient(() -> TestServer.connection(status, length, body)).fetchLatest();
    }

    // GitHubReleaseClient: only a strict, complete, published stable release is accepted.
    @Test
    void releaseClientAcceptsOnlyAStrictPublishedStableRelease() throws IOException {
        // A length of -1 is passed where the test sets no length; the exact body length at the
        // next assertion is accepted too.
        assertEquals("v1.2.3", fetch(200, -1, STABLE).orElseThrow().version);
        assertEquals(GitHubReleaseClient.RELEASE_PAGE, fetch(200, STABLE.length(), STABLE).orElseThrow().url);
        // A 404 or an unpublished release gives empty, while a 500 or a length one past LIMIT
        // throws.
        assertTrue(fetch(404, -1, "").isEmpty());
        assertTrue(fetch(200, -1, STABLE.replace("\"draft\":false", "\"draft\":true")).isEmpty());
        assertTrue(fetch(200, -1, STABLE.replace("\"prerelease\":false", "\"prerelease\":true")).isEmpty());
        assertThrows(IOException.class, () -> fetch(500, -1, STABLE));
        assertThrows(IOException.class, () -> fetch(200, GitHubReleaseClient.LIMIT + 1, STABLE));
        // Each body must be rejected: a leading comment, trailing content, a duplicate key, a
        // missing field, a non-string tag, or a qualified tag.
        for (String bad : List.of("/* c */" + STABLE, STABLE + " {}", STABLE + " x",
                STABLE.replace("\"draft\":false", "\"draft\":false,\"draft\":true"), STABLE.replace(",\"prerelease\":false", ""),
                STABLE.replace("\"v1.2.3\"", "1.2"), STABLE.replace("v1.2.3", "v1.2.3-beta")))
            assertThrows(IOException.class, () -> fetch(200, -1, bad), bad);
    }

    // ReleaseVersion: numeric parts with optional v, missing parts 0, a release beats an equal qualified install.
    @Test
    void releaseVersionComparesNumericParts() {
        assertEquals(List.of(true, false, false), Stream.of("v1.2.3", "1.2.3-rc1", "V1.2").map(ReleaseVersion::isStable).toList());
        // "1.10" beating "1.9.9" shows that parts compare as numbers, not as text.
        for (String[] pair : new String[][] {{"v1.2.1", "1.2.0"}, {"1.10", "1.9.9"}, {"1.2.0", "1.2.0-SNAPSHOT"}})
            assertTrue(ReleaseVersion.isNewer(pair[0], pair[1]), pair[0]);
        // "2.0-rc1" is not newer than "1.0", so a qualified candidate loses even with higher
        // numbers.
        for (String[] pair : new String[][] {{"1.2", "1.2.0"}, {"v1.2.0", "1.2"}, {"1.1.9", "1.2.0"}, {"2.0-rc1", "1.0"}})
            assertFalse(ReleaseVersion.isNewer(pair[0], pair[1]), pair[0]);
    }
}
