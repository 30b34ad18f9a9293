/*
 * Reports the runtime class name of the stored Android context; both getters return the same name,
 * and a null context or any exception gives "-".
 */
package com.b.a.buffer;

import android.content.Context;

class ContextNameProvider
{
	Context context;
	
	public ContextNameProvider(Context currentContext) {
		context = currentContext;
	}

	public String getContextClassName() {
		String name = "-";
		try {
			name = context.getClass().getName();
		} catch(Exception e) { }
		
		return name;
	}
	
	public String getContextName() {
		String name = "-";
		try {
			name = context.getClass().getName();
		} catch(Exception e) { }
		
		return name;
	}
}
