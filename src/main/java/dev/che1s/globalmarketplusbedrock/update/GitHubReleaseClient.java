/*
 * Fetches the latest release metadata from the GitHub releases API and reduces it to a stable
 * version tag. fetchLatest opens a connection through the Connections factory (the package-private
 * constructor lets another supplier be injected), checks status and size, reads the body under a
 * byte cap and hands it to parse. parse reads one strict JSON object, keeps only tag_name, draft
 * and prerelease, and skips every other value with a depth-bounded walk. A 404, a draft or a
 * prerelease gives an empty result; any malformed, oversized or unexpected response surfaces as
 * IOException.
 */
package dev.che1s.globalmarketplusbedrock.update;

import dev.che1s.globalmarketplusbedrock.libs.gson.stream.JsonReader;
import dev.che1s.globalmarketplusbedrock.libs.gson.stream.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public final class GitHubReleaseClient {

    static final String ENDPOINT =
            "https://api.github.com/repos/example-owner/GlobalMarketPlusBedrock/releases/latest";

    public static final String RELEASE_PAGE =
            "https://github.com/example-owner/GlobalMarketPlusBedrock/releases/latest";

    /**
     * 512 * 1024 = 524288 bytes; it caps the declared Content-Length and the bytes actually read,
     * and parse checks it again.
     */
    static final int LIMIT = 512 * 1024;

    private final Connections connections;

    public GitHubReleaseClient() {
        this(() -> (HttpURLConnection) new URL(ENDPOINT).openConnection());
    }

    GitHubReleaseClient(Connections connections) {
        this.connections = connections;
    }

    /**
     * Supplies a fresh connection for each fetch; the public constructor's default opens ENDPOINT.
     */
    interface Connections {
        HttpURLConnection open() throws IOException;
    }

    /**
     * version is the raw tag_name; url is always the fixed release page and is never read from the
     * response.
     */
    public static final class Release {
        public final String version;

        public final String url;

        Release(String version) {
            this.version = version;
            url = RELEASE_PAGE;
        }
    }

    /**
     * The connection is disconnected on every path, including thrown exceptions.
     */
    public Optional<Release> fetchLatest() throws IOException {
        HttpURLConnection connection = connections.open();
        try {
            connection.setConnectTimeout(8_000);
            connection.setReadTimeout(8_000);
            // Redirects are not followed, so a 3xx status reaches the non-200 branch and throws.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Accept", "application/vnd.github+json");
            connection.setRequestProperty("X-GitHub-Api-Version", "2022-11-28");
            connection.setRequestProperty(
                    "User-Agent", "GlobalMarketPlusBedrock-update-checker");

            int status = connection.getResponseCode();
            if (status == 404) return Optional.empty();
            if (status != 200) throw new IOException("GitHub HTTP " + status);
            // An unknown length is reported as -1 and passes here; the read loop below then
            // enforces the cap.
            if (connection.getContentLengthLong() > LIMIT)
                throw new IOException("Release response too large");

            try (InputStream input = connection.getInputStream();
                    ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[4096];
                int length;
                while ((length = input.read(buffer)) != -1) {
                    // Checked before writing, so the buffer never exceeds LIMIT, e.g. 522000 bytes
                    // held plus a 4096-byte read is 526096 > 524288 and throws.
                    if (output.size() + length > LIMIT)
                        throw new IOException("Release response too large");
                    output.write(buffer, 0, length);
                }
                return parse(output.toByteArray());
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Requires exactly one top-level object containing tag_name as a string and draft and
     * prerelease as booleans, each exactly once, with nothing after it.
     */
    static Optional<Release> parse(byte[] bytes) throws IOException {
        if (bytes.length > LIMIT) throw new IOException("Release response too large");
        try (JsonReader reader =
                new JsonReader(new InputStreamReader(
                        new ByteArrayInputStream(bytes), StandardCharsets.UTF_8))) {
            // Strict mode rejects non-standard JSON such as comments, unquoted names or single
            // quotes.
            reader.setLenient(false);
            if (reader.peek() != JsonToken.BEGIN_OBJECT)
                throw new IOException("Expected release object");

            String version = null;
            Boolean draft = null;
            Boolean prerelease = null;
            // Records which of the three wanted keys have appeared, so a repeat throws instead of
            // silently overwriting an earlier value.
            Set<String> seen = new HashSet<>();
            reader.beginObject();
            while (reader.hasNext()) {
                String key = reader.nextName();
                if (!key.equals("tag_name") && !key.equals("draft")
                        && !key.equals("prerelease")) {
                    skip(reader, 0);
                    continue;
                }
                // Unknown keys never reach this check, so they may repeat freely.
                if (!seen.add(key)) throw new IOException("Duplicate release field: " + key);
                if (key.equals("tag_name")) {
                    if (reader.peek() != JsonToken.STRING)
                        throw new IOException("Expected tag string");
                    version = reader.nextString();
                } else {
                    if (reader.peek() != JsonToken.BOOLEAN)
                        throw new IOException("Expected release boolean");
                    boolean value = reader.nextBoolean();
                    if (key.equals("draft")) draft = value;
                    else prerelease = value;
                }
            }
            reader.endObject();
            // The END_DOCUMENT check rejects trailing content after the object.
            if (reader.peek() != JsonToken.END_DOCUMENT
                    || version == null
                    || draft == null
                    || prerelease == null) {
                throw new IOException("Incomplete release JSON");
            }
            // Drafts and prereleases count as "no release", and their tags are not validated.
            if (draft || prerelease) return Optional.empty();
            if (!ReleaseVersion.isStable(version))
                throw new IOException("Unsupported stable release tag: " + version);
            return Optional.of(new Release(version));
        } catch (IllegalStateException error) {
            throw new IOException("Invalid release JSON", error);
        }
    }

    /**
     * Consumes exactly one value, recursing into containers. A field value starts at depth 0 and
     * each enclosing object or array adds 1, so any value nested inside 33 containers below the
     * field throws.
     */
    private static void skip(JsonReader reader, int depth) throws IOException {
        if (depth > 32) throw new IOException("Release JSON nesting limit exceeded");
        switch (reader.peek()) {
            case BEGIN_OBJECT:
                reader.beginObject();
                while (reader.hasNext()) {
                    reader.nextName();
                    skip(reader, depth + 1);
                }
                reader.endObject();
                break;
            case BEGIN_ARRAY:
                reader.beginArray();
                while (reader.hasNext()) skip(reader, depth + 1);
                reader.endArray();
                break;
            default:
                // Only scalars reach this branch: strings, numbers, booleans and null.
                reader.skipValue();
                break;
        }
    }
}
