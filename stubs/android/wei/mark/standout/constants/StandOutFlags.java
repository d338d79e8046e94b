// Stand-in for StandOut's window flags (wei.mark.standout, not served): only the flag the app uses.
package wei.mark.standout.constants;

public final class StandOutFlags {

    /** Dragging anywhere on the window's body moves the window. */
    public static final int FLAG_BODY_MOVE_ENABLE = 1;

    private StandOutFlags() {
    }
}
