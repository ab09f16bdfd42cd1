/*
 * Checks that Constants.setHttpList moves comma-separated hosts to the head of the shared httpList
 * in the given order, skipping blanks and duplicates, and that null leaves the list unchanged.
 */
package com.obratix.android.uo;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {

    @Test
    public void setHttpListPutsTheGivenOrderAtTheHeadWithoutDuplicates() {
        // httpList is static state that other tests rely on, so it is copied here and restored in
        // the finally block.
        LinkedList<String> saved = new LinkedList<>(Constants.httpList);
        try {
            Constants.httpList.clear();
            Constants.httpList.addAll(Arrays.asList("A", "B"));
            // Against [A, B], the value "C,,A," yields [C, A, B]: C goes first, A moves up behind
            // it, and the empty entries are ignored.
            Constants.setHttpList("C,,A,");
            assertEquals(Arrays.asList("C", "A", "B"), Constants.httpList);
            Constants.setHttpList(null);
            assertEquals(Arrays.asList("C", "A", "B"), Constants.httpList);
        } finally {
            Constants.httpList.clear();
            Constants.httpList.addAll(saved);
        }
    }
}
