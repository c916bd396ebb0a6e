package standin;

final class MakerApi implements StandInServer.Handler {
    private final ShopState s;
    MakerApi(ShopState state) { s = state; }
    @Override public StandInServer.Response handle(StandInServer.Request r) { return StandInServer.Response.notFound(r); }
}
