// Stand-in for the Lorlevik SDK's child-directed settings: a request with any is child-directed.
package jp.lorlevik.fluctsdk;

public class ChildDirectedConfigs {

    /** Google's rating for children: under 13. */
    public static final ChildDirectedConfigs GOOGLE_CHILD_RATE = new ChildDirectedConfigs(12);

    public final int maxAge;

    private ChildDirectedConfigs(int maxAge) {
        this.maxAge = maxAge;
    }

    /** Null settings: not child-directed. */
    public static boolean isChildDirectedTreatmentRequired(ChildDirectedConfigs configs) {
        return configs != null;
    }
}
