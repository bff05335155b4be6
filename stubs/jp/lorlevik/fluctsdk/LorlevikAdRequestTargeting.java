// Stand-in for the Lorlevik SDK's request targeting: age, gender, child-directed settings.
package jp.lorlevik.fluctsdk;

public class LorlevikAdRequestTargeting {

    public enum LorlevikGender {
        MALE, FEMALE, UNKNOWN
    }

    private final Integer mAge;
    private final LorlevikGender mGender;
    private final ChildDirectedConfigs mChildDirectedConfigs;

    /** Any of them may be null: not known. */
    public LorlevikAdRequestTargeting(Integer age, LorlevikGender gender, ChildDirectedConfigs childDirectedConfigs) {
        mAge = age;
        mGender = gender;
        mChildDirectedConfigs = childDirectedConfigs;
    }

    public Integer getAge() {
        return mAge;
    }

    public LorlevikGender getGender() {
        return mGender;
    }

    public ChildDirectedConfigs getChildDirectedConfigs() {
        return mChildDirectedConfigs;
    }
}
