// A working replacement for com.thl.framework.base.Anim (outside library): the screen/fragment transition kinds.
package com.thl.framework.base;

public class Anim {
    public enum AnimType {
        /** The screen (or fragment) slides in from the bottom and slides out to the bottom. */
        ANIM_BOTTOM
    }
}
