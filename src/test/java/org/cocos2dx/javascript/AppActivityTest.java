/*
 * Checks that starting the activity sets AppActivity.mainActive and makes the web ad request its
 * list at /list on the local server.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class AppActivityTest extends AppTestBase {
    @Test
    public void startSetsMainActiveAndRequestsTheWebAdList() throws Exception {
        assertSame(activity, AppActivity.mainActive);
        assertEquals("/list", takeRequest().getPath());
    }
}
