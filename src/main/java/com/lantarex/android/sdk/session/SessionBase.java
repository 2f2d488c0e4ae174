/*
 * Extends SessionContext with an attached activity: init fills the sysinfo and special-action
 * providers from subclass factory methods before the base init runs. attachActivity hands the
 * activity to an activity-based capture source and, when no overlay exists, installs an
 * instrumentation injector if the app holds INJECT_EVENTS.
 */
package com.lantarex.android.sdk.session;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.lantarex.android.common.android.screensharing.input.InstrumentationInjector;
import com.lantarex.android.common.android.screensharing.capture.ActivityCapturer;
import com.lantarex.android.common.android.screensharing.capture.CaptureControl;
import com.lantarex.android.common.appliance.HostAddress;
import com.lantarex.android.scccommon.SessionContext;
import com.lantarex.android.sortedmap.ComponentFactory;
import com.lantarex.android.sortedmap.Logger;

public abstract class SessionBase extends SessionContext {

	protected Activity activity;

	public SessionBase(ComponentFactory componentFactory, Context context, HostAddress endpoint) {
		super(componentFactory, context, endpoint);
	}

	@Override
	protected void init(){
		// Set before super.init so the base setup already sees both providers.
		sysInfo = createSysInfoProvider();
		specialActionProvider = createSpecialActionProvider();
		super.init();
	}

	public void attachActivity(Activity activity){

		this.activity = activity;

		CaptureControl control = getScreenSharing().getCaptureSource();
		if(control instanceof ActivityCapturer)
			((ActivityCapturer)control).setActivity(activity);

		// The injector is installed only with a non-null activity and while no overlay exists, so
		// repeated attaches install it at most once.
		if(getOverlay() == null && activity != null){
			PackageManager pm = activity.getPackageManager();
			if(pm.checkPermission("android.permission.INJECT_EVENTS", activity.getPackageName()) == PackageManager.PERMISSION_GRANTED){
				Logger.info(this, "Using privileged event injector!");
				updateOverlay(new InstrumentationInjector(context));
			}
			else
				Logger.info(this, "Not using an event injector!");
		}
	}

	protected abstract com.lantarex.android.scccommon.sysinfo.SysInfoProvider createSysInfoProvider();
}
