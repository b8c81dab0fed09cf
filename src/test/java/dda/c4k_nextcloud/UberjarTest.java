/*
 * Calls the uberjar entry point in-process and checks what it prints: YAML manifests for the
 * example config, a usage line with no arguments, and output naming :fqdn when that key is
 * renamed.
 */
package dda.c4k_nextcloud;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import clojure.lang.RT;
import clojure.lang.Var;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;

public class UberjarTest {

    private static final String CONFIG = "src/test/resources/config.edn";

    private static String run(String... args) {
        StringWriter out = new StringWriter();
        // Rebinding Clojure's *out* on this thread captures the printed text; popping in finally
        // keeps the binding from leaking into later tests.
        Var.pushThreadBindings(RT.map(RT.OUT, out));
        try {
            uberjar.main(args);
        } finally {
            Var.popThreadBindings();
        }
        return out.toString();
    }

    @Test
    public void printsTheManifestsOfTheExampleConfig() {
        String yaml = run(CONFIG);
        assertTrue(yaml.contains("- host: cloud.example.org"));
        assertTrue(yaml.contains("POSTGRES_PASSWORD: db-password"));
        assertTrue(yaml.contains("NEXTCLOUD_ADMIN_PASSWORD: admin-password"));
    }

    @Test
    public void reportsTheMistakesItChecks() throws Exception {
        assertTrue(run().startsWith("usage:"));
        Path config = Files.createTempFile("config", ".edn");
        // Renaming :fqdn to :host breaks the config, so no manifest kind: lines should appear.
        Files.writeString(config, Files.readString(Path.of(CONFIG)).replace(":fqdn", ":host"));
        String out = run(config.toString());
        assertTrue(out.contains(":fqdn"));
        assertFalse(out.contains("kind:"));
    }
}
