package ui;

public class AdConfig {
    /**
     * A static field that nothing here assigns, so it reads 0 until set.
     */
    public static int adInterval;
}
