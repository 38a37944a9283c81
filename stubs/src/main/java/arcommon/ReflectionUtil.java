/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of ReflectionUtil, written from this project's callers; only the members they call. */
package arcommon;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Reflection through java.lang.reflect. Every failure is thrown as a RuntimeException carrying
 * the cause (an exception thrown by the called code is rethrown as it is when unchecked).
 */
public class ReflectionUtil
{
	public static Class<?> loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException | LinkageError e)
		{
			throw new RuntimeException("Class \"" + className + "\" could not be loaded", e);
		}
	}

	public static Object createInstanceDefaultConstructor(Class<?> clazz)
	{
		try
		{
			return clazz.getDeclaredConstructor().newInstance();
		}
		catch (InvocationTargetException e)
		{
			throw unwrap(e);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RuntimeException("No instance of " + clazz.getName() + " through its default constructor", e);
		}
	}

	/**
	 * The public static method with exactly these parameter types.
	 */
	public static Method findStaticMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes)
	{
		try
		{
			Method method = clazz.getMethod(methodName, parameterTypes);
			if (!Modifier.isStatic(method.getModifiers()))
			{
				throw new RuntimeException("Method " + clazz.getName() + "." + methodName + " is not static");
			}
			return method;
		}
		catch (NoSuchMethodException e)
		{
			throw new RuntimeException("Static method " + clazz.getName() + "." + methodName + " not found", e);
		}
	}

	/**
	 * Calls the public static method of that name whose parameters accept the arguments.
	 */
	public static Object invokeStaticMethod(Class<?> clazz, String methodName, Object[] arguments)
	{
		Object[] args = arguments == null ? new Object[0] : arguments;
		for (Method method : clazz.getMethods())
		{
			if (!method.getName().equals(methodName) || !Modifier.isStatic(method.getModifiers()) || !accepts(method.getParameterTypes(), args))
			{
				continue;
			}
			try
			{
				return method.invoke(null, args);
			}
			catch (InvocationTargetException e)
			{
				throw unwrap(e);
			}
			catch (IllegalAccessException e)
			{
				throw new RuntimeException(e);
			}
		}
		throw new RuntimeException("Static method " + clazz.getName() + "." + methodName + " for " + args.length + " arguments not found");
	}

	private static boolean accepts(Class<?>[] parameterTypes, Object[] args)
	{
		if (parameterTypes.length != args.length)
		{
			return false;
		}
		for (int i = 0; i < args.length; i++)
		{
			Class<?> type = parameterTypes[i];
			if (args[i] == null)
			{
				if (type.isPrimitive())
				{
					return false;
				}
			}
			else if (!wrapper(type).isInstance(args[i]))
			{
				return false;
			}
		}
		return true;
	}

	private static Class<?> wrapper(Class<?> type)
	{
		if (!type.isPrimitive())
		{
			return type;
		}
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == boolean.class) return Boolean.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == char.class) return Character.class;
		if (type == byte.class) return Byte.class;
		if (type == short.class) return Short.class;
		return Void.class;
	}

	private static RuntimeException unwrap(InvocationTargetException e)
	{
		Throwable cause = e.getCause();
		if (cause instanceof RuntimeException)
		{
			return (RuntimeException) cause;
		}
		if (cause instanceof Error)
		{
			throw (Error) cause;
		}
		return new RuntimeException(cause);
	}
}
