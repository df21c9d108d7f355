/*
 * Stand-in for the phone's camera flash: JSR-234's FlashControl, with only the member CountX calls.
 * The camera stand-in has no flash, so nothing implements it.
 */
package javax.microedition.amms.control.camera;

import javax.microedition.media.Control;

/**
 * JSR-234's FlashControl also declares getMode, getSupportedModes, isFlashReady and mode
 * constants.
 */
public interface FlashControl extends Control {
    void setMode(int mode);
}
