// Stand-in for the cocos2d-x engine's Java side (org.cocos2dx.lib): only the members this project calls.
package org.cocos2dx.lib;

import java.lang.reflect.Method;

public class Cocos2dxReflectionHelper {
	/** Value of the public static field {@code name} of {@code cls}, or null if there is none. */
	public static Object getConstantValue(Class<?> cls, String name) {
		try {
			return cls.getField(name).get(null);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/** Calls the public method {@code name} on {@code target}; returns its result, or null if it cannot be called. */
	public static Object invokeInstanceMethod(Object target, String name, Class<?>[] parameterTypes, Object[] args) {
		try {
			Method method = target.getClass().getMethod(name, parameterTypes);
			return method.invoke(target, args);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}
}
