/*
 * Checks the app component hands out one non-null repository: two separate getRepository calls
 * must return the same instance.
 */
package com.sytalor.sosbutton;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class AppGraphTest extends AppTest {

    @Test
    public void theAppBuildsOneRepositoryFromItsGraph() {
        assertNotNull(repository());
        assertSame(repository(), app.getAppComponent().getRepository());
    }
}
