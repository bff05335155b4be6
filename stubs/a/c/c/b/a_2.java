// Stand-in for the AnyThink ad SDK (the info of a shown ad).
package a.c.c.b;

public class a_2 {

    private final String placementId;

    public a_2(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return placementId;
    }
}
