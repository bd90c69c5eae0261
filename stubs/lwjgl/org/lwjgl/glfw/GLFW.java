// Stand-in for LWJGL's GLFW (host: the window and mouse device): the mouse buttons held down right now.
package org.lwjgl.glfw;

public final class GLFW {
    private GLFW() {}
    public static final int GLFW_PRESS = 1;
    public static final int GLFW_RELEASE = 0;
    public static final int GLFW_MOUSE_BUTTON_LEFT = 0;
    private static final boolean[] BUTTONS = new boolean[8];

    public static int glfwGetMouseButton(long window, int button) { return BUTTONS[button] ? GLFW_PRESS : GLFW_RELEASE; }

    /** The stand-in mouse: a button went down or up. */
    public static void setMouseButton(int button, boolean down) { BUTTONS[button] = down; }
}
