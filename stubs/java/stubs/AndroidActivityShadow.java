package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host stand-in: Robolectric's ShadowActivity.showDialog prepares a managed dialog before the
 * dialog has been created, so its views cannot be found, and prepares it only once. Android
 * creates it first and prepares it on every show. This shadow runs Android's own showDialog.
 * Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class AndroidActivityShadow extends ShadowActivity {
	@RealObject
	private Activity mRealActivity;

	@Implementation
	@Override
	protected boolean showDialog(int pId, Bundle pArgs) {
		return reflector(ActivityDirect.class, mRealActivity).showDialog(pId, pArgs);
	}

	@ForType(Activity.class)
	interface ActivityDirect {
		@Direct
		boolean showDialog(int pId, Bundle pArgs);
	}
}
