// Stand-in for the AnyThink ad SDK (an ad error).
package a.c.c.b;

public class l {

    private final String desc;

    public l(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return desc;
    }
}
