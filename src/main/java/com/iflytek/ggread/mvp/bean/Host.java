package com.iflytek.ggread.mvp.bean;

import java.io.Serializable;

/**
 * A narrator: its name, avatar drawable name, engine type (local, cloud or real) and voice.
 * Two hosts are the same voice when engine type and voice name match.
 */
public class Host implements Serializable {
    private final String name;
    private final String avatar;
    private final String engineType;
    private final String voiceName;

    public Host(String name, String avatar, String engineType, String voiceName) {
        this.name = name;
        this.avatar = avatar;
        this.engineType = engineType;
        this.voiceName = voiceName;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEngineType() {
        return engineType;
    }

    public String getVoiceName() {
        return voiceName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Host)) {
            return false;
        }
        Host other = (Host) o;
        return equal(engineType, other.engineType) && equal(voiceName, other.voiceName);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return (engineType == null ? 0 : engineType.hashCode()) * 31
                + (voiceName == null ? 0 : voiceName.hashCode());
    }
}
