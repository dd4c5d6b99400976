/*
 * Holds device values filled in elsewhere; density starts at 1, so dpToPx returns dp unchanged
 * until it is set.
 */
package com.almetec.kdxpefb.bean;

/** Device facts: screen size in pixels, the space below the app window, and the density for dpToPx. */
public class PhoneInfo {
    public String imei = "";
    public int screenWidth;
    public int screenHeight;
    public int bottomSpacing;
    public float density = 1f;

    public int dpToPx(int dp) {
        // Rounds to nearest: 10 dp at density 2.75 is 27.5 + 0.5 = 28 px.
        return (int) (dp * density + 0.5f);
    }
}
