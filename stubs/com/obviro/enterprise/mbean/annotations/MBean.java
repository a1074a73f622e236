// Stand-in for the application server's MBean declaration.
package com.obviro.enterprise.mbean.annotations;

import com.obviro.enterprise.base.Deployment;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MBean {

    String name();

    Deployment[] target();

    String desc();

    String[] dependencies();
}
