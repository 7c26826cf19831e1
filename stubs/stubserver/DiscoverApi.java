/*
 * Stand-in backend (see ApiServer): discover (people, shops and antique cities near a place), the owners' pages and counts, and the play collection of the PHP API.
 */
package stubserver;

public final class DiscoverApi {

    public static final String PLAY_COLLECTS = "play_collects";

    private DiscoverApi() {
    }

    public static void register(ApiServer server) {
    }
}
