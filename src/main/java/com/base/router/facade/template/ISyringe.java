package com.base.router.facade.template;

/**
 * Copies a route's extras into the fields of its target; written as {@code <Target>$$Router$$Autowired}.
 */
public interface ISyringe {

    void inject(Object target);
}
