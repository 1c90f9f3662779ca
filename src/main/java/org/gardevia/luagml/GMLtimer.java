/*
 * Runs an EventAction once, delay milliseconds after each start(). A new start() first cancels the
 * pending GMLtask, and purge() then drops cancelled tasks from the timer's queue.
 */
package org.gardevia.luagml;

import java.util.Timer;

class GMLtimer
extends Timer
{
    long delay;
    EventAction action;
    GMLtask task = null;

    GMLtimer(EventAction act, long when)
    {
        delay  = when;
        action = act;
    }

    public void start()
    {
        if (task != null)
            task.cancel();

        task = new GMLtask(action);
        schedule(task, delay);
        purge();
    }
}
