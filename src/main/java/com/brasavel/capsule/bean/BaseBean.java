/*
 * Empty Serializable base; HolderBean extends it to gain Java serialization.
 */
package com.brasavel.capsule.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
    private static final long serialVersionUID = 7639815865530702636L;

}
