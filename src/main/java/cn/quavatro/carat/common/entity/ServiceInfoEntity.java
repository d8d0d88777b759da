/*
 * Serializable holder of one host string.
 */
package cn.quavatro.carat.common.entity;

import java.io.Serializable;

public class ServiceInfoEntity implements Serializable {
    public String host;
}
