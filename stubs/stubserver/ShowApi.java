/*
 * Stand-in backend (see ApiServer): the shows (videos), their flowers and the recommended videos of the PHP API.
 */
package stubserver;

public final class ShowApi {

    public static final String SHOWS = "shows";

    private ShowApi() {
    }

    public static void register(ApiServer server) {
    }
}
