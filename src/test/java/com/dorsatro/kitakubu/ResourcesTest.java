/*
 * Checks under Robolectric that the nativead_custom layout inflates with the application as
 * context, that its iv_choice view is a SimpleDraweeView, and that six other views exist.
 */
package com.dorsatro.kitakubu;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void nativeAdLayoutInflatesWithItsViews() {
        SmartApplication app = SmartApplication.getInstance();
        // Fresco must be initialized before a layout holding a SimpleDraweeView is inflated.
        Fresco.initialize(app);
        View view = LayoutInflater.from(app).inflate(R.layout.nativead_custom, null);
        assertTrue(view.findViewById(R.id.iv_choice) instanceof SimpleDraweeView);
        for (int id : new int[]{R.id.title, R.id.detail, R.id.action_buton, R.id.sponsored, R.id.ad_big_iv, R.id.ad_icon_iv}) {
            assertTrue(view.findViewById(id) != null);
        }
    }
}
