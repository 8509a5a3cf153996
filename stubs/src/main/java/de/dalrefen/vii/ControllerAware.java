/* Stand-in for the verification library; not the library itself. */
package de.dalrefen.vii;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** A plug-in or parser that takes the VII's controller when it is of type C. */
public interface ControllerAware<C extends VIIController, P, Q> {
    void setController(C controller);

    C getController();

    /** Hands controller to target when target is ControllerAware of a type the controller has. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    static void handOn(Object target, VIIController controller) {
        if (target instanceof ControllerAware && controller != null) {
            Class<?> type = controllerType(target.getClass());
            if (type != null && type.isInstance(controller)) {
                ((ControllerAware) target).setController(controller);
            }
        }
    }

    private static Class<?> controllerType(Class<?> c) {
        for (; c != null; c = c.getSuperclass()) {
            for (Type t : c.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == ControllerAware.class) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    return arg instanceof Class ? (Class<?>) arg : null;
                }
            }
        }
        return null;
    }
}
