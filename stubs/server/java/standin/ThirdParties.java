package standin;

final class ThirdParties implements StandInServer.Handler {
    private final ShopState s;
    ThirdParties(ShopState state) { s = state; }
    @Override public StandInServer.Response handle(StandInServer.Request r) { return StandInServer.Response.notFound(r); }
}
