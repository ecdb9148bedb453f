/*
 * Copies the values of static fields from one class onto the same-named fields of another by
 * reflection, logging failures under the caller's tag. The source may be given as a Class or by
 * name. Both forms end in one copier loop that walks the target's declared fields and keeps going
 * past individual failures.
 */
package desktop;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.joor.Reflect;
import org.joor.ReflectException;

public class StaticFieldLoader {
  /**
   * Both public overloads wrap their arguments with Reflect and hand off to the private copier.
   */
  public static void loadStaticFields(Class<?> sourceClass, Class<?> targetClass, String tag) { loadStaticFields(Reflect.onClass(sourceClass), Reflect.onClass(targetClass), tag); }
  
  /**
   * A source class name that cannot be resolved raises ReflectException here; it is logged and the
   * target is left unchanged.
   */
  public static void loadStaticFields(String sourceClassName, Class<?> targetClass, String tag) {
    try {
      loadStaticFields(Reflect.onClass(sourceClassName), Reflect.onClass(targetClass), tag);
    } catch (ReflectException reflectException) {
      logException(tag, reflectException);
    } 
  }
  
  // Copies every public, static, non-final field of the target type from the source.
  private static void loadStaticFields(Reflect source, Reflect target, String tag) {
    // Only fields declared directly on the target are visited; inherited fields are not copied.
    Field[] fields = target.type().getDeclaredFields();
    int j = fields.length;
    int i = 0;
    while (i < j) {
      Field field = fields[i];
      int modifiers = field.getModifiers();
      // Non-public, instance and final fields are skipped.
      if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers))
        try {
          // A field missing on the source, or a value of the wrong type, throws ReflectException,
          // which is logged before the loop moves on to the next field.
          target.set(field.getName(), source.get(field.getName()));
        } catch (ReflectException reflectException) {
          logException(tag, reflectException);
        }  
      i++;
    } 
  }
  
  /**
   * Shared by the class-lookup and the per-field failure paths.
   */
  public static void logException(String tag, RuntimeException e) { DmsLog.errorWithThrowable(tag, "Exception occurred using reflection", e); }
}
