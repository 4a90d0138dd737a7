package com.folioreader;

/**
 * STAND-IN for FolioReader's Config (com.folioreader, not served here): the stand-in reader has one
 * layout (a vertical scroll), so the direction the app asks for is taken and not used.
 */
public class Config {

    public enum AllowedDirection {
        VERTICAL_AND_HORIZONTAL
    }

    public Config setAllowedDirection(AllowedDirection allowedDirection) {
        return this;
    }
}
