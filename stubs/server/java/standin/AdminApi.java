package standin;

final class AdminApi implements StandInServer.Handler {
    private final ShopState s;
    AdminApi(ShopState state) { s = state; }
    @Override public StandInServer.Response handle(StandInServer.Request r) { return StandInServer.Response.notFound(r); }
}
