/*
 * J39: DefaultOptions hands out a new RetryPolicy of 2, 1 and 10 on each call.
 */
package app.value;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class DefaultOptionsTest {

    @Test
    public void createDefaultGivesANewPolicyOfTwoOneTen() {
        assertEquals(new RetryPolicy(2, 1, 10), DefaultOptions.createDefault());
        assertNotSame(DefaultOptions.createDefault(), DefaultOptions.createDefault());
    }
}
