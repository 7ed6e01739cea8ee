/*
 * Checks that NoticesDeletedInMessageEvent starts empty, keeps a deleted id once even when it is
 * added twice, answers contain() per id, and as a DelayQueue element is ready at once.
 */
package com.selnotro.chameleon.event;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.DelayQueue;

import org.junit.Test;

public class NoticesDeletedInMessageEventTest {
    @Test
    public void collectsDeletedIdsAndIsDueAtOnce() {
        NoticesDeletedInMessageEvent event = new NoticesDeletedInMessageEvent();
        assertTrue(event.isEmpty());
        event.addDeletedNoticeModuleMessage("7");
        // The duplicate must not grow the patch.
        event.addDeletedNoticeModuleMessage("7");
        assertTrue(event.contain("7") && event.getPatch().size() == 1);
        assertFalse(event.contain("8"));

        DelayQueue<NoticesDeletedInMessageEvent> queue = new DelayQueue<>();
        queue.add(event);
        // poll returns only elements whose delay has run out, so getting the event back means its
        // delay is not positive.
        assertSame(event, queue.poll());
    }
}
