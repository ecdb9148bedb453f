package desktop;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class StaticFieldLoader {
  /**
   * Both public overloads wrap their arguments with q8.a_2 and hand off to the private copier.
   */
  public static void loadStaticFields(Class<?> paramClass1, Class<?> paramClass2, String paramString) { loadStaticFields(q8.a_2.o(paramClass1), q8.a_2.o(paramClass2), paramString); }
  
  public static void loadStaticFields(String paramString1, Class<?> paramClass, String paramString2) {
    try {
      // A reflection failure while resolving the source is logged under the given tag instead of
      // thrown.
      loadStaticFields(q8.a_2.p(paramString1), q8.a_2.o(paramClass), paramString2);
    } catch (q8.b_2 reflectException) {
      logException(paramString2, reflectException);
    } 
  }
  
  // Copies every public, static, non-final field of the target type from the source.
  private static void loadStaticFields(q8.a_2 paramSource, q8.a_2 paramTarget, String paramString) {
    // Only fields declared on the target itself are visited, not inherited ones.
    Field[] arrayOfField = paramTarget.s().getDeclaredFields();
    int j = arrayOfField.length;
    int i = 0;
    while (i < j) {
      Field field = arrayOfField[i];
      int k = field.getModifiers();
      // Final fields are skipped; a failure on one field is logged and the loop goes on with the
      // next.
      if (Modifier.isPublic(k) && Modifier.isStatic(k) && !Modifier.isFinal(k))
        try {
          paramTarget.q(field.getName(), paramSource.i(field.getName()));
        } catch (q8.b_2 reflectException) {
          logException(paramString, reflectException);
        }  
      i++;
    } 
  }
  
  public static void logException(String paramString, RuntimeException paramRuntimeException) { DmsLog.error(paramString, "Exception occurred using reflection", paramRuntimeException); }
}
