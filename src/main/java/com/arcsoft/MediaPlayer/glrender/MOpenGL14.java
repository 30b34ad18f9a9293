/*
 * Sets up, suspends, resumes and tears down an OpenGL ES 2 rendering target on an Android Surface,
 * reaching every EGL14 class, method and constant by name through reflection. initOpenGL runs the
 * fixed EGL sequence: get the default display, initialize it, choose a config, create a context,
 * wrap the Surface in a window surface and make it current. Each result goes into an inherited
 * field that later steps read. suspendOpenGL drops only the window surface and keeps the display,
 * config and context, so resumeOpenGL only builds a new window surface for a fresh Surface.
 * uninitOpenGL releases everything in reverse order.
 */
package com.arcsoft.MediaPlayer.glrender;

import android.util.Log;
import android.view.Surface;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

public final class MOpenGL14 extends MOpenGL {

	private static final int EGL_RECORDABLE_ANDROID = 0x3142;
	private static final String EGLDISPLAY = "android.opengl.EGLDisplay";
	private static final String EGLSURFACE = "android.opengl.EGLSurface";
	private static final String EGLCONTEXT = "android.opengl.EGLContext";
	private static final String EGLCONFIG = "android.opengl.EGLConfig";
	private static final String EGL14 = "android.opengl.EGL14";

	/**
	 * Package-private, so instances can only be created by code in this package.
	 */
	MOpenGL14() {
	}

	/*
	 * initOpenGL =) Initialize OpenGL
	 */
	@Override
	public boolean initOpenGL(Object surface, int[] param) {
		boolean bRet = false;
		// Each step breaks out of the one-pass loop on failure, leaving bRet false. Later steps
		// read fields set by earlier ones (mDisplay, then mConfig, then mContext), so the order of
		// steps cannot change.
		do {
			if (surface == null)
				break;
			if (!(surface instanceof Surface))
				break;
			// A Surface that is no longer valid cannot back an EGL window surface, so setup stops
			// before any EGL call is made.
			if (((Surface) surface).isValid() == false)
				break;
			if (getEGLDisplay() == false)
				break;
			if (initEGL() == false)
				break;
			if (chooseEGLConfig() == false)
				break;
			if (createEGLContext() == false)
				break;
			mSurface = createEGLSurface(surface);
			if (mSurface == null) {
				Log.e("MOpenGL14", "failed to create egl surface");
				break;
			}
			if (makeEGLSurfaceCurrent(mSurface) == false) {
				Log.e("MOpenGL14", "failed to make current surface");
				break;
			}
			// Clearing mSuspend lets a later suspendOpenGL run, while resumeOpenGL refuses to act
			// until it is set again.
			mSuspend = false;
			bRet = true;
		} while (false);

		return bRet;
	}

	/*
	 * uninitOpenGL =) Uninitialize OpenGL
	 */
	@Override
	public void uninitOpenGL() {
		// The context is unbound from the surface before either is destroyed, and the display is
		// terminated last, reversing the setup order.
		makeEGLCurrentNo();
		destroyEGLSurface(mSurface);
		mSurface = null;
		destroyEGLContext();
		Method method = getStaticMethod(getEGLClass(), "eglTerminate", getDisplayClass());
		if (method != null)
			invokeStaticMethod(method, mDisplay);
	}

	/*
	 * suspendOpenGL =) Free Surface and make current NULL
	 */
	@Override
	public boolean suspendOpenGL() {
		boolean bRet = true;
		do {
			// A second suspend without a resume in between returns false and leaves the state
			// untouched.
			if (mSuspend) {
				bRet = false;
				break;
			}
			// The context and config survive a suspend; only the window surface is released.
			makeEGLCurrentNo();
			destroyEGLSurface(mSurface);
			mSurface = null;
			mSuspend = true;
		} while (false);

		return bRet;
	}

	/*
	 * resumeOpenGL =) Create Surface by the display
	 */
	@Override
	public boolean resumeOpenGL(Object oDisplay) {
		boolean bRet = false;
		do {
			// Resume is accepted only after a successful suspend, so it cannot create a second
			// surface while one is still current.
			if (mSuspend == false)
				break;
			if (oDisplay == null)
				break;
			if (!(oDisplay instanceof Surface))
				break;
			if (((Surface) oDisplay).isValid() == false) {
				bRet = false;
				break;
			}
			// Reuses mDisplay, mConfig and mContext kept from initOpenGL, so only the window
			// surface and its binding are rebuilt.
			mSurface = createEGLSurface(oDisplay);
			if (mSurface == null) {
				bRet = false;
				break;
			}
			if (makeEGLSurfaceCurrent(mSurface) == false) {
				bRet = false;
				break;
			}

			mSuspend = false;
			bRet = true;
		} while (false);

		return bRet;
	}

	private Class getEGLClass() {
		return findClass(EGL14);
	}

	private Class getDisplayClass() {
		return findClass(EGLDISPLAY);
	}

	private Class getContextClass() {
		return findClass(EGLCONTEXT);
	}

	private Class getSurfaceClass() {
		return findClass(EGLSURFACE);
	}

	private Class getConfigClass() {
		return findClass(EGLCONFIG);
	}

	private boolean initEGL() {
		boolean bRet = false;
		do {
			Class clsEgl = getEGLClass();
			Class clsDisplay = getDisplayClass();
			if (clsEgl == null || clsDisplay == null)
				break;
			// Looks up eglInitialize(EGLDisplay, int[], int, int[], int). The same array is passed
			// twice with offsets 0 and 1, so the major version lands in slot 0 and the minor
			// version in slot 1.
			Method method = getStaticMethod(clsEgl, "eglInitialize", clsDisplay,
					new int[] {}.getClass(), int.class, new int[] {}.getClass(), int.class);
			if (method == null)
				break;
			int[] iMajor = new int[2];
			Object ret = invokeStaticMethod(method, mDisplay, iMajor, 0, iMajor, 1);
			// A missing return value counts as failure, the same as EGL returning false.
			if (ret == null || !((Boolean) ret).booleanValue())
				break;
			bRet = true;
		} while (false);

		return bRet;
	}

	private boolean getEGLDisplay() {
		boolean bRet = false;
		do {
			Class clsEgl = getEGLClass();
			if (clsEgl == null)
				break;
			Method method = getStaticMethod(clsEgl, "eglGetDisplay", int.class);
			if (method == null)
				break;
			// EGL_DEFAULT_DISPLAY is read as a constant and unboxed into the int argument of
			// eglGetDisplay.
			mDisplay = invokeStaticMethod(method, (Integer) getStaticFieldValue(clsEgl, "EGL_DEFAULT_DISPLAY"));
			// Success means the returned object is not the very EGL_NO_DISPLAY instance; this is a
			// reference comparison, not equals.
			bRet = getStaticFieldValue(clsEgl, "EGL_NO_DISPLAY") != mDisplay;
		} while (false);

		return bRet;
	}

	private boolean chooseEGLConfig() {
		boolean bRet = false;
		do {
			Class clsEgl = getEGLClass();
			Class clsDisplay = getDisplayClass();
			Class clsConfig = getConfigClass();
			if (clsEgl == null || clsDisplay == null || clsConfig == null)
				break;
			// The parameter types mirror eglChooseConfig(display, attribList, offset, configs,
			// offset, configSize, numConfig, offset). The config array type comes from a
			// one-element EGLConfig array built here, because that class is known only at run
			// time.
			Method method = getStaticMethod(clsEgl, "eglChooseConfig", clsDisplay, new int[] {}.getClass(), int.class,
					Array.newInstance(clsConfig, 1).getClass(), int.class, int.class, new int[] {}.getClass(),
					int.class);
			if (method == null)
				break;
			// The attribute list asks only for OpenGL ES 2 rendering support. The output array has
			// length 1, so at most the first matching config is written.
			int[] configSpecs = new int[] { (Integer) getStaticFieldValue(clsEgl, "EGL_RENDERABLE_TYPE"),
					(Integer) getStaticFieldValue(clsEgl, "EGL_OPENGL_ES2_BIT"),
					(Integer) getStaticFieldValue(clsEgl, "EGL_NONE") };
			int[] iConfigNumsOut = new int[1];
			Object configs = Array.newInstance(clsConfig, 1);
			Object ret = invokeStaticMethod(method, mDisplay, configSpecs, 0, configs, 0, Array.getLength(configs),
					iConfigNumsOut, 0);
			if (ret == null || !((Boolean) ret).booleanValue())
				break;
			// Slot 0 stays null when no config matches, which makes the method return false even
			// though the call itself succeeded.
			mConfig = Array.get(configs, 0);
			bRet = mConfig != null;
		} while (false);

		return bRet;
	}

	private boolean createEGLContext() {
		boolean bRet = false;
		do {
			Class clsEgl = getEGLClass();
			Class clsDisplay = getDisplayClass();
			Class clsConfig = getConfigClass();
			Class clsContext = getContextClass();
			if (clsEgl == null || clsDisplay == null || clsConfig == null || clsContext == null)
				break;
			Method method = getStaticMethod(clsEgl, "eglCreateContext", clsDisplay, clsConfig, clsContext,
					new int[] {}.getClass(), int.class);
			if (method == null)
				break;
			// The context asks for client version 2, matching the ES2 renderable bit required in
			// chooseEGLConfig.
			int[] iContextAttriList = new int[] { (Integer) getStaticFieldValue(clsEgl,
					"EGL_CONTEXT_CLIENT_VERSION"), 2, (Integer) getStaticFieldValue(clsEgl, "EGL_NONE") };
			// Passing EGL_NO_CONTEXT as the share context means no objects are shared with another
			// context.
			mContext = invokeStaticMethod(method, mDisplay, mConfig, getStaticFieldValue(clsEgl, "EGL_NO_CONTEXT"),
					iContextAttriList, 0);
			// A null result and EGL_NO_CONTEXT both count as failure.
			bRet = (mContext != null && !mContext.equals(getStaticFieldValue(clsEgl, "EGL_NO_CONTEXT")));
		} while (false);

		return bRet;
	}

	private void makeEGLCurrentNo() {
		do {
			Class clsEgl = getEGLClass();
			Class clsDisplay = getDisplayClass();
			Class clsSurface = getSurfaceClass();
			Class clsContext = getContextClass();
			if (clsEgl == null || clsDisplay == null || clsSurface == null || clsContext == null)
				break;
			Method method = getStaticMethod(clsEgl, "eglMakeCurrent", clsDisplay, clsSurface, clsSurface, clsContext);
			if (method != null) {
				// Binding EGL_NO_SURFACE for both draw and read, with EGL_NO_CONTEXT, releases
				// whatever is current on the calling thread.
				invokeStaticMethod(method, mDisplay, getStaticFieldValue(clsEgl, "EGL_NO_SURFACE"),
						getStaticFieldValue(clsEgl, "EGL_NO_SURFACE"), getStaticFieldValue(clsEgl, "EGL_NO_CONTEXT"));
				// mCurSurf is cleared only when the eglMakeCurrent method was found.
				mCurSurf = null;
			}
		} while (false);
	}

	private void destroyEGLContext() {
		Method method = getStaticMethod(getEGLClass(), "eglDestroyContext", getDisplayClass(), getContextClass());
		if (method != null)
			invokeStaticMethod(method, mDisplay, mContext);
		// The field is cleared whether or not the destroy call could be made.
		mContext = null;
	}

	@Override
	public Object createEGLSurface(Object surface) {
		Object oRet = null;
		do {
			Class clsEgl = getEGLClass();
			Class clsDisplay = getDisplayClass();
			Class clsConfig = getConfigClass();
			Class clsSurface = getSurfaceClass();
			if (clsEgl == null || clsDisplay == null || clsConfig == null || clsSurface == null)
				break;
			// The window parameter is typed Object, so the Surface is passed through exactly as
			// given.
			Method method = getStaticMethod(clsEgl, "eglCreateWindowSurface", clsDisplay, clsConfig, Object.class,
					new int[] {}.getClass(), int.class);
			if (method == null)
				break;
			// An attribute list holding only EGL_NONE requests default surface attributes.
			int[] iSurfaceAttrList = new int[] { (Integer) getStaticFieldValue(clsEgl, "EGL_NONE") };
			oRet = invokeStaticMethod(method, mDisplay, mConfig, surface, iSurfaceAttrList, 0);
			// Turning EGL_NO_SURFACE into null lets callers detect failure with a single null
			// test.
			if (oRet != null && oRet.equals(getStaticFieldValue(clsEgl, "EGL_NO_SURFACE")))
				oRet = null;
		} while (false);

		return oRet;
	}

	@Override
	public void destroyEGLSurface(Object oSurface) {
		Method method = getStaticMethod(getEGLClass(), "eglDestroySurface", getDisplayClass(), getSurfaceClass());
		if (method != null)
			invokeStaticMethod(method, mDisplay, oSurface);
	}

	@Override
	public boolean makeEGLSurfaceCurrent(Object newSurface) {
		boolean bRet = false;
		do {
			Class clsEgl = getEGLClass();
			Class clsDisplay = getDisplayClass();
			Class clsSurface = getSurfaceClass();
			Class clsContext = getContextClass();
			if (clsEgl == null || clsDisplay == null || clsSurface == null || clsContext == null)
				break;
			Method method = getStaticMethod(clsEgl, "eglMakeCurrent", clsDisplay, clsSurface, clsSurface, clsContext);
			if (method == null)
				break;
			// The same surface serves as both the draw target and the read target for mContext.
			Object ret = invokeStaticMethod(method, mDisplay, newSurface, newSurface, mContext);
			if (ret == null || !((Boolean)ret).booleanValue())
				break;
			// mCurSurf changes only after EGL reports success, so a failed bind leaves the
			// previous value in place.
			mCurSurf = newSurface;
			bRet = true;
		} while (false);

		return bRet;
	}

	@Override
	public Object getDisplayHandle(Object display) {
		return getObjectHandle(findClass(EGLDISPLAY), display);
	}

	@Override
	public Object getContextHandle(Object context) {
		return getObjectHandle(findClass(EGLCONTEXT), context);
	}

	@Override
	public Object getSurfaceHandle(Object surface) {
		return getObjectHandle(findClass(EGLSURFACE), surface);
	}

	@Override
	public Object getConfigHandle(Object config) {
		return getObjectHandle(findClass(EGLCONFIG), config);
	}

	/**
	 * Calls the public getHandle method of the given EGL wrapper class on obj by reflection. Any
	 * exception, such as the method being absent or obj being of another type, is printed and null
	 * is returned.
	 */
	private Object getObjectHandle(Class clsObj, Object obj) {
		Object ret = null;
		try {
			Method method = clsObj.getMethod("getHandle");
			ret = method.invoke(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
}
