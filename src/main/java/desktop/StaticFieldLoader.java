package desktop;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.joor.Reflect;
import org.joor.ReflectException;

public class StaticFieldLoader {
  /**
   * Both public overloads wrap their arguments with Reflect and hand off to the private copier.
   */
  public static void loadStaticFields(Class<?> paramClass1, Class<?> paramClass2, String paramString) { loadStaticFields(Reflect.onClass(paramClass1), Reflect.onClass(paramClass2), paramString); }
  
  public static void loadStaticFields(String paramString1, Class<?> paramClass, String paramString2) {
    try {
      // A reflection failure while resolving the source is logged under the given tag instead of
      // thrown.
      loadStaticFields(Reflect.onClass(paramString1), Reflect.onClass(paramClass), paramString2);
    } catch (ReflectException reflectException) {
      logException(paramString2, reflectException);
    } 
  }
  
  // Copies every public, static, non-final field of the target type from the source.
  private static void loadStaticFields(Reflect paramSource, Reflect paramTarget, String paramString) {
    // Only fields declared on the target itself are visited, not inherited ones.
    Field[] arrayOfField = paramTarget.type().getDeclaredFields();
    int j = arrayOfField.length;
    int i = 0;
    while (i < j) {
      Field field = arrayOfField[i];
      int k = field.getModifiers();
      // Final fields are skipped; a failure on one field is logged and the loop goes on with the
      // next.
      if (Modifier.isPublic(k) && Modifier.isStatic(k) && !Modifier.isFinal(k))
        try {
          paramTarget.set(field.getName(), paramSource.get(field.getName()));
        } catch (ReflectException reflectException) {
          logException(paramString, reflectException);
        }  
      i++;
    } 
  }
  
  public static void logException(String paramString, RuntimeException paramRuntimeException) { DmsLog.errorWithThrowable(paramString, "Exception occurred using reflection", paramRuntimeException); }
}
