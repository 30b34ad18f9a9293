/*
 * Fixed int identifiers, grouped into nested holder classes for ids, layouts and drawables, each
 * read as a compile-time constant.
 */
package com.app.resources;

public final class ResourceIds {
	public ResourceIds() {
	}
	
	public static final class Ids {
		public static final int primaryId=0x7f080000;
		public static final int secondaryId=0x7f080001;
	}
	
	public static final class Layouts {
		public static final int mainLayout=0x7f050000;
	}
	
	public static final class Drawables {
		public static final int mainDrawable=0x7f02009d;
	}
	
}
