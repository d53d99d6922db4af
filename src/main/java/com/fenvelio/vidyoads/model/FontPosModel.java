package com.fenvelio.vidyoads.model;

/**
 * A text position: the gravity label shown in the sheet and its ffmpeg drawtext command.
 */
public class FontPosModel {
    private String gravity;
    private String cmd;

    public String getGravity() {
        return gravity;
    }

    public void setGravity(String gravity) {
        this.gravity = gravity;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
