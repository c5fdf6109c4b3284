/*
 * Calls a reflected method on target through a holder object: holderConstructor builds it from
 * context, holderInitializer loads the arguments into it, and it becomes the method's single
 * argument.
 */
package com.lantelio.jintegra;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ReflectiveInvoker {
  Object context;
  Object target;

  ReflectiveInvoker(Object object, Object object2) {
    target = object;
    context = object2;
  }

  Object invoke(MemberDesc memberDesc, Object[] arrobject) throws InstantiationException, IllegalAccessException, InvocationTargetException {
    Object object = memberDesc.holderConstructor.newInstance(context);
    memberDesc.holderInitializer.invoke(object, arrobject);
    return ((Method) memberDesc.member).invoke(target, object);
  }
}
