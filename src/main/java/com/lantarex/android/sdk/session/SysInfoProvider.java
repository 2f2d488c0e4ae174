package com.lantarex.android.sdk.session;

import android.app.Application;

import com.lantarex.android.scccommon.sysinfo.SysInfoCategories;
import com.lantarex.android.sdk.LantarexSessionDelegate;

import java.util.Iterator;

/**
 * Provides SysInfo data during the session.
 * This subclasses the default SysInfoProvider, and allows the application to provide its own
 * sysinfo data and categories, but defaults to the normal sysinfo.
 */
public class SysInfoProvider extends com.lantarex.android.scccommon.sysinfo.SysInfoProvider {
	
	private LantarexSessionDelegate delegate;

	public SysInfoProvider(Application app, LantarexSessionDelegate deleg){

		super(app);
		this.delegate = deleg;
	}

	@Override
	public SysInfoCategories buildCategories(int tabIndex){

		// Application categories are appended after the default ones in the same result.
		SysInfoCategories defaultResult = super.buildCategories(tabIndex);
		// The delegate is asked again on every call, so its categories can change during a
		// session.
		SysInfoCategories results = delegate.getAdditionalSysInfoCategories();
		if(results != null){
			Iterator<SysInfoCategories.Category> iterator = results.getCategories().iterator();
			while(iterator.hasNext())
				defaultResult.addCategory(iterator.next());
		}

		return defaultResult;
	}

	@Override
	public String getData(String id){

		// Delegate data takes precedence for an id.
		String result = "";
		SysInfoCategories sysinfo = delegate.getAdditionalSysInfoCategories();
		if(sysinfo != null)
			result = sysinfo.getData(id);
		// The default provider answers only when the delegate has no categories or yields an empty
		// value.
		if(result.equals(""))
			result = super.getData(id);
		return result;
	}
}
