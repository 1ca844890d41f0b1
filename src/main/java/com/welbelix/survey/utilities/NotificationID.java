package com.welbelix.survey.utilities;

import java.util.concurrent.atomic.AtomicInteger;

/** Hands out a new id for each notification. */
public class NotificationID {

    private static final AtomicInteger last = new AtomicInteger(0);

    public static int getID() {
        return last.incrementAndGet();
    }
}
