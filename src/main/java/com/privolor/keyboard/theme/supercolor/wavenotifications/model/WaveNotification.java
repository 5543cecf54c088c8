package com.privolor.keyboard.theme.supercolor.wavenotifications.model;

import java.io.Serializable;

/**
 * A notification from the Wave service: where it leads and what its dialog shows.
 */
public class WaveNotification implements Serializable {
    public String destination;
    public String screen;
    public String title;
    public String message;
}
