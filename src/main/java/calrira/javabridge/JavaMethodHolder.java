package calrira.javabridge;

import java.lang.reflect.Method;

/**
 *  This class is a wrapper around a java.lang.reflect.Method object.
 */

public class JavaMethodHolder
{
  private Method method;

    /**
     * "cache" points at the previously-created JavaMethodFunction object corresponding to it.
     * It is created lazily.
     */
  private JavaMethodFunction cache;

  public JavaMethodHolder(Method method)
  {
    this.method = method;
    cache = null;
  }

  /**
   * The method and its cached function are replaced together, so the cache always belongs to the
   * current method. A null cache is rebuilt on the next getCache.
   */
  public void update(Method newMethod, JavaMethodFunction cache)
  {
    this.method = newMethod;
    this.cache = cache;
  }

  public Method getMethod()
  {
    return method;
  }

  public JavaMethodFunction getCache()
  {
    if (cache == null)
    {
      cache = new JavaMethodFunction(this);
    }
    return cache;
  }
}
