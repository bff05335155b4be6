// Stand-in for AdColony's user metadata: the user's age and gender.
package com.adcolony.sdk;

public class AdColonyUserMetadata {

    private int mAge;
    private String mGender;

    public AdColonyUserMetadata setUserAge(int age) {
        mAge = age;
        return this;
    }

    public AdColonyUserMetadata setUserGender(String gender) {
        mGender = gender;
        return this;
    }

    public int getUserAge() {
        return mAge;
    }

    public String getUserGender() {
        return mGender;
    }
}
