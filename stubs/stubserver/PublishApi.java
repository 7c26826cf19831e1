/*
 * Stand-in backend (see ApiServer): the user's treasures (market goods) and auctions, published, edited and deleted, and the user's collections of the PHP API.
 */
package stubserver;

public final class PublishApi {

    public static final String GOODS = "goods";
    public static final String AUCTIONS = "auctions";

    private PublishApi() {
    }

    public static void register(ApiServer server) {
    }
}
