/*
 * Mutable holder for one set of speech settings. The constructor sets the six voice fields
 * together, and nextText stays null until setNextText is called. Every value is a String, and
 * nothing here checks its range or format, so speed, pitch and volume are passed on as given.
 */
package com.iflytek.business.content.tts;

/**
 * The voice settings of text-to-speech: engine, voice, speed, pitch, volume, audio stream, and the text that comes next.
 */
public class SpeechParameter {
    private String engineType;
    private String voiceName;
    private String speed;
    private String pitch;
    private String volume;
    private String streamType;
    /**
     * Not a constructor argument, so it starts null.
     */
    private String nextText;

    /**
     * Stores each argument as given, null included.
     */
    public SpeechParameter(String engineType, String voiceName, String speed, String pitch,
            String volume, String streamType) {
        this.engineType = engineType;
        this.voiceName = voiceName;
        this.speed = speed;
        this.pitch = pitch;
        this.volume = volume;
        this.streamType = streamType;
    }

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getPitch() {
        return pitch;
    }

    public void setPitch(String pitch) {
        this.pitch = pitch;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    /**
     * Returns null when setNextText has never been called.
     */
    public String getNextText() {
        return nextText;
    }

    public void setNextText(String nextText) {
        this.nextText = nextText;
    }
}
