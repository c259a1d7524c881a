package com.solvevex.gear;

import java.util.EventListener;

public interface KnobListener extends EventListener
    {
    // Notify of a parameter change event
    void knobValue(KnobEvent ke);
    /**
     * Notify that the knob's alert state is now {alerted}.
     */
    void knobAlerted(KnobEvent ke, boolean alerted);
    }
